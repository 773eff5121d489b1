package de.calroto.util.helper.parser;

/**
 * Parses decimal integer text, ignoring surrounding white space.
 */
public class IntegerParser implements ParameterParser<Integer>
{
	/** Accepts negative numbers, i.e. a leading minus sign. */
	public static final IntegerParser negativeAcceptingInstance = new IntegerParser();

	private IntegerParser()
	{
	}

	@Override
	public Integer parse(String text) throws ParserException
	{
		if (text == null)
			throw new ParserException("no integer given");
		try
		{
			return Integer.valueOf(text.trim());
		}
		catch (NumberFormatException e)
		{
			throw new ParserException("not an integer: " + text);
		}
	}
}
