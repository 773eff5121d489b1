package de.calroto.common.metamodel.shape;

import de.calroto.common.metamodel.AbstractEntity;
import de.calroto.common.metamodel.Point2D;
import de.calroto.common.metamodel.Triangulatable;
import de.calroto.common.metamodel.geometry.FaceSet;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;

/**
 * A flat area in the xy plane, bounded by its exterior boundary polygon. Its box, containment
 * test and face set are those of that polygon.
 */
public class Surface extends AbstractEntity implements Triangulatable {

	private static final long serialVersionUID = -8129785531902347735L;

	private Polygon exterior_boundary;

	public Surface(Polygon exterior_boundary) {
		this.exterior_boundary = exterior_boundary;
	}

	public Polygon getExterior_boundary() {
		return exterior_boundary;
	}

	/**
	 * Strict, like the polygon's test: points on the boundary are not contained.
	 */
	public boolean contains(Point2D p) {
		return exterior_boundary.contains(p);
	}

	@Override
	public BoundingBox getBoundingBox() {
		return exterior_boundary.getBoundingBox();
	}

	@Override
	public FaceSet toFaceSet() {
		return exterior_boundary.toFaceSet();
	}

	@Override
	public String toString() {
		return "Surface[" + super.toString() + "exterior_boundary = " + exterior_boundary + "]";
	}
}
