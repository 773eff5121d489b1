package de.calroto.util.helper.parser;

/**
 * Turns a parameter given as text into a value.
 *
 * @param <T> the type of the parsed value
 */
public interface ParameterParser<T>
{
	/**
	 * @param text the text to parse
	 * @return the parsed value
	 * @throws ParserException if the text does not denote a value of type T
	 */
	T parse(String text) throws ParserException;
}
