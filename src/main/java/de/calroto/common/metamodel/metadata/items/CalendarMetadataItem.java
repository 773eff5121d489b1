package de.calroto.common.metamodel.metadata.items;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

/**
 * A metadata item holding a point in time. An item holding null counts as empty. Two items are
 * equal when they denote the same instant.
 */
public class CalendarMetadataItem extends MetadataItem
{
	private static final long serialVersionUID = 1L;

	private final Calendar value;

	/**
	 * @param value the time, or null for an empty item. The calendar is not copied and must not be
	 *            changed afterwards.
	 */
	public CalendarMetadataItem(Calendar value)
	{
		this.value = value;
	}

	@Override
	public boolean isEmpty()
	{
		return value == null;
	}

	/**
	 * @return the time as ISO-8601 date-time with offset, e.g. "2012-05-31T14:30:00+02:00", which
	 *         CalendarParser reads back; "" for an empty item
	 */
	@Override
	public String toString()
	{
		if (value == null)
			return "";
		ZonedDateTime t = ZonedDateTime.ofInstant(value.toInstant(), value.getTimeZone().toZoneId());
		return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(t);
	}

	@Override
	public int hashCode()
	{
		return value == null ? 0 : Long.hashCode(value.getTimeInMillis());
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || obj.getClass() != getClass())
			return false;
		Calendar other = ((CalendarMetadataItem) obj).value;
		if (value == null || other == null)
			return value == other;
		return value.getTimeInMillis() == other.getTimeInMillis();
	}
}
