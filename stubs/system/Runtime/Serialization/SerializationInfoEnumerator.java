package system.Runtime.Serialization;

import java.util.Iterator;

/**
 * Stand-in for the .NET class System.Runtime.Serialization.SerializationInfoEnumerator: walks the entries of a
 * SerializationInfo in the order they were added.
 */
public class SerializationInfoEnumerator
{
	private final Iterator<SerializationEntry> m_iterator;
	private SerializationEntry m_current;

	SerializationInfoEnumerator(Iterator<SerializationEntry> iterator)
	{
		m_iterator = iterator;
	}

	public boolean MoveNext()
	{
		if (!m_iterator.hasNext())
			return false;
		m_current = m_iterator.next();
		return true;
	}

	public SerializationEntry get_Current()
	{
		return m_current;
	}
}
