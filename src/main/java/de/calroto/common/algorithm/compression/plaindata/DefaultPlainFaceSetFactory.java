/*
 * Converts a FaceSet into a plain face set by running createGeometry over its faces and bounding
 * box, then choosing the result class from the attributes that were actually found.
 */
package de.calroto.common.algorithm.compression.plaindata;

import de.calroto.common.algorithm.compression.plaindata.PlainCompression.Method;
import de.calroto.common.metamodel.geometry.FaceSet;

public class DefaultPlainFaceSetFactory extends AbstractPlainGeometryFactory
										implements PlainFaceSetFactory {

	public DefaultPlainFaceSetFactory(Method method) {
		super(method);
	}


	/* (non-Javadoc)
	 * @see de.calroto.common.algorithm.compression.plaindata.PlainFaceSetFactory#newPlainFaceSet(de.calroto.common.metamodel.geometry.FaceSet)
	 */
	@Override
	public PlainFaceSet newPlainFaceSet(FaceSet fs) {
		IntermediateResult r = createGeometry(fs.getFaces(), fs.getBoundingBox());
		PlainFaceSet result;
		// Texture coordinates take priority over colors; a textured result also receives the color
		// tables built alongside.
		if (r.texCoordsUsed)
			result = new PlainTexturedFaceSet(
					r.vertices,
					r.faceIndex,
					r.colors,
					r.colorIndex,
					r.texCoords,
					r.texCoordIndex,
					r.offset);
		else if (r.colorsUsed)
			result = new PlainColoredFaceSet(
					r.vertices,
					r.faceIndex,
					r.colors,
					r.colorIndex,
					r.offset);
		else
			result = new PlainFaceSet(
					r.vertices,
					r.faceIndex,
					r.offset);
		
		// Uid and appearance are copied over here because createGeometry handles geometry only.
		result.setUid(fs.getUid());
		result.setAppearance(fs.getAppearance());
		return result;
	}

}
