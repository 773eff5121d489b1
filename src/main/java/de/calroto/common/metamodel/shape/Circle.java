/*
 * Models a circle as a center point, kept as the only element of the inherited points array, plus
 * a radius. It is built either from a center and radius or as the circumcircle of three points.
 * Point and rectangle containment tests are strict, and touches checks the rim within a tolerance.
 * For face-set output the circle is tessellated into a regular polygon with the stored number of
 * sides. equals and hashCode both use radius and center.
 */
package de.calroto.common.metamodel.shape;

import de.calroto.common.metamodel.Point2D;
import de.calroto.common.metamodel.Visitor;
import de.calroto.common.metamodel.VisitorAfter;
import de.calroto.common.metamodel.geometry.FaceSet;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.helperGeometry.Extent;
import de.calroto.util.helper.BlochHashCode;
import de.calroto.util.helper.MathHelper;

public class Circle extends Shape {

	private static final long serialVersionUID = 3773307687091162780L;
	
	private double radius;
	private int sides;

	public Circle() {
		points = new Point2D[1];
	}

	public Circle(Point2D center, double radius) {
		this();
		this.points[0] = center;
		this.radius = radius;
	}
	public Circle(Point2D p1, Point2D p2, Point2D p3) {
		this(p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY());
	}
	
	// Circumcircle of three points; nothing is set if the points are collinear.
	public Circle(final double p1x, final double p1y, final double p2x, final double p2y, final double p3x,
			final double p3y) {
		// u and v are the edges from p1 to p2 and to p3, and cross is twice the signed triangle
		// area, so zero means the points lie on one line.
		double u1 = p2x - p1x;
		double v1 = p2y - p1y;
		double u2 = p3x - p1x;
		double v2 = p3y - p1y;

		double cross = (u1 * v2 - v1 * u2);
		if (cross == 0) {
			return;
		}
		// This is the closed-form circumcenter. For (0,0), (2,0), (0,2): cross is 4, both
		// numerators are 8, so the center is (1,1) and the radius is sqrt(2).
		double p1Sq = p1x * p1x + p1y * p1y;
		double p2Sq = p2x * p2x + p2y * p2y;
		double p3Sq = p3x * p3x + p3y * p3y;
		double num = p1Sq * (p2y - p3y) + p2Sq * (p3y - p1y) + p3Sq * (p1y - p2y);
		double cx = num / (2 * cross);
		num = p1Sq * (p3x - p2x) + p2Sq * (p1x - p3x) + p3Sq * (p2x - p1x);
		double cy = num / (2 * cross);
		Point2D center = new Point2D(cx, cy);

		double dx = p1x - cx;
		double dy = p1y - cy;
		radius = Math.sqrt(dx * dx + dy * dy);
		points = new Point2D[1];
		points[0] = center;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
		super.accept(visitor);
		if(visitor instanceof VisitorAfter)
		  ((VisitorAfter)visitor).visitAfter(this);
	}

	@Override
	public FaceSet toFaceSet() {
		// sides starts at 0 unless setSides is called, and toPolygon(0) builds a polygon with no
		// points.
		return toPolygon(sides).toFaceSet();
	}

	public Polygon toPolygon(int n) {
		double d = 360.0 / n;
		d = Math.toRadians(d);
		Point2D[] points = new Point2D[n];
		Point2D center = getCenter();
		double cx = center.getX();
		double cy = center.getY();
		// Vertex i lies at angle i*360/n, with x negated so the first vertex is the leftmost
		// point. For n=4 the vertices are (cx-r,cy), (cx,cy+r), (cx+r,cy), (cx,cy-r).
		for (int i = 0; i < n; i++) {
			double a = i * d;
			double x = -Math.cos(a) * radius + cx;
			double y = Math.sin(a) * radius + cy;
			points[i] = new Point2D(x, y);
		}
		return new Polygon(points);
	}

	@Override
	public BoundingBox getBoundingBox() {
		Point2D center = getCenter();
		// The box is flat, with both z bounds at 0.
		return new BoundingBox(center.getX() - radius, center.getY() - radius, 0, center.getX() + radius,
				center.getY() + radius, 0);
	}

	public boolean contains(Point2D p2d) {
		double distance = Point2D.distance(this.points[0], p2d);
		// The comparison is strict, so points exactly on the rim count as outside; touches covers
		// those.
		if (distance < radius)
			return true;
		return false;
	}

	public boolean contains(double x, double y) {
		double dx = x - this.points[0].getX();
		double dy = y - this.points[0].getY();
		double d = Math.sqrt(dx * dx + dy * dy);
		if (d < radius)
			return true;
		return false;
	}
	
	public boolean touches(Point2D p2d, double maxTolerance) {
		double distance = Point2D.distance(this.points[0], p2d);
		return MathHelper.robustEqual(distance, radius, maxTolerance);
	}

	/**
	 * A disk is convex, so the rectangle lies inside exactly when all four of its corners do.
	 */
	public boolean contains(Extent e) {
		if (!this.contains(new Point2D(e.getMinX(), e.getMinY())))
			return false;
		if (!this.contains(new Point2D(e.getMaxX(), e.getMinY())))
			return false;
		if (!this.contains(new Point2D(e.getMinX(), e.getMaxY())))
			return false;
		if (!this.contains(new Point2D(e.getMaxX(), e.getMaxY())))
			return false;

		return true;
	}

	public boolean contains(double minX, double minY, double maxX, double maxY) {
		if (!this.contains(minX, minY))
			return false;
		if (!this.contains(maxX, minY))
			return false;
		if (!this.contains(minX, maxY))
			return false;
		if (!this.contains(maxX, maxY))
			return false;

		return true;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("Circle[");
		buffer.append(super.toString());
		buffer.append("radius = ").append(radius);
		buffer.append("]");
		return buffer.toString();

	}

	@Override
	public boolean equals(Object o) {
		// Radius and center are compared with exact double equality, matching the fields hashCode
		// uses.
		if ((super.equals(o)) && o instanceof Circle) {
			Circle c = (Circle) o;
			if ((this.radius == c.radius) && (this.getCenter().equals(c.getCenter()))) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		int hash = 17;
		hash = BlochHashCode.addFieldToHash(hash, radius);
		hash = BlochHashCode.addFieldToHash(hash, getCenter());
		return hash;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double aRadius) {
		this.radius = aRadius;
	}

	public Point2D getCenter() {
		// The center is read from the inherited array, so replacing points changes the center.
		return super.getPoints()[0];
	}

	public int getSides() {
	  return sides;
	}
	
	public void setSides(int sides) {
	  this.sides = sides;
	}
}
