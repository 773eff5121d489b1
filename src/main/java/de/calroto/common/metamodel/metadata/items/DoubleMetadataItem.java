package de.calroto.common.metamodel.metadata.items;

/**
 * A metadata item holding a double. The default item holds NaN, which counts as empty.
 */
public class DoubleMetadataItem extends MetadataItem
{
	private static final long serialVersionUID = 1L;

	private final double value;

	/**
	 * Creates an empty item (NaN).
	 */
	public DoubleMetadataItem()
	{
		this(Double.NaN);
	}

	public DoubleMetadataItem(double value)
	{
		this.value = value;
	}

	@Override
	public boolean isEmpty()
	{
		return Double.isNaN(value);
	}

	@Override
	public String toString()
	{
		return Double.toString(value);
	}

	@Override
	public int hashCode()
	{
		return Double.hashCode(value);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || obj.getClass() != getClass())
			return false;
		return Double.compare(value, ((DoubleMetadataItem) obj).value) == 0;
	}
}
