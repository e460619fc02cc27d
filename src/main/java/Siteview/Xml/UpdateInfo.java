package Siteview.Xml;

import system.DateTime;

/**
 * The last update time of one cached definition table, used to ask the store for newer definitions.
 */
public class UpdateInfo
{
	/**
	 * Both values are fixed when the object is made; there are no setters.
	 */
	private String m_strTableName;
	private DateTime m_dtLastUpdated;

	public UpdateInfo(String tableName, DateTime lastUpdated)
	{
		m_strTableName = tableName;
		m_dtLastUpdated = lastUpdated;
	}

	public String get_TableName()
	{
		return m_strTableName;
	}

	public DateTime get_LastUpdated()
	{
		return m_dtLastUpdated;
	}
}
