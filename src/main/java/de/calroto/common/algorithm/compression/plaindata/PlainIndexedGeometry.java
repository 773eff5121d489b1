/*
 * Plain geometry whose faces are described by a VertexInfo of vertices and an index.
 */
package de.calroto.common.algorithm.compression.plaindata;

public abstract class PlainIndexedGeometry extends PlainGeometry
{
	private static final long serialVersionUID = 2144768373123376608L;

	public abstract VertexInfo getVertexInfo();
}
