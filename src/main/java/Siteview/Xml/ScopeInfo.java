package Siteview.Xml;

/**
 * One scope (number and owner) asked for in a query, with a flag telling whether the answer held it.
 */
public class ScopeInfo
{
	private int m_iScope;
	private String m_strScopeOwner;
	/**
	 * False until set_Found marks the scope as present in an answer.
	 */
	private Boolean m_bFound = false;

	public ScopeInfo(int scope, String owner)
	{
		m_iScope = scope;
		m_strScopeOwner = owner;
	}

	public int get_Scope()
	{
		return m_iScope;
	}

	/** The scope's name, as XmlScope writes it. */
	public String get_ScopeAsString()
	{
		return XmlScope.CategoryToXmlCategory(m_iScope);
	}

	public String get_ScopeOwner()
	{
		return m_strScopeOwner;
	}

	public Boolean get_Found()
	{
		return m_bFound;
	}

	public void set_Found(Boolean value)
	{
		m_bFound = value;
	}

	/** Whether this is the given scope; owners are compared without regard to case. */
	public Boolean IsScope(int scope, String owner)
	{
		// A null owner argument gives false; a null stored owner throws NullPointerException.
		return m_iScope == scope && m_strScopeOwner.equalsIgnoreCase(owner);
	}
}
