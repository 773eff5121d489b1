package de.calroto.common.metamodel.shape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.calroto.common.math.Plane;
import de.calroto.common.metamodel.Entity;
import de.calroto.common.metamodel.Feature;
import de.calroto.common.metamodel.Layer;
import de.calroto.common.metamodel.Point2D;
import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.VisitorAfter;
import de.calroto.common.metamodel.geometry.FaceSet;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.helperGeometry.CircleWithinPlane;
import de.calroto.common.metamodel.helperGeometry.Extent;
import de.calroto.common.metamodel.primitives.Face;
import de.calroto.common.metamodel.primitives.Vertex;
import de.calroto.common.metamodel.solid.Cube;
import de.calroto.common.metamodel.solid.Sphere;
import de.calroto.common.modifier.ConvexHullModifier;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Circle, Polygon, CircleWithinPlane, the convex hull of shapes, surfaces and face sets, and a
 * scene graph holding these entities.
 */
public class ShapeTest {

	private static Point2D p(double x, double y) {
		return new Point2D(x, y);
	}

	private static void assertBox(BoundingBox bb, double... v) {
		assertArrayEquals(v, new double[] { bb.getMinX(), bb.getMinY(), bb.getMinZ(), bb.getMaxX(),
				bb.getMaxY(), bb.getMaxZ() }, 1e-12);
	}

	@Test
	public void circleCentreRadiusAndCircumcircle() {
		Circle c = new Circle(p(1, 2), 3);
		assertEquals(p(1, 2), c.getCenter());
		assertEquals(3, c.getRadius(), 0);
		assertBox(c.getBoundingBox(), -2, -1, 0, 4, 5, 0);

		// (0,0), (2,0) and (0,2) give centre (1,1) and radius sqrt(2).
		Circle cc = new Circle(p(0, 0), p(2, 0), p(0, 2));
		assertEquals(1, cc.getCenter().getX(), 1e-12);
		assertEquals(1, cc.getCenter().getY(), 1e-12);
		assertEquals(Math.sqrt(2), cc.getRadius(), 1e-12);

		// Collinear points set nothing.
		Circle none = new Circle(0, 0, 1, 1, 2, 2);
		assertNull(none.getPoints());
		assertEquals(0, none.getRadius(), 0);
	}

	@Test
	public void circleContainsIsStrictAndTouchesTheRim() {
		Circle c = new Circle(p(0, 0), 2);
		assertTrue(c.contains(p(1, 1)));
		assertTrue(c.contains(1, 1));
		assertFalse(c.contains(p(2, 0)));
		assertFalse(c.contains(0, -2));
		assertTrue(c.touches(p(2, 0), 1e-9));
		assertTrue(c.touches(p(0, 2.0005), 1e-3));
		assertFalse(c.touches(p(1, 1), 1e-3));

		// Rectangles count only when all four corners are strictly inside.
		assertTrue(c.contains(new Extent(-1, -1, 1, 1)));
		assertTrue(c.contains(-1, -1, 1, 1));
		assertFalse(c.contains(new Extent(-1, -1, 1.5, 1.5)));
		assertFalse(c.contains(0, 0, 2, 0));
	}

	@Test
	public void circlePolygonFaceSetAndEquality() {
		Circle c = new Circle(p(1, 1), 2);
		// Vertex 0 is (cx - r, cy), then clockwise.
		Point2D[] pts = c.toPolygon(4).getPoints();
		assertEquals(4, pts.length);
		double[][] expected = { { -1, 1 }, { 1, 3 }, { 3, 1 }, { 1, -1 } };
		for (int i = 0; i < 4; i++) {
			assertEquals(expected[i][0], pts[i].getX(), 1e-12);
			assertEquals(expected[i][1], pts[i].getY(), 1e-12);
		}
		assertEquals(0, c.toPolygon(0).getPoints().length);

		// sides 0 gives a polygon with no points and so no face.
		assertTrue(c.toFaceSet().getFaces().isEmpty());
		c.setSides(6);
		FaceSet fs = c.toFaceSet();
		assertEquals(1, fs.getFaces().size());
		Vertex[] vs = fs.getFaces().get(0).getVertices();
		assertEquals(6, vs.length);
		assertEquals(new Point3D(-1, 1, 0), vs[0].getPoint());
		for (Vertex v : vs)
			assertEquals(2, Point2D.distance(p(1, 1), new Point2D(v.getPoint())), 1e-12);

		Circle same = new Circle(p(1, 1), 2);
		assertEquals(c, same);
		assertEquals(c.hashCode(), same.hashCode());
		assertNotEquals(c, new Circle(p(1, 1), 2.5));
		assertNotEquals(c, new Circle(p(1, 0), 2));
		assertNotEquals(c, new Polygon(new Point2D[] { p(1, 1) }));
	}

	@Test
	public void polygonContainsIsStrictAndTouchesIsTheBoundary() {
		// A notch reaches down to (2,1) from the top edge.
		Polygon poly = new Polygon(new Point2D[] { p(0, 0), p(4, 0), p(4, 4), p(2, 1), p(0, 4) });
		assertTrue(poly.contains(1, 1));
		assertTrue(poly.contains(p(2, 0.5)));
		assertTrue(poly.contains(3.5, 3));
		assertFalse(poly.contains(2, 3));
		assertFalse(poly.contains(5, 1));
		for (Point2D onBoundary : new Point2D[] { p(0, 0), p(2, 1), p(4, 2), p(0, 2), p(3, 2.5) }) {
			assertFalse(onBoundary.toString(), poly.contains(onBoundary));
			assertTrue(onBoundary.toString(), poly.touches(onBoundary));
			assertTrue(poly.touches(onBoundary.getX(), onBoundary.getY()));
		}
		assertFalse(poly.touches(1, 1));
		assertFalse(poly.touches(2, 3));
		// The closing edge from (0,4) back to (0,0) counts.
		assertTrue(poly.touches(0, 1));
		// Orientation does not matter.
		Polygon reversed = new Polygon(new Point2D[] { p(0, 4), p(2, 1), p(4, 4), p(4, 0), p(0, 0) });
		assertTrue(reversed.contains(1, 1));
		assertFalse(reversed.contains(2, 3));

		Polygon empty = new Polygon(new Point2D[0]);
		assertFalse(empty.contains(0, 0));
		assertFalse(empty.touches(0, 0));
	}

	@Test
	public void polygonFindIntersection() {
		assertEquals(p(1, 1), Polygon.findIntersection(p(0, 0), p(2, 2), p(0, 2), p(2, 0)));
		// Parallel, collinear and apart: null.
		assertNull(Polygon.findIntersection(p(0, 0), p(2, 0), p(0, 1), p(2, 1)));
		assertNull(Polygon.findIntersection(p(0, 0), p(2, 0), p(1, 0), p(3, 0)));
		assertNull(Polygon.findIntersection(p(0, 0), p(1, 1), p(0, 4), p(4, 0)));
		// Touching at an end point gives that end point.
		assertEquals(p(1, 0), Polygon.findIntersection(p(0, 0), p(2, 0), p(1, 0), p(1, 5)));
		assertEquals(p(2, 0), Polygon.findIntersection(p(0, 0), p(2, 0), p(2, 0), p(3, 5)));

		// Symmetric, and a coordinate held by an axis-parallel segment is exact.
		Point2D a1 = p(0.1, 0.3), a2 = p(7.7, 3.1), b1 = p(1.3, 5.9), b2 = p(4.9, -2.2);
		assertEquals(Polygon.findIntersection(a1, a2, b1, b2), Polygon.findIntersection(b1, b2, a1, a2));
		Point2D h = Polygon.findIntersection(a1, a2, p(-3, 2.3), p(9, 2.3));
		assertEquals(2.3, h.getY(), 0);
		assertEquals(h, Polygon.findIntersection(p(-3, 2.3), p(9, 2.3), a1, a2));
		Point2D v = Polygon.findIntersection(p(3.7, -9), p(3.7, 9), b1, b2);
		assertEquals(3.7, v.getX(), 0);
	}

	@Test
	public void polygonBoundingBoxAndFaceSet() {
		Polygon poly = new Polygon(new Point2D[] { p(1, 2), p(5, -1), p(3, 7) });
		assertBox(poly.getBoundingBox(), 1, -1, 0, 5, 7, 0);
		FaceSet fs = poly.toFaceSet();
		assertEquals(1, fs.getFaces().size());
		Vertex[] vs = fs.getFaces().get(0).getVertices();
		assertEquals(new Point3D(1, 2, 0), vs[0].getPoint());
		assertEquals(new Point3D(5, -1, 0), vs[1].getPoint());
		assertEquals(new Point3D(3, 7, 0), vs[2].getPoint());
		assertTrue(new Polygon(new Point2D[0]).toFaceSet().getFaces().isEmpty());
		assertEquals(poly, new Polygon(new Point2D[] { p(1, 2), p(5, -1), p(3, 7) }));
	}

	@Test
	public void circleWithinPlane() {
		Point3D c = new Point3D(1, 2, 3);
		Face full = new CircleWithinPlane(c, 2, new Point3D(0, 0, 5)).fullCircleToFace(8);
		Vertex[] vs = full.getVertices();
		assertEquals(8, vs.length);
		double side = Point3D.distance(vs[7].getPoint(), vs[0].getPoint());
		assertEquals(2 * 2 * Math.sin(Math.PI / 8), side, 1e-12);
		for (int i = 0; i < vs.length; i++) {
			assertEquals(3, vs[i].getPoint().getZ(), 1e-12);
			assertEquals(2, Point3D.distance(c, vs[i].getPoint()), 1e-12);
			assertEquals(side, Point3D.distance(vs[i].getPoint(), vs[(i + 1) % 8].getPoint()), 1e-12);
		}

		// A tilted plane given by a Plane: the points lie in it, and the half circle stops before
		// angle PI, so with 4 pieces point 2 is a quarter turn from point 0.
		Point3D n = new Point3D(1, 1, 1);
		CircleWithinPlane cwp = new CircleWithinPlane(c, 1.5, new Plane(n));
		Vertex[] half = cwp.halfCircleToFace(4).getVertices();
		assertEquals(4, half.length);
		for (Vertex v : half) {
			Point3D d = Point3D.sub(v.getPoint(), c);
			assertEquals(0, Point3D.dot(d, n), 1e-12);
			assertEquals(1.5, d.length(), 1e-12);
		}
		Point3D d0 = Point3D.sub(half[0].getPoint(), c), d2 = Point3D.sub(half[2].getPoint(), c);
		assertEquals(0, Point3D.dot(d0, d2), 1e-12);
		assertEquals(d0, Point3D.sub(cwp.getPoint(0, 1, 1), c));

		// The scaled half circle: alpha along the sine direction, beta along the cosine one.
		Vertex[] scaled = cwp.halfCircleToFace(2, 2, 3).getVertices();
		assertEquals(4.5, Point3D.distance(c, scaled[0].getPoint()), 1e-12);
		assertEquals(3, Point3D.distance(c, scaled[1].getPoint()), 1e-12);
		assertEquals(0, cwp.fullCircleToFace(0).getVertices().length);
	}

	@Test
	public void convexHullOfShapeSurfaceAndFaceSet() {
		ConvexHullModifier hull = new ConvexHullModifier();
		Point2D[] pts = { p(0, 0), p(2, 0), p(4, 0), p(2, 1), p(4, 4), p(1, 3), p(0, 4) };
		Polygon poly = new Polygon(pts.clone());
		// Collinear and inner points are dropped; l first, then clockwise.
		List<Point2D> expected = Arrays.asList(p(0, 0), p(0, 4), p(4, 4), p(4, 0));
		assertEquals(expected, Arrays.asList(hull.collapse(poly).getPoints()));
		// Stabelized: the shape's own points stay as they were.
		assertArrayEquals(pts, poly.getPoints());

		Surface surface = new Surface(new Polygon(new Point2D[] { p(0, 4), p(4, 0), p(2, 1), p(4, 4),
				p(1, 3), p(0, 0) }));
		assertEquals(expected, Arrays.asList(hull.collapse(surface).getPoints()));

		// A face set goes by its vertices: the cube's 24 give its 4 xy corners.
		FaceSet cube = new Cube(4, new Point3D(2, 2, 7)).toFaceSet();
		assertEquals(expected, Arrays.asList(hull.collapse(cube).getPoints()));

		// A circle's only point is its centre, and fewer than two points make no hull.
		assertEquals(0, hull.collapse(new Circle(p(1, 1), 5)).getPoints().length);

		// Without stabelize the shape's point array is sorted in place.
		hull.enableStabelize(false);
		assertEquals(expected, Arrays.asList(hull.collapse(poly).getPoints()));
		assertEquals(p(0, 0), poly.getPoints()[0]);
		assertEquals(p(4, 4), poly.getPoints()[6]);
	}

	@Test(expected = IllegalArgumentException.class)
	public void convexHullRejectsOtherEntities() {
		new ConvexHullModifier().collapse(new Sphere(new Point3D(0, 0, 0), 1f));
	}

	@Test
	public void sceneGraphOfShapesAndSolidsGivesTheUnionAndVisitsEach() {
		Circle circle = new Circle(p(10, 0), 1);
		Polygon poly = new Polygon(new Point2D[] { p(0, 0), p(20, 3), p(5, -4) });
		Surface surface = new Surface(new Polygon(new Point2D[] { p(-3, 0), p(0, 1), p(0, -1) }));
		Cube cube = new Cube(2, new Point3D(0, 0, 0));
		Sphere sphere = new Sphere(new Point3D(0, 0, 5), 1f);
		FaceSet fs = new Cube(2, new Point3D(0, 0, -4)).toFaceSet();
		List<Entity> es = Arrays.asList(circle, poly, surface, cube, sphere, fs);

		Layer layer = Layer.wrap(new ArrayList<>(es), "L");
		assertBox(layer.getBoundingBox(), -3, -4, -5, 20, 3, 6);
		Feature feature = Feature.wrap("F", es.toArray(new Entity[0]));
		assertBox(feature.getBoundingBox(), -3, -4, -5, 20, 3, 6);

		final Map<Object, Integer> after = new IdentityHashMap<>();
		VisitorAfter recorder = (VisitorAfter) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { VisitorAfter.class }, (proxy, m, args) -> {
					if (m.getName().equals("visitAfter"))
						after.merge(args[0], 1, Integer::sum);
					return null;
				});
		layer.accept(recorder);
		for (Entity e : es)
			assertTrue(e.toString(), after.containsKey(e));
		// Circle and Cube are seen under their own type and again as an Entity (and Cube as a
		// Solid); the others as an Entity only.
		assertEquals(Integer.valueOf(2), after.get(circle));
		assertEquals(Integer.valueOf(3), after.get(cube));
		assertEquals(Integer.valueOf(1), after.get(poly));
		assertEquals(Integer.valueOf(1), after.get(surface));
	}
}
