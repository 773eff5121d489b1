package de.calroto.common.algorithm.hmesh.pool;

import de.calroto.common.algorithm.hmesh.HConnectedPoint;
import de.calroto.common.algorithm.hmesh.HPoint;
import de.calroto.common.metamodel.pool.Pool;

/**
 * Hands out one HPoint per coordinate triple, so that faces built from equal coordinates share
 * the point object.
 */
public class HPointPool extends Pool<HPoint> {
	private final boolean _connectPoints;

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
	 */
	@Override
	protected HPoint create(Object[] key) {
		double x = ((Double) key[0]).doubleValue();
		double y = ((Double) key[1]).doubleValue();
		double z = ((Double) key[2]).doubleValue();
		return _connectPoints ? new HConnectedPoint(x, y, z) : new HPoint(x, y, z);
	}
}
