/*
 * Checks that Box, Cube and Sphere solids become face sets with the expected face and vertex
 * counts, bounding boxes and outward-facing normals, and that equality and hash codes depend on
 * type and geometry. The helpers compare a bounding box against six numbers, copy a face set's
 * unique vertices into a list, and compute a face normal from its first three vertices. Sphere's
 * private createSphere is reached by reflection, so subdivision levels can be tested directly.
 * Each test builds its own solids, so no state is shared between tests.
 */
package de.calroto.common.metamodel.solid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.appearance.Appearance;
import de.calroto.common.metamodel.geometry.FaceSet;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.primitives.Face;
import de.calroto.common.metamodel.primitives.Vertex;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/**
 * Box, Cube and Sphere as face sets and boxes, and their equality.
 */
public class SolidTest {

	/**
	 * Values are expected in the order minX, minY, minZ, maxX, maxY, maxZ with a tolerance of
	 * 1e-12; passing fewer than six values throws ArrayIndexOutOfBoundsException.
	 */
	private static void assertBox(BoundingBox bb, double... v) {
		assertEquals(v[0], bb.getMinX(), 1e-12);
		assertEquals(v[1], bb.getMinY(), 1e-12);
		assertEquals(v[2], bb.getMinZ(), 1e-12);
		assertEquals(v[3], bb.getMaxX(), 1e-12);
		assertEquals(v[4], bb.getMaxY(), 1e-12);
		assertEquals(v[5], bb.getMaxZ(), 1e-12);
	}

	/**
	 * Copies the iterable into a list so that size and index can be used; the list keeps the order
	 * getVerticesUnique yields, and the sphere test's vs.get(0) depends on that order.
	 */
	private static List<Vertex> unique(FaceSet fs) {
		List<Vertex> result = new ArrayList<>();
		for (Vertex v : fs.getVerticesUnique())
			result.add(v);
		return result;
	}

	/**
	 * Only vertices 0, 1 and 2 are used, so a face needs at least three vertices; for the
	 * four-vertex box faces, the normal comes from their first triangle.
	 */
	private static Point3D normal(Face f) {
		Point3D a = f.getVertices()[0].getPoint(), b = f.getVertices()[1].getPoint(),
				c = f.getVertices()[2].getPoint();
		return Face.calcNormal(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ(), c.getX(),
				c.getY(), c.getZ());
	}

	private static FaceSet createSphere(Point3D center, double radius, int subdiv) throws Exception {
		// createSphere is private and static, so setAccessible is needed and invoke takes null as
		// its target; exceptions it throws arrive wrapped in InvocationTargetException.
		Method m = Sphere.class.getDeclaredMethod("createSphere", Point3D.class, double.class, int.class);
		m.setAccessible(true);
		return (FaceSet) m.invoke(null, center, radius, subdiv);
	}

	@Test
	public void boxFaceSetSharesEightVerticesWithOutwardNormals() {
		Box box = new Box(4, 2, 6, new Point3D(1, 0, 0));
		Appearance app = new Appearance();
		box.setAppearance(app);
		FaceSet fs = box.toFaceSet();
		assertSame(app, fs.getAppearance());
		assertEquals(6, fs.getFaces().size());
		// Eight vertices means the six faces share corners, whereas Cube gives 24.
		assertEquals(8, unique(fs).size());
		// The box spans center ± extent/2: x from -1 to 3.
		assertBox(box.getBoundingBox(), -1, -1, -3, 3, 1, 3);
		assertBox(fs.getBoundingBox(), -1, -1, -3, 3, 1, 3);
		for (Face f : fs.getFaces()) {
			BoundingBox fb = f.getBoundingBox();
			// The vector runs from the box center to the face's center, e.g. (2, 0, 0) for the
			// face at x = 3; a positive dot product means the normal points away from the solid.
			Point3D out = Point3D.sub(fb.getCenter(), box.getCenter());
			assertTrue("normal of " + fb + " points out", Point3D.dot(normal(f), out) > 0);
		}
	}

	@Test
	public void cubeFaceSetAndBoundingBox() {
		Cube cube = new Cube(2, new Point3D(1, 2, 3));
		// Minimum below maximum on every axis, z included.
		assertBox(cube.getBoundingBox(), 0, 1, 2, 2, 3, 4);
		FaceSet fs = cube.toFaceSet();
		assertEquals(6, fs.getFaces().size());
		// Each face builds its own vertices.
		assertEquals(24, unique(fs).size());
		assertBox(fs.getBoundingBox(), 0, 1, 2, 2, 3, 4);
		for (Face f : fs.getFaces())
			assertEquals(4, f.getVertices().length);
	}

	@Test
	public void sphereIcosahedronAndItsBox() {
		// Radius 2 around (1, 0, 0) gives x from -1 to 3 and ±2 on y and z.
		Sphere s = new Sphere(new Point3D(1, 0, 0), 2f);
		assertBox(s.getBoundingBox(), -1, -2, -2, 3, 2, 2);
		assertBox(new Sphere(new Point3D(1, 2, 3), 2f).getBoundingBox(), -1, 0, 1, 3, 4, 5);
		FaceSet fs = s.toFaceSet();
		assertEquals(20, fs.getFaces().size());
		List<Vertex> vs = unique(fs);
		assertEquals(12, vs.size());
		// (0.5257, 0, 0.8507) on the unit sphere becomes (2.0515, 0, 1.7013).
		Point3D p = vs.get(0).getPoint();
		assertEquals(2.0515, p.getX(), 1e-4);
		assertEquals(0, p.getY(), 0);
		assertEquals(1.7013, p.getZ(), 1e-4);
	}

	@Test
	public void createSphereSubdividesAndKeepsEveryVertexOnTheSphere() throws Exception {
		Point3D center = new Point3D(1, 2, 3);
		// Faces and unique vertices: 20/12, then 80/42 and 320/162, since neighbouring triangles
		// share the midpoint of their common edge.
		int[][] expected = { { 20, 12 }, { 80, 42 }, { 320, 162 } };
		// Each level splits every triangle into four (20, 80, 320), and a closed triangle mesh has
		// faces/2 + 2 vertices (12, 42, 162).
		for (int level = 0; level < expected.length; level++) {
			FaceSet fs = createSphere(center, 2.5, level);
			assertEquals(expected[level][0], fs.getFaces().size());
			List<Vertex> vs = unique(fs);
			assertEquals(expected[level][1], vs.size());
			for (Vertex v : vs)
				assertEquals(2.5, Point3D.distance(center, v.getPoint()), 1e-9);
			// Subdivision keeps the winding, so every normal still points away from the center.
			for (Face f : fs.getFaces()) {
				assertEquals(3, f.getVertices().length);
				// The first vertex minus the center serves as the outward direction, which is
				// valid because every vertex lies on the sphere.
				Point3D out = Point3D.sub(f.getVertices()[0].getPoint(), center);
				assertTrue(Point3D.dot(normal(f), out) > 0);
			}
		}
		// Radius 0 puts every vertex at the center.
		for (Vertex v : createSphere(center, 0, 1).getVerticesUnique())
			assertEquals(center, v.getPoint());
	}

	@Test
	public void equalsAndHashCode() {
		Point3D c = new Point3D(1, 2, 3);
		Box box = new Box(1, 2, 3, c);
		// A separate Point3D with the same coordinates must still compare equal, so the center is
		// compared by value.
		Box same = new Box(1, 2, 3, new Point3D(1, 2, 3));
		assertEquals(box, same);
		assertEquals(box.hashCode(), same.hashCode());
		assertNotEquals(box, new Box(1, 2, 4, c));
		assertNotEquals(box, new Box(1, 2, 3, new Point3D(1, 2, 0)));

		Cube cube = new Cube(2, c);
		Cube sameCube = new Cube(2, new Point3D(1, 2, 3));
		assertEquals(cube, sameCube);
		assertEquals(cube.hashCode(), sameCube.hashCode());
		assertNotEquals(cube, new Cube(3, c));
		assertNotEquals(cube, new Cube(2, new Point3D(0, 0, 0)));

		// Identical geometry, but a Cube is never equal to a Box.
		Box cubeBox = new Box(2, 2, 2, c);
		assertFalse(cube.equals(cubeBox));
		assertFalse(cubeBox.equals(cube));
		assertFalse(box.equals(null));

		// A Sphere compares its type and radius too.
		Sphere sphere = new Sphere(c, 2f);
		assertEquals(sphere, new Sphere(new Point3D(1, 2, 3), 2f));
		assertEquals(sphere.hashCode(), new Sphere(new Point3D(1, 2, 3), 2f).hashCode());
		assertNotEquals(sphere, new Sphere(c, 3f));
		assertFalse(sphere.equals(box));
		// The two spheres differ only in radius, and the set must keep both of them.
		assertEquals(2, new HashSet<>(Arrays.asList(sphere, new Sphere(c, 3f))).size());
	}
}
