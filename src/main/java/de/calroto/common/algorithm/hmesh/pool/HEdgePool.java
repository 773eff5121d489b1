package de.calroto.common.algorithm.hmesh.pool;

import de.calroto.common.algorithm.hmesh.HEdge;
import de.calroto.common.algorithm.hmesh.HPoint;
import de.calroto.common.algorithm.hmesh.HPointComparator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out one HEdge per unordered pair of points: (A,B) and (B,A) give the same object, which
 * is what links neighbouring faces.
 */
public class HEdgePool {
	/**
	 * Keyed by the two points in comparator order, so no probe edge has to be built for a lookup
	 * (the HEdge constructor registers itself with connected points).
	 */
	private final Map<List<HPoint>, HEdge> _edges = new HashMap<List<HPoint>, HEdge>();

	public HEdgePool() {
	}

	/**
	 * @param key
	 *            the two end points (HPoint)
	 * @return the pooled edge between them, created on the first request
	 */
	public HEdge get(Object... key) {
		HPoint p1 = (HPoint) key[0];
		HPoint p2 = (HPoint) key[1];
		List<HPoint> k = HPointComparator.doCompare(p1, p2) <= 0 ? Arrays.asList(p1, p2) : Arrays.asList(p2, p1);

		HEdge e = _edges.get(k);
		if (e == null) {
			e = new HEdge(p1, p2);
			_edges.put(k, e);
		}
		return e;
	}
}
