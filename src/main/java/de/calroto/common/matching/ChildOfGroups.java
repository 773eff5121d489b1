/*
 * Predicate holding a fixed list of parent groups. The list is copied into an immutable list at
 * construction, so later changes to the caller's list do not reach it.
 */
package de.calroto.common.matching;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import de.calroto.common.matching.framework.Predicate;
import de.calroto.common.metamodel.Group;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;

public class ChildOfGroups
implements Predicate
{

	private static final long serialVersionUID = -1547650866688431941L;
	private final List<Group> _parent;
	
	public ChildOfGroups(List<Group> parent)
	{
		// A null list fails at once with NullPointerException, and ImmutableList.copyOf also
		// rejects null elements.
		_parent = ImmutableList.copyOf(Preconditions.checkNotNull(parent));
	}
	
	public List<Group> getParentList()
	{
		return _parent;
	}

	@Override
	public int hashCode() {
		return _parent.hashCode();
	}

	/**
	 * Reflection compares only the _parent field, because static fields are skipped, so this
	 * agrees with hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}
	
	
	

}
