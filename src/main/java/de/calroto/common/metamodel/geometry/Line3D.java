package de.calroto.common.metamodel.geometry;

import de.calroto.common.metamodel.Point3D;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A 3D polyline through its points, such as a breakline of a terrain model.
 */
public class Line3D implements Serializable {

	private static final long serialVersionUID = -6307457740524312254L;

	private Point3D[] points;

	/**
	 * The array is kept as passed.
	 */
	public Line3D(Point3D[] points) {
		this.points = points;
	}

	/**
	 * The line's own array, not a copy.
	 */
	public Point3D[] getPoints() {
		return points;
	}

	@Override
	public String toString() {
		return "Line3D[points = " + Arrays.toString(points) + "]";
	}
}
