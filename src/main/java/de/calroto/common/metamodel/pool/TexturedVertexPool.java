package de.calroto.common.metamodel.pool;

import de.calroto.common.metamodel.appearance.Color;
import de.calroto.common.metamodel.geometry.TextureCoordinate;
import de.calroto.common.metamodel.geometry.TexturedVertex;

/**
 * Shares one TexturedVertex per key {x, y, z, color, texture coordinate}; the color may be null.
 */
public class TexturedVertexPool extends Pool<TexturedVertex> {

	@Override
	protected TexturedVertex create(Object[] key) {
		return new TexturedVertex(point(key), (Color) key[3],
				(TextureCoordinate) key[4]);
	}
}
