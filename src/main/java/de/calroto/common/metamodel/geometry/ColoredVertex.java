package de.calroto.common.metamodel.geometry;

import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.appearance.Color;
import de.calroto.common.metamodel.primitives.Vertex;
import de.calroto.util.helper.BlochHashCode;

/**
 * A vertex with a color of its own; the color may be null.
 */
public class ColoredVertex extends Vertex {

	private static final long serialVersionUID = 3539960950606829047L;

	private Color color;

	public ColoredVertex() {
		super();
	}

	public ColoredVertex(Point3D p3d) {
		super(p3d);
	}

	public ColoredVertex(Point3D p3d, Color color) {
		super(p3d);
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * The point's hash, and the color's when there is one.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		if (color != null) {
			result = BlochHashCode.addFieldToHash(result, color.hashCode());
		}
		return result;
	}

	/**
	 * Equal points first, as for any vertex; then obj must be a ColoredVertex with an equal color,
	 * two null colors being equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj) || !(obj instanceof ColoredVertex)) {
			return false;
		}
		Color other = ((ColoredVertex) obj).color;
		return color == null ? other == null : color.equals(other);
	}
}
