package de.calroto.util.helper;

/**
 * Small numeric helpers.
 */
public final class MathHelper
{
	private MathHelper()
	{
		/* do not instantiate */
	}

	/**
	 * @return true if v is a real number, i.e. neither NaN nor infinite
	 */
	public static boolean isReal(double v)
	{
		return !Double.isNaN(v) && !Double.isInfinite(v);
	}

	/**
	 * Clamps v to the closed range [min, max].
	 */
	public static double saturate(double v, double min, double max)
	{
		if (v < min)
			return min;
		if (v > max)
			return max;
		return v;
	}

	/**
	 * @return true if a and b differ by at most the absolute tolerance tol
	 */
	public static boolean robustEqual(double a, double b, double tol)
	{
		return Math.abs(a - b) <= tol;
	}
}
