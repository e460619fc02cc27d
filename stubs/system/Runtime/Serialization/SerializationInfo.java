package system.Runtime.Serialization;

/**
 * Stand-in for the .NET class System.Runtime.Serialization.SerializationInfo: the named values an ISerializable
 * object is written as, kept in the order they were added. A value keeps its own runtime type; the declared type
 * given to AddValue or GetValue is not used for conversion.
 */
public class SerializationInfo
{
	private final java.util.ArrayList<SerializationEntry> m_entries = new java.util.ArrayList<SerializationEntry>();

	public SerializationInfo()
	{
	}

	/** Adds a named value (which may be null); a name already added throws SerializationException. */
	public void AddValue(String name, Object value)
	{
		for (SerializationEntry entry : m_entries)
			if (entry.get_Name().equals(name))
				throw new SerializationException("Cannot add the same member twice to a SerializationInfo object: " + name);
		m_entries.add(new SerializationEntry(name, value));
	}

	public void AddValue(String name, Object value, system.Type declaredType)
	{
		AddValue(name, value);
	}

	/** The value added under name (null when null was added); a name not added throws SerializationException. */
	public Object GetValue(String name, system.Type type)
	{
		// The type is ignored here; .NET converts the stored value to it.
		for (SerializationEntry entry : m_entries)
			if (entry.get_Name().equals(name))
				return entry.get_Value();
		throw new SerializationException("Member '" + name + "' was not found.");
	}

	public SerializationInfoEnumerator GetEnumerator()
	{
		return new SerializationInfoEnumerator(m_entries.iterator());
	}
}
