package de.calroto.common.modifier;

/**
 * Turns a source object into a result of another form, such as a face set into a filtered or
 * refined one.
 *
 * @param <S> the source type
 * @param <T> the result type
 */
public abstract class Modifier<S, T> {

	public abstract T collapse(S source);
}
