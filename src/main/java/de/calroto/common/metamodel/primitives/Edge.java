package de.calroto.common.metamodel.primitives;

import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.util.helper.BlochHashCode;

import java.util.Arrays;
import java.util.Iterator;

/**
 * A class representing an 'Edge' primitive.
 */
public class Edge extends Primitive implements Comparable<Edge> {

	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 379235233021825148L;

	/**
	 * The vertices of the edge.
	 */
	private Vertex[] vertices;

	/**
	 * The triangles of the edge. Note: that there are only TWO triangles at the
	 * most. Don't use the number of vertices instead.
	 */
	private Triangle[] triangles;

	/**
	 * Constructor.
	 */
	public Edge() {
		// Both slots start null; getBoundingBox returns null and toString skips them until they
		// are filled.
		vertices = new Vertex[2];
		triangles = new Triangle[2];
	}

	/**
	 * Constructor.
	 * 
	 * @param vertices
	 *            An array of vertices
	 */
	public Edge(Vertex[] vertices) {
		// A null array throws a NullPointerException here. The array is kept as passed, so later
		// writes by the caller change this edge.
		if (vertices.length != 2)
			throw new IllegalArgumentException("There must be two vertices");
		this.vertices = vertices;
		triangles = new Triangle[2];
	}

	/**
	 * Constructor.
	 * 
	 * @param v1
	 *            The first vertex
	 * @param v2
	 *            The second vertex
	 */
	public Edge(Vertex v1, Vertex v2) {
		// No null check here, unlike the length check in the array constructor.
		vertices = new Vertex[] { v1, v2 };
		triangles = new Triangle[2];
	}

	/**
	 * Computes the distance from this edge to a point.
	 * 
	 * @param point
	 *            The point to compute the distance to
	 * @return The distance from this edge to the given point or
	 *         {@link Double#MAX_VALUE} if the projection of the point is not on
	 *         this edge
	 */
	public double distanceTo(Point3D point) {
		// u places the projection of point along direction, measured from vertices[0]. E.g.
		// vertices (0,0,0) and (2,0,0), point (1,1,0): direction (-2,0,0), u = -2/4 = -0.5, foot
		// (1,0,0), distance 1.
		Point3D direction = Point3D.sub(vertices[0].getPoint(), vertices[1]
				.getPoint());
		Point3D base = vertices[0].getPoint();
		double u = Point3D.dot(Point3D.sub(point, base), direction)
				/ Math.pow(direction.length(), 2);

		// If both vertices coincide the divisor is 0 and u is NaN, so both comparisons fail and
		// MAX_VALUE is returned.
		if (u >= -1 && u <= 0) {
			return Point3D.distance(point, Point3D.add(base, Point3D
					.mul(direction, u)));
		} else {
			return Double.MAX_VALUE;
		}
	}

	/* (non-Javadoc)
	 * @see de.calroto.common.metamodel.Localizable#getBoundingBox()
	 */
	@Override
	public BoundingBox getBoundingBox() {
		if (vertices == null)
			return null;
		if (vertices[0] == null || vertices[1] == null)
			return null;
		// Per-axis min and max of the two endpoints; on a tie either value serves.
		double min_x = vertices[0].getPoint().getX() > vertices[1].getPoint()
				.getX() ? vertices[1].getPoint().getX() : vertices[0]
				.getPoint().getX();
		double max_x = vertices[0].getPoint().getX() < vertices[1].getPoint()
				.getX() ? vertices[1].getPoint().getX() : vertices[0]
				.getPoint().getX();
		double min_y = vertices[0].getPoint().getY() > vertices[1].getPoint()
				.getY() ? vertices[1].getPoint().getY() : vertices[0]
				.getPoint().getY();
		double max_y = vertices[0].getPoint().getY() < vertices[1].getPoint()
				.getY() ? vertices[1].getPoint().getY() : vertices[0]
				.getPoint().getY();
		double min_z = vertices[0].getPoint().getZ() > vertices[1].getPoint()
				.getZ() ? vertices[1].getPoint().getZ() : vertices[0]
				.getPoint().getZ();
		double max_z = vertices[0].getPoint().getZ() < vertices[1].getPoint()
				.getZ() ? vertices[1].getPoint().getZ() : vertices[0]
				.getPoint().getZ();
		return new BoundingBox(min_x, min_y, min_z, max_x, max_y, max_z);
	}

	/**
	 * 
	 * Get the other triangle, which points to the Edge.
	 * 
	 * @param tri
	 * @return other {@link Triangle}
	 */
	public Triangle otherTriangle(Triangle tri) {
		// Slots are compared by identity. A tri that is in neither slot gets triangles[0], and an
		// edge with one triangle may return null.
		if (this.getTriangles()[0] == tri) {
			return this.getTriangles()[1];
		}
		return this.getTriangles()[0];
	}
	
	/**
	 * 
	 * Get the other vertex of the edge.
	 * 
	 * @param vert
	 * @return the other {@link Vertex}
	 */
	public Vertex otherVertex(Vertex vert) {
		// Identity, not equals: a different Vertex object at the same point is not matched, and
		// null is returned.
		if (this.getVertices()[0] == vert) {
			return this.getVertices()[1];
		} else if (this.getVertices()[1] == vert) {
			return this.getVertices()[0];
		}
		return null;
	}
	
	/**
	 * This method returns 0 or 1 depending on the triangles index in this.triangles 
	 * @param tri
	 * @return -1 if the triangle is not found in this.triangles, index otherwise 
	 */
	public int indexOfTriangle(Triangle tri) {
		if (this.triangles[0] == tri) {
			return 0;
		} else if (this.triangles[1] == tri) {
			return 1;
		}
		return -1;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;

		// Note that null instanceof X returns false
		if (o == null || !(o instanceof Edge))
			return false;
		Edge other = (Edge) o;

		// Order matters: (a, b) and (b, a) are not equal. Vertices compare by point, so edges
		// between distinct vertices at the same positions are equal; triangles and uid are
		// ignored. Both edges need two non-null vertices.
		if (!other.getVertices()[0].equals(this.getVertices()[0])
				|| !other.getVertices()[1].equals(this.getVertices()[1]))
			return false;

		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Built in the same order as equals so equal edges hash alike; the hash changes when a
		// vertex point changes.
		int hash = BlochHashCode.addFieldToHash(17, this.getVertices()[0]);
		hash = BlochHashCode.addFieldToHash(hash, this.getVertices()[1]);
		return hash;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("Edge[");
		buffer.append(super.toString());
		if (triangles != null) {

			// Triangles and vertices are printed by uid only; Vertex.toString lists its edges, so
			// printing whole objects would recurse.
			Iterator<Triangle> i = Arrays.asList(triangles).iterator();
			buffer.append("triangles =");
			while (i.hasNext()) {
				Triangle t = i.next();
				if (t != null)
					buffer.append(" ").append(t.getUid()).append(",");
			}
		} else
			buffer.append("triangles = ").append("null");
		if (vertices != null) {

			Iterator<Vertex> i = Arrays.asList(vertices).iterator();
			buffer.append("vertices =");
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
	public int compareTo(Edge other) {
		// Orders by uid alone, apart from equals; edges with the same uid compare as 0.
		if (this.getUid() == other.getUid())
			return 0;
		else if (this.getUid() < other.getUid())
			return -1;
		else
			return 1;
	}

	/**
	 * The vertices of the edge.
	 * 
	 * @return A array of vertices
	 */
	public Vertex[] getVertices() {
		return vertices;
	}

	/**
	 * The vertices of the edge.
	 * 
	 * @param vertices
	 *            An array of vertices
	 */
	public void setVertices(Vertex[] vertices) {
		// Unlike the array constructor, no length check is made here.
		this.vertices = vertices;
	}

	/**
	 * @return Returns the triangles.
	 */
	public Triangle[] getTriangles() {
		return triangles;
	}

	/**
	 * @param triangles
	 *            The triangles to set.
	 */
	public void setTriangles(Triangle[] triangles) {
		this.triangles = triangles;
	}

}
