package de.calroto.common.algorithm.hmesh.pool;

import de.calroto.common.algorithm.hmesh.HConnectedPoint;
import de.calroto.common.algorithm.hmesh.HPoint;
import de.calroto.common.algorithm.hmesh.HPointComparator;

import java.util.Map;
import java.util.TreeMap;

/**
 * Hands out one HPoint per coordinate triple, so that faces built from equal coordinates share
 * the point object.
 */
public class HPointPool {
	private final boolean _connectPoints;

	private final Map<HPoint, HPoint> _points = new TreeMap<HPoint, HPoint>(new HPointComparator());

	/**
	 * @param connectPoints
	 *            if true, HConnectedPoints are made, which know their edges (needed to find holes)
	 */
	public HPointPool(boolean connectPoints) {
		_connectPoints = connectPoints;
	}

	/**
	 * @param key
	 *            the coordinates x, y and z as Doubles
	 * @return the pooled point at these coordinates, created on the first request
	 */
	public HPoint get(Object... key) {
		double x = ((Double) key[0]).doubleValue();
		double y = ((Double) key[1]).doubleValue();
		double z = ((Double) key[2]).doubleValue();

		HPoint probe = new HPoint(x, y, z);
		HPoint p = _points.get(probe);
		if (p == null) {
			p = _connectPoints ? new HConnectedPoint(x, y, z) : probe;
			_points.put(p, p);
		}
		return p;
	}
}
