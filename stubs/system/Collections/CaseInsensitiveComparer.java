package system.Collections;

/**
 * Stand-in for the .NET class System.Collections.CaseInsensitiveComparer: compares strings without regard to case
 * (java.lang.String.CASE_INSENSITIVE_ORDER) and other objects by their own ordering; null comes first.
 */
public class CaseInsensitiveComparer implements IComparer, java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	public CaseInsensitiveComparer()
	{
	}

	@SuppressWarnings("unchecked")
	public int Compare(Object a, Object b)
	{
		if (a == b)
			return 0;
		if (a == null)
			return -1;
		if (b == null)
			return 1;
		if (a instanceof String && b instanceof String)
			return String.CASE_INSENSITIVE_ORDER.compare((String) a, (String) b);
		return ((Comparable<Object>) a).compareTo(b);
	}
}
