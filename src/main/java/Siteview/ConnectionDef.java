package Siteview;

/**
 * A connection to a definition store, made by the caller: its id (which also names its disk cache
 * folder) and how it caches definitions.
 */
public class ConnectionDef
{
	private String m_strId;
	private DefinitionCacheLevel m_definitionCache;

	public ConnectionDef(String id, DefinitionCacheLevel level)
	{
		// Both values are stored as given and cannot change afterwards, because there are no
		// setters.
		m_strId = id;
		m_definitionCache = level;
	}

	public String get_Id()
	{
		return m_strId;
	}

	public DefinitionCacheLevel get_DefinitionCache()
	{
		return m_definitionCache;
	}
}
