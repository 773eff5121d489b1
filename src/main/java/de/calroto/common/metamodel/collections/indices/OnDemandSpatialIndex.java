/*
 * Delays filling a wrapped SpatialIndex: inserts and deletes go to a plain list until the first
 * nearestNeighbor, query or query2D call. That call moves every buffered item into the wrapped
 * index, and from then on all operations are forwarded to it. The _queried flag selects which
 * store is live. flush clears whichever store is live, and after a query it also returns the
 * wrapper to buffering.
 */
package de.calroto.common.metamodel.collections.indices;

import de.calroto.common.metamodel.Localizable;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class OnDemandSpatialIndex<T extends Localizable> implements SpatialIndex<T> {
	private List<T> _cachedObjects = new LinkedList<>();
	private SpatialIndex<T> _index;
	/**
	 * Set once initialize has moved the buffer into _index; from then on the list stays empty
	 * until flush resets the flag.
	 */
	private boolean _queried = false;
	
	public OnDemandSpatialIndex(SpatialIndex<T> index) {
		this._index = index;
	}

	@Override
	public boolean delete(T entity) {
		if(_queried) return _index.delete(entity);
		return _cachedObjects.remove(entity);
	}

	@Override
	public void flush() {
		if(_queried){
			_index.flush();
			_queried = false;			
		}else{
			_cachedObjects.clear();
		}
	}

	@Override
	public void insert(T data) {
		if(_queried){
			_index.insert(data);
		}else{
			_cachedObjects.add(data);
		}
	}
	private void initialize(){
		if(_queried) return;
		else{
			_queried = true;
			for(T t : _cachedObjects){
				_index.insert(t);
			}
			_cachedObjects.clear();
		}
	}

	@Override
	public Set<T> nearestNeighbor(int k, Localizable loc, NNComparator nnc) {
		initialize();
		return _index.nearestNeighbor(k, loc, nnc);
	}

	@Override
	public <L extends Localizable> Set<T> query(L entity, Verifier<? super T, L> verifier) {
		initialize();
		return _index.query(entity, verifier);
	}

	@Override
	public <L extends Localizable> Set<T> query2D(L entity, Verifier<? super T, L> verifier) {
		initialize();
		return _index.query2D(entity, verifier);
	}

	@Override
	public void setBoundingBox(BoundingBox bb) {
		// Forwarded at once, even while items are still only buffered.
		_index.setBoundingBox(bb);
	}

	@Override
	public int size() {
		if(_queried) return _index.size();
		else return _cachedObjects.size();
	}

}
