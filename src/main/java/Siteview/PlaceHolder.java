package Siteview;

import system.Xml.XmlElement;

/**
 * A light stand-in for a definition in a list: where it lives (scope, owner), what it is (class, id, name) and the
 * values shown in lists (linked-to, category, alias, description, folder, perspective, flags, associated image).
 */
public class PlaceHolder
{
	/**
	 * The same numbering as IDefinition.get_Scope; what the owner means depends on it.
	 */
	private int m_iScope;
	private String m_strScopeOwner;
	private String m_strLinkedTo;
	private String m_strId;
	private String m_strName;
	private String m_strDefClassName;
	private String m_strCategory;
	private String m_strAlias;
	private String m_strDescription;
	private String m_strFolder;
	private String m_strPerspective;
	private String m_strFlags;
	private String m_strAssociatedImage;

	public PlaceHolder(int scope, String scopeOwner, String linkedTo, String id, String name, String defClassName, String category, String alias, String description, String folder, String perspective, String flags, String associatedImage)
	{
		m_iScope = scope;
		m_strScopeOwner = scopeOwner;
		m_strLinkedTo = linkedTo;
		m_strId = id;
		m_strName = name;
		m_strDefClassName = defClassName;
		m_strCategory = category;
		m_strAlias = alias;
		m_strDescription = description;
		m_strFolder = folder;
		m_strPerspective = perspective;
		m_strFlags = flags;
		m_strAssociatedImage = associatedImage;
	}

	/**
	 * The associated image is always "" here; the category is the definition's text form.
	 */
	public PlaceHolder(IDefinition def)
	{
		// get_Scope returns an Integer, so a definition with a null scope makes intValue throw
		// here.
		this(def.get_Scope().intValue(), def.get_ScopeOwner(), def.get_LinkedTo(), def.get_Id(), def.get_Name(), def.get_DefinitionType(), def.get_CategoryAsString(), def.get_Alias(), def.get_Description(), def.get_Folder(), def.get_Perspective(), def.get_Flags(), "");
	}

	/**
	 * Reads one Item element of a placeholder-list result (see AdrResult.AddPlaceholderListResultItem); scope, owner
	 * and class come from the scope block and result that hold it. An empty perspective is read as "(Base)".
	 */
	public PlaceHolder(XmlElement xeItem, int iScopeType, String strScopeOwner, String strDefClassName)
	{
		// Only an empty Perspective becomes "(Base)"; every other attribute is kept as read, even
		// when empty.
		this(iScopeType, strScopeOwner, xeItem.GetAttribute("LinkedTo"), xeItem.GetAttribute("Id"), xeItem.GetAttribute("Name"), strDefClassName, xeItem.GetAttribute("Category"), xeItem.GetAttribute("Alias"), xeItem.GetAttribute("Description"), xeItem.GetAttribute("Folder"), xeItem.GetAttribute("Perspective").equals("") ? "(Base)" : xeItem.GetAttribute("Perspective"), xeItem.GetAttribute("Flags"), xeItem.GetAttribute("AssociatedImage"));
	}

	public int get_Scope()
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

	public String get_Id()
	{
		return m_strId;
	}

	public String get_Name()
	{
		return m_strName;
	}

	public String get_DefClassName()
	{
		return m_strDefClassName;
	}

	public String get_Category()
	{
		return m_strCategory;
	}

	public String get_Alias()
	{
		return m_strAlias;
	}

	public String get_Description()
	{
		return m_strDescription;
	}

	public String get_Folder()
	{
		return m_strFolder;
	}

	public String get_Perspective()
	{
		return m_strPerspective;
	}

	public String get_Flags()
	{
		return m_strFlags;
	}

	public String get_AssociatedImage()
	{
		return m_strAssociatedImage;
	}
}
