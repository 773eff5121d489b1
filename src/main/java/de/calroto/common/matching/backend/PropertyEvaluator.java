package de.calroto.common.matching.backend;

import de.calroto.common.matching.EvaluationException;

/**
 * Reads the value of a property from an object.
 */
public interface PropertyEvaluator
{
	/**
	 * Returns the property's value on o.
	 * 
	 * @throws EvaluationException if o does not have the property
	 */
	Object eval(Object o) throws EvaluationException;
}
