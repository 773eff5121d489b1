package de.calroto.common.algorithm.hmesh;

import de.calroto.common.metamodel.Point2D;
import de.calroto.common.metamodel.shape.Polygon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HHole extends HPolygon {
	
	public HHole(HEdge[] edges) {
		// The edge array must not be empty.
		super(edges, edges[0].getFirstPoint());
		// A hole is no face of the mesh: it unlinks itself from the edges that super linked.
		delete();
	}
	
	/**
	 * Find the unvisited bounding edge that continues e at the point
	 * opposite to epoint.
	 * @param e
	 * @param epoint
	 * @return the next edge
	 */
	private static HEdge getNextEdge(HEdge e, HPoint epoint) {
		HEdge result = null;
		HPoint op = e.getOtherPoint(epoint);
		
		// Only HConnectedPoint keeps its edges, so the walk cannot go on from a plain HPoint.
		if (!(op instanceof HConnectedPoint)) {
			throw new IllegalStateException("Holes can only be found "
					+ "if points are connected by edges. Use HConnectedPoint "
					+ "instead of HPoint."); 
		}
		
		HConnectedPoint ocp = (HConnectedPoint) op;
		
		for (HEdge ve : ocp.getEdges()) {
			// At most one unvisited boundary edge may continue the walk; a second candidate means
			// the boundary branches at this point, and an exception is thrown.
			if (ve.isBoundingEdge() && 
					!ve.hasBeenVisited() &&
					!ve.equals(e)) {
				
				if (result != null) {
					throw new IllegalArgumentException("Mesh contains edges without"
																				+ " adjacent Triangles!");
				}
				
				result = ve;
			}
		}
		
		return result;
	}
	
	/**
	 * Scan an edge whether it is part of a hole.
	 * (Follow the bounding edges starting at e until
	 * e is reached again or no further bounding edge exists)
	 * 
	 * @param e
	 * @return a HHole object if a full hole has been found
	 */
	private static HHole scanHole(HEdge e) {
		List<HEdge> edges = new ArrayList<HEdge>();
		HEdge prevEdge = e;
		// getNextEdge looks at the point opposite to this one, so the walk leaves e through its
		// second point.
		HPoint prevEdgePoint = e.getFirstPoint();
		
		HEdge nextEdge; 
		
		while ((nextEdge = getNextEdge(prevEdge, prevEdgePoint)) != null) {
			
			// The start edge is unvisited until here, so reaching it again closes the loop; e
			// becomes the last edge of the list.
			if (nextEdge == e) {
				edges.add(e);
				e.visit();
				break;
			}
			
			edges.add(nextEdge);
			nextEdge.visit();
			
			// The far end of prevEdge is the point shared with nextEdge.
			prevEdgePoint = prevEdge.getOtherPoint(prevEdgePoint);
			prevEdge = nextEdge;
		}
		
		// An open chain returns null, but its edges stay visited, so findHoles does not scan them
		// again.
		if ((nextEdge == null) || (nextEdge != e)) {
			
			// not a hole since the bounding edges do not form a closed loop
			return null;
		}
		
		return new HHole(edges.toArray(new HEdge[edges.size()]));
	}

	private static void normalize(HPoint normal) {
		double x = normal.getX();
		double y = normal.getY();
		double z = normal.getZ();
		
		// A zero-length vector gives NaN components.
		double length = Math.sqrt((x*x) + (y*y) + (z*z));
		
		normal.setX(x/length);
		normal.setY(y/length);
		normal.setZ(z/length);
	}
	
	private static HPoint calcNormalOfPlanarHole(HHole hole) {
		HPoint[] holePoints = hole.getPoints();
		
		int i = 0;
		// The hole needs at least three points; the first two fix the reference vector.
		HPoint first = holePoints[i++];
		HPoint second = holePoints[i++];

		// first and second points of the hole and vector from second to first
		double bx = first.getX() - second.getX();
		double by = first.getY() - second.getY();
		double bz = first.getZ() - second.getZ();

		HPoint normal = null;
		
		// find 3 non-collinear vertices and calculate the normal of the plane defined by them
		do {
			HPoint temp = holePoints[i++];
			// vector from second point to the current one
			double ax = temp.getX() - second.getX();
			double ay = temp.getY() - second.getY();
			double az = temp.getZ() - second.getZ();

			// normal = a x b
			// calculate cross product
			double cx = ay*bz - az*by;
			double cy = az*bx - ax*bz;
			double cz = ax*by - ay*bx;

			// Exact zero test: only exactly collinear triples are skipped. If all points lie on
			// the line through the first two, null is returned.
			if (cx != 0 || cy != 0 || cz != 0) {
				// normalize normal
				double length = Math.sqrt((cx*cx) + (cy*cy) + (cz*cz));
				normal =  new HPoint(cx/length, cy/length, cz/length);
				// these points were not collinear so we are finished
				break;
			}
		} while (i < holePoints.length);

		return normal;
	}
	
	/**
	 * Project the HHole onto a 2D plane and return the vertices of that projection.
	 * 
	 * @param hole
	 * @return a list of vertices that represents the projection of this hole onto the local
	 *         basis (basisX, basisY), or null if no normal can be calculated
	 */
	private static List<Point2D> projectHole(HHole hole, HPoint basisX, HPoint basisY, HPoint normal) {
		List<Point2D> result = new ArrayList<Point2D>();
		
		HPoint holeNormal = calcNormalOfPlanarHole(hole);
		if (holeNormal == null) {
			// degenerate hole (all points on same line for instance)
			return null;
		}
		
		normal.setX(holeNormal.getX());
		normal.setY(holeNormal.getY());
		normal.setZ(holeNormal.getZ());

		// derive x axis of local space from the normal
		// (use a different permutation if shape is facing up)
		if (Math.abs(normal.getX()) > 0.1 || Math.abs(normal.getY()) > 0.1) {
			basisX.setX(-normal.getY());
			basisX.setY(normal.getX());
			basisX.setZ(normal.getZ());
		} else {
			basisX.setX(normal.getZ());
			basisX.setZ(-normal.getX());
			basisX.setY(normal.getY());
		}

		normalize(basisX);
		
		// calculate y axis of local space by crossing x axis with normal
		// y = x x n
		basisY.setX(basisX.getY()*normal.getZ() - basisX.getZ()*normal.getY());
		basisY.setY(basisX.getZ()*normal.getX() - basisX.getX()*normal.getZ());
		basisY.setZ(basisX.getX()*normal.getY() - basisX.getY()*normal.getX());

		normalize(basisY);
		
		// project all vertices onto local space
		for (HPoint vs : hole.getPoints()) {
			double vx = vs.getX();
			double vy = vs.getY();
			double vz = vs.getZ();

			// Coordinates are dot products with the two basis vectors; the component along the
			// normal is dropped.
			double x = vx*basisX.getX() + vy*basisX.getY() + vz*basisX.getZ();
			double y = vx*basisY.getX() + vy*basisY.getY() + vz*basisY.getZ();

			result.add(new Point2D(x, y));
		}
		
		return result;
	}
	
	/**
	 * Visited flags set by scanHole are not cleared here, so a second call on the same mesh skips
	 * edges already scanned.
	 */
	public static Set<HHole> findHoles(HMesh mesh) {
		Set<HHole> result = new HashSet<HHole>();
		boolean planar = mesh.isPlanar();
		
		for (HFace t : mesh.getFaces()) {
			for (HEdge e : t.getEdges()) {
				// Edges taken by an earlier scan, whether closed or open, are skipped, so each
				// loop is reported once.
				if (!e.isBoundingEdge() || e.hasBeenVisited()) {
					continue;
				}
				
				HHole h = scanHole(e);
				if (h == null) {
					continue;
				}
				
				if (planar) {
					HPoint basisX = new HPoint(0, 0, 0);
					HPoint basisY = new HPoint(0, 0, 0);
					HPoint normal = new HPoint(0, 0, 0);

					List<Point2D> projPoints = projectHole(h, basisX, basisY,	normal);
					// A loop on one line encloses no mesh point, and a planar mesh is never all on
					// one line, so some point lies outside it: it is a hole.
					if (projPoints == null) {
						result.add(h);
						continue;
					}
					Point2D[] projPointsArr = new Point2D[projPoints.size()];
					projPoints.toArray(projPointsArr);

					Polygon poly = new Polygon(projPointsArr);
					boolean foundOutside = false;

					// Mesh points are projected with the same basis as the hole, so both lie in
					// the same 2D space.
					for (HPoint hp : mesh.getOrderedPoints()) {
						double x = hp.getX() * basisX.getX() + hp.getY()
								* basisX.getY() + hp.getZ() * basisX.getZ();
						double y = hp.getX() * basisY.getX() + hp.getY()
								* basisY.getY() + hp.getZ() * basisY.getZ();
						Point2D p2d = new Point2D(x, y);

						// A loop that contains or touches every mesh point is the outer boundary,
						// not a hole.
						if (!poly.contains(p2d) && !poly.touches(p2d)) {
							foundOutside = true;
							break;
						}
					}

					// only a hole if some mesh point lies outside of it (otherwise it is the outer boundary)
					if (foundOutside) {
						result.add(h);
					}
				} else { // not planar
					// Without a common plane the outer boundary cannot be told apart, so every
					// closed boundary loop is returned.
					result.add(h);
				}
			}
			
		}
		
		return result;
	}
}
