package system.Runtime.Serialization;

/**
 * Stand-in for the .NET struct System.Runtime.Serialization.SerializationEntry: one named value of a
 * SerializationInfo.
 */
public class SerializationEntry
{
	private final String m_strName;
	private final Object m_value;

	public SerializationEntry(String name, Object value)
	{
		m_strName = name;
		m_value = value;
	}

	public String get_Name()
	{
		return m_strName;
	}

	public Object get_Value()
	{
		return m_value;
	}
}
