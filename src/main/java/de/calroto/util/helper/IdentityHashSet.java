package de.calroto.util.helper;

import java.util.AbstractSet;
import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * A Set whose membership is decided by reference identity (==, System.identityHashCode), not by
 * equals, so two distinct but equal objects are both kept.
 *
 * @param <E> the element type
 */
public class IdentityHashSet<E> extends AbstractSet<E>
{
	private final IdentityHashMap<E, Boolean> map = new IdentityHashMap<E, Boolean>();

	public IdentityHashSet()
	{
	}

	@Override
	public boolean add(E e)
	{
		return map.put(e, Boolean.TRUE) == null;
	}

	@Override
	public boolean contains(Object o)
	{
		return map.containsKey(o);
	}

	@Override
	public boolean remove(Object o)
	{
		return map.remove(o) != null;
	}

	@Override
	public Iterator<E> iterator()
	{
		return map.keySet().iterator();
	}

	@Override
	public int size()
	{
		return map.size();
	}
}
