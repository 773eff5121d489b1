package de.calroto.common.metamodel.shape;

import de.calroto.common.metamodel.Point2D;
import de.calroto.common.metamodel.geometry.FaceSet;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.primitives.Face;
import de.calroto.common.metamodel.primitives.Vertex;

/**
 * A polygon in the xy plane, given as an open ring: the closing edge from the last point back to
 * the first is implied. Either orientation is accepted, and the polygon need not be convex.
 */
public class Polygon extends Shape {

	private static final long serialVersionUID = 2718667215011617212L;

	public Polygon() {
	}

	/**
	 * The array is kept as passed.
	 */
	public Polygon(Point2D[] points) {
		this.points = points;
	}

	public void setPoints(Point2D[] points) {
		this.points = points;
	}

	/**
	 * Strict test: points on the boundary are not contained; touches handles those.
	 */
	public boolean contains(Point2D p) {
		return contains(p.getX(), p.getY());
	}

	/**
	 * Strict test by the even-odd rule: points on the boundary are not contained.
	 */
	public boolean contains(double x, double y) {
		if (points == null || touches(x, y))
			return false;
		boolean inside = false;
		for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
			double xi = points[i].getX();
			double yi = points[i].getY();
			double xj = points[j].getX();
			double yj = points[j].getY();
			// Counts the edges that a ray from (x,y) towards +x crosses.
			if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi)
				inside = !inside;
		}
		return inside;
	}

	/**
	 * Whether p lies exactly on an edge of the ring, its vertices included.
	 */
	public boolean touches(Point2D p) {
		return touches(p.getX(), p.getY());
	}

	/**
	 * Whether (x,y) lies exactly on an edge of the ring, its vertices included. No tolerance is
	 * applied.
	 */
	public boolean touches(double x, double y) {
		if (points == null)
			return false;
		for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
			double xi = points[i].getX();
			double yi = points[i].getY();
			double xj = points[j].getX();
			double yj = points[j].getY();
			double cross = (xj - xi) * (y - yi) - (yj - yi) * (x - xi);
			if (cross == 0 && x >= Math.min(xi, xj) && x <= Math.max(xi, xj) && y >= Math.min(yi, yj)
					&& y <= Math.max(yi, yj))
				return true;
		}
		return false;
	}

	/**
	 * The crossing point of the segments a1-a2 and b1-b2, end points included, or null when they
	 * do not meet or are parallel. A crossing at an end point returns a copy of that end point.
	 * Otherwise a coordinate that one segment keeps constant is taken from it exactly, and any
	 * other coordinate is the mean of the two segments' estimates, so that swapping the segments
	 * gives the same point.
	 */
	public static Point2D findIntersection(Point2D a1, Point2D a2, Point2D b1, Point2D b2) {
		double dax = a2.getX() - a1.getX();
		double day = a2.getY() - a1.getY();
		double dbx = b2.getX() - b1.getX();
		double dby = b2.getY() - b1.getY();
		double denom = dax * dby - day * dbx;
		if (denom == 0)
			return null;
		double ex = b1.getX() - a1.getX();
		double ey = b1.getY() - a1.getY();
		// a1 + t*da = b1 + s*db; both parameters must lie in [0,1].
		double t = (ex * dby - ey * dbx) / denom;
		double s = (ex * day - ey * dax) / denom;
		if (t < 0 || t > 1 || s < 0 || s > 1)
			return null;
		if (t == 0)
			return new Point2D(a1.getX(), a1.getY());
		if (t == 1)
			return new Point2D(a2.getX(), a2.getY());
		if (s == 0)
			return new Point2D(b1.getX(), b1.getY());
		if (s == 1)
			return new Point2D(b2.getX(), b2.getY());
		double x;
		if (dax == 0)
			x = a1.getX();
		else if (dbx == 0)
			x = b1.getX();
		else
			x = ((a1.getX() + t * dax) + (b1.getX() + s * dbx)) / 2;
		double y;
		if (day == 0)
			y = a1.getY();
		else if (dby == 0)
			y = b1.getY();
		else
			y = ((a1.getY() + t * day) + (b1.getY() + s * dby)) / 2;
		return new Point2D(x, y);
	}

	/**
	 * The box of the points, with both z bounds 0. With no points it is the empty box.
	 */
	@Override
	public BoundingBox getBoundingBox() {
		return points == null ? new BoundingBox() : BoundingBox.compute(points);
	}

	/**
	 * One face with a new vertex at z 0 for each point, in ring order; no face when there are no
	 * points.
	 */
	@Override
	public FaceSet toFaceSet() {
		FaceSet result = new FaceSet();
		if (points != null && points.length > 0) {
			Vertex[] vertices = new Vertex[points.length];
			for (int i = 0; i < points.length; i++) {
				vertices[i] = new Vertex(points[i], 0);
			}
			result.addFace(new Face(vertices));
		}
		return result;
	}

	@Override
	public String toString() {
		return "Polygon[" + super.toString() + "]";
	}
}
