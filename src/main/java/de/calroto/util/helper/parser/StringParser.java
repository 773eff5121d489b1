package de.calroto.util.helper.parser;

/**
 * Parses text as a String, i.e. returns it unchanged.
 */
public class StringParser implements ParameterParser<String>
{
	/** Accepts any text, including the empty string. */
	public static final StringParser emptyAcceptingParser = new StringParser();

	private StringParser()
	{
	}

	@Override
	public String parse(String text) throws ParserException
	{
		if (text == null)
			throw new ParserException("no text given");
		return text;
	}
}
