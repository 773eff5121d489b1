/*
 * Immutable value holder: the constructor fixes the four channels, and equals, hashCode and
 * toString each read them in the same order, r, g, b, then opacity.
 */
package de.calroto.common.metamodel.appearance;

import de.calroto.util.helper.BlochHashCode;

import java.io.Serializable;

/**
 * An RGBA color whose four channels (red, green, blue and opacity) are floats from 0 to 1. Equal
 * by value.
 */
public class Color implements Serializable {

	private static final long serialVersionUID = -2617440284702419376L;

	private final float r;

	private final float g;

	private final float b;

	private final float opacity;

	/**
	 * No range check is made, so values outside 0 to 1 are stored as given.
	 */
	public Color(float r, float g, float b, float opacity) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.opacity = opacity;
	}

	public float getRealR() {
		return r;
	}

	public float getRealG() {
		return g;
	}

	public float getRealB() {
		return b;
	}

	public float getRealOpacity() {
		return opacity;
	}

	@Override
	public boolean equals(Object o) {
		// A null argument fails instanceof, so equals(null) returns false.
		if (!(o instanceof Color)) {
			return false;
		}
		Color c = (Color) o;
		// Unlike ==, Float.compare counts NaN equal to NaN and tells 0.0f apart from -0.0f.
		return Float.compare(r, c.r) == 0 && Float.compare(g, c.g) == 0 && Float.compare(b, c.b) == 0
				&& Float.compare(opacity, c.opacity) == 0;
	}

	@Override
	public int hashCode() {
		int result = BlochHashCode.addFieldToHash(17, r);
		result = BlochHashCode.addFieldToHash(result, g);
		result = BlochHashCode.addFieldToHash(result, b);
		return BlochHashCode.addFieldToHash(result, opacity);
	}

	@Override
	public String toString() {
		return "Color[" + r + ", " + g + ", " + b + ", " + opacity + "]";
	}
}
