/*
 * Restores the Delaunay property around a newly inserted point pr by edge flips. For each edge
 * facing pr, the triangle across it is found through the edge's adjacency. If that triangle's far
 * vertex lies strictly inside the circle through pr and the edge's endpoints, both triangles are
 * replaced by two that share a new edge from pr to that vertex. The two edges that then face pr
 * are checked recursively.
 */
package de.calroto.common.algorithm.delaunay;

import de.calroto.common.algorithm.hmesh.HEdge;
import de.calroto.common.algorithm.hmesh.HFace;
import de.calroto.common.algorithm.hmesh.HPoint;
import de.calroto.common.algorithm.hmesh.HPolygon;
import de.calroto.common.metamodel.Point2D;
import de.calroto.common.metamodel.shape.Circle;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DelaunayEdgeLegalizer {
	/**
	 * Supplies the object for each flipped edge; with a null factory a plain HEdge is built.
	 */
	public interface EdgeFactory {
		HEdge createEdge(HPoint start, HPoint end);
	}

	
	public static void legalizeEdges(HPoint pr, Map<HEdge, DelaunayItem> edgesToLegalize, Set<? super DelaunayItem> allPolygons) {
		for (Map.Entry<HEdge, DelaunayItem> e : edgesToLegalize.entrySet()) {
			legalizeEdge(pr, e.getKey(), e.getValue(), allPolygons, null);
		}
	}

	public static void legalizeEdges(HPoint pr, Map<HEdge, DelaunayItem> edgesToLegalize, Set<? super DelaunayItem> allPolygons, EdgeFactory factory) {
		for (Map.Entry<HEdge, DelaunayItem> e : edgesToLegalize.entrySet()) {
			legalizeEdge(pr, e.getKey(), e.getValue(), allPolygons, factory);
		}
	}

	public static void legalizeEdge(HPoint pr, HEdge edge, DelaunayItem tri, Set<? super DelaunayItem> allPolygons) {
		legalizeEdge(pr, edge, tri, allPolygons, null);
	}
	
	/**
	 * tri must be the triangle on pr's side of edge; a border edge with a single triangle is left
	 * as is.
	 */
	public static void legalizeEdge(HPoint pr, HEdge edge, DelaunayItem tri, Set<? super DelaunayItem> allPolygons, EdgeFactory factory) {

		Set<HFace> adjacent = edge.getAdjacent();
		if (adjacent.size() == 1) {
			return;
		}
		if (adjacent.size() > 2) {
			throw new RuntimeException("Edge has more than two adjacent triangles");
		}

		Iterator<HFace> iterator = adjacent.iterator();
		DelaunayItem adj = (DelaunayItem) iterator.next();
		if (adj == tri) {
			adj = (DelaunayItem) iterator.next();
		}

		if (isLegal(pr, edge, adj)) {
			return;
		}

		// the edges of the new triangle
		HEdge e11 = null;
		HEdge e12 = null;
		HPoint p1 = null;
		// Vertices are matched by identity, so triangles must share HPoint objects. e11 and e12
		// touch edge's first and second endpoint, and p1, the vertex off edge, is pr for triangles
		// built in connectEdges and here.
		for (HEdge e : tri.getEdges()) {
			// remove the adjacent currently removed triangle
			e.removeAdjacent(tri);

			if (e != edge) {
				if (e.getFirstPoint() == edge.getFirstPoint()) {
					e11 = e;
					p1 = e.getSecondPoint();
				} else if (e.getSecondPoint() == edge.getFirstPoint()) {
					e11 = e;
					p1 = e.getFirstPoint();
				} else if (e.getFirstPoint() == edge.getSecondPoint() || e.getSecondPoint() == edge.getSecondPoint()) {
					e12 = e;
				}
			}
		}

		HEdge e21 = null;
		HEdge e22 = null;
		HPoint p2 = null;
		for (HEdge e : adj.getEdges()) {
			// remove the adjacent currently removed triangle
			e.removeAdjacent(adj);

			if (e != edge) {
				if (e.getFirstPoint() == edge.getFirstPoint()) {
					e21 = e;
					p2 = e.getSecondPoint();
				} else if (e.getSecondPoint() == edge.getFirstPoint()) {
					e21 = e;
					p2 = e.getFirstPoint();
				} else if (e.getFirstPoint() == edge.getSecondPoint() || e.getSecondPoint() == edge.getSecondPoint()) {
					e22 = e;
				}
			}
		}

		allPolygons.remove(tri);
		allPolygons.remove(adj);

		HEdge newedge;

		if (factory == null) {
			newedge = new HEdge(p1, p2);
		} else {
			newedge = factory.createEdge(p1, p2);
		}

		// Each new triangle joins pr, one endpoint of edge and p2. The old edge belongs to neither
		// and has already lost both triangles.
		DelaunayItem newpoly1 = new DelaunayItem(new HEdge[] { e11, e21, newedge }, e11.getFirstPoint());
		DelaunayItem newpoly2 = new DelaunayItem(new HEdge[] { e12, e22, newedge }, e12.getFirstPoint());
		allPolygons.add(newpoly1);
		allPolygons.add(newpoly2);
		
		tri.addChild(newpoly1);
		tri.addChild(newpoly2);
		adj.addChild(newpoly1);
		adj.addChild(newpoly2);

		legalizeEdge(pr, e21, newpoly1, allPolygons, factory);
		legalizeEdge(pr, e22, newpoly2, allPolygons, factory);
	}

	/**
	 * An edge is legal when adj's vertex off edge lies on or outside the circle through pr and
	 * edge's endpoints. For pr (0,0) and edge (2,0)-(0,2) the radius is about 1.414 around (1,1),
	 * so (2,2) is legal and (1.5,1.5) is not. A zero radius counts as illegal.
	 */
	public static boolean isLegal(HPoint pr, HEdge edge, HPolygon adj) {
		double pkx = Double.NaN;
		double pky = Double.NaN;
		for (HPoint p : adj.getPoints()) {
			if (p == edge.getFirstPoint() || p == edge.getSecondPoint())
				continue;

			pkx = p.getX();
			pky = p.getY();
			break;
		}
		if (Double.isNaN(pkx)) {
			throw new RuntimeException("Could not find third point of adjacent triangle");
		}

		HPoint efp = edge.getFirstPoint();
		HPoint esp = edge.getSecondPoint();
		
		Circle c = new Circle(pr.getX(), pr.getY(), efp.getX(), efp.getY(), esp.getX(), esp.getY());
		if (c.getRadius() == 0)
			return false;

		double dist = Point2D.distance(pkx, pky, c.getCenter().getX(), c.getCenter().getY());

		if (dist >= c.getRadius()) {
			return true;
		}

		return false;
	}
}
