package de.calroto.common.algorithm.hmesh;

import java.util.HashSet;
import java.util.Set;

/**
 * A point that is attached to edges.
 */
public class HConnectedPoint extends HPoint {

	/**
	 * Filled by the HEdge constructor. HashSet uses HEdge.equals and hashCode, so an equal edge
	 * added twice is kept once.
	 */
	private Set<HEdge> _edges = new HashSet<HEdge>();
	
	public HConnectedPoint(double x, double y, double z) {
		super(x, y, z);
	}

	/**
	 * Add an edge to this point.
	 */
	public void addEdge(HEdge e) {
		_edges.add(e);
	}
	
	/**
	 * @return the set of all edges of this point. 
	 */
	public Set<HEdge> getEdges() {
		return _edges;
	}
}
