package de.calroto.common.metamodel.pool;

import de.calroto.common.metamodel.Point3D;

/**
 * Shares one Point3D per key {x, y, z} (Numbers).
 */
public class Point3DPool extends Pool<Point3D> {

	@Override
	protected Point3D create(Object[] key) {
		return point(key);
	}
}
