package system.Collections.Specialized;

import system.Collections.ArrayList;
import system.Collections.ICollection;
import system.Collections.IEnumerator;

/**
 * Stand-in for the .NET class System.Collections.Specialized.StringCollection: a list of strings, handing on to
 * system.Collections.ArrayList.
 */
public class StringCollection implements ICollection, java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private final ArrayList m_list = new ArrayList();

	public StringCollection()
	{
	}

	/** Appends s and returns its index. */
	public int Add(String s)
	{
		return m_list.Add(s);
	}

	public int get_Count()
	{
		return m_list.get_Count();
	}

	/** Enumerates the strings in the order they were added. */
	public IEnumerator GetEnumerator()
	{
		return m_list.GetEnumerator();
	}
}
