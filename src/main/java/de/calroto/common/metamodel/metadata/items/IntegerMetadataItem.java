package de.calroto.common.metamodel.metadata.items;

/**
 * A metadata item holding an int. The value 0 counts as empty.
 */
public class IntegerMetadataItem extends MetadataItem
{
	private static final long serialVersionUID = 1L;

	private final int value;

	private IntegerMetadataItem(int value)
	{
		this.value = value;
	}

	/**
	 * @return an item holding the given value
	 */
	public static IntegerMetadataItem valueOf(int value)
	{
		return new IntegerMetadataItem(value);
	}

	@Override
	public boolean isEmpty()
	{
		return value == 0;
	}

	@Override
	public String toString()
	{
		return Integer.toString(value);
	}

	@Override
	public int hashCode()
	{
		return value;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || obj.getClass() != getClass())
			return false;
		return value == ((IntegerMetadataItem) obj).value;
	}
}
