package de.calroto.common.algorithm.appearance;

import de.calroto.common.metamodel.appearance.GeoReferencedTextureImage;
import de.calroto.common.metamodel.geometry.TextureCoordinate;
import de.calroto.common.metamodel.helperGeometry.Extent;

/**
 * Makes the texture coordinate generator for a kind of geo-referenced image.
 */
public class TextureCoordinateGeneratorFactory {

	/**
	 * ORTHOGONAL maps the extent onto the unit square: (minX,minY) gives (0,0) and (maxX,maxY)
	 * gives (1,1).
	 */
	public static TextureCoordinateGenerator create(GeoReferencedTextureImage.Type type,
			final Extent extent) {
		switch (type) {
		case ORTHOGONAL:
			return new TextureCoordinateGenerator() {
				@Override
				public TextureCoordinate getTextureCoordinate(double x, double y) {
					return new TextureCoordinate((float) ((x - extent.getMinX()) / extent.getWidth()),
							(float) ((y - extent.getMinY()) / extent.getHeight()));
				}
			};
		default:
			throw new IllegalArgumentException("Unknown type: " + type);
		}
	}
}
