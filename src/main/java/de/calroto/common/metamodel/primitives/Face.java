package de.calroto.common.metamodel.primitives;

import de.calroto.common.metamodel.Point2D;
import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.shape.Polygon;

/**
 * A planar face given by its vertices as an open ring: the last vertex is not repeated. The
 * vertex order gives the normal by the right-hand rule.
 */
public class Face extends Primitive {

	private static final long serialVersionUID = -2049416011005617739L;

	/**
	 * Null until set.
	 */
	protected Vertex[] vertices;

	public Face() {
	}

	/**
	 * The array is kept as passed.
	 */
	public Face(Vertex[] vertices) {
		this.vertices = vertices;
	}

	/**
	 * The face's own array, not a copy.
	 */
	public Vertex[] getVertices() {
		return vertices;
	}

	public void setVertices(Vertex[] vertices) {
		this.vertices = vertices;
	}

	/**
	 * The outline of the face projected onto the xy plane, one point per vertex.
	 */
	public Polygon toPolygon() {
		Point2D[] points = new Point2D[vertices.length];
		for (int i = 0; i < points.length; i++) {
			points[i] = new Point2D(vertices[i].getPoint());
		}
		return new Polygon(points);
	}

	/**
	 * The box of the vertex points, computed afresh on each call; vertices that are null or have
	 * no point are left out.
	 */
	@Override
	public BoundingBox getBoundingBox() {
		BoundingBox result = new BoundingBox();
		if (vertices != null) {
			for (Vertex v : vertices) {
				if (v != null) {
					result.add(v.getBoundingBox());
				}
			}
		}
		return result;
	}

	/**
	 * The unit normal of the triangle (p1, p2, p3), following the vertex order by the right-hand
	 * rule: cross(p2 - p1, p3 - p1). A degenerate triangle gives NaN components.
	 */
	public static Point3D calcNormal(double x1, double y1, double z1, double x2, double y2, double z2,
			double x3, double y3, double z3) {
		Point3D normal = Point3D.cross(new Point3D(x2 - x1, y2 - y1, z2 - z1),
				new Point3D(x3 - x1, y3 - y1, z3 - z1));
		normal.normalize();
		return normal;
	}
}
