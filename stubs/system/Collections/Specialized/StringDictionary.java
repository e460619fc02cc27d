package system.Collections.Specialized;

/**
 * Stand-in for the .NET class System.Collections.Specialized.StringDictionary: strings keyed by strings, handing on
 * to java.util.HashMap. Keys ignore case (they are stored in lower case, as .NET does); an unknown key gives null.
 */
public class StringDictionary implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private final java.util.HashMap<String, String> m_map = new java.util.HashMap<String, String>();

	public StringDictionary()
	{
	}

	public String get_Item(String k)
	{
		// A null key throws NullPointerException here, where .NET throws ArgumentNullException.
		return m_map.get(k.toLowerCase(java.util.Locale.ROOT));
	}

	public void set_Item(String k, String v)
	{
		m_map.put(k.toLowerCase(java.util.Locale.ROOT), v);
	}
}
