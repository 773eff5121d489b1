/*
 * Common contract for spatial containers of Localizables: insertion, deletion, clearing through
 * flush, k nearest neighbours under an NNComparator, and queries that take a Verifier.
 */
package de.calroto.common.metamodel.collections.indices;

import de.calroto.common.metamodel.Localizable;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;

import java.util.Set;

public interface SpatialIndex<T extends Localizable> {
	public Set<T> nearestNeighbor(int k, Localizable loc, NNComparator nnc);
	public void setBoundingBox(BoundingBox bb);
	public void flush();
	public void insert(T data);
	public boolean delete(T entity);
	public <L extends Localizable> Set<T> query(L entity,Verifier<? super T,L> verifier);
	public <L extends Localizable> Set<T> query2D(L entity,Verifier<? super T,L> verifier);
	public int size();
}
