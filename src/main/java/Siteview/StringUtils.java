package Siteview;

/**
 * String helpers: token substitution in messages, counting characters and picking pieces of
 * separated names.
 */
public final class StringUtils
{
	private StringUtils()
	{
	}

	/**
	 * Replaces every "%TOKEN%" in the text with the value (a null value counts as "").
	 * E.g. SetToken("Type %TYPE%.", "TYPE", "ReportDef") gives "Type ReportDef.".
	 */
	public static String SetToken(String text, String token, String value)
	{
		// The match is literal, not a pattern; a token absent from the text leaves it unchanged.
		return text.replace("%" + token + "%", value == null ? "" : value);
	}

	/**
	 * The first n characters of s, or all of s when it is shorter.
	 */
	public static String Left(String s, Integer n)
	{
		// n must not be negative or null: substring or unboxing throws then.
		return s.length() <= n.intValue() ? s : s.substring(0, n.intValue());
	}

	/**
	 * How many times the character occurs in s.
	 */
	public static Integer CountCharacter(String s, char c)
	{
		int count = 0;
		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) == c)
				count++;
		}
		return count;
	}

	/**
	 * Piece number index of s split on the separator, counting from 1; "" when there is no such
	 * piece. E.g. GetSubString("Defs.Mod.Type", ".", 2) gives "Mod".
	 */
	public static String GetSubString(String s, String separator, int index)
	{
		int start = 0;
		// Skips index-1 separators; ("a.b", ".", 3) runs out of separators and gives "".
		for (int piece = 1; piece < index; piece++)
		{
			int next = s.indexOf(separator, start);
			if (next < 0)
				return "";
			start = next + separator.length();
		}
		if (index < 1)
			return "";
		int end = s.indexOf(separator, start);
		return end < 0 ? s.substring(start) : s.substring(start, end);
	}
}
