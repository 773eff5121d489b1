package de.calroto.common.metamodel.metadata.items;

import java.io.Serializable;

/**
 * A single metadata value, stored under a MetadataName in a MetadataSet. Items are immutable and
 * compare by value.
 */
public abstract class MetadataItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * @return true if the item holds no value, i.e. it equals the item that
	 *         Metadata.createEmptyItem makes for its type
	 */
	public abstract boolean isEmpty();

	/**
	 * @return the bare value as text, in a form that the parser registered for the item's type in
	 *         Metadata accepts, so that items can be converted through it
	 */
	@Override
	public abstract String toString();
}
