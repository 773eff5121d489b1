package de.calroto.common.algorithm.compression;

import de.calroto.common.metamodel.geometry.Geometry;

/**
 * Turns a metamodel geometry into a compressed form. Implementations decide which geometry types
 * they convert; the others come back unchanged.
 */
public abstract class Compression {

	/**
	 * Compresses the given geometry.
	 * @param geom may be null
	 * @return the compressed geometry, or geom itself when this compression does not handle it
	 */
	public abstract Geometry compress(Geometry geom);
}
