/*
 * Common base type for every plain compressed geometry that PlainDecompression accepts.
 */
package de.calroto.common.algorithm.compression.plaindata;

import de.calroto.common.algorithm.compression.CompressedGeometry;

public abstract class PlainGeometry extends CompressedGeometry
{
	private static final long serialVersionUID = -8938409416122869012L;
}
