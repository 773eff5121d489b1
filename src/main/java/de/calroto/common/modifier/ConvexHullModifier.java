package de.calroto.common.modifier;

import de.calroto.common.metamodel.Entity;
import de.calroto.common.metamodel.Point2D;
import de.calroto.common.metamodel.geometry.FaceSet;
import de.calroto.common.metamodel.primitives.Vertex;
import de.calroto.common.metamodel.shape.Polygon;
import de.calroto.common.metamodel.shape.Shape;
import de.calroto.common.metamodel.shape.Surface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This modifier computer the convex hull of an shape
 *
 * castable to {@link Polygon}
 */
public class ConvexHullModifier extends Modifier<Entity, Polygon> {

    /**
     * if enabled, move input to nullpoint before computing hull
     */
    private boolean _stabelize = true;

    /**
     * enable or disable shape stabelize
     *
     * @param stabelize
     *            true means enabled
     */
    public void enableStabelize(final boolean stabelize) {
        _stabelize = stabelize;
    }

    /**
     * A null entity fails every instanceof test and also ends in IllegalArgumentException.
     */
    @Override
    public Polygon collapse(final Entity ent) {
        List<Point2D> points;

        if (ent instanceof Shape) {
            // Arrays.asList is backed by the returned array, so with stabelize disabled the sort
            // reorders that array.
            points = Arrays.asList(((Shape) ent).getPoints());
        } else if (ent instanceof Surface) {
            final Surface s = (Surface) ent;
            points = Arrays.asList(s.getExterior_boundary().getPoints());
        } else if (ent instanceof FaceSet) {
            points = new ArrayList<Point2D>();
            final FaceSet fs = (FaceSet) ent;
            for (final Vertex v : fs.getVerticesUnique()) {
                points.add(new Point2D(v.getPoint()));
            }
        } else {
            throw new IllegalArgumentException("Unknown entity type: " + ent);
        }

        /* compute hull */
        final List<Point2D> hull = computeHull(points, _stabelize);

        /* create shape from points */
        return new Polygon(hull.toArray(new Point2D[hull.size()]));
    }

    /**
     * computes the convex hull of input data
     *
     * @param array
     *            list of points, the order of elements WILL NOT be changed
     * @return list of points containing convex hull, beginning with the left point
     */
    public static List<Point2D> computeHull(final List<Point2D> array) {
        // With stabelize the sort works on shifted copies, so the caller's list and points are
        // untouched. The returned points are those copies, not the caller's objects.
        return computeHull(array, true);
    }

    /**
     * computes the convex hull of input data
     *
     * @param array
     *            list of points, sorted in place if stabelize is false
     * @param stabelize
     *            tells if input data shall be moved over zero-point before
     *            processing
     * @return list of points containing convex hull, beginning with the left point
     */
    public static List<Point2D> computeHull(List<Point2D> array,
            final boolean stabelize) {
        final List<Point2D> path = new ArrayList<Point2D>();
        final int size = array.size();

        /* less than two points? return empty path */
        if (size < 2) {
            // Two points yield [l, r], since the recursive helper needs at least three.
            return path;
        }

        /* find top-left and bottom-right point */
        Point2D offset = new Point2D();
        if (stabelize) {
            // Centering on the bounding box keeps the coordinates entering distance() small, so
            // its products lose less precision.
            offset = getCenter(array);
            array = offsetData(array, offset);
        }
        // After sorting, the first element is the leftmost point (lowest y on ties) and the last
        // is the rightmost.
        sortInput(array);
        final Point2D l = array.get(0);
        final Point2D r = array.get(size - 1);

        // The path runs l, the chain left of l->r, r, then the chain left of r->l. l is not
        // repeated at the end, and with y pointing up the order is clockwise.
        path.add(l);
        /* compute top hull part */
        computeHull(array, l, r, path);
        path.add(r);

        /* compute bottom hull part */
        computeHull(array, r, l, path);

        /* reset offset */
        if (stabelize) {
            // This must run after the hull is built, because the path holds these shifted copies.
            // Adding the offset back returns the hull in input coordinates.
            for (final Point2D pt : array) {
                pt.setX(pt.getX() + offset.getX());
                pt.setY(pt.getY() + offset.getY());
            }
        }

        return path;
    }

    /**
     * offsets point list by certain value
     *
     * @param array
     *            list of points to offset
     * @param offset
     *            coordinates to offset points
     * @return moved point list
     */
    private static List<Point2D> offsetData(final List<Point2D> array,
            final Point2D offset) {
        // These are new points, so the input points are never shifted.
        final List<Point2D> ret = new ArrayList<>(array.size());
        for (final Point2D pt : array) {
            ret.add(new Point2D(pt.getX() - offset.getX(), pt.getY()
                    - offset.getY()));
        }
        return ret;
    }

    /**
     * finds center of shape given
     *
     * @param array
     *            shape as list of points
     * @return center
     */
    private static Point2D getCenter(final List<Point2D> array) {
        // The max values start at -MAX_VALUE, since MIN_VALUE is the smallest positive double.
        // Points (0,0) and (4,2) give (2,1), the box midpoint rather than the mean.
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (final Point2D pt : array) {
            final double x = pt.getX();
            final double y = pt.getY();
            if (x < minX) {
                minX = x;
            }
            if (x > maxX) {
                maxX = x;
            }
            if (y < minY) {
                minY = y;
            }
            if (y > maxY) {
                maxY = y;
            }
        }
        return new Point2D(0.5 * (minX + maxX), 0.5 * (minY + maxY));
    }

    /**
     * sorts input data like desciped in algorithm
     *
     * @param array
     *            list of points to sort
     */
    private static void sortInput(final List<Point2D> array) {
        Collections.sort(array, new Comparator<Point2D>() {
            @Override
            public int compare(final Point2D pt1, final Point2D pt2) {
                // signum is used instead of casting the difference, because (int) 0.3 would be 0
                // and tie distinct points.
                final double dx = pt1.getX() - pt2.getX();
                if (dx != 0) {
                    return (int) Math.signum(dx);
                }
                return (int) Math.signum(pt1.getY() - pt2.getY());
            }
        });
    }

    /**
     * computes recursivly one side of the hull
     *
     * @param points
     *            list of points to test
     * @param l
     *            a result point
     * @param r
     *            a result point
     * @param path
     *            output list
     */
    private static void computeHull(final List<Point2D> points,
            final Point2D l,
            final Point2D r,
            final List<Point2D> path) {

        /* not enough points left */
        if (points.size() < 3) {
            // The list always holds both endpoints, so fewer than three leaves no candidate.
            return;
        }

        /* find farest point from line */
        double maxDist = 0.0;
        // Only strictly positive area counts. Points on the other side, collinear points and
        // equal-coordinate duplicates of l or r are never picked, so collinear points are dropped
        // from the hull.
        Point2D p = null;
        for (final Point2D pt : points) {
            if (pt != l && pt != r) {
                final double dist = distance(l, r, pt);
                if (dist > maxDist) {
                    maxDist = dist;
                    p = pt;
                }
            }
        }

        // No point lies left of l->r, so this edge belongs to the hull.
        if (p == null) {
            return;
        }

        /* partition points occording to line */
        final List<Point2D> left = new ArrayList<>();
        final List<Point2D> right = new ArrayList<>();

        // Each list carries its endpoints for the recursion and its size check. Points inside
        // triangle l,p,r fall in neither list and are dropped.
        left.add(l);
        right.add(p);
        for (final Point2D pt : points) {
            if (pt != p && pt != l && pt != r) {
                // A point already left of l->p is not tested against p->r.
                if (distance(l, p, pt) > 0) {
                    left.add(pt);
                } else if (distance(p, r, pt) > 0) {
                    right.add(pt);
                }
            }
        }
        left.add(p);
        right.add(r);

        /* find subhulls */
        computeHull(left, l, p, path);
        // Adding p between the two subhulls keeps the path in hull order.
        path.add(p);
        computeHull(right, p, r, path);

    }

    /**
     * compute 2x the signed area of the triangle, doesn't nomaziles
     *
     * @param p1
     *            first triangle point
     * @param p2
     *            second triangle point
     * @param p3
     *            tested point
     * @return areai of triangle, sign indicates the angle direction
     */
    private static double distance(final Point2D p1,
            final Point2D p2,
            final Point2D p3) {
        final double x1 = p1.getX();
        final double x2 = p2.getX();
        final double x3 = p3.getX();
        final double y1 = p1.getY();
        final double y2 = p2.getY();
        final double y3 = p3.getY();
        // This equals (x2-x1)(y3-y1)-(y2-y1)(x3-x1) and is positive when p3 lies left of p1->p2.
        // For (0,0), (1,0), (0,1) it gives 1.
        return x1 * y2 - x3 * y2 + x3 * y1 - x2 * y1 + x2 * y3 - x1 * y3;
    }
}
