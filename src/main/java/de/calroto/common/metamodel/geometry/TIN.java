package de.calroto.common.metamodel.geometry;

import de.calroto.common.metamodel.Point2D;
import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.Visitor;
import de.calroto.common.metamodel.VisitorAfter;
import de.calroto.common.metamodel.collections.indices.SpatialIndex;
import de.calroto.common.metamodel.collections.indices.quadtree.QuadTreeIndex;
import de.calroto.common.metamodel.collections.indices.verifiers.PointInTriangleVerifier;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.helperGeometry.Extent;
import de.calroto.common.metamodel.primitives.Face;
import de.calroto.common.metamodel.primitives.Triangle;
import de.calroto.common.metamodel.primitives.Vertex;
import de.calroto.common.metamodel.shape.Polygon;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.Predicate;
import org.apache.log4j.Logger;

/**
 * Triangular Irregular Network is basically a MultipointDGM from which the
 * points are already triangulated. This can be a means of accelerating things,
 * especially for huge data sets.
 *
 */
public class TIN extends MultipointDGM {

    private static final long serialVersionUID = -6049967909607979215L;

    private static final Logger log = Logger.getLogger(TIN.class);

    // -- tolerance used when checking whether the points form a regular grid
    private static final double PSEUDO_GRID_PRECISION = 1e-09;

    /**
     * Null means not triangulated yet; getTriangles then builds the triangles from the points.
     */
    private Triangle[] triangles;

    // using a softreference to wipe memory if necessary as it's redundant data
    private transient SoftReference<SpatialIndex<Triangle>> _triangleIndex;

    public TIN() {
    }

    public TIN(Triangle[] triangles) {
        this.triangles = triangles;
    }

    public TIN(List<? extends Triangle> triangles) {
        this.triangles = new Triangle[triangles.size()];
        this.triangles = triangles.toArray(this.triangles);
    }

    public TIN(MultipointDGM dgm) {
        this(dgm, true);
    }

    public TIN(Collection<? extends Point3D> points) {
        setPoints(points);
        log.debug("Starting triangulation...");
        triangulate();
        log.debug("Finished triangulation...");
    }

    public TIN(MultipointDGM dgm, boolean triangulateNow) {
        // clone
        setAppearance(dgm.getAppearance());
        // setBreaklines and setPoints below both clear the bounding box, so the box copied here is
        // dropped and recomputed on demand. The point collection is shared with dgm, not copied.
        setBoundingBox(dgm.getBoundingBox());
        setBreaklines(dgm.getBreaklines());
        setDescription(dgm.getDescription());
        setName(dgm.getName());
        setPoints(dgm.getPoints());
        if (triangulateNow)
            triangulate();
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
        // super.accept visits this object again through the MultipointDGM path, including its
        // visitAfter.
        super.accept(visitor);
        if (visitor instanceof VisitorAfter) {
            ((VisitorAfter) visitor).visitAfter(this);
        }
    }

    public Triangle[] getTriangles() {
        if (triangles == null)
            triangulate();
        // Points that give no triangles leave the field null; callers then get an empty array.
        return (triangles != null) ? triangles : new Triangle[0];
    }

    public void setTriangles(Triangle[] triangles) {
        // The box is cleared first so that getBoundingBox computes a fresh box from the new
        // triangles.
        setBoundingBox(null); // might have previously cloned a MultipointDGM
        this.triangles = triangles;
        // Calls the MultipointDGM setter directly, because the override here would set triangles
        // back to null. Passing null leaves an empty point list.
        super.setPoints(null); // clean up
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BoundingBox getBoundingBox() {
        // ugh, what to do about the differing act of calculation
        // depending on what is around.
        if (this.triangles == null) {
            // Without triangles, the box comes from the points.
            return super.getBoundingBox();
        } else {
            if (this.bounding_box != null)
                return this.bounding_box;
            this.bounding_box = BoundingBox.compute(triangles);
            return this.bounding_box;
        }
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * This will remove the set of triangles (assuming that they exist) and just
     * keep the basic points. Nothing changes if both the given and the current
     * points are null or empty.
     *
     */
    @Override
    public void setPoints(Collection<? extends Point3D> points) {
        // Null or empty input while no points are present returns early and keeps the existing
        // triangles. Any other call replaces the points and drops the triangles.
        if ((points == null) || points.isEmpty()) {
            if ((getPoints() == null) || getPoints().isEmpty())
                return;
        }
        super.setPoints(points);
        triangles = null;
    }

    /**
     * Triangulates itself. This populates the TIN with triangles built from its
     * points.
     */
    private void triangulate() {
        // Uses the MultipointDGM triangulation of the points. Calling this class's toFaceSet here
        // would go back through getTriangles into this method.
        FaceSet fs = super.toFaceSet();
        List<Face> faces = fs.getFaces();
        // With no faces, triangles stays null, so every later getTriangles call runs the
        // triangulation again.
        if (faces.size() == 0)
            return;
        triangles = new Triangle[faces.size()];
        int i = 0;
        for (Face f : faces) {
            Vertex[] vertices = f.getVertices();
            if (vertices.length == 3) { // other measures taken?
                Triangle t = new Triangle(vertices[0], vertices[1], vertices[2]);
                triangles[i] = t;
            }
            i++;
        }
    }

    public static SpatialIndex<Triangle> createTriangleIndex(TIN tin) {
        QuadTreeIndex<Triangle> qti = new QuadTreeIndex<>();
        // Uses the extent of the whole TIN so every triangle fits into the quadtree.
        qti.setExtent(tin.getBoundingBox().toExtent());
        Triangle[] triangles = tin.getTriangles();
        for (Triangle f : triangles) {
            qti.insert(f);
        }

        return qti;
    }

    /**
     * Retrieves the height coordinate corresponding to the XY location (foot
     * point). Will return 0 if there is no matching location, or if the triangle
     * does not have interpolation-/reconstruction capabilities (has not yet been
     * "seen" to have them).
     *
     * @param triangleIndex
     *          Spatial index to use for triangle lookup
     * @param p2d
     *          XY location to retrieve a height coordinate for.
     * @return Height coordinate or zero
     */
    public static double getHeightAt(SpatialIndex<Triangle> triangleIndex, Point2D p2d) {
        return getHeightAt(triangleIndex, p2d, 0);
    }

    public static double getHeightAt(SpatialIndex<Triangle> triangleIndex, Point2D p2d, double defaultValue) {
        // When the point lies on an edge or vertex shared by several triangles, the one the set
        // returns first is used.
        Set<Triangle> candidate_locs = triangleIndex.query(p2d, new PointInTriangleVerifier());
        if ((candidate_locs == null) || (candidate_locs.size() <= 0))
            return defaultValue;

        // -- temporary impl. simply pick the first
        Triangle test_tri = candidate_locs.iterator().next();

        // ###TBD: additional determinations if there are multiple candidates

        return test_tri.getHeightAt(p2d);
    }

    /**
     * Retrieves the height coordinate corresponding to the XY location (foot
     * point). WARNING: will create an index upon first call. Will return 0 if
     * there is no matching location, or if the triangle does not have
     * interpolation-/reconstruction capabilities (has not yet been "seen" to have
     * them).
     *
     * @param p2d
     *          XY location to retrieve a height coordinate for.
     * @param defaultValue
     *          Default height coordinate value.
     *
     * @return Height coordinate or specified default
     */
    public double getHeightAt(Point2D p2d, double defaultValue) {
        // ###OPT: create a simple cache locked to n values - in the case of a
        // ###grid-like
        // ###lookup.

        SpatialIndex<Triangle> index = null;
        // The soft reference may be cleared under memory pressure. The index is then rebuilt on
        // the next lookup.
        if (_triangleIndex != null)
            index = _triangleIndex.get();
        if (index == null) {
            index = createTriangleIndex(this);
            _triangleIndex = new SoftReference<>(index);
        }

        return getHeightAt(index, p2d, defaultValue);
    }

    /**
     * Retrieves the height coordinate corresponding to the XY location (foot
     * point). Will return 0 if there is no matching location, or if the triangle
     * does not have interpolation-/reconstruction capabilities (has not yet been
     * "seen" to have them).
     *
     * @param p2d
     *          XY location to retrieve a height coordinate for.
     *
     * @return Height coordinate or zero
     */
    public double getHeightAt(Point2D p2d) {
        return getHeightAt(p2d, 0);
    }

    /**
     * Clears a cache spatial index for this TIN, if present.
     *
     */
    public void clearCachedTriangleIndex() {
        _triangleIndex = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FaceSet toFaceSet() {
        Triangle[] tri = getTriangles();
        FaceSet result = new FaceSet(tri);
        result.setAppearance(getAppearance());
        return result;
    }

    private TerrainGrid toTerrainGridWithoutPseudoCheck(double xresolution, double yresolution, boolean allowNaN) {
        BoundingBox bb = getBoundingBox();
        // The count is one more than the number of whole steps: a width of 100 at resolution 10
        // gives 11 columns.
        int xsize = (int) (bb.getWidth() / xresolution) + 1;
        int ysize = (int) (bb.getHeight() / yresolution) + 1;
        float hts[] = new float[xsize * ysize];

        float defValue = (allowNaN) ? Float.NaN : (float) bb.getMinZ();

        Arrays.fill(hts, defValue);

        Triangle[] tris = getTriangles();
        // each of these triangles is likely to cover at least one corner of a
        // pixel
        // brute force test every pixel against every triangle and rasterize
        log.debug("Rasterizing TIN...");
        int tn = tris.length;
        for (Triangle tri : tris) {
            // Logs progress every 100000 triangles while counting down.
            if ((tn % (100000)) == 0) {
                log.debug(tn + " triangles remaining ...");
            }
            tn--; // counting down
            Polygon tp = tri.toPolygon();
            // get bounding box to restrict grid search
            BoundingBox tribb = tri.getBoundingBox();

            // overlap bounding boxes with the whole thing
            int sx = (int) Math.floor((tribb.getMinX() - bb.getMinX()) / xresolution);
            // Floor and ceil widen the search to every cell touched by the triangle's bounding
            // box.
            int ex = (int) Math.ceil((tribb.getMaxX() - bb.getMinX()) / xresolution);
            int sy = (int) Math.floor((tribb.getMinY() - bb.getMinY()) / yresolution);
            int ey = (int) Math.ceil((tribb.getMaxY() - bb.getMinY()) / yresolution);

            for (int y = sy; y <= ey; y++)
                for (int x = sx; x <= ex; x++) {
                    int i1 = (y) * xsize + (x);
                    // Indices outside the height array are skipped.
                    if ((i1 >= 0) && (i1 < hts.length)) {
                        // Float.compare treats NaN as equal to NaN, so unset cells are found in
                        // NaN mode too. The first triangle that contains a cell keeps it.
                        if (Float.compare(hts[i1], defValue) == 0) {
                            // actually inside the grid and not yet set
                            // get the corresponding coordinates and test
                            double xpos = xresolution * x;
                            double ypos = yresolution * y;
                            // offsetting the points that are 0 or n in either
                            // direction
                            // move the point so it lies within the grid
                            if (y == 0)
                                ypos += yresolution;
                            if (x == 0)
                                xpos += xresolution;
                            if (y == ysize - 1)
                                ypos -= yresolution;
                            if (x == xsize - 1)
                                xpos -= xresolution;

                            double px = bb.getMinX() + xpos;
                            double py = bb.getMinY() + ypos;

                            // Points on the triangle's border count as inside.
                            if (tp.contains(px, py) || tp.touches(px, py)) {
                                hts[i1] = (float) tri.getHeightAt(px, py);
                            }
                        }
                    }
                }
        }
        // assemble grid and return it
        TerrainGrid tg = new TerrainGrid();
        tg.setOverlapBoundingBox(false);
        tg.setX_count(xsize);
        tg.setY_count(ysize);
        tg.setX_spacing(xresolution);
        tg.setY_spacing(yresolution);
        tg.setZ_coordinates(hts);
        tg.setOffset(new Point3D(bb.getMinX(), bb.getMinY(), 0));
        return tg;
    }

    /**
     * Creates a terrain grid out of a TIN. If the points in the TIN are in a
     * regular distance to each other (by some arbitrary precision, see local
     * const), they will not be triangulated or rasterized, but rather directly
     * put into the height array. Otherwise, triangulatable TIN's will be
     * rasterized into a grid of the specified resolution. <br>
     * <br>
     * WARNING: Use with caution, this method is VERY slow and memory intensive.
     *
     * @param xresolution
     *          Resolution along the X axis in spacial units.
     * @param yresolution
     *          Resolution along the Y axis in spacial units.
     *
     * @return TerrainGrid created from input points if they are regular, or from
     *         rasterized triangulation.
     *
     */
    public TerrainGrid toTerrainGrid(double xresolution, double yresolution, boolean allowNaN) {
        try {
            // Regular point grids are converted directly with a tight tolerance and then resampled
            // to the requested resolution. Any failure falls back to rasterizing the triangles.
            TerrainGrid grid = convertPseudoGrid(PSEUDO_GRID_PRECISION, allowNaN);
            return grid.resample(xresolution, yresolution);
        } catch (Exception e) {
            return toTerrainGridWithoutPseudoCheck(xresolution, yresolution, allowNaN);
        }
    }

    public TerrainGrid toTerrainGrid(boolean allowNaN) {
        try {
            return convertPseudoGrid(PSEUDO_GRID_PRECISION, allowNaN);
        } catch (Exception e) {
            Triangle[] tris = getTriangles();

            // Aims for about one cell per triangle: a diagonal of 1000 and 10000 triangles give a
            // resolution of 10.
            double resolution = getBoundingBox().getDiagonal() / Math.sqrt(tris.length);

            return toTerrainGridWithoutPseudoCheck(resolution, resolution, allowNaN);
        }
    }

    @Override
    public MultipointDGM intersection(final Extent tile) {
        Extent self_extent = getBoundingBox().toExtent();

        if (!self_extent.any(tile))
            return null; // no intersection

        if (tile.covers(self_extent) // tile covers us
                || tile.equals(self_extent)) { // tile equals us
            // Returns this object itself, not a copy.
            return this;
        }

        // This is the share of this extent covered by the tile. It is used only to size the result
        // list.
        double approx_ratio = self_extent.intersection(tile).getArea() / self_extent.getArea();

        List<Triangle> intersectionList = collectTriangles(new Predicate() {

            @Override
            public boolean evaluate(Object obj) {
                // A triangle is kept when any of its vertices lies inside the tile in XY.
                // Triangles that cross the tile with no vertex inside are left out.
                Triangle t = (Triangle) obj;
                if (t.getVertices() != null) {
                    for (Vertex v : t.getVertices()) {
                        Point3D point = v.getPoint();
                        if (tile.contains(point.getX(), point.getY()))
                            return true;
                    }
                    return false;
                } else {
                    return false;
                }
            }

        }, approx_ratio);

        // The new TIN shares the triangle objects. Once the extents overlap, it may be empty but
        // is not null.
        TIN tin = new TIN(intersectionList);
        tin.setAppearance(this.getAppearance());
        return tin;
    }

    /**
     * Collects all triangles matching the passed predicate. Make sure the
     * predicate has internal errorhandling routines, if needed, as nothing is
     * caught here.
     *
     * @param pred
     *          apache collections predicate
     * @param approx_ratio
     *          expected amount of items. Serves the purpose of not emptying the
     *          nursery ;-). If you cannot calculate this, pass a value like 0.5.
     *
     * @return a list of predicated triangles
     */
    private List<Triangle> collectTriangles(Predicate pred, double approx_ratio) {
        // Ratios outside (0, 1] fall back to 0.5. The ratio only sets the initial capacity, so
        // 1000 triangles and 0.25 reserve 250 slots.
        if ((approx_ratio <= 0) || (approx_ratio > 1))
            approx_ratio = 0.5;
        Triangle[] allTriangles = getTriangles();
        List<Triangle> intersectionList = new ArrayList<>((int) (allTriangles.length * approx_ratio));
        for (Triangle t : allTriangles) {
            if (pred.evaluate(t)) {
                intersectionList.add(t);
            }
        }
        return intersectionList;
    }
}
