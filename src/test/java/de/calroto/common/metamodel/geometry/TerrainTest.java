package de.calroto.common.metamodel.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.calroto.common.metamodel.Point2D;
import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.appearance.Appearance;
import de.calroto.common.metamodel.appearance.Color;
import de.calroto.common.metamodel.appearance.GeoReferencedTextureImage;
import de.calroto.common.metamodel.appearance.TextureImage;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.helperGeometry.Extent;
import de.calroto.common.metamodel.primitives.Face;
import de.calroto.common.metamodel.primitives.Triangle;
import de.calroto.common.metamodel.primitives.Vertex;
import de.calroto.common.metamodel.shape.Polygon;
import de.calroto.common.metamodel.shape.Surface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * TIN, TerrainGrid and MultipointDGM, and their textured face sets. Heights lie on the plane
 * z = x + 2y unless said otherwise, so any triangulation interpolates them exactly.
 */
public class TerrainTest {

	private static final double EPS = 1e-6;

	private static double plane(double x, double y) {
		return x + 2 * y;
	}

	/** Points (x,y,plane(x,y)) from x,y pairs. */
	private static List<Point3D> pts(double... xy) {
		List<Point3D> result = new ArrayList<>();
		for (int i = 0; i < xy.length; i += 2)
			result.add(new Point3D(xy[i], xy[i + 1], plane(xy[i], xy[i + 1])));
		return result;
	}

	/** Four corners of (0,0)-(10,10) and one inner point: four triangles around (4,6). */
	private static List<Point3D> scattered() {
		return pts(0, 0, 10, 0, 0, 10, 10, 10, 4, 6);
	}

	/** 3x3 points at spacing 5, row by row with x and y ascending. */
	private static List<Point3D> pseudoGrid() {
		return pts(0, 0, 5, 0, 10, 0, 0, 5, 5, 5, 10, 5, 0, 10, 5, 10, 10, 10);
	}

	/** A grid at offset (0,0,0) whose samples lie on the plane. */
	private static TerrainGrid grid(int cols, int rows, boolean overlap, double spacing) {
		float[] z = new float[cols * rows];
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				z[r * cols + c] = (float) plane(c * spacing, r * spacing);
		TerrainGrid g = new TerrainGrid(cols, rows, overlap, z);
		g.setX_spacing(spacing);
		g.setY_spacing(spacing);
		return g;
	}

	private static double area(Face f) {
		Vertex[] v = f.getVertices();
		double a = 0;
		for (int i = 0; i < v.length; i++) {
			Vertex n = v[(i + 1) % v.length];
			a += v[i].getX() * n.getY() - n.getX() * v[i].getY();
		}
		return Math.abs(a) / 2;
	}

	private static double area(FaceSet fs) {
		double a = 0;
		for (Face f : fs.getFaces())
			a += area(f);
		return a;
	}

	private static int count(Iterable<?> it) {
		int n = 0;
		for (Object o : it)
			n++;
		return n;
	}

	private static void assertBox(BoundingBox bb, double... b) {
		assertEquals(b[0], bb.getMinX(), EPS);
		assertEquals(b[1], bb.getMinY(), EPS);
		assertEquals(b[2], bb.getMinZ(), EPS);
		assertEquals(b[3], bb.getMaxX(), EPS);
		assertEquals(b[4], bb.getMaxY(), EPS);
		assertEquals(b[5], bb.getMaxZ(), EPS);
	}

	// ---- TIN

	@Test
	public void tinFromPointsTrianglesAndDgm() {
		TIN tin = new TIN(scattered());
		assertEquals(4, tin.getTriangles().length);
		assertBox(tin.getBoundingBox(), 0, 0, 0, 10, 10, 30);
		Appearance app = new Appearance();
		tin.setAppearance(app);
		FaceSet fs = tin.toFaceSet();
		assertEquals(4, fs.getFaces().size());
		assertSame(app, fs.getAppearance());
		assertEquals(100, area(fs), EPS);

		MultipointDGM dgm = new MultipointDGM();
		dgm.setPoints(scattered());
		TIN fromDgm = new TIN(dgm);
		assertSame(dgm.getPoints(), fromDgm.getPoints());
		assertEquals(4, fromDgm.getTriangles().length);

		Vertex a = new Vertex(0, 0, 0), b = new Vertex(2, 0, 2), c = new Vertex(2, 2, 6), d = new Vertex(0, 2, 4);
		TIN fromTriangles = new TIN(Arrays.asList(new Triangle(a, b, c), new Triangle(a, c, d)));
		assertBox(fromTriangles.getBoundingBox(), 0, 0, 0, 2, 2, 6);
		assertEquals(plane(1.5, 0.5), fromTriangles.getHeightAt(new Point2D(1.5, 0.5)), EPS);
		// Empty points keep the triangles; new points drop them and are triangulated again.
		fromTriangles.setPoints(null);
		assertEquals(2, fromTriangles.getTriangles().length);
		fromTriangles.setPoints(scattered());
		assertEquals(4, fromTriangles.getTriangles().length);
		fromTriangles.setTriangles(new Triangle[] { new Triangle(a, b, c) });
		assertBox(fromTriangles.getBoundingBox(), 0, 0, 0, 2, 2, 6);
	}

	@Test
	public void tinHeightInsideOnEdgesAndOutside() {
		TIN tin = new TIN(scattered());
		assertEquals(plane(6, 2), tin.getHeightAt(new Point2D(6, 2)), EPS);
		// on the inner edge (0,0)-(4,6), on the hull edge, on a vertex
		assertEquals(plane(2, 3), tin.getHeightAt(new Point2D(2, 3)), EPS);
		assertEquals(plane(5, 0), tin.getHeightAt(new Point2D(5, 0)), EPS);
		assertEquals(plane(4, 6), tin.getHeightAt(new Point2D(4, 6)), EPS);
		assertEquals(0, tin.getHeightAt(new Point2D(20, 5)), 0);
		assertEquals(-1, tin.getHeightAt(new Point2D(20, 5), -1), 0);
		// Points on one line give no triangles: every lookup gives the default, the face set is empty.
		TIN line = new TIN(pts(0, 0, 1, 1, 2, 2));
		assertEquals(-1, line.getHeightAt(new Point2D(1, 1), -1), 0);
		assertTrue(line.toFaceSet().getFaces().isEmpty());
	}

	@Test
	public void tinIntersection() {
		TIN tin = new TIN(scattered());
		assertNull(tin.intersection(new Extent(20, 20, 30, 30)));
		assertSame(tin, tin.intersection(new Extent(-1, -1, 11, 11)));
		assertSame(tin, tin.intersection(new Extent(0, 0, 10, 10)));
		// Only (10,0) lies in the tile: the two triangles holding it are kept, shared.
		TIN part = (TIN) tin.intersection(new Extent(6, -1, 11, 3));
		assertEquals(2, part.getTriangles().length);
		for (Triangle t : part.getTriangles())
			assertTrue(Arrays.asList(tin.getTriangles()).contains(t));
		// The tile overlaps but holds no vertex: an empty TIN, not null.
		assertEquals(0, ((TIN) tin.intersection(new Extent(5, 1, 6, 2))).getTriangles().length);
	}

	@Test
	public void tinToTerrainGrid() {
		// Points on a regular grid convert directly.
		TerrainGrid direct = new TIN(pseudoGrid()).toTerrainGrid(false);
		assertEquals(3, direct.getX_count());
		assertEquals(3, direct.getY_count());
		assertEquals(5, direct.getX_spacing(), 0);
		assertEquals(plane(5, 10), direct.getZCoordinate(1, 2), EPS);
		TerrainGrid finer = new TIN(pseudoGrid()).toTerrainGrid(2.5, 2.5, false);
		assertEquals(5, finer.getX_count());
		assertEquals(plane(2.5, 7.5), finer.getZCoordinate(1, 3), EPS);

		// Scattered points are rasterized: width 10 at resolution 1 gives 11 columns.
		TIN tin = new TIN(scattered());
		TerrainGrid raster = tin.toTerrainGrid(1, 1, false);
		assertEquals(11, raster.getX_count());
		assertEquals(11, raster.getY_count());
		assertEquals(new Point3D(0, 0, 0), raster.getOffset());
		assertEquals(plane(3, 2), raster.getZCoordinate(3, 2), EPS);
		assertEquals(plane(7, 8), raster.getZCoordinate(7, 8), EPS);
		// Without a resolution: about one cell per triangle.
		assertEquals(tin.getBoundingBox().getDiagonal() / 2, tin.toTerrainGrid(false).getX_spacing(), EPS);
	}

	// ---- TerrainGrid

	/** 4x3 corner samples at spacing 2 from (10,20): z = (x-10) + 2(y-20). */
	private static TerrainGrid offsetGrid() {
		TerrainGrid g = grid(4, 3, false, 2);
		g.setOffset(new Point3D(10, 20, 0));
		return g;
	}

	@Test
	public void gridHeightsSamplesAndIndices() {
		TerrainGrid g = offsetGrid();
		assertBox(g.getBoundingBox(), 10, 20, 0, 16, 24, 14);
		assertEquals(3, g.getHeightAt(11, 21), EPS);
		assertEquals(11, g.getHeightAt(new Point2D(15, 23)), EPS);
		assertEquals(6, g.getHeightAt(12, 22), EPS);
		assertEquals(14, g.getHeightAt(16, 24), EPS);
		assertTrue(Double.isNaN(g.getHeightAt(17, 21)));
		assertTrue(Double.isNaN(g.getHeightAt(9, 21)));

		assertEquals(10, g.getZCoordinate(1, 2), 0);
		g.setZCoordinate(1, 2, 9.5);
		assertEquals(9.5, g.getZCoordinate(1, 2), 0);
		assertTrue(Double.isNaN(g.getZCoordinate(4, 0)));
		try {
			g.setZCoordinate(4, 0, 1);
			fail();
		} catch (IllegalArgumentException expected) {
		}

		assertEquals(2, TerrainGrid.getColumn(g, 15));
		assertEquals(3, TerrainGrid.getColumn(g, 100));
		assertEquals(0, TerrainGrid.getColumn(g, 5));
		assertEquals(1, TerrainGrid.getRow(g, 23));

		// Overlapping samples own a whole cell each: the box grows by one spacing.
		g.setOverlapBoundingBox(true);
		assertEquals(18, g.getBoundingBox().getMaxX(), 0);
		assertEquals(26, g.getBoundingBox().getMaxY(), 0);
		// Past the last sample column the height is the last column's.
		assertEquals(6 + 2, g.getHeightAt(17, 21), EPS);

		// The offset z lifts the samples as well as the points between them.
		g.setOffset(new Point3D(10, 20, 5));
		assertEquals(6 + 5, g.getHeightAt(12, 22), EPS);
		assertEquals(3 + 5, g.getHeightAt(11, 21), EPS);
	}

	@Test
	public void gridConstructorChecks() {
		for (int[] c : new int[][] { { 3, 2, 5 }, { 1, 2, 2 } }) {
			try {
				new TerrainGrid(c[0], c[1], false, new float[c[2]]);
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void joinGrids() {
		TerrainGrid a = new TerrainGrid(2, 2, true, new float[] { 1, 2, 3, 4 });
		TerrainGrid b = new TerrainGrid(2, 2, true, new float[] { 5, 6, 7, 8 });
		b.setOffset(new Point3D(2, 0, 0));
		TerrainGrid ab = TerrainGrid.joinGrids(Arrays.asList(a, b));
		assertEquals(4, ab.getX_count());
		assertEquals(2, ab.getY_count());
		assertTrue(Arrays.equals(new float[] { 1, 2, 5, 6, 3, 4, 7, 8 }, ab.getZ_coordinates()));
		// A gap stays NaN.
		b.setOffset(new Point3D(4, 0, 0));
		float nan = Float.NaN;
		assertTrue(Arrays.equals(new float[] { 1, 2, nan, nan, 5, 6, 3, 4, nan, nan, 7, 8 },
				TerrainGrid.joinGrids(Arrays.asList(a, b)).getZ_coordinates()));

		// Corner-sampled grids are widened by one spacing before the union.
		TerrainGrid c = new TerrainGrid(2, 2, false, new float[] { 1, 2, 3, 4 });
		TerrainGrid d = new TerrainGrid(2, 2, false, new float[] { 5, 6, 7, 8 });
		d.setOffset(new Point3D(2, 0, 0));
		assertTrue(Arrays.equals(ab.getZ_coordinates(), TerrainGrid.joinGrids(Arrays.asList(c, d)).getZ_coordinates()));

		assertNull(TerrainGrid.joinGrids(Collections.<TerrainGrid> emptyList()));
		assertSame(a, TerrainGrid.joinGrids(Collections.singletonList(a)));
		b.setX_spacing(1.1);
		try {
			TerrainGrid.joinGrids(Arrays.asList(a, b));
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	private static void assertSubGrid(TerrainGrid r, double x, double y, int cols, int rows, boolean overlap) {
		assertEquals(new Point3D(x, y, 0), r.getOffset());
		assertEquals(cols, r.getX_count());
		assertEquals(rows, r.getY_count());
		assertEquals(overlap, r.isOverlapBoundingBox());
		// the first sample is the source's sample at the same place
		assertEquals(plane(x, y), r.getZ_coordinates()[0], EPS);
	}

	@Test
	public void gridIntersectionModes() {
		TerrainGrid g = grid(5, 5, false, 1);
		Extent e = new Extent(1.5, 1.5, 3.5, 3.5);
		assertSubGrid(g.intersection(e, TerrainGrid.IntersectionMode.OFFCUTLESS, false), 1, 1, 3, 3, false);
		assertSubGrid(g.intersection(e), 1, 1, 3, 3, false);
		assertSubGrid(g.intersection(e, TerrainGrid.IntersectionMode.INNER, false), 2, 2, 2, 2, false);
		assertSubGrid(g.intersection(e, TerrainGrid.IntersectionMode.OUTER, false), 1, 1, 4, 4, false);
		assertSubGrid(g.intersection(e, TerrainGrid.IntersectionMode.OUTER, true), 1, 1, 3, 3, true);
		assertSubGrid(g.intersection(e, true), 1, 1, 2, 2, true);
		// A single chosen sample is widened to a cell.
		assertSubGrid(g.intersection(new Extent(2.2, 2.2, 2.4, 2.4)), 2, 2, 2, 2, false);
		assertNull(g.intersection(new Extent(7, 7, 9, 9)));
		assertSame(g, g.intersection(new Extent(-1, -1, 9, 9)));

		TerrainGrid overlapping = grid(5, 5, true, 1);
		try {
			overlapping.intersection(new Extent(1, 1, 10, 10), false);
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void gridIntersectionWithSurface() {
		TerrainGrid g = grid(5, 5, false, 1);
		Surface s = new Surface(new Polygon(new Point2D[] { new Point2D(0.5, 0.5), new Point2D(3.5, 0.5),
				new Point2D(3.5, 3.5), new Point2D(0.5, 3.5) }));
		FaceSet fs = g.intersection(s);
		// The nine inner samples plus the four outline corners, triangulated over the square.
		assertEquals(13, count(fs.getVerticesUnique()));
		assertEquals(9, area(fs), EPS);
		// The outline corners take the terrain's height too.
		for (Vertex v : fs.getVerticesUnique())
			assertEquals(plane(v.getX(), v.getY()), v.getZ(), EPS);
	}

	@Test
	public void gridToFaceSetAndTIN() {
		TerrainGrid g = grid(3, 3, false, 1);
		FaceSet fs = g.toFaceSet();
		assertEquals(4, fs.getFaces().size());
		assertEquals(9, count(fs.getVerticesUnique()));
		assertEquals(8, g.toTIN().getTriangles().length);
		g.setOverlapBoundingBox(true);
		assertEquals(9, g.toFaceSet().getFaces().size());
		assertEquals(16, count(g.toFaceSet().getVerticesUnique()));
		assertEquals(9, area(g.toFaceSet()), EPS);
		// A NaN sample drops its cell from the face set, not from the TIN.
		g.setZCoordinate(0, 0, Double.NaN);
		assertEquals(8, g.toFaceSet().getFaces().size());
		assertEquals(18, g.toTIN().getTriangles().length);
	}

	@Test
	public void gridResampleExaggerateClone() throws Exception {
		TerrainGrid g = grid(3, 3, false, 5);
		assertSame(g, g.resample(5.0, 5.0));
		assertSame(g, g.resample(3, 3));
		TerrainGrid bySpacing = g.resample(2.5, 2.5);
		TerrainGrid byCount = g.resample(5, 5);
		for (TerrainGrid r : new TerrainGrid[] { bySpacing, byCount }) {
			assertEquals(5, r.getX_count());
			assertEquals(5, r.getY_count());
			assertEquals(2.5, r.getX_spacing(), EPS);
			assertEquals(plane(2.5, 7.5), r.getZCoordinate(1, 3), EPS);
			assertEquals(plane(10, 10), r.getZCoordinate(4, 4), EPS);
		}
		try {
			g.resample(-1, 3);
			fail();
		} catch (IllegalArgumentException expected) {
		}

		assertEquals(30, g.getBoundingBox().getMaxZ(), 0);
		TerrainGrid copy = g.clone();
		assertSame(g.getZ_coordinates(), copy.getZ_coordinates());
		g.exaggerateVertical(3);
		assertEquals(3 * plane(5, 5), g.getZCoordinate(1, 1), EPS);
		assertEquals(90, g.getBoundingBox().getMaxZ(), 0);
	}

	// ---- MultipointDGM

	@Test
	public void dgmFaceSetPointsUp() {
		MultipointDGM dgm = new MultipointDGM();
		assertEquals(0, dgm.toFaceSet().getFaces().size());
		assertEquals(Double.POSITIVE_INFINITY, dgm.getBoundingBox().getMinX(), 0);
		// Listed so that some triangles come out clockwise before the flip.
		dgm.setPoints(pts(10, 10, 0, 0, 4, 6, 0, 10, 10, 0));
		assertBox(dgm.getBoundingBox(), 0, 0, 0, 10, 10, 30);
		FaceSet fs = dgm.toFaceSet();
		assertEquals(4, fs.getFaces().size());
		for (Face f : fs.getFaces()) {
			Vertex[] v = f.getVertices();
			Point3D n = Face.calcNormal(v[0].getX(), v[0].getY(), v[0].getZ(), v[1].getX(), v[1].getY(),
					v[1].getZ(), v[2].getX(), v[2].getY(), v[2].getZ());
			assertTrue(n.getZ() > 0);
		}
	}

	@Test
	public void dgmIntersection() {
		MultipointDGM dgm = new MultipointDGM();
		dgm.setPoints(scattered());
		Appearance app = new Appearance();
		dgm.setAppearance(app);
		assertNull(dgm.intersection(new Extent(20, 20, 30, 30)));
		assertSame(dgm, dgm.intersection(new Extent(0, 0, 10, 10)));
		MultipointDGM part = dgm.intersection(new Extent(3, 5, 10, 10));
		assertEquals(pts(10, 10, 4, 6), new ArrayList<>(part.getPoints()));
		assertSame(app, part.getAppearance());
		assertNull(dgm.intersection(new Extent(5, 1, 6, 2)));
	}

	@Test
	public void dgmConversionToTerrainGrid() {
		MultipointDGM dgm = new MultipointDGM();
		dgm.setPoints(pseudoGrid());
		TerrainGrid g = dgm.tryConversionToTerrainGrid(1e-9, false);
		assertEquals(3, g.getX_count());
		assertEquals(5, g.getY_spacing(), 0);
		assertEquals(plane(10, 5), g.getZCoordinate(2, 1), EPS);
		// A missing sample takes NaN, or the lowest z.
		List<Point3D> holed = pseudoGrid();
		holed.remove(4);
		dgm.setPoints(holed);
		assertTrue(Double.isNaN(dgm.tryConversionToTerrainGrid(1e-9, true).getZCoordinate(1, 1)));
		assertEquals(0, dgm.tryConversionToTerrainGrid(1e-9, false).getZCoordinate(1, 1), 0);
		// So does a missing first sample; the others stay in their cells.
		holed = pseudoGrid();
		holed.remove(0);
		dgm.setPoints(holed);
		g = dgm.tryConversionToTerrainGrid(1e-9, true);
		assertTrue(Double.isNaN(g.getZCoordinate(0, 0)));
		assertEquals(plane(5, 0), g.getZCoordinate(1, 0), EPS);

		// A decimal spacing whose remainders come out just under the step, e.g. at x = 1000.3.
		List<Point3D> decimal = new ArrayList<>();
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 10; c++)
				decimal.add(new Point3D(1000 + c * 0.1, 2000 + r * 0.1, c + 10 * r));
		dgm.setPoints(decimal);
		g = dgm.tryConversionToTerrainGrid(1e-9, false);
		assertEquals(10, g.getX_count());
		assertEquals(3, g.getY_count());
		assertEquals(29, g.getZCoordinate(9, 2), 0);
		assertEquals(13, g.getZCoordinate(3, 1), 0);

		dgm.setPoints(scattered());
		assertNull(dgm.tryConversionToTerrainGrid(1e-9, false));
		List<Point3D> descending = pseudoGrid();
		Collections.reverse(descending);
		dgm.setPoints(descending);
		assertNull(dgm.tryConversionToTerrainGrid(1e-9, false));
		dgm.setPoints(pts(1, 1));
		assertNull(dgm.tryConversionToTerrainGrid(1e-9, false));
	}

	// ---- textured face sets

	private static Appearance images(Extent... extents) {
		Appearance app = new Appearance();
		for (Extent e : extents) {
			GeoReferencedTextureImage img = new GeoReferencedTextureImage();
			img.setExtent(e);
			app.addTextureImage(img);
		}
		return app;
	}

	/** Every vertex of fs lies in e, carries its orthogonal texture coordinate, and its height. */
	private static void assertTextured(FaceSet fs, Extent e) {
		for (Face f : fs.getFaces())
			for (Vertex v : f.getVertices()) {
				assertTrue(e.contains(v.getX(), v.getY()));
				TextureCoordinate tc = ((TexturedVertex) v).getTexcoord();
				assertEquals((v.getX() - e.getMinX()) / e.getWidth(), tc.getX(), EPS);
				assertEquals((v.getY() - e.getMinY()) / e.getHeight(), tc.getY(), EPS);
				assertEquals(plane(v.getX(), v.getY()), v.getZ(), EPS);
			}
	}

	@Test
	public void gridTexturedFaceSets() {
		TerrainGrid g = grid(3, 3, false, 1);
		assertEquals(1, g.toTexturedFaceSets().length);
		g.setAppearance(new Appearance());
		assertEquals(4, g.toTexturedFaceSets()[0].getFaces().size());

		// The image's corner (1.5,1.5) cuts the upper right cell in four; its edges halve two more.
		Extent e = new Extent(-0.5, -0.5, 1.5, 1.5);
		g.setAppearance(images(e));
		FaceSet[] sets = g.toTexturedFaceSets();
		assertEquals(2, sets.length);
		assertEquals(4, sets[0].getFaces().size());
		assertEquals(2.25, area(sets[0]), EPS);
		assertTextured(sets[0], e);
		assertEquals(5, sets[1].getFaces().size());
		assertEquals(1.75, area(sets[1]), EPS);

		// A later image gets only what earlier ones left; the last set keeps the colour and the
		// images that are not geo-referenced.
		Appearance app = images(e, new Extent(-1, -1, 3, 3));
		Color red = new Color(1, 0, 0, 1);
		app.setColor(red);
		TextureImage plain = new TextureImage();
		app.addTextureImage(plain);
		g.setAppearance(app);
		sets = g.toTexturedFaceSets();
		assertEquals(3, sets.length);
		assertEquals(5, sets[1].getFaces().size());
		assertEquals(0, sets[2].getFaces().size());
		assertSame(red, sets[2].getAppearance().getColor());
		assertTrue(Arrays.equals(new TextureImage[] { plain }, sets[2].getAppearance().getTextureImages()));
	}

	@Test
	public void dgmTexturedFaceSets() {
		MultipointDGM dgm = new MultipointDGM();
		dgm.setPoints(pts(0, 0, 2, 0, 0, 2, 2, 2, 1.2, 0.8));
		assertEquals(1, dgm.toTexturedFaceSets().length);
		Extent e = new Extent(-0.5, -0.5, 1.5, 1.5);
		dgm.setAppearance(images(e));
		FaceSet[] sets = dgm.toTexturedFaceSets();
		assertEquals(2, sets.length);
		assertEquals(2.25, area(sets[0]), EPS);
		assertTextured(sets[0], e);
		assertEquals(1.75, area(sets[1]), EPS);
		for (Face f : sets[1].getFaces())
			for (Vertex v : f.getVertices())
				assertEquals(plane(v.getX(), v.getY()), v.getZ(), EPS);
	}
}
