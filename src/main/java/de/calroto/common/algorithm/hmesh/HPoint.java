package de.calroto.common.algorithm.hmesh;

import de.calroto.common.metamodel.Point3D;

/**
 * A point of the half-edge mesh and of the Delaunay triangulation. Edges and faces keep the
 * HPoint objects themselves, so moving a point in place moves it in every edge and face that
 * holds it. Equality is by coordinates, as in Point3D, which agrees with HPointComparator.
 */
public class HPoint extends Point3D {

	private static final long serialVersionUID = -2207396254839516531L;

	public HPoint(double x, double y, double z) {
		super(x, y, z);
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}
}
