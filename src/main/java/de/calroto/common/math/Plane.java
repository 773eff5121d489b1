package de.calroto.common.math;

import de.calroto.common.metamodel.Point3D;

/**
 * Orientation of a plane in 3-D, given by its normal vector (not necessarily of unit length).
 */
public class Plane {

	private Point3D normal;

	public Plane(Point3D normal) {
		this.normal = normal;
	}

	public Point3D getNormal() {
		return normal;
	}
}
