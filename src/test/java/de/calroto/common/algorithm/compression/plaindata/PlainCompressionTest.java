/*
 * Builds a face set, a TIN and a point DGM whose points lie about five million units from the
 * origin and whose vertices mix plain, colored and textured kinds, then passes each through
 * PlainCompression for every Method. Results are checked as compressed, after Java serialization
 * through roundTrip, and after PlainDecompression, in that order. Each fixture method builds new
 * objects on every call, so two compressions of the same fixture share no vertices. Points are
 * compared within EPS and attributes with equals. Appearance is compared by identity, or by its
 * color where serialization has made a new object.
 */
package de.calroto.common.algorithm.compression.plaindata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import de.calroto.common.algorithm.compression.CompressedGeometry;
import de.calroto.common.algorithm.compression.plaindata.PlainCompression.Method;
import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.appearance.Appearance;
import de.calroto.common.metamodel.appearance.Color;
import de.calroto.common.metamodel.geometry.ColoredVertex;
import de.calroto.common.metamodel.geometry.FaceSet;
import de.calroto.common.metamodel.geometry.Geometry;
import de.calroto.common.metamodel.geometry.MultipointDGM;
import de.calroto.common.metamodel.geometry.TIN;
import de.calroto.common.metamodel.geometry.TerrainGrid;
import de.calroto.common.metamodel.geometry.TextureCoordinate;
import de.calroto.common.metamodel.geometry.TexturedVertex;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.primitives.Face;
import de.calroto.common.metamodel.primitives.Triangle;
import de.calroto.common.metamodel.primitives.Vertex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Compresses face sets, TINs and DGMs with each method, serializes and decompresses them, and
 * compares the result with the original.
 */
public class PlainCompressionTest {

	// Far below the float step at 5e6 (0.5), so it fails when the stable offset is lost.
	private static final double EPS = 1e-5;

	/**
	 * Every fixture point is offset from here by at most one unit in x and y, which puts the
	 * bounding box centre near (5000000.3, 5500001.2).
	 */
	private static final double X = 5000000.3, Y = 5500000.7;

	/**
	 * The alpha of 0.5 and the fractional texture coordinates make a lost or rounded channel show
	 * up in the equals checks of assertFaces.
	 */
	private static final Color RED = new Color(1f, 0f, 0f, 1f);
	private static final Color BLUE = new Color(0f, 0f, 1f, 0.5f);
	private static final TextureCoordinate TC1 = new TextureCoordinate(0.25f, 0.75f);
	private static final TextureCoordinate TC2 = new TextureCoordinate(1f, 0f);

	private static Point3D p(double dx, double dy, double z) {
		return new Point3D(X + dx, Y + dy, z);
	}

	/**
	 * Two triangles sharing the edge (a, c): one vertex of each kind, and the shared point a carries
	 * another color in the second triangle.
	 */
	private static Triangle[] triangles() {
		Vertex a = new TexturedVertex(p(0, 0, 10.1), RED, TC1);
		Vertex b = new ColoredVertex(p(1, 0, 11.2), BLUE);
		Vertex c = new TexturedVertex(p(1, 1, 12.3), TC2);
		// Same position as a but another vertex kind and color, so compression has to store the
		// point once while keeping attributes per occurrence.
		Vertex a2 = new ColoredVertex(p(0, 0, 10.1), BLUE);
		Vertex d = new Vertex(p(0, 1, 13.4));
		return new Triangle[] { new Triangle(a, b, c), new Triangle(a2, c, d) };
	}

	private static FaceSet faceSet() {
		Triangle[] t = triangles();
		// the second face as a quad
		Vertex[] v = t[1].getVertices();
		// The second face has four vertices, so the index must carry faces of different lengths,
		// each closed by -1.
		FaceSet fs = new FaceSet(new Face(t[0].getVertices()),
				new Face(new Vertex[] { v[0], v[1], v[2], new Vertex(p(-1, 1, 9.5)) }));
		// The uids 7, 8 and 9 differ, so each uid assertion shows which fixture's data was taken
		// over.
		return entity(fs, 7);
	}

	private static TIN tin() {
		return entity(new TIN(triangles()), 8);
	}

	private static MultipointDGM dgm() {
		MultipointDGM dgm = new MultipointDGM();
		dgm.setPoints(Arrays.asList(new Point3D(1.5, 2.25, 3), new Point3D(-4, 5.5, 6.125), new Point3D(7, 8, -9.75)));
		return entity(dgm, 9);
	}

	/**
	 * Every call gives a new Appearance, so assertSame against it proves the compressed or
	 * decompressed object holds the same reference and not a copy.
	 */
	private static <G extends Geometry> G entity(G g, long uid) {
		Appearance app = new Appearance();
		app.setColor(BLUE);
		g.setAppearance(app);
		g.setUid(uid);
		return g;
	}

	private static Geometry compress(Method m, Geometry g) {
		return new PlainCompression(m).compress(g);
	}

	private static Geometry decompress(Geometry g) {
		// The cast throws for anything that is not a CompressedGeometry, such as a TerrainGrid
		// returned unchanged by compress.
		return new PlainDecompression().decompress((CompressedGeometry) g);
	}

	@SuppressWarnings("unchecked")
	private static <T> T roundTrip(T o) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The stream is closed before the bytes are read, which flushes the object data into bos.
		try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
			out.writeObject(o);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
			return (T) in.readObject();
		}
	}

	/**
	 * The decompressed faces have the original points, and each occurrence keeps the color and
	 * texture coordinate the method carries, and nothing more: the vertices are rebuilt from the
	 * buffers, also before serialization.
	 */
	private static void assertFaces(Method m, List<? extends Face> expected, List<? extends Face> actual) {
		assertEquals(expected.size(), actual.size());
		for (int f = 0; f < expected.size(); f++) {
			Vertex[] ev = expected.get(f).getVertices();
			Vertex[] av = actual.get(f).getVertices();
			assertEquals(ev.length, av.length);
			for (int i = 0; i < ev.length; i++) {
				assertPoint(ev[i].getPoint(), av[i].getPoint());
				// VERTICES keeps no colors, the other methods keep them, and only TEXTURED keeps
				// texture coordinates. Example: b, a ColoredVertex in BLUE, gives col = null and
				// tc = null under VERTICES, so the result must not be a ColoredVertex. Under
				// TEXTURED, a gives RED and TC1 and must come back as a TexturedVertex.
				Color col = m != Method.VERTICES && ev[i] instanceof ColoredVertex ? ((ColoredVertex) ev[i]).getColor() : null;
				TextureCoordinate tc = m == Method.TEXTURED && ev[i] instanceof TexturedVertex
						? ((TexturedVertex) ev[i]).getTexcoord() : null;
				assertEquals(col != null || tc != null, av[i] instanceof ColoredVertex);
				assertEquals(tc != null, av[i] instanceof TexturedVertex);
				if (col != null || tc != null)
					assertEquals(col, ((ColoredVertex) av[i]).getColor());
				if (tc != null)
					assertEquals(tc, ((TexturedVertex) av[i]).getTexcoord());
			}
		}
	}

	private static void assertPoint(Point3D e, Point3D a) {
		assertEquals(e.getX(), a.getX(), EPS);
		assertEquals(e.getY(), a.getY(), EPS);
		assertEquals(e.getZ(), a.getZ(), EPS);
	}

	private static void assertPoints(MultipointDGM expected, MultipointDGM actual) {
		// The points are copied into lists so they can be compared by position, which requires
		// decompression to keep their order.
		List<Point3D> e = new ArrayList<Point3D>(expected.getPoints());
		List<Point3D> a = new ArrayList<Point3D>(actual.getPoints());
		assertEquals(e.size(), a.size());
		for (int i = 0; i < e.size(); i++)
			assertPoint(e.get(i), a.get(i));
	}

	private static void assertBox(BoundingBox e, BoundingBox a) {
		assertArrayEquals(new double[] { e.getMinX(), e.getMinY(), e.getMinZ(), e.getMaxX(), e.getMaxY(), e.getMaxZ() },
				new double[] { a.getMinX(), a.getMinY(), a.getMinZ(), a.getMaxX(), a.getMaxY(), a.getMaxZ() }, EPS);
	}

	private static void assertEntity(Geometry expected, Geometry actual) {
		// The color is compared by equals because, after roundTrip, the appearance is a new object
		// and assertSame would fail.
		assertEquals(expected.getUid(), actual.getUid());
		assertEquals(expected.getAppearance().getColor(), actual.getAppearance().getColor());
	}

	// job 1: the compressed type follows the method, uid and appearance are taken over
	@Test
	public void compressPicksTypeByMethod() {
		// The rows are indexed by ordinal, so they must follow the declaration order of Method.
		Class<?>[][] expected = {
				{ PlainFaceSet.class, PlainTIN.class },
				{ PlainColoredFaceSet.class, PlainColoredTIN.class },
				{ PlainTexturedFaceSet.class, PlainTexturedTIN.class } };
		for (Method m : Method.values()) {
			FaceSet fs = faceSet();
			Geometry pfs = compress(m, fs);
			assertSame(expected[m.ordinal()][0], pfs.getClass());
			assertSame(fs.getAppearance(), pfs.getAppearance());
			assertEquals(7, pfs.getUid());
			assertSame(expected[m.ordinal()][1], compress(m, tin()).getClass());
			// A DGM compresses to the same type whatever the method.
			assertSame(PlainMultipointDGM.class, compress(m, dgm()).getClass());
		}
		// Other geometry and null are returned as they are.
		TerrainGrid grid = new TerrainGrid();
		assertSame(grid, new PlainCompression().compress(grid));
		assertNull(new PlainCompression(Method.TEXTURED).compress(null));
	}

	// Shared points are stored once, faces end with -1, the offset is the rounded bbox center;
	// requested colors and textures that no vertex carries fall back to the plain type.
	@Test
	public void compressIndexesAndFallsBack() {
		PlainFaceSet pfs = (PlainFaceSet) compress(Method.TEXTURED, faceSet());
		VertexInfo vi = pfs.getVertexInfo();
		// Five points, because a and a2 share one position.
		assertEquals(5, vi.getVertices().size());
		// The first face is a, b, c, giving 0, 1, 2. The quad is a2, c, d and the new point,
		// giving 0, 2, 3, 4. Each face ends with -1.
		assertEquals(Arrays.asList(0, 1, 2, -1, 0, 2, 3, 4, -1), vi.getIndex());
		StableOffset off = vi.getOffset();
		// The box spans x from X-1 to X+1, y from Y to Y+1 and z from 9.5 to 13.4. Its centre
		// (5000000.3, 5500001.2, 11.45) rounds to 5000000, 5500001 and 11.
		assertEquals(Arrays.asList(5000000L, 5500001L, 11L), Arrays.asList(off.getX(), off.getY(), off.getZ()));

		// TEXTURED is requested but no vertex has a color or texture coordinate, so the plain type
		// is chosen.
		FaceSet plain = new FaceSet(new Face(new Vertex[] { new Vertex(p(0, 0, 0)), new Vertex(p(1, 0, 0)), new Vertex(p(0, 1, 0)) }));
		assertSame(PlainFaceSet.class, compress(Method.TEXTURED, plain).getClass());
		// One colored vertex and no texture coordinate, so the result falls back only as far as
		// the colored type.
		FaceSet colored = new FaceSet(new Face(new Vertex[] { new ColoredVertex(p(0, 0, 0), RED), new Vertex(p(1, 0, 0)) }));
		assertSame(PlainColoredFaceSet.class, compress(Method.TEXTURED, colored).getClass());
	}

	// job 3: decompression gives the faces, triangles and points back, with uid and appearance
	@Test
	public void decompressRestoresGeometry() {
		for (Method m : Method.values()) {
			FaceSet fs = faceSet();
			Geometry g = decompress(compress(m, fs));
			assertSame(FaceSet.class, g.getClass());
			assertFaces(m, fs.getFaces(), ((FaceSet) g).getFaces());
			assertSame(fs.getAppearance(), g.getAppearance());
			assertEquals(7, g.getUid());

			TIN tin = tin();
			TIN t = (TIN) decompress(compress(m, tin));
			// The second triangle comes back as exactly Triangle, not a subclass, even though its
			// source vertices are of mixed kinds.
			assertSame(Triangle.class, t.getTriangles()[1].getClass());
			assertFaces(m, Arrays.asList(tin.getTriangles()), Arrays.asList(t.getTriangles()));
			assertEntity(tin, t);
		}
		// A point textured in one face and plain in the other stays plain there.
		FaceSet shared = new FaceSet(new Face(new Vertex[] { new TexturedVertex(p(0, 0, 10.1), TC1), new Vertex(p(1, 0, 0)), new Vertex(p(0, 1, 0)) }),
				new Face(new Vertex[] { new Vertex(p(0, 0, 10.1)), new Vertex(p(0, 1, 0)), new Vertex(p(-1, 0, 0)) }));
		assertFaces(Method.TEXTURED, shared.getFaces(), ((FaceSet) decompress(compress(Method.TEXTURED, shared))).getFaces());

		MultipointDGM dgm = dgm();
		Geometry d = decompress(compress(Method.VERTICES, dgm));
		assertSame(MultipointDGM.class, d.getClass());
		assertPoints(dgm, (MultipointDGM) d);
		assertSame(dgm.getAppearance(), d.getAppearance());
		assertEquals(9, d.getUid());
	}

	@Test
	public void decompressRefusesOtherCompressedGeometry() {
		// An anonymous subclass that PlainDecompression cannot know, used to check that unknown
		// compressed types are refused with IllegalArgumentException.
		CompressedGeometry other = new CompressedGeometry() {
			private static final long serialVersionUID = 1L;

			@Override
			protected BoundingBox calculateBoundingBox() {
				return new BoundingBox();
			}
		};
		try {
			new PlainDecompression().decompress(other);
			fail();
		} catch (IllegalArgumentException expected) {
			// refused before any work
		}
	}

	// job 2: every plain type survives Java serialization with its data, uid and appearance
	@Test
	public void serializationRoundTrip() throws Exception {
		for (Method m : Method.values()) {
			FaceSet fs = faceSet();
			Geometry pfs = compress(m, fs);
			Geometry read = roundTrip(pfs);
			// Deserialization must give back the exact plain class so that decompress can still
			// recognise it.
			assertSame(pfs.getClass(), read.getClass());
			FaceSet g = (FaceSet) decompress(read);
			assertFaces(m, fs.getFaces(), g.getFaces());
			assertEntity(fs, g);

			TIN tin = tin();
			Geometry ptin = roundTrip(compress(m, tin));
			TIN t = (TIN) decompress(ptin);
			assertFaces(m, Arrays.asList(tin.getTriangles()), Arrays.asList(t.getTriangles()));
			assertEntity(tin, t);
		}
		MultipointDGM dgm = dgm();
		// The method is null here: the DGM's compressed type does not depend on it, and this line
		// expects compression to succeed without one.
		MultipointDGM d = (MultipointDGM) decompress(roundTrip(compress(null, dgm)));
		assertPoints(dgm, d);
		assertEntity(dgm, d);
	}

	// job 4: the compressed box equals the original's, also after serialization
	@Test
	public void boundingBoxEqualsOriginal() throws Exception {
		// The fixtures are built once and reused for every method, so each compress call receives
		// the same input objects.
		FaceSet fs = faceSet();
		TIN tin = tin();
		MultipointDGM dgm = dgm();
		for (Method m : Method.values()) {
			// The box is read from the compressed object itself, without decompressing, and must
			// still equal the original's despite the offset storage.
			assertBox(fs.getBoundingBox(), compress(m, fs).getBoundingBox());
			assertBox(tin.getBoundingBox(), roundTrip(compress(m, tin)).getBoundingBox());
		}
		assertBox(dgm.getBoundingBox(), compress(Method.VERTICES, dgm).getBoundingBox());
		assertBox(dgm.getBoundingBox(), roundTrip(compress(Method.VERTICES, dgm)).getBoundingBox());
	}
}
