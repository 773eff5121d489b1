/*
 * Decides whether a query candidate is accepted for the query entity.
 */
package de.calroto.common.metamodel.collections.indices;

import de.calroto.common.metamodel.Localizable;

public interface Verifier<T extends Localizable, L extends Localizable>{
	public boolean verify(T candidate,L entity);
}
