package de.calroto.common.metamodel.primitives;

import de.calroto.common.metamodel.Point2D;
import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.shape.Polygon;

import java.util.Arrays;
import java.util.Iterator;

/**
 * A class representing the 'Triangle' primitive.
 */
public class Triangle extends Face implements Comparable<Object> {

	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = -8565215035708307535L;

	/**
	 * Constructor.
	 */
	public Triangle() {
		// Three empty slots, filled by the three-vertex constructor below.
		vertices = new Vertex[3];
	}

	/**
	 * Constructor.
	 * 
	 * @param vertices
	 *            An array of vertices
	 */
	public Triangle(Vertex[] vertices) {
		// Kept as passed, with no length check; the methods below read indexes 0 to 2.
		this.vertices = vertices;
	}

	/**
	 * Constructor.
	 * 
	 * @param v0
	 *            The first vertex
	 * @param v1
	 *            The second vertex
	 * @param v2
	 *            The third vertex
	 */
	public Triangle(Vertex v0, Vertex v1, Vertex v2) {
		this();
		this.getVertices()[0] = v0;
		this.getVertices()[1] = v1;
		this.getVertices()[2] = v2;
	}

	/* (non-Javadoc)
	 * @see de.calroto.common.metamodel.primitives.Face#toPolygon()
	 */
	@Override
	public Polygon toPolygon() {
		Polygon result = new Polygon();
		Point2D[] points = new Point2D[3];
		for (int i = 0; i < points.length; i++) {
			points[i] = new Point2D(this.getVertices()[i].getPoint());
		}
		result.setPoints(points);
		return result;
	}

	/**
	 * Computes and returns the normal vector of this triangle.
	 * 
	 * @return The normal vector of this triangle
	 */
	public Point3D computeNormalVector() {
		// a = B - A and b = C - A; the normal follows vertex order by the right-hand rule. E.g. A
		// (0,0,0), B (1,0,0), C (0,1,0) gives (0,0,1), and swapping B and C gives (0,0,-1).
		Point3D a = new Point3D(this.getVertices()[1].getPoint().getX()
				- this.getVertices()[0].getPoint().getX(), this.getVertices()[1]
				.getPoint().getY()
				- this.getVertices()[0].getPoint().getY(), this.getVertices()[1]
				.getPoint().getZ()
				- this.getVertices()[0].getPoint().getZ());
		Point3D b = new Point3D(this.getVertices()[2].getPoint().getX()
				- this.getVertices()[0].getPoint().getX(), this.getVertices()[2]
				.getPoint().getY()
				- this.getVertices()[0].getPoint().getY(), this.getVertices()[2]
				.getPoint().getZ()
				- this.getVertices()[0].getPoint().getZ());
		Point3D result = Point3D.cross(a, b);
		result.normalize();
		return result;
	}

	/**
	 * Returns the height, which is the z value, of this polygon for a
	 * given point on the xy plane.
	 * 
	 * @param p2d
	 *            The point
	 * @return The height, which is the z value, of this polygon for the given
	 *         point on the xy plane.
	 * @see #getHeightAt(double, double)
	 */
	public double getHeightAt(Point2D p2d) {
		return getHeightAt(p2d.getX(), p2d.getY());
	}

	/**
	 * Returns the height, which is the z value, of this polygon for a
	 * point with the given cartesian coordinates x and y on the xy plane.
	 * 
	 * @param x The x coordinate of the point
	 * @param y The y coordinate of the point
	 * @return The height, which is the z value, of this polygon for the point
	 *         with the given cartesian coordinates x and y
	 * @see #getHeightAt(Point2D)
	 */
	public double getHeightAt(double x, double y) {
		Point3D A = this.getVertices()[0].getPoint();
		Point3D B = this.getVertices()[1].getPoint();
		Point3D C = this.getVertices()[2].getPoint();

		Point3D ab = Point3D.sub(B, A);
		Point3D ac = Point3D.sub(C, A);

		// The plane through A is n·P = n0, and solving it for z gives the return value. E.g. A
		// (0,0,0), B (1,0,1), C (0,1,0): n = (-1,0,1), n0 = 0, height at (0.5, 0.2) is 0.5.
		Point3D n = Point3D.cross(ab, ac);
		double n0 = Point3D.dot(n, A);

		// No check that (x, y) lies inside the triangle; the plane is extended. For a vertical
		// triangle n.getZ() is 0 and the result is infinite or NaN.
		return -(n.getX() * x + n.getY() * y - n0) / n.getZ();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("Triangle[");
		buffer.append(super.toString());
		if (vertices != null) {

			Iterator<Vertex> i = Arrays.asList(vertices).iterator();
			buffer.append(" vertices =");
			while (i.hasNext()) {
				Vertex v = i.next();
				if (v != null)
					buffer.append(" ").append(v.getUid()).append(",");
			}
		} else
			buffer.append(" vertices = ").append("null");
		buffer.append("]");
		return buffer.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o) {
		// Throws ClassCastException for anything that is not a Triangle.
		Triangle other_tri = (Triangle) o;
		if (this.getUid() == other_tri.getUid()) {
			return 0;
		} else {
			int vertex_counter = 0;
			int point_counter = 0;
			// Counts matching pairs over all 3 x 3 vertex combinations, by vertex uid and by point
			// uid, so vertex order does not matter.
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					if (this.getVertices()[i].getPoint().getUid() == other_tri
							.getVertices()[j].getPoint().getUid()) {
						point_counter++;
					}
					if (this.getVertices()[i].getUid() == other_tri
							.getVertices()[j].getUid()) {
						vertex_counter++;
					}
				}
			}
			// Three or more matches compare as 0 even with different uids; otherwise the sorted
			// point uids decide, the same uids that tell shared points, so the order stays
			// transitive.
			if (vertex_counter >= 3 || point_counter >= 3) {
				return 0;
			} else {
				long[] these = new long[3];
				long[] others = new long[3];
				for (int i = 0; i < 3; i++) {
					these[i] = this.getVertices()[i].getPoint().getUid();
					others[i] = other_tri.getVertices()[i].getPoint().getUid();
				}
				Arrays.sort(these);
				Arrays.sort(others);
				return Arrays.compare(these, others);
			}
		}
	}

}
