package de.calroto.common.metamodel.pool;

import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.primitives.Vertex;

/**
 * Shares one Vertex per key {x, y, z} (Doubles). get(Point3D) and get(x, y, z) are the same lookup,
 * so vertices asked for in either form at equal coordinates are the same object.
 */
public class VertexPool extends Pool<Vertex> {

	/**
	 * Where the points of new vertices come from; null makes a new point per vertex.
	 */
	private final Point3DPool pointPool;

	public VertexPool() {
		this(null);
	}

	/**
	 * New vertices take their points from the given pool.
	 */
	public VertexPool(Point3DPool pointPool) {
		this.pointPool = pointPool;
	}

	public Vertex get(Point3D p) {
		return get(p.getX(), p.getY(), p.getZ());
	}

	public Vertex get(double x, double y, double z) {
		return get(new Object[] { x, y, z });
	}

	@Override
	protected Vertex create(Object[] key) {
		if (pointPool != null)
			return new Vertex(pointPool.get(key));
		return new Vertex(point(key));
	}
}
