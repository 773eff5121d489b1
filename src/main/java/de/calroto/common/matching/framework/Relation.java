package de.calroto.common.matching.framework;

import java.io.Serializable;

/**
 * A comparison that can be applied to the values of a property.
 */
public interface Relation
extends Serializable
{
	/**
	 * The name under which the relation is known, e.g. "covered-by".
	 */
	String getCanonicalName();

	/**
	 * The class of the values this relation compares.
	 */
	Class<?> getRelationClass();
}
