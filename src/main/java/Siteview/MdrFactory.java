package Siteview;

import system.Collections.ArrayList;
import system.Collections.ICollection;
import system.Collections.IEnumerator;
import system.Type;
import system.Xml.XmlDocument;
import system.Xml.XmlElement;
import system.Xml.XmlNode;
import system.Xml.XmlNodeList;

/**
 * The MDR factory for the definition types it is constructed with, building them through
 * DefSerializer. Whether those types load all at once and whether they use perspectives is fixed
 * per factory. The XML handed to CreateDefinition and CreateDefinitions is one definition element
 * (as DefinitionObject.ToXml() writes it) or a &lt;Siteview&gt; wrapper of such elements.
 * A caller registers one for "PerspectiveDef" and others for its own MDR types.
 */
public class MdrFactory extends BaseMdrFactory
{
	/**
	 * Compared case-insensitively against the trimmed request; also the list
	 * GetSupportedDefinitionTypes returns, in this order.
	 */
	private String[] m_aTypes;
	private boolean m_bLoadAll;
	private boolean m_bUsesPerspectives;

	public MdrFactory(String[] aTypes, boolean bLoadAll, boolean bUsesPerspectives)
	{
		m_aTypes = aTypes;
		m_bLoadAll = bLoadAll;
		m_bUsesPerspectives = bUsesPerspectives;
	}

	/** True for a served type (case-insensitive, surrounding blanks ignored). */
	@Override
	public Boolean CanCreateDefinition(String strType)
	{
		for (String strServed : m_aTypes)
		{
			// Only the requested name is trimmed, e.g. " perspectivedef " matches
			// "PerspectiveDef"; a null strType throws.
			if (strServed.equalsIgnoreCase(strType.trim()))
				return true;
		}
		return false;
	}

	/**
	 * The definition in the XML (the 2nd argument is the definition's XML, as every caller passes
	 * it): the first definition element, or null for empty XML or an empty Siteview wrapper.
	 */
	@Override
	public IDefinition CreateDefinition(String strType, String strXml)
	{
		ArrayList list = ReadDefinitions(strType, strXml);
		// Only the first definition counts; any later ones in a Siteview wrapper are read and then
		// dropped.
		if (list.get_Count() == 0)
			return null;
		return (IDefinition)list.get_Item(0);
	}

	/** Every definition in the XML, in order; empty for empty XML. */
	@Override
	public ICollection CreateDefinitions(String strType, String strXml)
	{
		return ReadDefinitions(strType, strXml);
	}

	/**
	 * A blank definition of the type in the given perspective ("(Base)" when empty); null for a type
	 * DefSerializer does not know. A blank PerspectiveDef is the "(Base)" perspective. oData is not used.
	 */
	@Override
	public IDefinition CreateNewInstance(String strType, String strPerspective, Object oData)
	{
		Type type = DefSerializer.GetType(strType);
		if (type == null)
			return null;
		DefinitionObject def = DefSerializer.CreateInstance(type);
		// Null or empty keeps whatever perspective the new instance from DefSerializer already
		// holds.
		if (strPerspective != null && strPerspective.length() != 0)
			def.set_Perspective(strPerspective);
		return def;
	}

	@Override
	public ICollection GetSupportedDefinitionTypes()
	{
		ArrayList list = new ArrayList();
		for (String strType : m_aTypes)
			list.Add(strType);
		return list;
	}

	@Override
	public Boolean ShouldLoadAllForType(String strType)
	{
		// Both tests are needed: the flag is per factory, so a type this factory does not serve
		// must answer false.
		return m_bLoadAll && CanCreateDefinition(strType);
	}

	@Override
	public Boolean UsesPerspectives(String strType)
	{
		return m_bUsesPerspectives && CanCreateDefinition(strType);
	}

	/** Builds the definitions of the root element, or of each child element of a Siteview root. */
	private ArrayList ReadDefinitions(String strType, String strXml)
	{
		ArrayList list = new ArrayList();
		// Whitespace-only XML gives an empty list instead of a parse error from LoadXml.
		if (strXml == null || strXml.trim().length() == 0)
			return list;
		XmlDocument doc = new XmlDocument();
		doc.LoadXml(strXml);
		XmlElement eleRoot = doc.get_DocumentElement();
		// Case-sensitive: a root named "siteview" is read as one single definition, not as a
		// wrapper.
		if (!eleRoot.get_Name().equals("Siteview"))
		{
			AddDefinition(list, strType, eleRoot);
			return list;
		}
		XmlNodeList nodes = eleRoot.get_ChildNodes();
		for (IEnumerator e = nodes.GetEnumerator(); e.MoveNext(); )
		{
			XmlNode node = (XmlNode)e.get_Current();
			// Skips text, comment and whitespace nodes between the definition elements.
			if (node instanceof XmlElement)
				AddDefinition(list, strType, (XmlElement)node);
		}
		return list;
	}

	/** Adds the element's definition; a type DefSerializer does not know adds nothing. */
	private static void AddDefinition(ArrayList list, String strType, XmlElement elm)
	{
		SerializableDef def = DefSerializer.CreateFromXml(elm, strType, null);
		// Null results are dropped, so the list can be shorter than the number of elements.
		if (def != null)
			list.Add(def);
	}
}
