package de.calroto.common.matching.framework;

import java.util.Collection;

/**
 * States which model classes can be matched, and which properties, predicates and relations
 * apply to them.
 */
public interface MatchingContext
{
	/**
	 * The classes of the objects that can be matched.
	 */
	Collection<Class<? extends Object>> getModelClasses();

	/**
	 * The properties that can be read from objects of the given class.
	 */
	Collection<Class<? extends Property>> getPropertiesOfModel(Class<?> clazz);

	/**
	 * The predicates that can be tested on objects of the given class.
	 */
	Collection<Class<? extends Predicate>> getPredicatesOfModel(Class<?> clazz);

	/**
	 * The relations that can compare values of the given property.
	 */
	Collection<Relation> getRelations(Property property);
}
