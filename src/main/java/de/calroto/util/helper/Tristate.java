package de.calroto.util.helper;

/**
 * Three-valued logic on Boolean objects: TRUE, FALSE and UNDEFINED, which is null.
 */
public final class Tristate
{
	public static final Boolean TRUE = Boolean.TRUE;
	public static final Boolean FALSE = Boolean.FALSE;
	public static final Boolean UNDEFINED = null;

	private Tristate()
	{
		/* do not instantiate */
	}
}
