package de.calroto.util.helper.parser;

/**
 * Thrown when a text cannot be parsed into the value requested.
 */
public class ParserException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ParserException(String message)
	{
		super(message);
	}
}
