package de.calroto.common.metamodel.shape;

import de.calroto.common.metamodel.Point2D;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A line in the xy plane through its points; two points make a segment.
 */
public class Line2D implements Serializable {

	private static final long serialVersionUID = 5418934419237046471L;

	private Point2D[] points;

	/**
	 * The array is kept as passed.
	 */
	public Line2D(Point2D[] points) {
		this.points = points;
	}

	/**
	 * The line's own array, not a copy.
	 */
	public Point2D[] getPoints() {
		return points;
	}

	@Override
	public String toString() {
		return "Line2D[points = " + Arrays.toString(points) + "]";
	}
}
