package de.calroto.common.algorithm.hmesh.pool;

import de.calroto.common.algorithm.hmesh.HEdge;
import de.calroto.common.algorithm.hmesh.HPoint;
import de.calroto.common.algorithm.hmesh.HPointComparator;
import de.calroto.common.metamodel.pool.Pool;

/**
 * Hands out one HEdge per unordered pair of points: (A,B) and (B,A) give the same object, which
 * is what links neighbouring faces.
 */
public class HEdgePool extends Pool<HEdge> {

	/**
	 * @param key
	 *            the two end points (HPoint)
	 * @return the pooled edge between them, created on the first request
	 */
	@Override
	public HEdge get(Object... key) {
		// Keyed by the two points in comparator order, so no probe edge has to be built for a
		// lookup (the HEdge constructor registers itself with connected points).
		HPoint p1 = (HPoint) key[0];
		HPoint p2 = (HPoint) key[1];
		return HPointComparator.doCompare(p1, p2) <= 0 ? super.get(p1, p2) : super.get(p2, p1);
	}

	@Override
	protected HEdge create(Object[] key) {
		return new HEdge((HPoint) key[0], (HPoint) key[1]);
	}
}
