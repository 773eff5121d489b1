package de.calroto.common.metamodel.primitives;

import de.calroto.common.metamodel.Point2D;
import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A class representing a 'Vertex' primitive.
 */
public class Vertex extends Primitive {

	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = -3648222033878972237L;

	/**
	 * The edges of this vertex.
	 */
	private Set<Edge> edges;

	/**
	 * The 3D point of the vertex.
	 */
	private Point3D point;

	/**
	 * Constructor.
	 */
	public Vertex() {
	}

	/**
	 * Constructor.
	 * 
	 * @param p3d
	 *            The 3D point of this vertex.
	 */
	public Vertex(Point3D p3d) {
		this();
		point = p3d;
	}

	/**
	 * Constructor.
	 * 
	 * @param p2d
	 *            The x and y coordinate of this vertex.
	 * @param z
	 *            The z coordinate of this vertex.
	 */
	public Vertex(Point2D p2d, double z) {
		this(new Point3D(p2d,z));
	}

	/**
	 * Constructor.
	 * 
	 * @param p3d
	 *            The 3D point of this vertex.
	 * @param edges
	 *            The set of the edges of this vertex.
	 */
	public Vertex(Point3D p3d, Set<Edge> edges) {
		// The given set is kept as is; a null set is replaced on the first getEdges call.
		this.edges = edges;
		point = p3d;
	}

	/**
	 * Constructor.
	 * 
	 * @param x
	 *            The x coordinate of this vertex.
	 * @param y
	 *            The y coordinate of this vertex.
	 * @param z
	 *            The z coordinate of this vertex.
	 */
	public Vertex(double x, double y, double z) {
		this();
		point = new Point3D(x, y, z);
	}

	/**
	 * Add edge to vertex
	 * 
	 * @param e
	 *            {@link Edge}
	 */
	public void addEdge(Edge e) {
		// In the default HashSet, keyed by Edge.equals, a second Edge with the same ordered
		// vertices is not added.
		this.getEdges().add(e);
	}

	/**
	 * Remove edge from vertex
	 * 
	 * @param e
	 *            {@link Edge}
	 * 
	 * @return true if the edge was removed
	 */
	public boolean removeEdge(Edge e) {
		return this.getEdges().remove(e);
	}

	/**
	 * Computes and returns the bounding box of this vertex.
	 * 
	 * @return The bounding box of this vertex
	 */
	@Override
	public BoundingBox getBoundingBox() {
		// A single-point box; null while no point is set.
		if (point != null) {
			Point3D[] pts = new Point3D[1];
			pts[0] = point;
			return BoundingBox.compute(pts);
		} else
			return null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;

		// Note that null instanceof X returns false
		if (o == null || !(o instanceof Vertex))
			return false;
		Vertex v = (Vertex) o;

		// Equal by point only, ignoring uid and edges, so co-located vertices are equal and
		// collapse in hash sets. Both vertices need a point, or a NullPointerException follows.
		return v.getPoint().equals(this.getPoint());
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Follows the point, as equals does. Changing the point of a vertex held in a hash set, or
		// of one belonging to an Edge held in one, leaves that entry in the wrong bucket.
		return getPoint().hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("Vertex[");
		buffer.append(super.toString());
		// Edges are printed by uid only, to avoid recursing through Edge.toString.
		Iterator<Edge> i = getEdges().iterator();
		buffer.append("edges =");
		while (i.hasNext()) {
			Edge e = i.next();
			buffer.append(" ").append(e.getUid()).append(",");
		}
		buffer.append(" point = ").append(point);
		buffer.append("]");
		return buffer.toString();
	}

	/* (non-Javadoc)
	 * @see de.calroto.common.metamodel.primitives.Primitive#clone()
	 */
	@Override
	public Vertex clone() throws CloneNotSupportedException {
		// The clone shares the edges set and the point with the original.
		return (Vertex) super.clone();
	}

	/**
	 * The edges of this vertex.
	 * 
	 * @return Returns the edges.
	 */
	public Set<Edge> getEdges() {
		// Created lazily, so addEdge, removeEdge and toString never meet a null set.
		if (edges == null) {
			edges = new HashSet<Edge>();
		}
		return edges;
	}

	/**
	 * @param edges
	 *            The edges to set.
	 */
	public void setEdges(Set<Edge> edges) {
		this.edges = edges;
	}

	/**
	 * The 3D point of the vertex.
	 * 
	 * @return Returns the point.
	 */
	public Point3D getPoint() {
		return point;
	}

	/**
	 * @param point
	 *            The point to set.
	 */
	public void setPoint(Point3D point) {
		this.point = point;
	}

	/**
	 * The x coordinate of the point.
	 * 
	 * @return The x coordinate
	 */
	public double getX() {
		return getPoint().getX();
	}

	/**
	 * The y coordinate of the point.
	 * 
	 * @return The y coordinate
	 */
	public double getY() {
		return getPoint().getY();
	}

	/**
	 * The z coordinate of the point.
	 * 
	 * @return The z coordinate
	 */
	public double getZ() {
		return getPoint().getZ();
	}

}
