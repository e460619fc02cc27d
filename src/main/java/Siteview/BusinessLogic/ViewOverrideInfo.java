package Siteview.BusinessLogic;

import Siteview.IViewOverrideInfo;
import Siteview.Xml.ViewBehavior;

/**
 * One view override of a perspective: the definition it applies to (type, id and name), the
 * perspective whose version of that definition is shown, and the behaviour (Block hides the
 * definition). Immutable, so copies of a PerspectiveDef can share entries.
 */
public class ViewOverrideInfo implements IViewOverrideInfo, java.io.Serializable
{
	/**
	 * Fixing the value keeps serialized instances readable after recompiling the class, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private final String m_strDefType;
	private final String m_strDefId;
	private final String m_strDefName;
	private final String m_strPerspective;
	private final ViewBehavior m_behavior;

	/**
	 * The values are stored as given and never changed afterwards. With final fields and no
	 * setters, PerspectiveDef copies can share these entries.
	 */
	public ViewOverrideInfo(String strDefType, String strDefId, String strDefName, String strPerspective, ViewBehavior behavior)
	{
		m_strDefType = strDefType;
		m_strDefId = strDefId;
		m_strDefName = strDefName;
		m_strPerspective = strPerspective;
		m_behavior = behavior;
	}

	public String get_DefType()
	{
		return m_strDefType;
	}

	public String get_DefId()
	{
		return m_strDefId;
	}

	public String get_DefName()
	{
		return m_strDefName;
	}

	public String get_Perspective()
	{
		return m_strPerspective;
	}

	public ViewBehavior get_ViewBehavior()
	{
		return m_behavior;
	}
}
