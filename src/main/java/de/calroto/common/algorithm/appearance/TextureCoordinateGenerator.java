package de.calroto.common.algorithm.appearance;

import de.calroto.common.metamodel.geometry.TextureCoordinate;

/**
 * Gives the texture coordinate of a position in the xy plane.
 */
public interface TextureCoordinateGenerator {

	public TextureCoordinate getTextureCoordinate(double x, double y);
}
