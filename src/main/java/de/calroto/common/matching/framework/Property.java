package de.calroto.common.matching.framework;

import java.io.Serializable;

/**
 * A property that can be read from a model object, e.g. its name or its bounding box.
 */
public interface Property
extends Serializable
{
	/**
	 * The class of the values this property yields. MatchingContext.getRelations chooses the
	 * relations offered for the property by this class.
	 */
	Class<?> getRepresentedClass();
}
