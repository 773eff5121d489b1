package de.calroto.util.helper.supplier;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A DataSupplier that wraps a byte array held in memory. The array is taken as is and must not be
 * changed afterwards.
 */
public class ByteArrayDataSupplier implements DataSupplier
{
	private static final long serialVersionUID = 1L;

	private final byte[] data;

	public ByteArrayDataSupplier(byte[] data)
	{
		this.data = data;
	}

	/**
	 * Returns the wrapped array itself, not a copy.
	 */
	@Override
	public byte[] toByteArray()
	{
		return data;
	}

	@Override
	public InputStream toInputStream()
	{
		return new ByteArrayInputStream(data);
	}

	@Override
	public int getFingerprint()
	{
		return Arrays.hashCode(data);
	}

	@Override
	public boolean contentEquals(DataSupplier other) throws IOException
	{
		if (other == null)
			return false;
		return Arrays.equals(data, other.toByteArray());
	}
}
