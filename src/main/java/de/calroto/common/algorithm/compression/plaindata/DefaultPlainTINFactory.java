/*
 * Converts a TIN into a plain TIN by treating its triangle array as the face list for
 * createGeometry, then choosing the textured, colored or plain class from the returned flags.
 */
package de.calroto.common.algorithm.compression.plaindata;

import de.calroto.common.algorithm.compression.plaindata.PlainCompression.Method;
import de.calroto.common.metamodel.geometry.TIN;

import java.util.Arrays;

public class DefaultPlainTINFactory extends AbstractPlainGeometryFactory
									implements PlainTINFactory {

	public DefaultPlainTINFactory(Method method) {
		super(method);
	}


	/* (non-Javadoc)
	 * @see de.calroto.common.algorithm.compression.plaindata.PlainTINFactory#newTIN(de.calroto.common.metamodel.geometry.TIN)
	 */
	@Override
	public PlainTIN newTIN(TIN tin) {
		// Arrays.asList wraps the triangle array without copying, giving createGeometry the List
		// it iterates.
		IntermediateResult r = createGeometry(Arrays.asList(tin.getTriangles()), tin.getBoundingBox());
		
		PlainTIN result;
		// Same choice as for face sets: textures first, then colors, else vertices only.
		if (r.texCoordsUsed)
			result = new PlainTexturedTIN(
					r.vertices,
					r.faceIndex,
					r.colors,
					r.colorIndex,
					r.texCoords,
					r.texCoordIndex,
					r.offset);
		else if (r.colorsUsed)
			result = new PlainColoredTIN(
					r.vertices,
					r.faceIndex,
					r.colors,
					r.colorIndex,
					r.offset);
		else
			result = new PlainTIN(
					r.vertices,
					r.faceIndex,
					r.offset);
		
		result.setUid(tin.getUid());
		result.setAppearance(tin.getAppearance());
		return result;
	}
	
}
