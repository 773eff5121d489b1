package de.calroto.common.metamodel;

import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.util.helper.BlochHashCode;

import java.io.Serializable;

/**
 * A mutable point in 2-D. Points are values: equality and hash code depend on the coordinates.
 */
public class Point2D implements Localizable, Serializable {

	private static final long serialVersionUID = -2235174108262880391L;

	private double x;

	private double y;

	/**
	 * The point (0,0).
	 */
	public Point2D() {
	}

	public Point2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Projection of p onto the XY plane (z is dropped).
	 */
	public Point2D(Point3D p) {
		this(p.getX(), p.getY());
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	/**
	 * Euclidean distance between a and b.
	 */
	public static double distance(Point2D a, Point2D b) {
		return distance(a.x, a.y, b.x, b.y);
	}

	/**
	 * Euclidean distance between (x1,y1) and (x2,y2).
	 */
	public static double distance(double x1, double y1, double x2, double y2) {
		double dx = x2 - x1;
		double dy = y2 - y1;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * A new zero-size box at (x,y,0).
	 */
	@Override
	public BoundingBox getBoundingBox() {
		return new BoundingBox(x, y, 0, x, y, 0);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Point2D))
			return false;
		Point2D other = (Point2D) obj;
		return x == other.x && y == other.y;
	}

	@Override
	public int hashCode() {
		// Adding 0.0 maps -0.0 to 0.0, which equals treats alike.
		return BlochHashCode.addFieldToHash(BlochHashCode.addFieldToHash(17, x + 0.0), y + 0.0);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
