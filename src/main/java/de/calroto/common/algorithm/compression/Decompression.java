package de.calroto.common.algorithm.compression;

import de.calroto.common.metamodel.geometry.Geometry;

/**
 * The inverse of a {@link Compression}: turns a compressed geometry back into a metamodel
 * geometry.
 */
public abstract class Decompression {

	/**
	 * Decompresses the given geometry.
	 * @param compressedGeometry a geometry of the kind this decompression reads
	 * @return the metamodel geometry
	 */
	public abstract Geometry decompress(CompressedGeometry compressedGeometry);
}
