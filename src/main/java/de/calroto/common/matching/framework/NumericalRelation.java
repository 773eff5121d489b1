/*
 * Six comparisons between numbers, each carrying the symbol it is known by; every one reports
 * Number as the class it compares, and getRelations lists them in declaration order, LESS first.
 */
package de.calroto.common.matching.framework;

import java.util.Arrays;
import java.util.Collection;

/**
 * Comparisons between numbers.
 */
public enum NumericalRelation
implements Relation
{
	LESS("<"),
	LESS_OR_EQUAL("<="),
	EQUAL("=="),
	NOT_EQUAL("!="),
	GREATER_OR_EQUAL(">="),
	GREATER(">");

	/**
	 * The symbol getCanonicalName returns, for example "<=" for LESS_OR_EQUAL.
	 */
	private String _canonical;

	private NumericalRelation(String canonical)
	{
		_canonical = canonical;
	}

	@Override
	public String getCanonicalName() {
		return _canonical;
	}

	@Override
	public Class<?> getRelationClass() {
		return Number.class;
	}

	/**
	 * Returns a fixed-size list over a fresh values() array.
	 */
	public static Collection<NumericalRelation> getRelations()
	{
		return Arrays.asList(values());
	}
}
