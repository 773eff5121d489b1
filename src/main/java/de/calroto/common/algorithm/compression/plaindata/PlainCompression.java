package de.calroto.common.algorithm.compression.plaindata;

import de.calroto.common.algorithm.compression.Compression;
import de.calroto.common.metamodel.geometry.FaceSet;
import de.calroto.common.metamodel.geometry.Geometry;
import de.calroto.common.metamodel.geometry.MultipointDGM;
import de.calroto.common.metamodel.geometry.TIN;

/**
 * Compression handler using the plain classes defined in this package.
 * 
 *
 */
public class PlainCompression extends Compression {

	
	/**
	 * VERTICES keeps geometry only. COLORED adds per-vertex colors. TEXTURED adds both colors and
	 * texture coordinates.
	 */
	public enum Method {
		VERTICES,
		COLORED,
		TEXTURED 
	}

	
	private PlainFaceSetFactory _faceSetFactory; 
	private PlainTINFactory _tinFactory; 
	private PlainMultipointDGMFactory _multipointDGMFactory; 
		
	
	/**
	 * Constructor. Generates blank factories with default methods
	 */
	public PlainCompression() {
		// This gives the same factories as PlainCompression(Method.VERTICES).
		_faceSetFactory = new DefaultPlainFaceSetFactory(Method.VERTICES); 
		_tinFactory = new DefaultPlainTINFactory(Method.VERTICES); 
		_multipointDGMFactory = new DefaultPlainMultipointDGMFactory(); 
	}
	
	/**
	 * Constructor. Generates blank factories with the given method
	 */
	public PlainCompression(Method method) {
		// A null method yields vertices-only output, since createGeometry then matches neither
		// COLORED nor TEXTURED.
		_faceSetFactory = new DefaultPlainFaceSetFactory(method); 
		_tinFactory = new DefaultPlainTINFactory(method); 
		_multipointDGMFactory = new DefaultPlainMultipointDGMFactory(); 
	}
	
	
	/**
	 * Constructor.
	 * @param faceSetFactory factory for {@link de.calroto.common.metamodel.geometry.FaceSet FaceSet}s, not <code>null</code>
	 * @param tinFactory factory for {@link de.calroto.common.metamodel.geometry.TIN TIN}s, not <code>null</code>
	 * @param multipointDGMFactory factory for {@link de.calroto.common.metamodel.geometry.MultipointDGM MultipointDGM}s, not <code>null</code>
	 */
	public PlainCompression(PlainFaceSetFactory faceSetFactory,
							PlainTINFactory tinFactory,
							PlainMultipointDGMFactory multipointDGMFactory) {
		if (faceSetFactory == null)
			throw new IllegalArgumentException("faceSetFactory must not be null");
		if (tinFactory == null)
			throw new IllegalArgumentException("tinFactory must not be null");
		if (multipointDGMFactory == null)
			throw new IllegalArgumentException("multipointDGMFactory must not be null");
		_faceSetFactory = faceSetFactory;
		_tinFactory = tinFactory;
		_multipointDGMFactory = multipointDGMFactory;
	}


	@Override
	public Geometry compress(Geometry geom) {
		// Only FaceSet, TIN and MultipointDGM are converted. Any other geometry, and null, is
		// returned unchanged. FaceSet is tested first, so it wins if a type matches more than one
		// check.
		if (geom instanceof FaceSet)
			return _faceSetFactory.newPlainFaceSet((FaceSet)geom);
		if (geom instanceof TIN)
			return _tinFactory.newTIN((TIN)geom);
		if (geom instanceof MultipointDGM)
			return _multipointDGMFactory.newDGM((MultipointDGM)geom);
		else
			return geom;
	}

}
