package de.calroto.common.metamodel.geometry;

import de.calroto.common.algorithm.delaunay.Delaunay2;
import de.calroto.common.algorithm.hmesh.HMesh;
import de.calroto.common.algorithm.hmesh.HPoint;
import de.calroto.common.algorithm.hmesh.HPolygon;
import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.Triangulatable;
import de.calroto.common.metamodel.Visitor;
import de.calroto.common.metamodel.VisitorAfter;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.helperGeometry.Extent;
import de.calroto.common.metamodel.primitives.Face;
import de.calroto.common.modifier.DGMFaceSetModifier;

import gnu.trove.HashFunctions;
import gnu.trove.TDoubleArrayList;
import gnu.trove.TDoubleHashSet;
import gnu.trove.TDoubleHashingStrategy;
import gnu.trove.TFloatArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A MultipointDGM is a "digital geometry model". It might represent any
 * geometry, but is often a terrain. Internally, it just consists of points
 * (vertices). Many operations will process these and interpret them in a
 * useful way, by triangulating them or rasterizing them into a terrain grid.
 *
 * @see TIN
 * @see TerrainGrid
 *
 */
public class MultipointDGM extends Geometry implements Triangulatable {

    private static final long serialVersionUID = 2241610776518905635L;

    private static final Logger _log = Logger.getLogger(MultipointDGM.class);

    private String name;
    private String description;

    private Collection<Point3D> points = new ArrayList<>();

    private List<Line3D> breaklines;

    @Override
    public void accept(Visitor visitor) {
        // Visit order: this object first, then the Geometry traversal, then visitAfter for
        // visitors that support it.
        visitor.visit(this);
        super.accept(visitor);
        if (visitor instanceof VisitorAfter) {
            ((VisitorAfter) visitor).visitAfter(this);
        }
    }

    /**
     * returns an array of FaceSets, each corresponding to one tile. This mainly
     * serves the purpose of texturing the resulting FaceSets in the simplest
     * possible way: one texture / tile.
     *
     * @return FaceSet[] that correspond to the tiles and retain their texture
     */
    public FaceSet[] toTexturedFaceSets() {
        DGMFaceSetModifier modifier = new DGMFaceSetModifier();
        return modifier.collapse(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FaceSet toFaceSet() {
        Collection<Point3D> pointColl = getPoints();

        // if the point collection is empty, return an empty collection
        if (pointColl.isEmpty()) {
            // TODO: should probably throw exception instead
            return new FaceSet(); // returning an empty FaceSet
        }

        _log.info("Triangulating " + pointColl.size() + " points...");

        Delaunay2 del = new Delaunay2(pointColl);
        Set<HPolygon> polygons = del.getTriangulation();

        // If more than 10k points, invoke GC to free up some memory
        if (pointColl.size() > 10000)
            System.gc();

        _log.info("Unifying vertex order...");
        Point3D up = new Point3D(0, 0, 1);
        for (HPolygon p : polygons) {
            HPoint[] points = p.getPoints();
            Point3D n = Face.calcNormal(points[0].getX(), points[0].getY(),
                    points[0].getZ(), points[1].getX(), points[1].getY(),
                    points[1].getZ(), points[2].getX(), points[2].getY(),
                    points[2].getZ());

            // The z component of the normal decides the orientation. Triangles facing down are
            // flipped so that all faces point upwards; vertical ones stay as they are.
            if (Point3D.dot(up, n) < 0)
                p.reverseOrder();
        }

        _log.info("Converting mesh to FaceSet ...");
        HMesh mesh = new HMesh(polygons);
        FaceSet result = mesh.toFaceSet(true);

        // If more than 10k points, invoke GC to free up some memory
        if (pointColl.size() > 10000)
            System.gc();

        _log.info("Done triangulating MultipointDGM.");
        // The appearance object is shared with the result.
        result.setAppearance(getAppearance());

        return result;
    }

    @Override
    public BoundingBox getBoundingBox() {
        // The box is cached through setBoundingBox and reused until a setter clears it. With no
        // points the minimums stay at positive infinity and the maximums at negative infinity.
        if (super.getBoundingBox() != null) {
            return super.getBoundingBox();
        } else {// calculate it
            BoundingBox bb = new BoundingBox();
            double x_max = Double.NEGATIVE_INFINITY, x_min = Double.POSITIVE_INFINITY, y_max = Double.NEGATIVE_INFINITY, y_min = Double.POSITIVE_INFINITY, z_max = Double.NEGATIVE_INFINITY, z_min = Double.POSITIVE_INFINITY;
            Iterator<Point3D> i = points.iterator();
            while (i.hasNext()) {
                Point3D p3d = i.next();
                if (p3d.getX() > x_max)
                    x_max = p3d.getX();
                if (p3d.getX() < x_min)
                    x_min = p3d.getX();
                if (p3d.getY() > y_max)
                    y_max = p3d.getY();
                if (p3d.getY() < y_min)
                    y_min = p3d.getY();
                if (p3d.getZ() > z_max)
                    z_max = p3d.getZ();
                if (p3d.getZ() < z_min)
                    z_min = p3d.getZ();
            }
            bb.setMinX(x_min);
            bb.setMinY(y_min);
            bb.setMaxX(x_max);
            bb.setMaxY(y_max);
            bb.setMinZ(z_min);
            bb.setMaxZ(z_max);
            setBoundingBox(bb);
            return bb;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("MultipointDGM[");
        buffer.append(super.toString());
        buffer.append("breaklines = ").append(breaklines);
        buffer.append(" description = ").append(description);
        buffer.append(" name = ").append(name);
        buffer.append(" points = ").append(points);
        buffer.append("]");
        return buffer.toString();
    }

    public List<Line3D> getBreaklines() {
        return breaklines;
    }

    public void setBreaklines(List<Line3D> breaklines) {
        this.breaklines = breaklines;
        // The cached bounding box is dropped whenever the breaklines change.
        setBoundingBox(null);
    }

    /**
     * {@inheritDoc}
     */
    public String getDescription() {
        return description;
    }

    /**
     * {@inheritDoc}
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * {@inheritDoc}
     */
    public Collection<Point3D> getPoints() {
        return points;
    }

    /**
     * {@inheritDoc}
     */
    public void setPoints(Collection<? extends Point3D> points) {
        // TODO: ensure that this does not assign the same object into
        // "points". Otherwise, this might cause performance issues (reduce
        // memory footprint)
        this.points = (Collection<Point3D>) points;
        setBoundingBox(null); // recomputed lazily from the new points
        // A null argument leaves an empty list, so getPoints does not return null after this call.
        if (this.points == null)
            this.points = new ArrayList<>();
    }

    /**
     * Returns a new MultipointDGM containing all points from this geometry that
     * lie within the given extent.
     *
     * @param tile
     *          bounding box to look in (plus an exact polygon, if needed)
     * @return a new MultipointDGM or null if there is no intersection
     */
    public MultipointDGM intersection(Extent tile) {
        Extent self_extent = getBoundingBox().toExtent();

        if (!self_extent.any(tile))
            return null; // no intersection

        // Returns this object itself, not a copy, when the tile covers the whole model.
        if (tile.covers(self_extent) // tile covers us
                || tile.equals(self_extent)) { // tile equals us
            return this;
        }

        // Only XY is tested. The new model shares the Point3D objects with this one.
        List<Point3D> tilepoints = new ArrayList<>();
        for (Point3D p : points) {
            if (tile.contains(p.getX(), p.getY())) {
                tilepoints.add(p);
            }
        }

        // Returns null, not an empty model, when no point falls inside the tile.
        if (tilepoints.size() == 0)
            return null; // no intersection

        MultipointDGM dgm = new MultipointDGM();

        dgm.setPoints(tilepoints);

        dgm.setAppearance(this.getAppearance());

        return dgm;
    }

    public TerrainGrid tryConversionToTerrainGrid(double precision, boolean allowNaN) {
        try {
            // Any failure of the grid check is reported as null.
            return convertPseudoGrid(precision, allowNaN);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Treats the points as a regular grid and copies their heights straight into a TerrainGrid.
     * Throws for fewer than two points, for unequal spacing and for a non-positive spacing. Points
     * must arrive in row-major order with x and y ascending, because heights are appended in
     * iteration order.
     */
    protected TerrainGrid convertPseudoGrid(final double precision, boolean allowNaN) throws Exception {
        Collection<Point3D> points = getPoints();
        if (points == null || points.size() < 2) {
            throw new Exception("Too few points");
        }

        BoundingBox bb = getBoundingBox();

        // Cells without a point take NaN, or the lowest z of the bounding box when NaN is not
        // allowed.
        float defValue = (allowNaN) ? Float.NaN : (float) bb.getMinZ();

        // finding the grid size
        // (any of the two axes is aligned with the grid axes)
        // (it is assumed that the sorting order is the same in both axes)
        TFloatArrayList zvalues = new TFloatArrayList(Math.min(points.size(), 1000));
        TDoubleHashingStrategy strategy = new TDoubleHashingStrategy() {
            private static final long serialVersionUID = -8395124577994945974L;

            @Override
            public int computeHashCode(double val) {
                // Only the hash is bucketed by precision. With precision 1e-9, the value 2.5
                // hashes as the long 2500000000, so values closer than one step usually share a
                // bucket.
                long l = (long) (val / precision);
                return HashFunctions.hash(l);
            }

        };

        TDoubleArrayList xvalues = new TDoubleArrayList();
        TDoubleHashSet existing_xvalues = new TDoubleHashSet(strategy);
        TDoubleArrayList yvalues = new TDoubleArrayList();
        TDoubleHashSet existing_yvalues = new TDoubleHashSet(strategy);

        Iterator<Point3D> ip = points.iterator();
        while (ip.hasNext()) {
            Point3D p = ip.next();
            double x = p.getX();
            double y = p.getY();

            if (xvalues.isEmpty() || !existing_xvalues.contains(x)) {
                xvalues.add(x);
                existing_xvalues.add(x);
            }

            if (yvalues.isEmpty() || !existing_yvalues.contains(y)) {
                yvalues.add(y);
                existing_yvalues.add(y);
            }

            // Three distinct values per axis are enough to derive and check the spacing, so the
            // scan stops once both axes have them.
            if (xvalues.size() > 2 && yvalues.size() > 2) {
                break;
            }
        }

        double xdist = equalDistance(xvalues, precision);
        double ydist = equalDistance(yvalues, precision);

        if (xdist <= 0 || ydist <= 0) {
            throw new Exception("Distance lower than 0");
        }

        double minX = bb.getMinX();
        double minY = bb.getMinY();
        double width = bb.getWidth();
        double height = bb.getHeight();

        // The count is one more than the number of whole steps: width 10 and xdist 2.5 give 5
        // columns. The steps are rounded, since 0.3 / 0.1 comes out just under 3.
        int cols = (int) Math.round(width / xdist) + 1;
        int rows = (int) Math.round(height / ydist) + 1;

        //
        //
        // Build the grid

        double firstX = bb.getMinX();
        double firstY = bb.getMinY();

        int lastIndex = -1;

        ip = points.iterator();
        while (ip.hasNext()) {
            Point3D p = ip.next();
            double x = p.getX();
            double y = p.getY();
            double z = p.getZ();

            // Every point must lie a whole multiple of the spacing from the lower bounding-box
            // corner, within precision.
            if (!isMultiple(x - firstX, xdist, precision)) {
                throw new Exception("Unequal x distance");
            }

            if (!isMultiple(y - firstY, ydist, precision)) {
                throw new Exception("Unequal y distance");
            }

            int col = (int) Math.round((x - minX) / xdist);
            int row = (int) Math.round((y - minY) / ydist);
            // Row-major index: with cols 4, row 2 and col 1 give 9.
            int dstIndex = row * cols + col;

            // Cells skipped between the previous point and this one get defValue. With lastIndex 1
            // and dstIndex 4, indices 2 and 3 are filled before this z lands at 4.
            if (dstIndex > lastIndex + 1) {
                for (int k = 0; k < dstIndex - lastIndex - 1; k++) {
                    zvalues.add(defValue);
                }
            }

            zvalues.add((float) z);

            lastIndex = dstIndex;
        }

        // Pads the cells that are missing after the last point.
        while (zvalues.size() < cols * rows) {
            zvalues.add(defValue);
        }

        TerrainGrid grid = new TerrainGrid(cols, rows, false, zvalues.toNativeArray());

        grid.setX_spacing(xdist);
        grid.setY_spacing(ydist);
        grid.setOffset(new Point3D(firstX, firstY, 0));

        grid.setAppearance(getAppearance()); // obsolete?

        return grid;
    }

    private double equalDistance(TDoubleArrayList values, double precision) throws Exception {
        // Fewer than two values give 0, which the caller treats as a failure.
        if (values.size() == 0 || values.size() == 1)
            return 0;

        // The sign of the first step is kept. Values that decrease from the first to the second
        // entry give a negative distance, which the caller rejects.
        double dist = values.get(1) - values.get(0);
        double absDist = Math.abs(dist);

        if (values.size() == 2) // only two elements
            return dist;

        for (int i = 2; i < values.size(); i++) {
            double cd = Math.abs(values.get(i) - values.get(i - 1));
            // Each later step must be a multiple of the first within precision, so a step of 5
            // after a first step of 2.5 passes.
            if (!isMultiple(cd, absDist, precision)) {
                throw new Exception("Unequal distance");
            }
        }

        return dist;
    }

    /**
     * Whether |d| is a whole multiple of step within precision. Rounding can leave a remainder just
     * under the step, which is as close to a multiple as one just over 0: 0.7 % 0.1 gives about
     * 0.09999999999999992.
     */
    private static boolean isMultiple(double d, double step, double precision) {
        double rest = Math.abs(d) % step;
        return !(rest > precision && step - rest > precision);
    }

}
