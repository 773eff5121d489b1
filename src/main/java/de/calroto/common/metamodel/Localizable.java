package de.calroto.common.metamodel;

import de.calroto.common.metamodel.helperGeometry.BoundingBox;

/**
 * Implementing this interface means providing location information of the
 * entity. A bounding box must be able to be generated from this information.
 */
public interface Localizable {

	/**
	 * Bounding box for this entity.
	 */
	public BoundingBox getBoundingBox();
}
