package de.calroto.common.metamodel.collections.indices.verifiers;

import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.collections.indices.Verifier;

/**
 * Accepts a candidate point within maxDistance (inclusive, in 3D) of the queried point.
 *
 * @param <T> the point type
 */
public class PointDistanceVerifier<T extends Point3D> implements Verifier<T, T> {

	private final double maxDistance;

	/**
	 * Whether the queried point object itself is left out, so that only other points count as
	 * neighbours.
	 */
	private final boolean excludeSelf;

	public PointDistanceVerifier(double maxDistance, boolean excludeSelf) {
		this.maxDistance = maxDistance;
		this.excludeSelf = excludeSelf;
	}

	@Override
	public boolean verify(T candidate, T entity) {
		if (excludeSelf && candidate == entity)
			return false;
		return Point3D.distance(candidate, entity) <= maxDistance;
	}
}
