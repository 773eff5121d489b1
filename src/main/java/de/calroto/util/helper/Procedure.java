package de.calroto.util.helper;

/**
 * A callback that is called with one argument and returns nothing.
 *
 * @param <T> the argument type
 */
public interface Procedure<T>
{
	void call(T arg);
}
