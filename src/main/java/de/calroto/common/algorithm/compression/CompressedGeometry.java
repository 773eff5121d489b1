package de.calroto.common.algorithm.compression;

import de.calroto.common.metamodel.geometry.Geometry;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;

/**
 * Base of the geometries a {@link Compression} produces. Uid and appearance are inherited; the
 * subclasses hold their data in their own form and write it by hand in serialization.
 */
public abstract class CompressedGeometry extends Geometry {

	private static final long serialVersionUID = 3017443255907431962L;

	/**
	 * Computes the box from the compressed data. Subclasses cache it themselves.
	 */
	@Override
	protected abstract BoundingBox calculateBoundingBox();

	/**
	 * Always asks {@link #calculateBoundingBox()}, so the box follows the compressed data, also
	 * after deserialization.
	 */
	@Override
	public BoundingBox getBoundingBox() {
		return calculateBoundingBox();
	}
}
