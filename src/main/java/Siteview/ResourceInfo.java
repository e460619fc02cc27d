package Siteview;

import java.util.Arrays;

/**
 * One resource of a module: a definition's XML held in the module's class-path folder under its manifest resource
 * name, <code>&lt;Module&gt;.&lt;Category&gt;.&lt;SubCategory&gt;.&lt;Name&gt;.xml</code> or
 * <code>&lt;Module&gt;.&lt;Category&gt;.&lt;Name&gt;.xml</code> (no sub-category). Made by ModuleInfo.
 */
public class ResourceInfo
{
	private ModuleInfo m_ModuleInfo;
	private String m_strManifestResourceName;
	private String m_strCategory;
	private String m_strSubCategory;
	private String m_strPrimaryName;

	ResourceInfo(ModuleInfo moduleInfo, String manifestResourceName)
	{
		m_ModuleInfo = moduleInfo;
		m_strManifestResourceName = manifestResourceName;
		// The extension test ignores case, so ".XML" is cut too; a name without it is split whole.
		String strName = manifestResourceName.toLowerCase().endsWith(".xml") ? manifestResourceName.substring(0, manifestResourceName.length() - 4) : manifestResourceName;
		// Limit -1 keeps empty parts, so "A..B.xml" still splits into three parts.
		String[] parts = strName.split("\\.", -1);
		// Part 0 is the module name; a two-part name like "Mod.Name.xml" has no category.
		m_strCategory = parts.length > 2 ? parts[1] : "";
		// Every part between category and name, joined again with dots: "M.C.S1.S2.N.xml" gives
		// "S1.S2".
		m_strSubCategory = parts.length > 3 ? String.join(".", Arrays.copyOfRange(parts, 2, parts.length - 1)) : "";
		// A name with no dots becomes its own primary name.
		m_strPrimaryName = parts[parts.length - 1];
	}

	public ModuleInfo get_ModuleInfo()
	{
		return m_ModuleInfo;
	}

	public String get_ManifestResourceName()
	{
		return m_strManifestResourceName;
	}

	public String get_Category()
	{
		return m_strCategory;
	}

	/**
	 * "" when the resource sits directly under its category.
	 */
	String get_SubCategory()
	{
		return m_strSubCategory;
	}

	/**
	 * The last name part before ".xml".
	 */
	public String get_PrimaryName()
	{
		return m_strPrimaryName;
	}

	/**
	 * True when the class path holds a file for this resource (<code>&lt;assemblyName&gt;/&lt;manifest name&gt;</code>,
	 * the file ResourceUtils.GetResourceFileData reads). A manifest name listed without a file is not physical: the
	 * repository then takes a security resource from the module's snap-in (IModule.get_Security) instead.
	 */
	public Boolean get_PhysicalResource()
	{
		// The class path is checked again on every call; the answer is not cached.
		return ResourceInfo.class.getClassLoader().getResource(m_ModuleInfo.get_AssemblyName() + "/" + m_strManifestResourceName) != null;
	}
}
