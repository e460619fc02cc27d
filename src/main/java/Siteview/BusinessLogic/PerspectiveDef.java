package Siteview.BusinessLogic;

import Siteview.IDefinition;
import Siteview.IViewOverrideInfo;
import Siteview.SerializableDef;
import Siteview.Xml.ViewBehavior;

import system.Collections.ArrayList;
import system.Collections.CaseInsensitiveComparer;
import system.Collections.CaseInsensitiveHashCodeProvider;
import system.Collections.Hashtable;
import system.Collections.ICollection;
import system.Collections.IDictionary;
import system.Xml.XmlElement;
import system.Xml.XmlNodeList;

/**
 * A perspective: a view of the definitions. Its name (the definition name) is the perspective
 * name. It has a default behaviour and a list of view overrides, each naming a definition (type,
 * id, name), the perspective whose version of it is seen, and a behaviour.
 *
 * A definition with an override is seen in the override's perspective with the override's
 * behaviour (Block hides it). A definition without one is seen in "(Base)" with the default
 * behaviour, so a Block default hides it. A blank PerspectiveDef is "(Base)" itself: default
 * behaviour Base and no overrides.
 *
 * XML, besides the common attributes of DefinitionObject:
 * <pre>
 * &lt;PerspectiveDef Id=".." Name="Self Service" ... DefaultBehavior="Block"&gt;
 *   &lt;ViewOverride DefType="ReportDef" DefId=".." DefName=".." Perspective="Self Service" Behavior="Inherit"/&gt;
 * &lt;/PerspectiveDef&gt;
 * </pre>
 * Behaviours are written by their ViewBehavior constant names; a missing DefaultBehavior reads as Base.
 */
public class PerspectiveDef extends SerializableDef implements IPerspectiveDef
{
	private ViewBehavior m_DefaultBehavior = ViewBehavior.Base;
	private java.util.ArrayList<ViewOverrideInfo> m_Overrides = new java.util.ArrayList<ViewOverrideInfo>();

	public PerspectiveDef()
	{
		// A blank perspective is "(Base)". When loading from XML, ReadFromXml replaces this with
		// the Name attribute.
		set_Name("(Base)");
	}

	public ViewBehavior get_DefaultBehavior()
	{
		return m_DefaultBehavior;
	}

	public void set_DefaultBehavior(ViewBehavior value)
	{
		m_DefaultBehavior = value;
	}

	/**
	 * Adds a view override, replacing any override for the same definition type and id.
	 */
	public void AddViewOverride(String strDefType, String strDefId, String strDefName, String strPerspective, ViewBehavior behavior)
	{
		// The match is on type and id only, both ignoring case. An override whose name has changed
		// still replaces the old entry for that id.
		ViewOverrideInfo voi = FindOverride(strDefType, strDefId, null);
		if (voi != null)
			m_Overrides.remove(voi);
		// The new entry goes to the end, so a replaced override moves to the last place in
		// get_OverriddenViewCollection and in the XML.
		m_Overrides.add(new ViewOverrideInfo(strDefType, strDefId, strDefName, strPerspective, behavior));
	}

	/**
	 * The overrides of one definition type keyed by definition id (ids compared
	 * case-insensitively). Every override counts, whatever forActionView. Empty, never null, when
	 * there are none.
	 */
	public IDictionary GetIdViewListForDefinitionType(String defType, Boolean forActionView)
	{
		// Keys ignore case. If overrides read from XML share an id, set_Item keeps the later one.
		Hashtable ht = new Hashtable(new CaseInsensitiveHashCodeProvider(), new CaseInsensitiveComparer());
		for (ViewOverrideInfo voi : m_Overrides)
		{
			if (voi.get_DefType().equalsIgnoreCase(defType))
				ht.set_Item(voi.get_DefId(), voi);
		}
		return ht;
	}

	/** The override for the named definition, or null when it has none. */
	public IViewOverrideInfo GetViewForDefinition(String defType, String defName)
	{
		// The name is compared ignoring case. When several overrides match, the first one in the
		// list is returned.
		return FindOverride(defType, null, defName);
	}

	/** The override for the definition with this id, or null when it has none. */
	public IViewOverrideInfo GetViewForDefinitionById(String defType, String defId)
	{
		return FindOverride(defType, defId, null);
	}

	/**
	 * ret_name holds the definition name (left as it is); ret_perspective gets the perspective to
	 * look in and ret_behavior the behaviour: the override's, or "(Base)" and the default behaviour.
	 */
	public void GetViewInfoForDefinition(String defType, String[] ret_name, String[] ret_perspective, ViewBehavior[] ret_behavior)
	{
		// ret_name[0] is only read. All three arrays need at least one element.
		SetViewInfo(GetViewForDefinition(defType, ret_name[0]), ret_perspective, ret_behavior);
	}

	/**
	 * ret_id holds the definition id (left as it is); ret_perspective gets the perspective to look
	 * in and ret_behavior the behaviour: the override's, or "(Base)" and the default behaviour.
	 */
	public void GetViewInfoForDefinitionById(String defType, String[] ret_id, String[] ret_perspective, ViewBehavior[] ret_behavior)
	{
		SetViewInfo(GetViewForDefinitionById(defType, ret_id[0]), ret_perspective, ret_behavior);
	}

	/** The overrides of one definition type. */
	public ICollection GetViewsForDefinitionType(String defType)
	{
		ArrayList list = new ArrayList();
		for (ViewOverrideInfo voi : m_Overrides)
		{
			if (voi.get_DefType().equalsIgnoreCase(defType))
				list.Add(voi);
		}
		return list;
	}

	/** All the overrides, in the order they were added. */
	public ICollection get_OverriddenViewCollection()
	{
		ArrayList list = new ArrayList();
		for (ViewOverrideInfo voi : m_Overrides)
			list.Add(voi);
		return list;
	}

	/** A copy with its own override list (the entries themselves are immutable). */
	@Override
	public IDefinition CloneForEdit()
	{
		PerspectiveDef def = (PerspectiveDef)super.CloneForEdit();
		// The copy gets its own list, so adding or replacing overrides on the copy leaves the
		// original's list unchanged.
		def.m_Overrides = new java.util.ArrayList<ViewOverrideInfo>(m_Overrides);
		return def;
	}

	@Override
	protected void AppendXmlAttributes(StringBuilder sb)
	{
		// name() writes the constant name that ReadBehavior's valueOf expects, e.g. "Block".
		AppendAttribute(sb, "DefaultBehavior", m_DefaultBehavior.name());
	}

	@Override
	protected String GetXmlContent()
	{
		StringBuilder sb = new StringBuilder();
		for (ViewOverrideInfo voi : m_Overrides)
		{
			sb.append("<ViewOverride");
			AppendAttribute(sb, "DefType", voi.get_DefType());
			AppendAttribute(sb, "DefId", voi.get_DefId());
			AppendAttribute(sb, "DefName", voi.get_DefName());
			AppendAttribute(sb, "Perspective", voi.get_Perspective());
			AppendAttribute(sb, "Behavior", voi.get_ViewBehavior().name());
			sb.append("/>");
		}
		return sb.toString();
	}

	@Override
	protected void ReadFromXml(XmlElement elm)
	{
		super.ReadFromXml(elm);
		// An absent attribute reads as "", which ReadBehavior maps to Base.
		m_DefaultBehavior = ReadBehavior(elm.GetAttribute("DefaultBehavior"));
		// The list is cleared first so that loading into an instance which already has overrides
		// does not append to them.
		m_Overrides.clear();
		// GetElementsByTagName finds ViewOverride elements at any depth, not only direct children.
		XmlNodeList nodes = elm.GetElementsByTagName("ViewOverride");
		for (int i = 0; i < nodes.get_Count(); i++)
		{
			XmlElement eleOverride = (XmlElement)nodes.get_Item(i);
			m_Overrides.add(new ViewOverrideInfo(eleOverride.GetAttribute("DefType"), eleOverride.GetAttribute("DefId"),
				eleOverride.GetAttribute("DefName"), eleOverride.GetAttribute("Perspective"), ReadBehavior(eleOverride.GetAttribute("Behavior"))));
		}
	}

	private static ViewBehavior ReadBehavior(String strBehavior)
	{
		// valueOf is case-sensitive and throws IllegalArgumentException for a name that is not a
		// ViewBehavior constant.
		return strBehavior.length() == 0 ? ViewBehavior.Base : ViewBehavior.valueOf(strBehavior);
	}

	private void SetViewInfo(IViewOverrideInfo voi, String[] ret_perspective, ViewBehavior[] ret_behavior)
	{
		// With no override, the definition is seen in "(Base)" with the default behaviour.
		if (voi != null)
		{
			ret_perspective[0] = voi.get_Perspective();
			ret_behavior[0] = voi.get_ViewBehavior();
		}
		else
		{
			ret_perspective[0] = "(Base)";
			ret_behavior[0] = m_DefaultBehavior;
		}
	}

	/** The first override of the type whose id (when given) and name (when given) match, ignoring case. */
	private ViewOverrideInfo FindOverride(String strDefType, String strDefId, String strDefName)
	{
		for (ViewOverrideInfo voi : m_Overrides)
		{
			// A null id or name means that part is not checked. The type must always match,
			// ignoring case.
			if (voi.get_DefType().equalsIgnoreCase(strDefType)
				&& (strDefId == null || voi.get_DefId().equalsIgnoreCase(strDefId))
				&& (strDefName == null || voi.get_DefName().equalsIgnoreCase(strDefName)))
				return voi;
		}
		return null;
	}
}
