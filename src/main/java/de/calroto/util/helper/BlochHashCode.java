package de.calroto.util.helper;

/**
 * Hash code helpers after Bloch's recipe (Effective Java): start with a seed such as 17 and fold in
 * each field, in the same order that equals compares them, as <code>37 * hash + fieldHash</code>.
 */
public final class BlochHashCode
{
	private static final int MULTIPLIER = 37;

	private BlochHashCode()
	{
		/* do not instantiate */
	}

	/**
	 * Folds in an object field; a null field counts as 0.
	 */
	public static int addFieldToHash(int hash, Object o)
	{
		return addHashToHash(hash, o == null ? 0 : o.hashCode());
	}

	/**
	 * Folds in a double field through its bit pattern, as Double.hashCode does.
	 */
	public static int addFieldToHash(int hash, double d)
	{
		long bits = Double.doubleToLongBits(d);
		return addHashToHash(hash, (int) (bits ^ (bits >>> 32)));
	}

	/**
	 * Folds in an int field.
	 */
	public static int addFieldToHash(int hash, int i)
	{
		return addHashToHash(hash, i);
	}

	/**
	 * Folds in a hash value that is already computed.
	 */
	public static int addHashToHash(int hash, int h)
	{
		return MULTIPLIER * hash + h;
	}
}
