package de.calroto.common.metamodel;

import de.calroto.common.metamodel.geometry.FaceSet;

/**
 * An object that can be turned into faces.
 */
public interface Triangulatable {

	/**
	 * The faces that represent this object.
	 */
	public FaceSet toFaceSet();
}
