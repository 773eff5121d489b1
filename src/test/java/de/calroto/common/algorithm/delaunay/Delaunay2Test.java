package de.calroto.common.algorithm.delaunay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.calroto.common.algorithm.hmesh.HPoint;
import de.calroto.common.algorithm.hmesh.HPolygon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

public class Delaunay2Test {

	/**
	 * Checks that the triangles are proper, have no point strictly inside their circumcircles,
	 * and cover the hull: their areas add up to hullArea and Euler's count 2n-h-2 holds for n
	 * distinct points, h of them on the hull.
	 */
	private static void assertDelaunay(Set<HPolygon> tris, List<HPoint> points, int n, int h, double hullArea) {
		assertEquals(2 * n - h - 2, tris.size());
		double area = 0;
		for (HPolygon t : tris) {
			HPoint[] p = t.getPoints();
			assertEquals(4, p.length);
			assertTrue(p[3] == p[0]);
			double ax = p[0].getX(), ay = p[0].getY();
			double bx = p[1].getX() - ax, by = p[1].getY() - ay;
			double cx = p[2].getX() - ax, cy = p[2].getY() - ay;
			double d = 2 * (bx * cy - by * cx);
			if (Math.abs(d) <= 1e-9) {
				fail("degenerate triangle " + t);
			}
			area += Math.abs(d) / 4;
			// circumcentre relative to p[0]
			double ux = (cy * (bx * bx + by * by) - by * (cx * cx + cy * cy)) / d;
			double uy = (bx * (cx * cx + cy * cy) - cx * (bx * bx + by * by)) / d;
			double r = Math.sqrt(ux * ux + uy * uy);
			for (HPoint q : points) {
				double qx = q.getX() - ax - ux, qy = q.getY() - ay - uy;
				if (Math.sqrt(qx * qx + qy * qy) < r - 1e-7) {
					fail(q + " inside circumcircle of " + t);
				}
			}
		}
		assertEquals(hullArea, area, 1e-6);
	}

	/**
	 * Scattered points on a 10 by 10 square, shifted far from the origin: four corners, four
	 * boundary midpoints, a collinear run on the diagonal (points that land on edges) and random
	 * points; plus one duplicate that must be skipped. Insertion order is random, so several runs.
	 */
	@Test
	public void testScatteredPoints() {
		Random rnd = new Random(7);
		for (int run = 0; run < 20; run++) {
			List<HPoint> points = new ArrayList<HPoint>();
			double[][] fixed = { { 0, 0 }, { 10, 0 }, { 10, 10 }, { 0, 10 }, { 5, 0 }, { 10, 5 }, { 5, 10 },
					{ 0, 5 }, { 2, 2 }, { 4, 4 }, { 6, 6 }, { 8, 8 } };
			for (double[] f : fixed) {
				points.add(new HPoint(500000 + f[0], 5000000 + f[1], f[0]));
			}
			for (int i = 0; i < 40; i++) {
				points.add(new HPoint(500000.5 + 9 * rnd.nextDouble(), 5000000.5 + 9 * rnd.nextDouble(), i));
			}
			Collections.shuffle(points, rnd);
			// the duplicate: equal coordinates, another object
			points.add(new HPoint(500004, 5000004, 4));
			List<HPoint> before = new ArrayList<HPoint>();
			for (HPoint p : points) {
				before.add(new HPoint(p.getX(), p.getY(), p.getZ()));
			}

			Delaunay2 del = new Delaunay2(points);
			Set<HPolygon> tris = del.getTriangulation();

			// the triangles hold the caller's objects, shifted back to where they were
			Map<HPoint, Boolean> used = new IdentityHashMap<HPoint, Boolean>();
			for (HPolygon t : tris) {
				for (HPoint p : t.getPoints()) {
					used.put(p, Boolean.TRUE);
				}
			}
			int n = points.size() - 1;
			assertEquals(n, used.size());
			for (int i = 0; i < points.size(); i++) {
				HPoint p = points.get(i);
				assertEquals(before.get(i).getX(), p.getX(), 1e-6);
				assertEquals(before.get(i).getY(), p.getY(), 1e-6);
				assertEquals(before.get(i).getZ(), p.getZ(), 1e-6);
				assertTrue(used.containsKey(p) || p.equals(points.get(n)));
			}
			assertDelaunay(tris, points, n, 8, 100);
		}
	}

	/**
	 * A 40 by 40 grid listed row by row takes the grid path: its triangles are the grid's own, none
	 * needs a flip. Off-grid points are then inserted into the grid triangles (one on the grid's
	 * border), which leaves some grid triangles in place.
	 */
	@Test
	public void testGridPoints() {
		List<HPoint> points = new ArrayList<HPoint>();
		for (int r = 0; r < 40; r++) {
			for (int c = 0; c < 40; c++) {
				points.add(new HPoint(1000 + 0.5 * c, 2000 + 0.5 * r, r + c));
			}
		}
		Set<HPolygon> tris = new Delaunay2(points).getTriangulation();
		assertDelaunay(tris, points, points.size(), 4 * 39, 19.5 * 19.5);
		for (HPolygon t : tris) {
			assertTrue(t instanceof DelaunayGridItem);
		}

		double[][] off = { { 3.3, 7.2 }, { 10.1, 0.3 }, { 15.05, 15.2 }, { 0.0, 4.25 }, { 7.7, 12.4 } };
		for (double[] o : off) {
			points.add(new HPoint(1000 + o[0], 2000 + o[1], 0));
		}
		tris = new Delaunay2(points).getTriangulation();
		assertDelaunay(tris, points, points.size(), 4 * 39 + 1, 19.5 * 19.5);
		int kept = 0;
		for (HPolygon t : tris) {
			if (t instanceof DelaunayGridItem) {
				kept++;
			}
		}
		assertTrue(kept > 0 && kept < tris.size());
	}
}
