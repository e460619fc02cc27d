package Siteview;

import java.util.List;

import system.Collections.ArrayList;
import system.Collections.ICollection;

/**
 * A module registered with the application definition repository: its key name (the module name upper-cased), its
 * assembly name (a class-path folder holding the module's resource files), the manifest resource names of those
 * files (<code>&lt;Module&gt;.&lt;Category&gt;.&lt;SubCategory&gt;.&lt;Name&gt;.xml</code> or
 * <code>&lt;Module&gt;.&lt;Category&gt;.&lt;Name&gt;.xml</code>, the first part being the module's name) and,
 * optionally, its snap-in. Made by the caller. Names are matched case-insensitively.
 */
public class ModuleInfo
{
	private String m_strKeyName;
	private String m_strAssemblyName;
	/**
	 * One entry per manifest name, in the given order; lookups return the first match.
	 */
	private List<ResourceInfo> m_Resources = new java.util.ArrayList<ResourceInfo>();
	private IModule m_Snapin;

	public ModuleInfo(String keyName, String assemblyName, String[] manifestResourceNames)
	{
		this(keyName, assemblyName, manifestResourceNames, null);
	}

	/**
	 * @param snapin	the module's snap-in, or null
	 */
	public ModuleInfo(String keyName, String assemblyName, String[] manifestResourceNames, IModule snapin)
	{
		// Upper-cased once here, so built manifest names carry that casing, e.g. "Core" becomes
		// "CORE".
		m_strKeyName = keyName.toUpperCase();
		m_strAssemblyName = assemblyName;
		m_Snapin = snapin;
		for (String name : manifestResourceNames)
		{
			m_Resources.add(new ResourceInfo(this, name));
		}
	}

	public String get_KeyName()
	{
		return m_strKeyName;
	}

	public String get_AssemblyName()
	{
		return m_strAssemblyName;
	}

	/**
	 * The snap-in, or null when the module has none.
	 */
	public IModule GetModuleSnapin()
	{
		return m_Snapin;
	}

	/**
	 * The resources directly under the category (no sub-category); an empty list when there are none.
	 */
	public ICollection GetResourceInfoList(String category)
	{
		// Top-level resources hold "" as their sub-category, so only those match.
		return GetResourceInfoList(category, "");
	}

	/**
	 * The resources in the category's sub-category; an empty list when there are none.
	 */
	public ICollection GetResourceInfoList(String category, String subCategory)
	{
		ArrayList list = new ArrayList();
		for (ResourceInfo ri : m_Resources)
		{
			// A null category or subCategory matches nothing, because equalsIgnoreCase(null) is
			// false.
			if (ri.get_Category().equalsIgnoreCase(category) && ri.get_SubCategory().equalsIgnoreCase(subCategory))
			{
				list.Add(ri);
			}
		}
		return list;
	}

	/**
	 * The resource <code>&lt;Module&gt;.&lt;category&gt;.&lt;name&gt;.xml</code>, or null.
	 */
	public ResourceInfo GetResourceInfo(String category, String name)
	{
		return GetResourceInfo(category, "", name);
	}

	/**
	 * The resource <code>&lt;Module&gt;.&lt;category&gt;.&lt;subCategory&gt;.&lt;name&gt;.xml</code>, or null.
	 */
	public ResourceInfo GetResourceInfo(String category, String subCategory, String name)
	{
		for (ResourceInfo ri : m_Resources)
		{
			// When several entries match, the first in manifest order wins.
			if (ri.get_Category().equalsIgnoreCase(category) && ri.get_SubCategory().equalsIgnoreCase(subCategory) && ri.get_PrimaryName().equalsIgnoreCase(name))
			{
				return ri;
			}
		}
		return null;
	}

	/**
	 * The manifest resource name that stands for a snap-in definition of the given name. Snap-ins hold security
	 * definitions only, so that is <code>&lt;KeyName&gt;.Security.&lt;defName&gt;.xml</code>.
	 */
	public String GetManifestResourceNameFromDefName(String defName)
	{
		// Example: key "CORE" with defName "Admin" gives "CORE.Security.Admin.xml".
		return m_strKeyName + ".Security." + defName + ".xml";
	}
}
