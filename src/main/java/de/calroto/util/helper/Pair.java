package de.calroto.util.helper;

/**
 * An immutable pair of two values.
 *
 * @param <A> type of the first value
 * @param <B> type of the second value
 */
public class Pair<A, B>
{
	private final A first;
	private final B second;

	public Pair(A first, B second)
	{
		this.first = first;
		this.second = second;
	}

	/**
	 * Factory that infers the type arguments.
	 */
	public static <A, B> Pair<A, B> make(A first, B second)
	{
		return new Pair<A, B>(first, second);
	}

	public A getFirst()
	{
		return first;
	}

	public B getSecond()
	{
		return second;
	}
}
