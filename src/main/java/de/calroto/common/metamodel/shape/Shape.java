package de.calroto.common.metamodel.shape;

import de.calroto.common.metamodel.AbstractEntity;
import de.calroto.common.metamodel.Point2D;
import de.calroto.common.metamodel.Triangulatable;

import java.util.Arrays;

/**
 * A flat entity in the xy plane, given by its points. What the points mean (an outline, a centre)
 * is up to the subclass.
 */
public abstract class Shape extends AbstractEntity implements Triangulatable {

	private static final long serialVersionUID = -2306458120460367413L;

	/**
	 * Null until a subclass sets it.
	 */
	protected Point2D[] points;

	/**
	 * The shape's own array, not a copy.
	 */
	public Point2D[] getPoints() {
		return points;
	}

	/**
	 * Shapes of the same class with equal points are equal; uid and appearance are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || obj.getClass() != getClass())
			return false;
		return Arrays.equals(points, ((Shape) obj).points);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(points);
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("Shape[");
		buffer.append(super.toString());
		buffer.append("points = ").append(Arrays.toString(points));
		buffer.append("] ");
		return buffer.toString();
	}
}
