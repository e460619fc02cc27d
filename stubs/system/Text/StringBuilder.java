package system.Text;

/**
 * Stand-in for the .NET class System.Text.StringBuilder, handing on to java.lang.StringBuilder. AppendFormat fills
 * in {0}-style places as .NET does ("{{" and "}}" give a brace); single quotes in the format are plain text.
 */
public class StringBuilder
{
	private final java.lang.StringBuilder m_sb = new java.lang.StringBuilder();

	public StringBuilder()
	{
	}

	public StringBuilder Append(String s)
	{
		m_sb.append(s == null ? "" : s);
		return this;
	}

	/**
	 * Appends format with each {n} replaced by the text of args[n] (null gives ""). A malformed place or an index
	 * past the arguments throws system.Exception.
	 */
	public StringBuilder AppendFormat(String format, Object... args)
	{
		int i = 0;
		while (i < format.length())
		{
			char c = format.charAt(i);
			if ((c == '{' || c == '}') && i + 1 < format.length() && format.charAt(i + 1) == c)
			{
				m_sb.append(c);
				i += 2;
			}
			else if (c == '{')
			{
				int end = format.indexOf('}', i);
				int index;
				try
				{
					// Alignment or format parts such as {0,5} or {0:D2} fail to parse here, while
					// .NET applies them.
					index = Integer.parseInt(format.substring(i + 1, end < 0 ? i + 1 : end).trim());
				}
				catch (NumberFormatException ex)
				{
					throw new system.Exception("Input string was not in a correct format: " + format);
				}
				if (index < 0 || index >= args.length)
					throw new system.Exception("Index (zero based) must be less than the size of the argument list: " + format);
				m_sb.append(args[index] == null ? "" : args[index].toString());
				i = end + 1;
			}
			else if (c == '}')
				throw new system.Exception("Input string was not in a correct format: " + format);
			else
			{
				m_sb.append(c);
				i++;
			}
		}
		return this;
	}

	@Override
	public String toString()
	{
		return m_sb.toString();
	}
}
