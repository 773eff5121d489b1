package de.calroto.common.algorithm.compression.plaindata;

/**
 * All {@link PlainTriangleGeometryElement}s of this type implement texture coordinates and may return them via {@link #getVertexInfo()}.
 * <br>
 */
public interface Textured extends Colored
{
	/**
	 * @return the texture coordinate information
	 */
	@Override
	public abstract TexturedVertexInfo getVertexInfo();
}
