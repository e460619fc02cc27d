package system.Collections;

/**
 * Stand-in for the .NET struct System.Collections.DictionaryEntry: one key/value pair, as a Hashtable's
 * enumerator yields them.
 */
public class DictionaryEntry
{
	private final Object m_key;
	private final Object m_value;

	public DictionaryEntry(Object key, Object value)
	{
		m_key = key;
		m_value = value;
	}

	public Object get_Key()
	{
		return m_key;
	}

	public Object get_Value()
	{
		return m_value;
	}
}
