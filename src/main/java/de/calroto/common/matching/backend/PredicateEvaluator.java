package de.calroto.common.matching.backend;

/**
 * Evaluates a predicate on an object.
 */
public interface PredicateEvaluator
{
	/**
	 * Three-valued result: Tristate.TRUE, Tristate.FALSE or Tristate.UNDEFINED.
	 */
	Boolean eval(Object o) throws Throwable;
}
