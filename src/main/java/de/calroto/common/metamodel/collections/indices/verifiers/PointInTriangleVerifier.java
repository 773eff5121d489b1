package de.calroto.common.metamodel.collections.indices.verifiers;

import de.calroto.common.metamodel.Point2D;
import de.calroto.common.metamodel.collections.indices.Verifier;
import de.calroto.common.metamodel.primitives.Face;
import de.calroto.common.metamodel.shape.Polygon;

/**
 * Accepts a face (a triangle) whose xy outline holds the point inside or on its border.
 */
public class PointInTriangleVerifier implements Verifier<Face, Point2D> {

	@Override
	public boolean verify(Face candidate, Point2D entity) {
		Polygon outline = candidate.toPolygon();
		return outline.contains(entity) || outline.touches(entity);
	}
}
