package de.calroto.common.metamodel.geometry;

import de.calroto.common.metamodel.AbstractEntity;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;

/**
 * Base of the geometric entities. The bounding box is cached here: set through setBoundingBox, or
 * computed once by calculateBoundingBox on the first request.
 */
public abstract class Geometry extends AbstractEntity {

	private static final long serialVersionUID = 7375282245922101849L;

	/**
	 * The cached box; null while none is cached.
	 */
	protected BoundingBox bounding_box;

	/**
	 * The cached box, or, when none is cached, what calculateBoundingBox gives, which is then
	 * cached; null if that gives null too.
	 */
	@Override
	public BoundingBox getBoundingBox() {
		if (bounding_box == null) {
			bounding_box = calculateBoundingBox();
		}
		return bounding_box;
	}

	/**
	 * Caches the given box; null clears the cache.
	 */
	public void setBoundingBox(BoundingBox bounding_box) {
		this.bounding_box = bounding_box;
	}

	/**
	 * Computes the box when none is cached. Gives null here: subclasses that can compute their
	 * box override it.
	 */
	protected BoundingBox calculateBoundingBox() {
		return null;
	}
}
