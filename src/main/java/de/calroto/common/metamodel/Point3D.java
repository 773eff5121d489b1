package de.calroto.common.metamodel;

import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.util.helper.BlochHashCode;
import de.calroto.util.helper.Pair;

import java.io.Serializable;

/**
 * A mutable point or vector in 3-D space. Points are values: equality and hash code depend on
 * the coordinates only (not on the uid), so co-located points are equal. The static vector
 * operations return new objects and never change their arguments.
 */
public class Point3D implements Localizable, Identifiable, Serializable {

	private static final long serialVersionUID = 4913574286031472163L;

	protected double x;

	protected double y;

	protected double z;

	/**
	 * Id of this point, 0 unless set.
	 */
	protected long uid;

	public Point3D(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * x and y from p2d, plus the given z.
	 */
	public Point3D(Point2D p2d, double z) {
		this(p2d.getX(), p2d.getY(), z);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}

	@Override
	public long getUid() {
		return uid;
	}

	@Override
	public void setUid(long id) {
		this.uid = id;
	}

	/**
	 * a - b.
	 */
	public static Point3D sub(Point3D a, Point3D b) {
		return new Point3D(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	/**
	 * Componentwise sum of all the given points.
	 */
	public static Point3D add(Point3D... points) {
		double sx = 0, sy = 0, sz = 0;
		for (Point3D p : points) {
			sx += p.x;
			sy += p.y;
			sz += p.z;
		}
		return new Point3D(sx, sy, sz);
	}

	/**
	 * p scaled by f.
	 */
	public static Point3D mul(Point3D p, double f) {
		return new Point3D(p.x * f, p.y * f, p.z * f);
	}

	/**
	 * Scalar product.
	 */
	public static double dot(Point3D a, Point3D b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	/**
	 * Cross product a x b (right-hand rule).
	 */
	public static Point3D cross(Point3D a, Point3D b) {
		return new Point3D(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	/**
	 * Euclidean distance in 3-D.
	 */
	public static double distance(Point3D a, Point3D b) {
		return sub(a, b).length();
	}

	/**
	 * Two mutually orthogonal, non-zero direction vectors spanning the plane orthogonal to the
	 * given (non-zero) normal. Their lengths are not unit.
	 */
	public static Pair<Point3D, Point3D> orthogonalPlane(Point3D normal) {
		// Crossing with the axis least aligned with the normal keeps the result away from zero.
		double ax = Math.abs(normal.x), ay = Math.abs(normal.y), az = Math.abs(normal.z);
		Point3D axis;
		if (ax <= ay && ax <= az)
			axis = new Point3D(1, 0, 0);
		else if (ay <= az)
			axis = new Point3D(0, 1, 0);
		else
			axis = new Point3D(0, 0, 1);
		Point3D first = cross(normal, axis);
		Point3D second = cross(normal, first);
		return Pair.make(first, second);
	}

	/**
	 * Euclidean norm.
	 */
	public double length() {
		return Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Scales this vector in place to unit length. A zero vector gives NaN components.
	 */
	public void normalize() {
		double l = length();
		x /= l;
		y /= l;
		z /= l;
	}

	/**
	 * A new zero-size box at this point.
	 */
	@Override
	public BoundingBox getBoundingBox() {
		return new BoundingBox(x, y, z, x, y, z);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Point3D))
			return false;
		Point3D other = (Point3D) obj;
		return x == other.x && y == other.y && z == other.z;
	}

	@Override
	public int hashCode() {
		// Adding 0.0 maps -0.0 to 0.0, which equals treats alike.
		int hash = BlochHashCode.addFieldToHash(17, x + 0.0);
		hash = BlochHashCode.addFieldToHash(hash, y + 0.0);
		return BlochHashCode.addFieldToHash(hash, z + 0.0);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
