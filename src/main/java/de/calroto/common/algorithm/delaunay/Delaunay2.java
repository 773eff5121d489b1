/*
 * Builds a Delaunay triangulation of points in the x/y plane by incremental insertion and keeps it
 * in _triangles. The constructor can shift the points so their bounding-box centre is at the
 * origin, triangulate, and shift them back, changing the caller's HPoint objects in place.
 * initialize starts either from a grid found by guessGrid or from two triangles over an enlarged
 * rectangle indexed by a DelaunayTree. addPoint then splits the triangle or edge that each
 * remaining point lands on via connectEdges, and passes the new outer edges to
 * DelaunayEdgeLegalizer.
 */
package de.calroto.common.algorithm.delaunay;

import de.calroto.common.algorithm.hmesh.HEdge;
import de.calroto.common.algorithm.hmesh.HFace;
import de.calroto.common.algorithm.hmesh.HPoint;
import de.calroto.common.algorithm.hmesh.HPolygon;
import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.helperGeometry.Extent;
import de.calroto.util.helper.Pair;
import de.fhg.igd.slf4jplus.ALogger;
import de.fhg.igd.slf4jplus.ALoggerFactory;

import gnu.trove.TDoubleIntHashMap;
import gnu.trove.TDoubleIntProcedure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Delaunay2
{
	private static final ALogger _log	= ALoggerFactory.getLogger(Delaunay2.class);
	
	/**
	 * Holds the triangles of the current mesh; replaced triangles are removed and their
	 * replacements added.
	 */
	private Set<HPolygon> _triangles;
	private BoundingBox _boundingBox;
	
	public Delaunay2(Collection<Point3D> points) {
		this(toHPoints(points));
	}
	
	public Delaunay2(List<HPoint> points) {
		this(points, true);
	}
	public Delaunay2(List<HPoint> points, boolean increasePrecision) {
		Point3D center	= null;
		if(increasePrecision) {
			// Move all points to the 0/0 position to avoid possible floating point inaccuracies
			_log.info("Moving points to origin to increase precision ...");
			center	= calculateCenter(points);
			Point3D displacement	= Point3D.mul(center, -1.);
			_log.info("Displacement vector: " + displacement);
			translate(points, displacement);
		}
		initialize(points);
		if(center != null) {
			// Move all points back to their actual position
			_log.info("Moving points back to where they were ...");
			translate(points, center);
		}
	}

	private static List<HPoint> toHPoints(Collection<Point3D> points) {
		_log.info("Converting points ...");
		List<HPoint> hpoints	= new ArrayList<>(points.size());
		for(Point3D p3d : points) {
			hpoints.add(new HPoint(p3d.getX(), p3d.getY(), p3d.getZ()));
		}
		return hpoints;
	}

	/**
	 * Computes the box only when none is cached. From the constructor it is always unset here, so
	 * the centre comes from the untranslated points.
	 */
	private Point3D calculateCenter(List<HPoint> points) {
		if(_boundingBox == null)
		{
			_log.debug("Calculating extent ...");
			_boundingBox	= BoundingBox.compute(points);
		}
		return _boundingBox.getCenter();
	}
	private static void translate(List<HPoint> points, Point3D displacement) {
		for(HPoint p : points) {
			p.setX(p.getX()+displacement.getX());
			p.setY(p.getY()+displacement.getY());
			p.setZ(p.getZ()+displacement.getZ());
		}
	}
	
	private void initialize(List<HPoint> points) {
		_triangles	= new HashSet<>(points.size()*2);
		
		// the extent of the (possibly translated) points
		_log.debug("Calculating extent ...");
		_boundingBox	= BoundingBox.compute(points);
		_log.debug("Extent: " + _boundingBox.toExtent());
		
		// create a extend bigger than the bounding box
		Extent ex	= new Extent(_boundingBox.getMinX() - _boundingBox.getWidth() / 1, _boundingBox.getMinY() - _boundingBox.getHeight() / 1, _boundingBox.getMaxX() + _boundingBox.getWidth() / 1, _boundingBox.getMaxY() + _boundingBox.getHeight() / 1);

		// try to initialize a grid instead of a tree
		Pair<DelaunayGrid, List<HPoint>> guessGridResult	= guessGrid(points, _boundingBox);
		
		DelaunayIndex index;
		List<HPoint> pointsCopy;
		
		HPoint p4=null;
		HPoint p3=null;
		HPoint p2=null;
		HPoint p1=null;
		HEdge e41=null;
		HEdge e34=null;
		HEdge e23=null;
		HEdge e12=null;
		
		// Without a grid, the start is a rectangle split by diagonal e24 into triangles (p1,p2,p4)
		// and (p2,p3,p4). Its corners lie one unit outside ex, which is the box enlarged by its
		// own width and height on each side; e.g. box x 0..10 gives ex x -10..20 and corners at x
		// -11 and 21. The extra unit keeps the rectangle non-degenerate when all points share one
		// x or y.
		if(guessGridResult == null)
		{
			// create corners of bounding rectangle
			p1 = new HPoint(ex.getMinX() - 1, ex.getMinY() - 1, 0);
			p2 = new HPoint(ex.getMaxX() + 1, ex.getMinY() - 1, 0);
			p3 = new HPoint(ex.getMaxX() + 1, ex.getMaxY() + 1, 0);
			p4 = new HPoint(ex.getMinX() - 1, ex.getMaxY() + 1, 0);
		
			// edges of bounding rectangle
			e12	= new HEdge(p1, p2);
			HEdge e24	= new HEdge(p2, p4);
			e41	= new HEdge(p4, p1);
			e23	= new HEdge(p2, p3);
			e34	= new HEdge(p3, p4);
			
			// create the two triangles that will build the bounding rectangle
			DelaunayItem poly1 = new DelaunayItem(new HEdge[] { e12, e24, e41 }, p1);
			DelaunayItem poly2 = new DelaunayItem(new HEdge[] { e23, e34, e24 }, p2);
		
			// add those rectangles to the triangles
			_triangles.add(poly1);
			_triangles.add(poly2);
			
			// initialize a tree
			DelaunayTree tree	= new DelaunayTree();
			tree.add(poly1);
			tree.add(poly2);
			index	= tree;
			
			// points are all points
			pointsCopy	= new ArrayList<>();
			pointsCopy.addAll(points);
		}
		else
		{
			// the grid is guessed, get the grid
			index	= guessGridResult.getFirst();
			// go through all point not on the grid
			pointsCopy	= guessGridResult.getSecond();
			// add all triangles of the grid to the found triangles
			_triangles.addAll(guessGridResult.getFirst().getTriangles());
		}
		
		// shuffle the points to be inserted randomly
		_log.debug("Randomizing " + pointsCopy.size() + " points ...");
		// Both branches shuffle a separate list, so the caller's order is kept. Random insertion
		// order is what gives incremental Delaunay construction its good expected running time.
		Collections.shuffle(pointsCopy);
		
		_log.debug("Triangulating " + pointsCopy.size() + " points ...");
		int n	= pointsCopy.size();
		for (HPoint pcp : pointsCopy) {
			addPoint(pcp, index);
			n--;
			if(n % 100000 == 0) _log.debug(n + " points remaining ...");
		}

		// The four removals take one triangle off each border edge. The corner test below then
		// drops every other triangle that uses a rectangle corner, so only triangles between input
		// points remain.
		if(guessGridResult == null)
		{
			_log.debug("Removing temporary triangles ...");
			_triangles.remove(e12.getAdjacent().iterator().next());
			_triangles.remove(e23.getAdjacent().iterator().next());
			_triangles.remove(e34.getAdjacent().iterator().next());
			_triangles.remove(e41.getAdjacent().iterator().next());
	
			// remove all polygons that are related to the bounding rectangle
			List<HPolygon> trianglesToRemove = new ArrayList<HPolygon>();
			for (HPolygon poly : _triangles) {
				for (HPoint p : poly.getPoints()) {
					if (p.equals(p1) || p.equals(p2) || p.equals(p3) || p.equals(p4)) {
						trianglesToRemove.add(poly);
						break;
					}
				}
			}
			_triangles.removeAll(trianglesToRemove);
		}
		else
		{
			// detach the grid triangles from the grid
			for(HPolygon poly : _triangles) if(poly instanceof DelaunayGridItem) ((DelaunayGridItem)poly).setGrid(null);
		}

		_log.debug("Done. " + _triangles.size() + " triangles created.");
	}

	/**
	 * Returns the grid filled with the points that lie on it, plus the list of points off it, or
	 * null to request the full triangulation.
	 */
	private static Pair<DelaunayGrid, List<HPoint>> guessGrid(List<HPoint> points, BoundingBox bbox)
	{
		// number how often a distance between two point along the x axis occured
		final TDoubleIntHashMap distances	= new TDoubleIntHashMap();
		
		// get 1% of the data, as sample
		final int numsamples	= points.size() / 100;
		
		// Only consecutive list entries are compared, so a spacing is found only when neighbouring
		// points in the list tend to differ by the same x step. Under 100 points numsamples is 0
		// and the check below returns null.
		for(int n=0; n<numsamples; n++)
		{
			// get points close to each other
			int i	= (int)(Math.random() * (points.size()-1));
			double d	= points.get(i+1).getX() - points.get(i).getX();
			if(!(d > 0)) continue;
			distances.adjustOrPutValue(d, 1, 1);
		}
		
		// get the most occuring distance
		final int[] maxdistcount	= new int[1];
		final double[] maxdist	= new double[]{0};
		distances.forEachEntry(new TDoubleIntProcedure() { @Override public boolean execute(double dist, int count) { if(count > maxdistcount[0]) { maxdistcount[0] = count; maxdist[0] = dist; } return true; } });
		
		// More than half of all samples, skipped ones included, must share that exact step: 10000
		// points give 100 samples, of which at least 51 must agree. Keys are exact doubles, so
		// steps that differ only by rounding count separately.
		if(maxdistcount[0] <= numsamples/2) return null; // not clear enough
		
		double d	= maxdist[0];
		
		// E.g. width 100, height 50 and d = 1 give 101 by 51 = 5151 positions, so at least 2575
		// points are needed to pass the check below.
		final int xcount	= (int)(bbox.getWidth() / d) + 1;
		final int ycount	= (int)(bbox.getHeight() / d) + 1;
		
		if(xcount*ycount/2 > points.size())
		{
			_log.userWarn("There are more empty grid cells than points to be triangulated. Use full triangulation.");
			return null; // too inefficient
		}
		
		// create grid
		DelaunayGrid grid	= new DelaunayGrid(bbox, d);
		
		// search on grid
		List<HPoint> offgrid	= new ArrayList<HPoint>();
		for(HPoint p : points)
		{
			if(grid.isOnGrid(p)) grid.add(p);
			else offgrid.add(p);
		}
		grid.consolidate();
		
		// At most one off-grid point in 50 may fall outside every grid triangle: with 1000
		// off-grid points, 20 misses pass and the 21st (21*50 = 1050 > 1000) aborts.
		int notri	= 0;
		for(HPoint p : offgrid) {
			if(grid.findTriangle(p) == null) {
				if(++notri * 50 > offgrid.size()) {
					_log.userWarn("Too many points don't lie on the grid. Fall back to full triangulation.");
					return null;
				}
			}
		}
		if(notri > 0) {
			_log.userWarn("The point cloud contains a grid, but "+notri+" points don't lie on that grid. They will be discarded.");
		}
		
		// Missed points stay in offgrid; addPoint logs and skips each point for which the index
		// finds no triangle.
		return Pair.make(grid, offgrid);
	}
	
	public BoundingBox getBoundingBox() {
		return _boundingBox;
	}

	public Set<HPolygon> getTriangulation() {
		return _triangles;
	}

	private void addPoint(HPoint pr, DelaunayIndex index) {
		DelaunayItem tr	= index.findTriangle(pr);
		
		if (tr == null) {
			_log.warn("Could not find a triangle. Skipping point " + pr);
			return;
		}

		HEdge pointOnEdge = null;
		// pointOnEdge gives TRUE when pr hits an endpoint, FALSE when it lies strictly inside the
		// edge and null otherwise. A duplicate vertex is therefore dropped, and the first edge
		// containing pr is chosen.
		for (HEdge e : tr.getEdges()) {
			Boolean b	= pointOnEdge(pr, e);
			if(b==null) continue;
			if(Boolean.TRUE.equals(b)) {
				_log.warn("Found singularity. Skipping point "+pr);
				return; // is on a vertex
			}
			pointOnEdge	= e;
			break;
		}

		Map<HEdge, DelaunayItem> edgesToLegalize = new LinkedHashMap<HEdge, DelaunayItem>(tr.getEdges().length);

		if (pointOnEdge == null) {
			// Connect edges
			connectEdges(tr, pr, null, null, null, edgesToLegalize);
			// legalize the new edges
			DelaunayEdgeLegalizer.legalizeEdges(pr, edgesToLegalize, _triangles);
			// remove the triangle
			_triangles.remove(tr);
		} else {
			Set<HFace> adjacent = pointOnEdge.getAdjacent();
			if (adjacent.size() > 2)
				throw new RuntimeException("Edge has more than two adjacent triangles");

			// A single neighbour means the hit edge is on the outer border. Only tr is split, into
			// two triangles along its other two edges, and no new triangle is built on the hit
			// edge.
			if (adjacent.size() == 1) {
				// Connect edges
				connectEdges(tr, pr, pointOnEdge, null, null, edgesToLegalize);
				// legalize the new edges
				DelaunayEdgeLegalizer.legalizeEdges(pr, edgesToLegalize, _triangles);
				// remove the triangle
				_triangles.remove(tr);
			} else {
				// Collect all necessary data
				Iterator<HFace> adjIt = adjacent.iterator();
				DelaunayItem poly1 = (DelaunayItem)adjIt.next();
				DelaunayItem poly2 = (DelaunayItem)adjIt.next();

				// The halves of the hit edge are passed to both connectEdges calls so that the
				// triangles on each side share these edge objects.
				HEdge e1 = new HEdge(pointOnEdge.getFirstPoint(), pr);
				HEdge e2 = new HEdge(pr, pointOnEdge.getSecondPoint());

				// split both adjacent triangles at the shared edge
				connectEdges(poly1, pr, pointOnEdge, e1, e2, edgesToLegalize);
				connectEdges(poly2, pr, pointOnEdge, e1, e2, edgesToLegalize);
				DelaunayEdgeLegalizer.legalizeEdges(pr, edgesToLegalize, _triangles);
				
				// remove the triangle
				_triangles.remove(poly1);
				_triangles.remove(poly2);
			}
		}
	}

	/**
	 * Replaces tr by a fan around pr, with one triangle per edge except skipEdge: edge (a,b)
	 * yields (edge, a-pr, pr-b). definedEdges returns the object already made for an edge equal by
	 * HEdge.equals, so neighbouring fan triangles share their spoke and the predefined halves are
	 * used instead of new edges.
	 */
	private void connectEdges(DelaunayItem tr, HPoint pr, HEdge skipEdge, HEdge predefinedEdge1, HEdge predefinedEdge2
			, Map<HEdge, DelaunayItem> edgesToLegalize) {
		Map<HEdge, HEdge> definedEdges	= new HashMap<>();
		if(predefinedEdge1 != null)
			definedEdges.put(predefinedEdge1, predefinedEdge1);
		if(predefinedEdge2 != null)
			definedEdges.put(predefinedEdge2, predefinedEdge2);
		
		for (HEdge edge : tr.getEdges()) {
			edge.removeAdjacent(tr);

			if (edge == skipEdge)
				continue;

			HEdge e2 = new HEdge(edge.getFirstPoint(), pr);
			HEdge e3 = new HEdge(pr, edge.getSecondPoint());
			
			if(definedEdges.containsKey(e2)) e2	= definedEdges.get(e2);
			else definedEdges.put(e2, e2);
			
			if(definedEdges.containsKey(e3)) e3	= definedEdges.get(e3);
			else definedEdges.put(e3, e3);

			DelaunayItem newpoly = new DelaunayItem(new HEdge[] { edge, e2, e3 }, edge.getFirstPoint());

			_triangles.add(newpoly);
			tr.addChild(newpoly);

			edgesToLegalize.put(edge, newpoly);
		}
	}

	public static Boolean pointOnEdge(HPoint p, HEdge e) {
		HPoint s1 = e.getFirstPoint();
		HPoint s2 = e.getSecondPoint();

		return pointOnEdge(p, s1, s2);
	}
	
	/**
	 * Tri-state test of p against segment s1-s2 in x/y: TRUE on an endpoint, FALSE strictly
	 * between them, null otherwise. It compares p's parameter along x with that along y; e.g. s1
	 * (0,0), s2 (2,4) and p (1,2) give 0.5 and 0.5, so FALSE, while p (0,2) gives 0 and 0.5, so
	 * null.
	 */
	public static Boolean pointOnEdge(HPoint p, HPoint s1, HPoint s2) {
		double sx = s2.getX() - s1.getX();
		double sy = s2.getY() - s1.getY();

		double diff	= Math.abs(sx-sy);
		// Deltas within 1e-5 of each other are made equal, e.g. sx 1.000001 with sy 1 becomes 1,
		// so points on near-45-degree edges can yield matching parameters.
		if(diff != 0 && diff < 1e-5) {
			_log.trace("Fixed floating point error!");
			sx	= sy;
		}

		double lambdax = Double.NaN;

		if (sx != 0)
			lambdax = ((p.getX() - s1.getX()) / sx);

		double lambday = Double.NaN;
		if (sy != 0)
			lambday = ((p.getY() - s1.getY()) / sy);

		if (Double.isNaN(lambdax) && p.getX() == s1.getX()) {
			lambdax = lambday;
		}
		if (Double.isNaN(lambday) && p.getY() == s1.getY()) {
			lambday = lambdax;
		}

		// A NaN left here means p is off an axis-parallel edge or the edge has zero length; only
		// an exact endpoint match then counts.
		if (Double.isNaN(lambdax) || Double.isNaN(lambday)) {
			boolean r = ((p.getX() == s1.getX()) && (p.getY() == s1.getY()))
					|| ((p.getX() == s2.getX()) && (p.getY() == s2.getY()));
			if (!r) {
				return null;
			} else {
				return Boolean.TRUE;
			}
		}

		if (lambdax != lambday) {
			return null;
		}

		if (lambdax == 0. || lambdax == 1.) {
			return Boolean.TRUE;
		}

		if (lambdax > 0. && lambdax < 1.) {
			return Boolean.FALSE;
		}

		return null;
	}
}
