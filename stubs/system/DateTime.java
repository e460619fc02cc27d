package system;

/**
 * Stand-in for the .NET struct System.DateTime, handing on to java.time.Instant. Values compare, hash and
 * serialize by the instant they hold; a new DateTime() is the minimum value, 0001-01-01T00:00:00Z, as in .NET.
 */
public final class DateTime implements Comparable<DateTime>, java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private static final java.time.Instant MinInstant = java.time.Instant.parse("0001-01-01T00:00:00Z");

	private final java.time.Instant m_instant;

	/** The minimum value, as .NET's default DateTime. */
	public DateTime()
	{
		m_instant = MinInstant;
	}

	/** The instant this many milliseconds after 1970-01-01T00:00:00Z. */
	public DateTime(long epochMillis)
	{
		// Unlike .NET, whose DateTime(long) counts 100 ns ticks from 0001-01-01, this takes epoch
		// milliseconds.
		m_instant = java.time.Instant.ofEpochMilli(epochMillis);
	}

	public DateTime(java.time.Instant instant)
	{
		m_instant = instant;
	}

	/** The current time. */
	public static DateTime get_Now()
	{
		return new DateTime(java.time.Instant.now());
	}

	/** Reads back the ISO-8601 text that toString gives; other text throws system.Exception. */
	public static DateTime Parse(String s)
	{
		try
		{
			return new DateTime(java.time.Instant.parse(s.trim()));
		}
		catch (java.time.format.DateTimeParseException ex)
		{
			throw new system.Exception("String was not recognized as a valid DateTime: " + s, ex);
		}
	}

	public int CompareTo(DateTime other)
	{
		return m_instant.compareTo(other.m_instant);
	}

	@Override
	public int compareTo(DateTime other)
	{
		return CompareTo(other);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof DateTime && ((DateTime) o).m_instant.equals(m_instant);
	}

	@Override
	public int hashCode()
	{
		return m_instant.hashCode();
	}

	/** ISO-8601 in UTC, e.g. 2024-05-01T10:15:30.250Z. */
	@Override
	public String toString()
	{
		return m_instant.toString();
	}
}
