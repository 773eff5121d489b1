package de.calroto.common.metamodel.geometry;

import de.calroto.util.helper.BlochHashCode;

import java.io.Serializable;

/**
 * A position in a texture image, x along its width and y along its height. Equal by value.
 */
public class TextureCoordinate implements Serializable {

	private static final long serialVersionUID = -6106484498101713587L;

	private final float x;

	private final float y;

	public TextureCoordinate(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TextureCoordinate)) {
			return false;
		}
		TextureCoordinate t = (TextureCoordinate) o;
		return Float.compare(x, t.x) == 0 && Float.compare(y, t.y) == 0;
	}

	@Override
	public int hashCode() {
		return BlochHashCode.addFieldToHash(BlochHashCode.addFieldToHash(17, x), y);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
