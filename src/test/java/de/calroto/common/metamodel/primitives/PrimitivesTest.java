/*
 * Checks the geometry and identity rules of triangles, edges and vertices, plus the static normal
 * computation on faces, with JUnit 4. Small factories build vertices from coordinates and
 * triangles whose vertices and points share chosen uids, so ordering can be driven by uids alone.
 * Coordinates are compared with a 1e-12 tolerance, while sentinel results such as Double.MAX_VALUE
 * are compared exactly. Each test builds fresh objects, so no state is shared between tests.
 */
package de.calroto.common.metamodel.primitives;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.calroto.common.metamodel.Point2D;
import de.calroto.common.metamodel.Point3D;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Triangle, Edge, Vertex and Face.calcNormal.
 */
public class PrimitivesTest {

	private static Vertex v(double x, double y, double z) {
		return new Vertex(x, y, z);
	}

	private static void assertPoint(Point3D p, double x, double y, double z) {
		assertEquals(x, p.getX(), 1e-12);
		assertEquals(y, p.getY(), 1e-12);
		assertEquals(z, p.getZ(), 1e-12);
	}

	/** A triangle with the given uid whose vertices and points carry the given uids. */
	private static Triangle tri(long uid, long... vertexUids) {
		// Only the first three uids are read, and fewer than three throw
		// ArrayIndexOutOfBoundsException. Vertex i sits at (i, uid, 0), so tri(1, 10, 11, 12)
		// gives (0,10,0), (1,11,0) and (2,12,0).
		Vertex[] vs = new Vertex[3];
		for (int i = 0; i < 3; i++) {
			vs[i] = v(i, vertexUids[i], 0);
			// Both the vertex and its point carry the uid, because compareTo looks at the point
			// uids once the triangle uids differ.
			vs[i].setUid(vertexUids[i]);
			vs[i].getPoint().setUid(vertexUids[i]);
		}
		Triangle t = new Triangle(vs);
		t.setUid(uid);
		return t;
	}

	@Test
	public void triangleNormalHeightAndPolygon() {
		Triangle t = new Triangle(v(0, 0, 0), v(1, 0, 0), v(0, 1, 0));
		// Expected normals match the normalized cross product of (v1 - v0) and (v2 - v0): (1,0,0)
		// x (0,1,0) = (0,0,1), and swapping the last two vertices flips it to -z.
		assertPoint(t.computeNormalVector(), 0, 0, 1);
		assertPoint(new Triangle(v(0, 0, 0), v(0, 1, 0), v(1, 0, 0)).computeNormalVector(), 0, 0, -1);
		// Normalized: (0,0,0), (2,0,0), (0,2,0) still gives length 1.
		assertPoint(new Triangle(v(0, 0, 0), v(2, 0, 0), v(0, 2, 0)).computeNormalVector(), 0, 0, 1);

		Triangle slope = new Triangle(v(0, 0, 0), v(1, 0, 1), v(0, 1, 0));
		// The plane through (0,0,0), (1,0,1) and (0,1,0) is z = x, so the height at (0.5, 0.2) is
		// 0.5 and at (3, 7) it is 3.
		assertEquals(0.5, slope.getHeightAt(0.5, 0.2), 1e-12);
		assertEquals(0.5, slope.getHeightAt(new Point2D(0.5, 0.2)), 1e-12);
		// The plane is extended beyond the triangle.
		assertEquals(3, slope.getHeightAt(3, 7), 1e-12);

		Triangle lifted = new Triangle(v(1, 2, 9), v(3, 2, 9), v(1, 5, 9));
		// The polygon keeps the vertex order and drops z, which is 9 here.
		assertArrayEquals(new Point2D[] { new Point2D(1, 2), new Point2D(3, 2), new Point2D(1, 5) },
				lifted.toPolygon().getPoints());
	}

	@Test
	public void triangleCompareTo() {
		Triangle a = tri(1, 10, 11, 12);
		// Equal triangle uids give 0 even though no vertex is shared.
		assertEquals(0, a.compareTo(tri(1, 20, 21, 22)));
		// Different uids and no shared vertex: the sorted point uids decide.
		assertEquals(-1, a.compareTo(tri(2, 20, 21, 22)));
		assertEquals(1, tri(2, 20, 21, 22).compareTo(a));
		// Two shared vertices are not enough.
		assertEquals(-1, a.compareTo(tri(2, 12, 10, 22)));
		// All three shared, in any order, compare as 0 despite different uids.
		assertEquals(0, a.compareTo(tri(2, 12, 10, 11)));
		// So a sorted set keeps one of them, whatever lies between their uids.
		assertEquals(2, new TreeSet<>(Arrays.asList(tri(2, 20, 21, 22), tri(3, 12, 10, 11), a)).size());
	}

	@Test(expected = ClassCastException.class)
	public void triangleCompareToRejectsOtherTypes() {
		// compareTo accepts any Object here, and a non-Triangle argument must throw rather than
		// return a value.
		tri(1, 10, 11, 12).compareTo("triangle");
	}

	@Test
	public void edgeDistanceTo() {
		Edge e = new Edge(v(0, 0, 0), v(2, 0, 0));
		assertEquals(1, e.distanceTo(new Point3D(1, 1, 0)), 1e-12);
		// (2,0,3) projects exactly onto the end vertex, which still counts as on the edge, so the
		// distance is 3.
		assertEquals(3, e.distanceTo(new Point3D(2, 0, 3)), 1e-12);
		assertEquals(0, e.distanceTo(new Point3D(0, 0, 0)), 1e-12);
		// Projections beyond either end are not on the edge.
		assertEquals(Double.MAX_VALUE, e.distanceTo(new Point3D(3, 1, 0)), 0);
		assertEquals(Double.MAX_VALUE, e.distanceTo(new Point3D(-1, 1, 0)), 0);
		// Coinciding vertices give no projection.
		assertEquals(Double.MAX_VALUE, new Edge(v(1, 1, 1), v(1, 1, 1)).distanceTo(new Point3D(0, 0, 0)), 0);
	}

	@Test
	public void edgeNeighbours() {
		Vertex a = v(0, 0, 0), b = v(1, 0, 0);
		Edge e = new Edge(new Vertex[] { a, b });
		Triangle t1 = new Triangle(a, b, v(0, 1, 0));
		Triangle t2 = new Triangle(b, a, v(0, -1, 0));
		e.setTriangles(new Triangle[] { t1, t2 });
		assertSame(t2, e.otherTriangle(t1));
		assertSame(t1, e.otherTriangle(t2));
		// A triangle that is neither of the stored ones yields the first stored triangle, t1, not
		// null.
		assertSame(t1, e.otherTriangle(new Triangle(a, b, v(0, 1, 0))));
		// Indices follow the array order given to setTriangles, and an absent triangle gives -1.
		assertEquals(0, e.indexOfTriangle(t1));
		assertEquals(1, e.indexOfTriangle(t2));
		assertEquals(-1, e.indexOfTriangle(new Triangle()));

		assertSame(b, e.otherVertex(a));
		assertSame(a, e.otherVertex(b));
		// By identity: an equal vertex elsewhere is not matched.
		assertNull(e.otherVertex(v(0, 0, 0)));
	}

	@Test(expected = IllegalArgumentException.class)
	public void edgeNeedsTwoVertices() {
		new Edge(new Vertex[] { v(0, 0, 0) });
	}

	@Test
	public void edgeAndVertexEquality() {
		Edge ab = new Edge(v(0, 0, 0), v(1, 0, 0));
		Edge ab2 = new Edge(v(0, 0, 0), v(1, 0, 0));
		ab2.setUid(7);
		// Edge equality ignores the uid but depends on vertex order, as the reversed edge below
		// shows.
		assertEquals(ab, ab2);
		assertEquals(ab.hashCode(), ab2.hashCode());
		assertNotEquals(ab, new Edge(v(1, 0, 0), v(0, 0, 0)));
		assertNotEquals(ab, new Edge(v(0, 0, 0), v(1, 0, 1)));

		Vertex a = v(1, 2, 3), b = v(1, 2, 3);
		b.setUid(5);
		b.addEdge(ab);
		// Vertex equality and hash code ignore the uid and attached edges, so the HashSet below
		// keeps one entry.
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		assertNotEquals(a, v(1, 2, 4));
		assertFalse(a.equals(null));
		Set<Vertex> set = new HashSet<>();
		set.add(a);
		set.add(b);
		assertEquals(1, set.size());
	}

	@Test
	public void vertexEdges() {
		Vertex a = v(0, 0, 0);
		assertTrue(a.getEdges().isEmpty());
		Edge e = new Edge(a, v(1, 0, 0));
		a.addEdge(e);
		// An equal edge (same ordered points) is not added twice.
		a.addEdge(new Edge(v(0, 0, 0), v(1, 0, 0)));
		a.addEdge(new Edge(a, v(0, 1, 0)));
		// The count covers e plus the edge to (0,1,0), because the equal copy of e was skipped.
		assertEquals(2, a.getEdges().size());
		assertTrue(a.removeEdge(e));
		// Removing an edge that is no longer held returns false and leaves the count at one.
		assertFalse(a.removeEdge(e));
		assertEquals(1, a.getEdges().size());
		assertEquals(new Point3D(0, 0, 0), a.getBoundingBox().getCenter());
		// A vertex made without coordinates has no bounding box.
		assertNull(new Vertex().getBoundingBox());
	}

	@Test
	public void faceCalcNormal() {
		assertPoint(Face.calcNormal(0, 0, 0, 1, 0, 0, 0, 1, 0), 0, 0, 1);
		assertPoint(Face.calcNormal(0, 0, 0, 0, 1, 0, 1, 0, 0), 0, 0, -1);
		double r = Math.sqrt(0.5);
		// Edges (2,0,0) and (0,2,2) cross to (0,-4,4), which normalizes to (0,-r,r) with r =
		// sqrt(0.5).
		assertPoint(Face.calcNormal(5, 5, 5, 7, 5, 5, 5, 7, 7), 0, -r, r);
	}
}
