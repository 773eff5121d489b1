/*
 * Wraps one final text value and delegates emptiness, text form, hashing and equality to it, so
 * items with equal text are equal.
 */
package de.calroto.common.metamodel.metadata.items;

/**
 * A metadata item holding text. The empty text counts as empty.
 */
public class StringMetadataItem extends MetadataItem
{
	private static final long serialVersionUID = 1L;

	private final String value;

	public StringMetadataItem(String value)
	{
		this.value = value;
	}

	@Override
	public boolean isEmpty()
	{
		return value.isEmpty();
	}

	@Override
	public String toString()
	{
		return value;
	}

	@Override
	public int hashCode()
	{
		return value.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// Requires the exact same class, so a subclass item with the same text is never equal to
		// this one, in either direction.
		if (obj == null || obj.getClass() != getClass())
			return false;
		return value.equals(((StringMetadataItem) obj).value);
	}
}
