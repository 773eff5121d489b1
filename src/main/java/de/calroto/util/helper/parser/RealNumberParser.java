package de.calroto.util.helper.parser;

/**
 * Parses a real number as Java writes it (e.g. "3", "-2.5", "1.0E10", "NaN"), ignoring
 * surrounding white space.
 */
public class RealNumberParser implements ParameterParser<Double>
{
	public static final RealNumberParser instance = new RealNumberParser();

	private RealNumberParser()
	{
	}

	@Override
	public Double parse(String text) throws ParserException
	{
		if (text == null)
			throw new ParserException("no number given");
		try
		{
			return Double.valueOf(text.trim());
		}
		catch (NumberFormatException e)
		{
			throw new ParserException("not a real number: " + text);
		}
	}
}
