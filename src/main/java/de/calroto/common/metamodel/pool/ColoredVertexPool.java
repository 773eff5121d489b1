package de.calroto.common.metamodel.pool;

import de.calroto.common.metamodel.appearance.Color;
import de.calroto.common.metamodel.geometry.ColoredVertex;

/**
 * Shares one ColoredVertex per key {x, y, z, color} (Numbers and a Color).
 */
public class ColoredVertexPool extends Pool<ColoredVertex> {

	@Override
	protected ColoredVertex create(Object[] key) {
		return new ColoredVertex(point(key), (Color) key[3]);
	}
}
