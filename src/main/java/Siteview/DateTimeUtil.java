package Siteview;

import system.DateTime;

/**
 * Date helpers.
 */
public final class DateTimeUtil
{
	private DateTimeUtil()
	{
	}

	/**
	 * The smallest date, the value a new system.DateTime holds; every call gives an equal value.
	 */
	public static DateTime MinValue()
	{
		// Each call returns a new object; the values are equal but the instances are not the same.
		return new DateTime();
	}
}
