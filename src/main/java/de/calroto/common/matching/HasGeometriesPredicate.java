/*
 * Stateless singleton predicate reached only through the static instance field. Its toString gives
 * the label "has geometries".
 */
package de.calroto.common.matching;

import de.calroto.common.matching.framework.Predicate;

public class HasGeometriesPredicate 
implements Predicate {
	
	// singleton
	private HasGeometriesPredicate() {}
	
	public static final HasGeometriesPredicate instance = new HasGeometriesPredicate();
	
	@Override
	public String toString()
	{
		return "has geometries";
	}
	
	private static final long serialVersionUID = -6812519033702815988L;

}
