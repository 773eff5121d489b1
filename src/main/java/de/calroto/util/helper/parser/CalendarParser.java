package de.calroto.util.helper.parser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Parses a point in time into a Calendar. Accepted are ISO-8601 date-times with an offset
 * ("2012-05-31T14:30:00+02:00", the form CalendarMetadataItem writes), ISO-8601 local date-times
 * ("2012-05-31T14:30:00") and dates ("2012-05-31"), and dates written "31.05.2012". Local forms
 * are taken in the default time zone, a date at the start of its day.
 */
public class CalendarParser implements ParameterParser<Calendar>
{
	public static final CalendarParser instance = new CalendarParser();

	private static final DateTimeFormatter DOTTED_DATE = DateTimeFormatter.ofPattern("dd.MM.uuuu");

	private CalendarParser()
	{
	}

	@Override
	public Calendar parse(String text) throws ParserException
	{
		if (text == null)
			throw new ParserException("no date given");
		String t = text.trim();
		ZonedDateTime time;
		try
		{
			if (t.indexOf('T') >= 0)
			{
				try
				{
					time = OffsetDateTime.parse(t).toZonedDateTime();
				}
				catch (DateTimeParseException e)
				{
					time = LocalDateTime.parse(t).atZone(ZoneId.systemDefault());
				}
			}
			else if (t.indexOf('.') >= 0)
			{
				time = LocalDate.parse(t, DOTTED_DATE).atStartOfDay(ZoneId.systemDefault());
			}
			else
			{
				time = LocalDate.parse(t).atStartOfDay(ZoneId.systemDefault());
			}
		}
		catch (DateTimeParseException e)
		{
			throw new ParserException("not a date: " + text);
		}
		return GregorianCalendar.from(time);
	}
}
