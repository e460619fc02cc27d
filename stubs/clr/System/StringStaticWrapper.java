package clr.System;

/**
 * Stand-in for the static members of the .NET class System.String. Compare is ordinal (by char code), optionally
 * ignoring case, and puts null before every string.
 */
public final class StringStaticWrapper
{
	private StringStaticWrapper()
	{
	}

	/** Negative, zero or positive as a sorts before, with or after b; null sorts first. */
	public static int Compare(String a, String b)
	{
		return Compare(a, b, false);
	}

	public static int Compare(String a, String b, boolean ignoreCase)
	{
		if (a == null || b == null)
			return a == b ? 0 : (a == null ? -1 : 1);
		// Ordinal here, unlike .NET, whose Compare is culture-sensitive by default.
		return ignoreCase ? String.CASE_INSENSITIVE_ORDER.compare(a, b) : a.compareTo(b);
	}

	/** The texts of the elements one after another; null elements give "". */
	public static String Concat(Object[] args)
	{
		java.lang.StringBuilder sb = new java.lang.StringBuilder();
		for (Object arg : args)
			if (arg != null)
				sb.append(arg.toString());
		return sb.toString();
	}

	public static boolean IsNullOrEmpty(String s)
	{
		return s == null || s.isEmpty();
	}
}
