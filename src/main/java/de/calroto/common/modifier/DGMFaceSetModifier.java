/*
 * Turns a terrain model, either a TerrainGrid or a MultipointDGM, into FaceSets so that each
 * georeferenced texture image gets its own FaceSet of faces lying inside that image's extent. Both
 * collapse methods return one plain conversion when there are no texture images, and otherwise
 * pass the faces to splitFaces. splitFaces cuts faces along each image extent's borders: triangles
 * recursively through splitTriangle, and four-corner faces once through split4CornerFace. It then
 * moves the pieces that lie fully inside the extent into the image's set and stamps texture
 * coordinates on their vertices. Pieces outside every extent end up in one last FaceSet, which
 * carries the source color and any textures that are not georeferenced.
 */
package de.calroto.common.modifier;

import de.calroto.common.algorithm.appearance.TextureCoordinateGenerator;
import de.calroto.common.algorithm.appearance.TextureCoordinateGeneratorFactory;
import de.calroto.common.metamodel.Point2D;
import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.appearance.Appearance;
import de.calroto.common.metamodel.appearance.GeoReferencedTextureImage;
import de.calroto.common.metamodel.appearance.TextureImage;
import de.calroto.common.metamodel.geometry.FaceSet;
import de.calroto.common.metamodel.geometry.Geometry;
import de.calroto.common.metamodel.geometry.MultipointDGM;
import de.calroto.common.metamodel.geometry.TIN;
import de.calroto.common.metamodel.geometry.TerrainGrid;
import de.calroto.common.metamodel.geometry.TextureCoordinate;
import de.calroto.common.metamodel.geometry.TexturedVertex;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.helperGeometry.Extent;
import de.calroto.common.metamodel.primitives.Face;
import de.calroto.common.metamodel.primitives.Triangle;
import de.calroto.common.metamodel.primitives.Vertex;
import de.calroto.common.metamodel.shape.Line2D;
import de.calroto.common.metamodel.shape.Polygon;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.log4j.Logger;

public class DGMFaceSetModifier extends Modifier<MultipointDGM, FaceSet[]> {

	private static final Logger log = Logger.getLogger(DGMFaceSetModifier.class);

	/**
	 * Grid faces that are not Triangles go through split4CornerFace, which needs this TerrainGrid,
	 * passed on as geo, to look up heights for new vertices.
	 */
	public FaceSet[] collapse(TerrainGrid terrainGrid) {
		// With no appearance, or no texture images, there is nothing to split by, so the whole
		// grid becomes a single FaceSet.
		if (terrainGrid.getAppearance() == null) {
			return new FaceSet[] { terrainGrid.toFaceSet() };
		} else {
			if (terrainGrid.getAppearance().getTextureImages() == null
					|| terrainGrid.getAppearance().getTextureImages().length == 0) {
				return new FaceSet[] { terrainGrid.toFaceSet() };
			} else {
				FaceSet fs = terrainGrid.toFaceSet();
				Face[] faces = new Face[fs.getFaces().size()];
				for (int i = 0; i < faces.length; i++) {
					faces[i] = fs.getFaces().get(i);
				}
				return splitFaces(faces, terrainGrid);
			}
		}
	}

	/**
	 * Textured point models are triangulated first: an existing TIN is used as is, and any other
	 * MultipointDGM is wrapped in a new TIN, so splitFaces works on the TIN's triangles.
	 */
	@Override
	public FaceSet[] collapse(MultipointDGM ent) {

		if (ent.getAppearance() == null) {
			return new FaceSet[] { ent.toFaceSet() };
		} else {
			if (ent.getAppearance().getTextureImages() == null
					|| ent.getAppearance().getTextureImages().length == 0) {
				return new FaceSet[] { ent.toFaceSet() };
			} else {
				TIN tin;
				if (ent instanceof TIN) {
					tin = (TIN) ent;
				} else {
					tin = new TIN(ent, true);
				}
				Face[] triangles = tin.getTriangles();
				return splitFaces(triangles, tin);
			}
		}
	}

	/**
	 * Images are handled in array order, and each one sees only the faces that no earlier image
	 * claimed, so where extents overlap the first georeferenced image wins. Every georeferenced
	 * image adds one FaceSet, even when no face falls inside its extent, and the leftover set is
	 * always appended last. Example: images [geoA, plain, geoB] give [setA, setB, rest], where
	 * rest carries plain.
	 */
	private FaceSet[] splitFaces(Face[] faces, Geometry geo) {
		ArrayList<Face> remaining = new ArrayList<Face>();
		for (Face t : faces) {
			remaining.add(t);
		}
		BoundingBox tinBox = geo.getBoundingBox();
		log.debug("TextureImages: " + geo.getAppearance().getTextureImages().length);
		ArrayList<FaceSet> result = new ArrayList<FaceSet>();
		for (int h = 0; h < geo.getAppearance().getTextureImages().length; h++) {
			if (geo.getAppearance().getTextureImages()[h] instanceof GeoReferencedTextureImage) {
				GeoReferencedTextureImage img = (GeoReferencedTextureImage) geo
						.getAppearance().getTextureImages()[h];
				Extent imgExtent = img.getExtent();
				// The generator maps plan x/y inside imgExtent to texture coordinates using the
				// orthogonal mapping type.
				TextureCoordinateGenerator generator = TextureCoordinateGeneratorFactory
						.create(GeoReferencedTextureImage.Type.ORTHOGONAL, imgExtent);
				log.debug("Splitting triangles");
				ArrayList<Face> splittedRemaining = new ArrayList<Face>();
				// Cutting along this extent's borders before the containment test lets a
				// straddling face give its inside piece to this image and its outside piece to
				// remaining.
				for (Face face : remaining) {
					splittedRemaining.addAll(splitFace(face, imgExtent, geo));
				}
				// remaining is refilled below with only the pieces this image did not take, and
				// that list is what the next image starts from.
				remaining.clear();
				log.debug("Splitting done!");
				Appearance app = new Appearance();
				app.addTextureImage(img);
				FaceSet imageFaceSet = new FaceSet();
				imageFaceSet.setAppearance(app);

				for (Face t : splittedRemaining) {
					// A piece goes to the image only when every vertex is within the extent;
					// pieces that are partly outside stay for later images or for the leftover
					// set.
					if (extentContainsFace(imgExtent, t)) {
						attachTextureToFace(t, imgExtent, tinBox, generator);
						imageFaceSet.addFace(t);
					} else {
						remaining.add(t);
					}
				}
				result.add(imageFaceSet);
			}
		}
		FaceSet remainingFaceSet = new FaceSet();
		
		for (Face f : remaining) {
			remainingFaceSet.addFaces(f);
		}
		// Both callers reach splitFaces only with a non-empty texture array, so this test holds
		// and the leftover set always gets an Appearance: the source color if there is one, plus
		// every texture that is not georeferenced.
		if (geo.getAppearance().getColor() != null
				|| (geo.getAppearance().getTextureImages() != null && geo
						.getAppearance().getTextureImages().length > 0)) {
			Appearance app = new Appearance();
			if (geo.getAppearance().getColor() != null) {
				app.setColor(geo.getAppearance().getColor());
			}
			if (geo.getAppearance().getTextureImages() != null) {
				for (TextureImage ti : geo.getAppearance().getTextureImages()) {
					if (!(ti instanceof GeoReferencedTextureImage)) {
						app.addTextureImage(ti);
					}
				}
			}
			remainingFaceSet.setAppearance(app);
		}
		result.add(remainingFaceSet);
		FaceSet[] resultArray = new FaceSet[result.size()];
		for (int i = 0; i < resultArray.length; i++) {
			resultArray[i] = result.get(i);
		}
		return resultArray;
	}

	/**
	 * Triangles are cut recursively; other faces get the single-pass four-corner split, which
	 * casts grid to TerrainGrid for heights. Any exception on that path, such as a face without
	 * four vertices or a geometry that is not a TerrainGrid, leaves the returned list empty.
	 */
	private ArrayList<Face> splitFace(Face face, Extent imageExtent,
			Geometry grid) {
		ArrayList<Face> faces = new ArrayList<Face>();
		if (face instanceof Triangle) {
			ArrayList<Triangle> tempList = splitTriangle((Triangle) face,
					imageExtent);
			for (Triangle t : tempList) {
				faces.add(t);
			}
			return faces;
		} else {
			try {
				ArrayList<Face> tempList = split4CornerFace(face, imageExtent,
						(TerrainGrid) grid);

				for (Face t : tempList) {
					faces.add(t);
				}
			} catch (Exception e) {
			}
			return faces;
		}

	}

	/**
	 * A face that holds an extent corner is cut into four pieces around that corner. Otherwise, a
	 * face with vertices both inside and outside the extent is cut in two along the crossed
	 * border. Unlike triangles, the pieces are not split again.
	 */
	private ArrayList<Face> split4CornerFace(Face face, Extent imageExtent,
			TerrainGrid grid) throws Exception {
		if (face.getVertices().length != 4) {
			throw new Exception("Faces without 4 vertices cant be splittet!");
		}
		ArrayList<Face> result = new ArrayList<Face>();
		Polygon poly = face.toPolygon();
		Face[] temp = null;
		// Corners are tried in the order minX/minY, maxX/minY, maxX/maxY, minX/maxY, and only the
		// first one found is used.
		if (poly.contains(imageExtent.getMinX(), imageExtent.getMinY())) {
			temp = divideFaceOnCorner(face, imageExtent.getMinX(),
					imageExtent.getMinY(), grid, imageExtent);
		} else if (poly.contains(imageExtent.getMaxX(), imageExtent.getMinY())) {
			temp = divideFaceOnCorner(face, imageExtent.getMaxX(),
					imageExtent.getMinY(), grid, imageExtent);
		} else if (poly.contains(imageExtent.getMaxX(), imageExtent.getMaxY())) {
			temp = divideFaceOnCorner(face, imageExtent.getMaxX(),
					imageExtent.getMaxY(), grid, imageExtent);
		} else if (poly.contains(imageExtent.getMinX(), imageExtent.getMaxY())) {
			temp = divideFaceOnCorner(face, imageExtent.getMinX(),
					imageExtent.getMaxY(), grid, imageExtent);
		}
		if (temp != null) {
			for (Face t : temp) {
				if (t != null) {
					result.add(t);
				}
			}
		} else {
			// The tally adds 1 for each vertex inside and subtracts 1 for each vertex outside.
			// With four vertices it reaches 4 or -4 only when all vertices are on one side; 3 in
			// and 1 out gives 2, which triggers the border cut.
			int value = 0;
			for (Vertex v : face.getVertices()) {
				Point2D p = new Point2D(v.getPoint().getX(), v.getPoint()
						.getY());
				if (imageExtent.contains(p)) {
					value++;
				} else {
					value--;
				}
			}

			if (Math.abs(value) != 4) {
				Point2D[] intersection = findIntersections(face, imageExtent);
				if (intersection != null) {
					temp = divideFace(face, intersection, grid);
					for (Face t : temp) {
						if (t != null) {
							result.add(t);
						}
					}
				}
			}
		}
		// If any piece fails the four-distinct-vertex test, the whole split is discarded and the
		// original face is returned.
		for (Face t : result) {
			if (isDegeneratedFace(t)) {
				ArrayList<Face> tempResult = new ArrayList<Face>();
				tempResult.add(face);
				return tempResult;
			}
		}

		// Reached with an empty list when the face is fully inside, fully outside, or not cut
		// because the crossing count was not two.
		if (result.size() == 0) {
			result.add(face);
		}
		return result;
	}

	/**
	 * Counts distinct vertices using Vertex's equals and hashCode; any count other than four, such
	 * as a repeated corner, marks the face as degenerate.
	 */
	private boolean isDegeneratedFace(Face t) {
		HashSet<Vertex> set = new HashSet<Vertex>();
		for (Vertex v : t.getVertices()) {
			set.add(v);
		}
		if (set.size() != 4) {
			return true;
		}
		return false;
	}

	/**
	 * Tests every face edge, from vertex i to vertex i+1 and wrapping back to 0, against the four
	 * extent borders, taken counterclockwise from the bottom. Each hit appends three points: the
	 * crossing, then the edge's start and end, so two crossings give six entries. The array is
	 * empty, not null, when nothing crosses.
	 */
	private Point2D[] findIntersections(Face face, Extent extent) {
		ArrayList<Point2D> result = new ArrayList<Point2D>();
		Vertex[] vertices = face.getVertices();
		Line2D[] faceLines = new Line2D[vertices.length];
		for (int i = 0; i < vertices.length; i++) {
			Point2D[] pts = {
					new Point2D(vertices[i].getPoint()),
					new Point2D(vertices[(i + 1) % vertices.length].getPoint()) };
			faceLines[i] = new Line2D(pts);
		}
		Line2D[] extentLines = new Line2D[4];
		extentLines[0] = new Line2D(new Point2D[] {
				new Point2D(extent.getMinX(), extent.getMinY()),
				new Point2D(extent.getMaxX(), extent.getMinY()) });
		extentLines[1] = new Line2D(new Point2D[] {
				new Point2D(extent.getMaxX(), extent.getMinY()),
				new Point2D(extent.getMaxX(), extent.getMaxY()) });
		extentLines[2] = new Line2D(new Point2D[] {
				new Point2D(extent.getMaxX(), extent.getMaxY()),
				new Point2D(extent.getMinX(), extent.getMaxY()) });
		extentLines[3] = new Line2D(new Point2D[] {
				new Point2D(extent.getMinX(), extent.getMaxY()),
				new Point2D(extent.getMinX(), extent.getMinY()) });
		for (Line2D faceLine : faceLines) {
			for (Line2D extentLine : extentLines) {
				Point2D p = Polygon.findIntersection(faceLine.getPoints()[0],
						faceLine.getPoints()[1], extentLine.getPoints()[0],
						extentLine.getPoints()[1]);
				if (p != null) {
					result.add(p);
					result.add(faceLine.getPoints()[0]);
					result.add(faceLine.getPoints()[1]);
				}
			}
		}
		Point2D[] intersections = new Point2D[result.size()];
		for (int i = 0; i < result.size(); i++) {
			intersections[i] = result.get(i);
		}
		return intersections;
	}

	/**
	 * Only the two-crossing case is cut; any other count returns the face unchanged. Entries 0 and
	 * 3 are the crossings, 1 and 2 are the ends of the first crossed edge, and 4 and 5 are the
	 * ends of the second. Example: face (0,0),(10,0),(10,10),(0,10), with crossings reported at
	 * (5,0) and (5,10), gives result[0] (5,10),(5,0),(10,0),(10,10) and result[1]
	 * (5,0),(5,10),(0,10),(0,0).
	 */
	private Face[] divideFace(Face face, Point2D[] intersection,
			TerrainGrid terrainGrid) {
		if (intersection.length != 6) {
			return new Face[] { face };
		}
		Vertex fi = new Vertex(intersection[0].getX(), intersection[0].getY(),
				terrainGrid.getHeightAt(intersection[0]));
		Vertex si = new Vertex(intersection[3].getX(), intersection[3].getY(),
				terrainGrid.getHeightAt(intersection[3]));
		Face[] result = new Face[2];
		Vertex a = new Vertex(intersection[1].getX(), intersection[1].getY(),
				terrainGrid.getHeightAt(intersection[1].getX(), intersection[1]
						.getY()));
		Vertex b = new Vertex(intersection[4].getX(), intersection[4].getY(),
				terrainGrid.getHeightAt(intersection[4].getX(), intersection[4]
						.getY()));

		Vertex c = new Vertex(intersection[2].getX(), intersection[2].getY(),
				terrainGrid.getHeightAt(intersection[2].getX(), intersection[2]
						.getY()));
		Vertex d = new Vertex(intersection[5].getX(), intersection[5].getY(),
				terrainGrid.getHeightAt(intersection[5].getX(), intersection[5]
						.getY()));

		result[0] = new Face(new Vertex[] { si, fi, c, b });
		result[1] = new Face(new Vertex[] { fi, si, d, a });
		return result;
	}

	/**
	 * Cuts the face into four quads that meet at (x, y). old[0] sets the left and lower offsets,
	 * old[1] the right offset and old[3] the upper one, so the split points land on the edges when
	 * the vertices run lower-left, lower-right, upper-right, upper-left around an axis-aligned
	 * cell. Example: cell (0,0),(10,0),(10,10),(0,10) with corner (4,6) gives s1=(0,6), s2=(10,6),
	 * s3=(4,0) and s4=(4,10).
	 */
	private Face[] divideFaceOnCorner(Face face, double x, double y,
			TerrainGrid terrainGrid, Extent extent) {
		Face[] result = new Face[4];
		Vertex middle = new Vertex(x, y, terrainGrid.getHeightAt(x, y));
		Vertex[] old = face.getVertices();
		double distX = Math.abs(middle.getPoint().getX()
				- old[0].getPoint().getX());
		double distX2 = Math.abs(middle.getPoint().getX()
				- old[1].getPoint().getX());
		Vertex s1 = new Vertex(middle.getPoint().getX() - distX, middle
				.getPoint().getY(), terrainGrid.getHeightAt(middle.getPoint()
				.getX()
				- distX, middle.getPoint().getY()));
		Vertex s2 = new Vertex(middle.getPoint().getX() + distX2, middle
				.getPoint().getY(), terrainGrid.getHeightAt(middle.getPoint()
				.getX()
				+ distX2, middle.getPoint().getY()));

		double distY = Math.abs(middle.getPoint().getY()
				- old[0].getPoint().getY());
		double distY1 = Math.abs(middle.getPoint().getY()
				- old[3].getPoint().getY());
		Vertex s3 = new Vertex(middle.getPoint().getX(), middle.getPoint()
				.getY()
				- distY, terrainGrid.getHeightAt(middle.getPoint().getX(),
				middle.getPoint().getY() - distY));
		Vertex s4 = new Vertex(middle.getPoint().getX(), middle.getPoint()
				.getY()
				+ distY1, terrainGrid.getHeightAt(middle.getPoint().getX(),
				middle.getPoint().getY() + distY1));

		// The pieces come out lower-left, lower-right, upper-right, upper-left, and for the
		// example cell each keeps its counterclockwise vertex order.
		result[0] = new Face(new Vertex[] { old[0], s3, middle, s1 });
		result[1] = new Face(new Vertex[] { s3, old[1], s2, middle });
		result[2] = new Face(new Vertex[] { middle, s2, old[2], s4 });
		result[3] = new Face(new Vertex[] { s1, middle, s4, old[3] });

		return result;
	}

	/**
	 * Recurses on every piece and collects the results. A contained extent corner fans the
	 * triangle into three pieces. Otherwise, mixed vertices give a tally of 1 or -1 out of 3, and
	 * the first border crossing cuts the triangle in two. A triangle that needs no cut is returned
	 * alone.
	 */
	private ArrayList<Triangle> splitTriangle(Triangle triangle,
			Extent imageExtent) {
		ArrayList<Triangle> result = new ArrayList<Triangle>();

		Polygon poly = triangle.toPolygon();
		Triangle[] temp = null;

		if (poly.contains(imageExtent.getMinX(), imageExtent.getMinY())) {
			temp = divideTriangleOnCorner(triangle, imageExtent.getMinX(),
					imageExtent.getMinY());
		} else if (poly.contains(imageExtent.getMaxX(), imageExtent.getMinY())) {
			temp = divideTriangleOnCorner(triangle, imageExtent.getMaxX(),
					imageExtent.getMinY());
		} else if (poly.contains(imageExtent.getMaxX(), imageExtent.getMaxY())) {
			temp = divideTriangleOnCorner(triangle, imageExtent.getMaxX(),
					imageExtent.getMaxY());
		} else if (poly.contains(imageExtent.getMinX(), imageExtent.getMaxY())) {
			temp = divideTriangleOnCorner(triangle, imageExtent.getMinX(),
					imageExtent.getMaxY());
		}
		if (temp != null) {
			for (Triangle t : temp) {
				if (t != null) {
					result.addAll(splitTriangle(t, imageExtent));
				}
			}
		} else {
			int value = 0;
			for (Vertex v : triangle.getVertices()) {
				Point2D p = new Point2D(v.getPoint().getX(), v.getPoint()
						.getY());
				if (imageExtent.contains(p)) {
					value++;
				} else {
					value--;
				}
			}

			if (Math.abs(value) != 3) {
				Point2D[] intersection = findIntersections(triangle, imageExtent);
				if (intersection != null) {
					temp = divideTriangle(triangle, intersection);
					for (Triangle t : temp) {
						if (t != null) {
							result.addAll(splitTriangle(t, imageExtent));
						}
					}
				}
			}
		}

		if (result.size() == 0) {
			result.add(triangle);
		}
		return result;
	}

	/**
	 * Returns the first crossing of a triangle edge with an extent border that is not at either
	 * end of that edge, as [crossing, edge start, edge end], or null when there is none. Ignoring
	 * crossings at edge ends stops a piece whose vertex already sits on a border from being cut
	 * there again.
	 */
	private Point2D[] findIntersections(Triangle triangle, Extent extent) {
		Point2D[] points = triangle.toPolygon().getPoints();
		Point2D[] extentPoints = new Point2D[4];
		extentPoints[0] = new Point2D(extent.getMinX(), extent.getMinY());
		extentPoints[1] = new Point2D(extent.getMaxX(), extent.getMinY());
		extentPoints[2] = new Point2D(extent.getMaxX(), extent.getMaxY());
		extentPoints[3] = new Point2D(extent.getMinX(), extent.getMaxY());

		Point2D[] result = new Point2D[3];
		for (int i = 0; i < points.length; i++) {
			for (int j = 0; j < extentPoints.length; j++) {
				result[0] = Polygon.findIntersection(extentPoints[j],
						extentPoints[(j + 1) % extentPoints.length], points[i],
						points[(i + 1) % points.length]);
				if (result[0] != null && !result[0].equals(points[i])
						&& !result[0].equals(points[(i + 1) % points.length])) {
					result[1] = points[i];
					result[2] = points[(i + 1) % points.length];
					return result;
				}
			}
		}

		return null;
	}

	/**
	 * Fans the triangle out to the crossing point but skips the crossed edge, since the crossing
	 * lies on it. Example: triangle (0,0),(10,0),(0,10) crossed at (5,0) gives (10,0),(0,10),(5,0)
	 * and (0,10),(0,0),(5,0); the third slot stays null, and callers skip it.
	 */
	private Triangle[] divideTriangle(Triangle triangle,
			Point2D[] intersection) {
		double intersecX = intersection[0].getX();
		double intersecY = intersection[0].getY();
		double x1 = intersection[1].getX();
		double y1 = intersection[1].getY();
		double x2 = intersection[2].getX();
		double y2 = intersection[2].getY();

		Vertex middle = new Vertex(intersecX, intersecY,
				triangle.getHeightAt(intersection[0]));
		Triangle[] result = new Triangle[3];
		int cnt = triangle.getVertices().length;
		int u = 0;
		for (int i = 0; i < cnt; i++) {

			if (!isDegenerated(triangle.getVertices()[i].getPoint(), triangle
					.getVertices()[(i + 1) % cnt].getPoint(), x1, y1, x2, y2)) {
				Vertex[] vertices = new Vertex[3];
				vertices[0] = triangle.getVertices()[i];
				vertices[1] = triangle.getVertices()[(i + 1) % cnt];
				vertices[2] = middle;
				result[u] = new Triangle(vertices);
				u++;
			}
		}
		return result;
	}

	/**
	 * Returns true when p1 lies at (x2, y2) in plan, or when p lies at either given point while p1
	 * lies at (x1, y1). For a triangle with distinct vertices, walked in the same order as its
	 * polygon points, only the crossed edge matches.
	 */
	private boolean isDegenerated(Point3D p, Point3D p1, double x1, double y1,
			double x2, double y2) {
		if (((p.getX() == x1 && p.getY() == y1) || (p.getX() == x2 && p.getY() == y2))
				&& (p1.getX() == x1 && p1.getY() == y1)
				|| (p1.getX() == x2 && p1.getY() == y2)) {
			return true;
		}
		return false;
	}

	/**
	 * Fans the triangle into three pieces around the corner point, whose height comes from the
	 * triangle. Returns null when the corner already coincides in plan with a vertex, which sends
	 * splitTriangle on to the border test instead of splitting at the same point again.
	 */
	private Triangle[] divideTriangleOnCorner(Triangle triangle, double x,
			double y) {
		Vertex middle = new Vertex(x, y, triangle.getHeightAt(x, y));
		if (equals2D(middle, triangle.getVertices()[0])
				|| equals2D(middle, triangle.getVertices()[1])
				|| equals2D(middle, triangle.getVertices()[2])) {
			return null;
		}

		Triangle[] result = new Triangle[3];
		Vertex[] vertices = new Vertex[3];
		// Triangle1
		vertices[0] = triangle.getVertices()[0];
		vertices[1] = triangle.getVertices()[1];
		vertices[2] = middle;
		result[0] = new Triangle(vertices);
		vertices = new Vertex[3];

		// Triangle2
		vertices[0] = triangle.getVertices()[1];
		vertices[1] = triangle.getVertices()[2];
		vertices[2] = middle;
		result[1] = new Triangle(vertices);
		vertices = new Vertex[3];

		// Triangle3
		vertices[0] = triangle.getVertices()[2];
		vertices[1] = triangle.getVertices()[0];
		vertices[2] = middle;
		result[2] = new Triangle(vertices);

		return result;
	}

	/**
	 * Compares x and y exactly as doubles; height is ignored.
	 */
	private boolean equals2D(Vertex a, Vertex b) {
		if (a.getX() == b.getX() && a.getY() == b.getY()) {
			return true;
		}
		return false;
	}

	/**
	 * True when every vertex's plan position is within the extent; a face with no vertices counts
	 * as contained.
	 */
	private boolean extentContainsFace(Extent e, Face t) {
		for (Vertex v : t.getVertices()) {
			if (!e.contains(v.getPoint().getX(), v.getPoint().getY())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Replaces each vertex inside the extent with a TexturedVertex that shares its point and
	 * carries the generator's coordinate for its x/y, writing it back into the array returned by
	 * getVertices. When called from splitFaces, every vertex passes this test, because
	 * extentContainsFace applied the same check.
	 */
	private void attachTextureToFace(Face face, Extent extent,
			BoundingBox tinBox, TextureCoordinateGenerator generator) {
		Vertex[] vertices = face.getVertices();
		for (int i = 0; i < vertices.length; i++) {
			double x = vertices[i].getPoint().getX();
			double y = vertices[i].getPoint().getY();
			TextureCoordinate textureCoordinate = generator
					.getTextureCoordinate(x, y);
			TexturedVertex texturedVertex = new TexturedVertex();
			texturedVertex.setTexcoord(textureCoordinate);
			texturedVertex.setPoint(vertices[i].getPoint());
			if (extent.contains(texturedVertex.getPoint().getX(),
					texturedVertex.getPoint().getY())) {
				vertices[i] = texturedVertex;
			}
		}
	}

}
