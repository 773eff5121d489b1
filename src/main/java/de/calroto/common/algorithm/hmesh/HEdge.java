package de.calroto.common.algorithm.hmesh;

import de.calroto.util.helper.BlochHashCode;

import java.util.HashSet;
import java.util.Set;

/**
 * An edge with an HPoint as start- and endpoint.
 * (The points are stored in the order given by HPointComparator)
 */
public class HEdge implements Visitable {
	private HPoint _p1;
	private HPoint _p2;
	private boolean _visited = false;
	private Set<HFace> _adjacent;

	public HEdge(HPoint p1_, HPoint p2_) {
		// Storing the points in comparator order makes the edge undirected, so equals and hashCode
		// treat (A,B) and (B,A) as the same edge.
		if (HPointComparator.doCompare(p1_, p2_) <= 0) {
			_p1 = p1_;
			_p2 = p2_;
		} else {
			_p1 = p2_;
			_p2 = p1_;
		}
		
		// Registers the edge with its end points; HHole walks these sets to follow boundary loops.
		if (_p1 instanceof HConnectedPoint) {
			((HConnectedPoint) _p1).addEdge(this);
		}
		
		if (_p2 instanceof HConnectedPoint) {
			((HConnectedPoint) _p2).addEdge(this);
		}
	}

	public HPoint getFirstPoint() {
		return _p1;
	}

	public HPoint getSecondPoint() {
		return _p2;
	}
	
	/**
	 * Get the other point.
	 * 
	 * @return returns null if the point is not part of this edge
	 */
	public HPoint getOtherPoint(HPoint p) {
		if (getFirstPoint().equals(p)) {
			return getSecondPoint();
		} else if (getSecondPoint().equals(p)) {
			return getFirstPoint();
		} else {
			return null;
		}
	}

	/**
	 * Add an adjacent triangle.
	 * 
	 * @param t
	 */
	public void addAdjacent(HFace t) {
		getAdjacent().add(t);
	}
	
	/**
	 * Remove adjacent triangle (only used for deletion of triangles).
	 * 
	 * @param t
	 */
	public void removeAdjacent(HFace t) {
		if (_adjacent == null) {
			return;
		}
		
		getAdjacent().remove(t);
		
		// An emptied set is dropped; getAdjacent recreates it on demand, and isBoundingEdge reads
		// null and empty alike as no faces.
		if (_adjacent.size() == 0) {
			_adjacent = null;
		}
	}

	/**
	 * Return the set of all triangles adjacent to this edge
	 * (created lazily).
	 * 
	 * @return a set of triangles
	 */
	public Set<HFace> getAdjacent() {
		if (_adjacent == null) {
			_adjacent = new HashSet<HFace>(2);
		}
		
		return _adjacent;
	}
	
	/**
	 * Test if this edge lies on the boundary of the mesh.
	 * 
	 * @return true if this edge is part of exactly one adjacent face
	 */
	public boolean isBoundingEdge() {
		// No faces is not a boundary; two or more faces make an interior edge.
		if (_adjacent != null && _adjacent.size() == 1) {
			return true; 
		} else {
			return false;
		}
	}

	/**
	 * @param other
	 * @return true if this edge is connected with other edge
	 */
	public boolean isConnected(HEdge other) {
		// True when the edges share at least one end point; an edge equal to this one counts as
		// connected.
		if (other.getOtherPoint(_p1) != null || other.getOtherPoint(_p2) != null) {
			return true;
		} else {
			return false;
		}
		
	}

	@Override
	public boolean hasBeenVisited() {
		return _visited;
	}

	@Override
	public void visit() {
		_visited = true;
	}
	
	@Override
	public void unVisit() {
		_visited = false;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof HEdge)) {
			return false;
		}
		
		HEdge he = (HEdge) o;
		if (_p1.equals(he._p1) && _p2.equals(he._p2)) {
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * The hashcode only uses the two points, since two edges with
	 * the same points are identical.
	 */
	@Override
	public int hashCode() {
		int hash = BlochHashCode.addFieldToHash(17, _p1);
		hash = BlochHashCode.addFieldToHash(hash, _p2);
		return hash;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("(")
						.append(getFirstPoint())
						.append(", ").append(getSecondPoint())
						.append(")")
						.toString();		
	}

	/**
	 * @return the first point if edges are connected in this order
	 */
	public static HPoint getFirstPointInOrder(HEdge edge, HEdge nextEdge) {
		if (!edge.isConnected(nextEdge)) {
			throw new IllegalStateException("Edges are not connected");
		}		
		
		HPoint p1 = edge.getFirstPoint();
		HPoint p2 = edge.getSecondPoint();
		// If nextEdge touches p2, the edges meet at p2 and the walk starts at p1. Example: edge
		// stored as (A,B) followed by (B,C) gives A.
		if (nextEdge.getOtherPoint(p2) != null) {
			return p1;
		} else {
			return p2;
		}
	}
}
