package Siteview;

import java.util.UUID;

import system.Xml.XmlElement;

/**
 * The common part of every definition: id, name, alias, description, folder, category,
 * perspective ("(Base)" by default), scope (16) and scope owner ("GLOBAL"), linked-to and flags,
 * plus the scope, owner and name it was loaded with.
 *
 * ToXml() writes one element named after the definition type, with the common values as
 * attributes (values XML-escaped, no XML declaration), e.g.
 * <pre>
 * &lt;AutoTaskDef Id="..." Name="..." Alias="" Description="" Folder="" Category="" Perspective="(Base)"
 *     Scope="16" ScopeOwner="GLOBAL" LinkedTo="" Flags=""/&gt;
 * </pre>
 * A subclass may add child content through GetXmlContent(); ReadFromXml reads the attributes back.
 */
public abstract class DefinitionObject implements IDefinition, Cloneable, java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_strId = "";
	private String m_strName = "";
	private String m_strAlias = "";
	private String m_strDescription = "";
	private String m_strFolder = "";
	private String m_strCategory = "";
	private String m_strPerspective = "(Base)";
	/**
	 * Scope 16 and "GLOBAL" match the original values below, so a new object starts with no
	 * pending scope change.
	 */
	private int m_iScope = 16;
	private String m_strScopeOwner = "GLOBAL";
	private String m_strLinkedTo = "";
	private String m_strFlags = "";
	private int m_iOriginalScope = 16;
	private String m_strOriginalScopeOwner = "GLOBAL";
	/**
	 * The original name stays "" until ApplyEdits, even after set_Name.
	 */
	private String m_strOriginalName = "";

	protected DefinitionObject()
	{
	}

	public String get_Id()
	{
		return m_strId;
	}

	public void set_Id(String value)
	{
		m_strId = value;
	}

	public String get_Name()
	{
		return m_strName;
	}

	public void set_Name(String value)
	{
		m_strName = value;
	}

	public String get_Alias()
	{
		return m_strAlias;
	}

	public void set_Alias(String value)
	{
		m_strAlias = value;
	}

	public String get_Description()
	{
		return m_strDescription;
	}

	public void set_Description(String value)
	{
		m_strDescription = value;
	}

	public String get_Folder()
	{
		return m_strFolder;
	}

	public void set_Folder(String value)
	{
		m_strFolder = value;
	}

	public String get_CategoryAsString()
	{
		return m_strCategory;
	}

	public void set_Category(String value)
	{
		m_strCategory = value;
	}

	public String get_Perspective()
	{
		return m_strPerspective;
	}

	public void set_Perspective(String value)
	{
		m_strPerspective = value;
	}

	public Integer get_Scope()
	{
		return m_iScope;
	}

	public String get_ScopeOwner()
	{
		return m_strScopeOwner;
	}

	public String get_LinkedTo()
	{
		return m_strLinkedTo;
	}

	public void set_LinkedTo(String value)
	{
		m_strLinkedTo = value;
	}

	public String get_Flags()
	{
		return m_strFlags;
	}

	public void set_Flags(String value)
	{
		m_strFlags = value;
	}

	public int get_OriginalScope()
	{
		return m_iOriginalScope;
	}

	public String get_OriginalScopeOwner()
	{
		return m_strOriginalScopeOwner;
	}

	public String get_OriginalName()
	{
		return m_strOriginalName;
	}

	public String get_DefinitionType()
	{
		// The simple class name is both the XML element name and the DefSerializer key, so
		// renaming a class changes what it writes and what it can be read back as.
		return getClass().getSimpleName();
	}

	public String get_InstanceClassName()
	{
		return get_DefinitionType();
	}

	public String ToXml()
	{
		String strType = get_DefinitionType();
		StringBuilder sb = new StringBuilder();
		sb.append('<').append(strType);
		AppendAttribute(sb, "Id", m_strId);
		AppendAttribute(sb, "Name", m_strName);
		AppendAttribute(sb, "Alias", m_strAlias);
		AppendAttribute(sb, "Description", m_strDescription);
		AppendAttribute(sb, "Folder", m_strFolder);
		AppendAttribute(sb, "Category", m_strCategory);
		AppendAttribute(sb, "Perspective", m_strPerspective);
		AppendAttribute(sb, "Scope", String.valueOf(m_iScope));
		AppendAttribute(sb, "ScopeOwner", m_strScopeOwner);
		AppendAttribute(sb, "LinkedTo", m_strLinkedTo);
		AppendAttribute(sb, "Flags", m_strFlags);
		// Subclass attributes always follow Flags.
		AppendXmlAttributes(sb);
		String strContent = GetXmlContent();
		// Empty content gives a self-closing element, e.g. <AutoTaskDef .../>.
		if (strContent.length() == 0)
		{
			sb.append("/>");
		}
		else
		{
			sb.append('>').append(strContent).append("</").append(strType).append('>');
		}
		return sb.toString();
	}

	/** Lets a subclass add attributes of its own after the common ones. */
	protected void AppendXmlAttributes(StringBuilder sb)
	{
	}

	/** Lets a subclass add child elements; "" gives an empty element. */
	protected String GetXmlContent()
	{
		return "";
	}

	/**
	 * Reads the common values from an element written by ToXml(). An absent Perspective, Scope or
	 * ScopeOwner keeps its default. The loaded scope, owner and name become the original ones.
	 */
	protected void ReadFromXml(XmlElement elm)
	{
		// GetAttribute gives "" for an absent attribute, so these values become "", never null.
		m_strId = elm.GetAttribute("Id");
		m_strName = elm.GetAttribute("Name");
		m_strAlias = elm.GetAttribute("Alias");
		m_strDescription = elm.GetAttribute("Description");
		m_strFolder = elm.GetAttribute("Folder");
		m_strCategory = elm.GetAttribute("Category");
		m_strLinkedTo = elm.GetAttribute("LinkedTo");
		m_strFlags = elm.GetAttribute("Flags");
		String strValue = elm.GetAttribute("Perspective");
		if (strValue.length() != 0)
			m_strPerspective = strValue;
		// trim lets " 16 " through. A value that is not an integer makes parseInt throw
		// NumberFormatException.
		strValue = elm.GetAttribute("Scope").trim();
		if (strValue.length() != 0)
			m_iScope = Integer.parseInt(strValue);
		strValue = elm.GetAttribute("ScopeOwner");
		if (strValue.length() != 0)
			m_strScopeOwner = strValue;
		// This runs last so that the original scope, owner and name are the values just loaded.
		ApplyEdits();
	}

	/** A shallow copy of the same class; every common value is an immutable String or int. */
	public IDefinition CloneForEdit()
	{
		try
		{
			// This is a shallow copy. A subclass with a mutable field must replace that field in
			// the copy itself, as PerspectiveDef does with its override list.
			return (IDefinition)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void ReconcileScope(int scope, String strScopeOwner)
	{
		// The original scope and owner are left as they are until ApplyEdits copies these values
		// across.
		m_iScope = scope;
		m_strScopeOwner = strScopeOwner;
	}

	public void AssignIdIfRequired()
	{
		// An existing id is always kept. A new one is a random UUID string, 36 characters in
		// 8-4-4-4-12 hex groups.
		if (m_strId == null || m_strId.length() == 0)
			m_strId = UUID.randomUUID().toString();
	}

	public void ApplyEdits()
	{
		m_iOriginalScope = m_iScope;
		m_strOriginalScopeOwner = m_strScopeOwner;
		m_strOriginalName = m_strName;
	}

	/** Appends name="value" with the value XML-escaped (null is written as ""). */
	protected static void AppendAttribute(StringBuilder sb, String strName, String strValue)
	{
		sb.append(' ').append(strName).append("=\"").append(EscapeXml(strValue)).append('"');
	}

	/** Escapes a value for use inside a double-quoted attribute; line breaks and tabs survive a reload. */
	protected static String EscapeXml(String strValue)
	{
		if (strValue == null)
			return "";
		StringBuilder sb = new StringBuilder(strValue.length());
		for (int i = 0; i < strValue.length(); i++)
		{
			char c = strValue.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				// Line breaks and tabs are written as character references because an XML parser
				// turns literal ones in an attribute value into spaces. The single quote is left
				// alone, since values are always inside double quotes.
				case '\n': sb.append("&#10;"); break;
				case '\r': sb.append("&#13;"); break;
				case '\t': sb.append("&#9;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
