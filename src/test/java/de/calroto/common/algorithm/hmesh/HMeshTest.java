package de.calroto.common.algorithm.hmesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.geometry.FaceSet;
import de.calroto.common.metamodel.primitives.Face;
import de.calroto.common.metamodel.primitives.Vertex;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class HMeshTest {

	/**
	 * Vertices of a (n+1) by (n+1) grid in the plane z=0, v[x][y] at (x, y, 0).
	 */
	private static Vertex[][] grid(int n) {
		Vertex[][] v = new Vertex[n + 1][n + 1];
		for (int x = 0; x <= n; x++) {
			for (int y = 0; y <= n; y++) {
				v[x][y] = new Vertex(x, y, 0);
			}
		}
		return v;
	}

	/**
	 * The counter-clockwise quad of cell (x, y), starting at its lower left corner.
	 */
	private static Face quad(Vertex[][] v, int x, int y) {
		return new Face(new Vertex[] { v[x][y], v[x + 1][y], v[x + 1][y + 1], v[x][y + 1] });
	}

	private static double normalZ(Face f) {
		Point3D a = f.getVertices()[0].getPoint(), b = f.getVertices()[1].getPoint(), c = f.getVertices()[2].getPoint();
		return Face.calcNormal(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ(), c.getX(), c.getY(), c.getZ()).getZ();
	}

	/**
	 * A strip of three quads whose last one is given clockwise: the mesh sees it, turns it to
	 * follow the first face, and gives back a FaceSet of the original vertex objects.
	 */
	@Test
	public void testUnifyOrderAndBackToFaceSet() {
		Vertex[][] v = grid(3);
		Face reversed = new Face(new Vertex[] { v[2][0], v[2][1], v[3][1], v[3][0] });
		FaceSet fs = new FaceSet(quad(v, 0, 0), quad(v, 1, 0), reversed);
		HMesh mesh = new HMesh(fs);

		assertTrue(mesh.isPlanar());
		assertTrue(mesh.hasToBeUnified());
		assertTrue(mesh.unifyOrder());
		assertFalse(mesh.hasToBeUnified());
		assertFalse(mesh.unifyOrder());

		List<Face> faces = mesh.toFaceSet().getFaces();
		assertEquals(3, faces.size());
		for (Face f : faces) {
			assertEquals(4, f.getVertices().length);
			assertEquals(1.0, normalZ(f), 1e-12);
		}
		// the same vertex objects, the turned ring keeps its first vertex
		Vertex[] last = faces.get(2).getVertices();
		assertSame(v[2][0], last[0]);
		assertSame(v[3][0], last[1]);
		assertSame(v[3][1], last[2]);
		assertSame(v[2][1], last[3]);
		assertSame(v[0][0], faces.get(0).getVertices()[0]);

		// destruct empties the mesh and detaches the faces from their edges
		HFace any = mesh.getFaces().iterator().next();
		assertEquals(3, mesh.toFaceSet(true).getFaces().size());
		assertTrue(mesh.getFaces().isEmpty());
		for (HEdge e : any.getEdges()) {
			assertTrue(e.getAdjacent().isEmpty());
		}
	}

	/**
	 * A 3 by 3 block of quads without its centre: the centre square is the one hole, the outer
	 * boundary is not. Without connected points no hole can be followed.
	 */
	@Test
	public void testFindHoles() {
		Vertex[][] v = grid(3);
		FaceSet fs = new FaceSet();
		for (int x = 0; x < 3; x++) {
			for (int y = 0; y < 3; y++) {
				if (x != 1 || y != 1) {
					fs.addFace(quad(v, x, y));
				}
			}
		}

		HMesh mesh = new HMesh(fs, true);
		Set<HHole> holes = HHole.findHoles(mesh);
		assertEquals(1, holes.size());
		// The holes are no faces: the 12 outer and 4 inner edges stay boundary edges.
		assertTrue(mesh.checkMesh(false));
		Set<HEdge> boundary = new HashSet<HEdge>();
		for (HFace f : mesh.getFaces()) {
			for (HEdge e : f.getEdges()) {
				if (e.isBoundingEdge()) {
					boundary.add(e);
				}
			}
		}
		assertEquals(16, boundary.size());
		HPoint[] ring = holes.iterator().next().getPoints();
		assertEquals(5, ring.length);
		assertSame(ring[0], ring[4]);
		Set<HPoint> corners = new HashSet<HPoint>();
		for (int i = 0; i < 4; i++) {
			corners.add(ring[i]);
			// neighbours on the ring are one unit apart along an axis
			double d = Math.abs(ring[i + 1].getX() - ring[i].getX()) + Math.abs(ring[i + 1].getY() - ring[i].getY());
			assertEquals(1.0, d, 0);
		}
		Set<HPoint> expected = new HashSet<HPoint>();
		expected.add(new HPoint(1, 1, 0));
		expected.add(new HPoint(2, 1, 0));
		expected.add(new HPoint(2, 2, 0));
		expected.add(new HPoint(1, 2, 0));
		assertEquals(expected, corners);

		// A slit A-B-C on one line inside a square is a hole too, though it has no normal.
		Vertex a = new Vertex(0, 0, 0), b = new Vertex(1, 0, 0), c = new Vertex(2, 0, 0);
		Vertex p1 = new Vertex(-2, -2, 0), p2 = new Vertex(4, -2, 0), p3 = new Vertex(4, 2, 0), p4 = new Vertex(-2, 2, 0);
		FaceSet slit = new FaceSet(new Face(new Vertex[] { a, b, p4 }), new Face(new Vertex[] { b, c, p3 }),
				new Face(new Vertex[] { b, p3, p4 }), new Face(new Vertex[] { c, p2, p3 }),
				new Face(new Vertex[] { a, p4, p1 }), new Face(new Vertex[] { c, a, p1 }),
				new Face(new Vertex[] { c, p1, p2 }));
		holes = HHole.findHoles(new HMesh(slit, true));
		assertEquals(1, holes.size());
		assertEquals(4, holes.iterator().next().getPoints().length);

		try {
			HHole.findHoles(new HMesh(fs));
			fail("plain points cannot be followed");
		} catch (IllegalStateException e) {
			// expected
		}
	}

	private static Set<HPoint> pair(HPoint p, HPoint q) {
		Set<HPoint> s = new HashSet<HPoint>();
		s.add(p);
		s.add(q);
		return s;
	}

	/**
	 * Two triangles A,B,C and B,A,D sharing AB merge into the quad B-C-A-D (started and run in
	 * either direction) that takes over their outer edges; an edge with one face gives that face,
	 * an edge with none cannot be merged.
	 */
	@Test
	public void testMergeFaces() {
		Vertex a = new Vertex(0, 0, 0), b = new Vertex(1, 0, 0), c = new Vertex(1, 1, 0), d = new Vertex(0, -1, 0);
		HMesh mesh = new HMesh(new FaceSet(new Face(new Vertex[] { a, b, c }), new Face(new Vertex[] { b, a, d })));
		HEdge shared = null;
		Set<HEdge> outer = new HashSet<HEdge>();
		for (HFace f : mesh.getFaces()) {
			for (HEdge e : f.getEdges()) {
				if (e.getAdjacent().size() == 2) {
					shared = e;
				} else {
					outer.add(e);
				}
			}
		}
		assertEquals(4, outer.size());

		HPolygon merged = (HPolygon) HMesh.mergeFaces(shared);
		assertTrue(shared.getAdjacent().isEmpty());
		for (HEdge e : outer) {
			assertEquals(Collections.singleton(merged), e.getAdjacent());
		}
		HPoint[] ring = merged.getPoints();
		assertEquals(5, ring.length);
		// A and B sit opposite each other on the ring, C and D in between
		assertEquals(pair(new HPoint(0, 0, 0), new HPoint(1, 0, 0)), pair(ring[0], ring[2]));
		assertEquals(pair(new HPoint(1, 1, 0), new HPoint(0, -1, 0)), pair(ring[1], ring[3]));
		assertTrue(merged.isNextPoint(ring[3], ring[0]));

		assertSame(merged, HMesh.mergeFaces(outer.iterator().next()));
		// A mesh made from its faces knows their points.
		HMesh fromFaces = new HMesh(Collections.singleton(merged));
		assertTrue(fromFaces.isPlanar());
		assertEquals(4, fromFaces.getOrderedPoints().size());
		Face quad = fromFaces.toFaceSet().getFaces().get(0);
		assertEquals(4, quad.getVertices().length);
		assertEquals(ring[0], quad.getVertices()[0].getPoint());

		try {
			HMesh.mergeFaces(shared);
			fail("no faces to merge");
		} catch (IllegalStateException e) {
			// expected
		}
	}

	/**
	 * Points are told apart in z too, so a vertical wall is planar while a folded pair of quads is
	 * not; a face's edges may come in any order, but must close a ring through the first point.
	 */
	@Test
	public void testPlanarityAndRing() {
		Vertex a = new Vertex(0, 0, 0), b = new Vertex(1, 0, 0), c = new Vertex(1, 0, 1), d = new Vertex(0, 0, 1);
		HMesh wall = new HMesh(new FaceSet(new Face(new Vertex[] { a, b, c, d })));
		assertTrue(wall.isPlanar());
		assertEquals("[(0.0, 0.0, 0.0), (0.0, 0.0, 1.0), (1.0, 0.0, 0.0), (1.0, 0.0, 1.0)]",
				wall.getOrderedPoints().toString());
		Vertex e = new Vertex(0, 1, 0), f = new Vertex(1, 1, 0);
		assertFalse(new HMesh(new FaceSet(new Face(new Vertex[] { a, b, c, d }), new Face(new Vertex[] { b, a, e, f })))
				.isPlanar());

		HPoint pa = new HPoint(0, 0, 0), pb = new HPoint(1, 0, 0), pc = new HPoint(0, 1, 0);
		HEdge ab = new HEdge(pa, pb), ac = new HEdge(pa, pc), cb = new HEdge(pc, pb);
		HPolygon t = new HPolygon(new HEdge[] { ab, ac, cb }, pa);
		assertEquals(Arrays.asList(pa, pb, pc, pa), Arrays.asList(t.getPoints()));
		assertTrue(t.isNextPoint(pc, pa));
		assertFalse(t.isNextPoint(pa, pc));
		try {
			new HPolygon(new HEdge[] { ab, cb }, pa);
			fail("open chain");
		} catch (IllegalArgumentException ex) {
			// expected
		}
	}
}
