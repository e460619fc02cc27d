package Siteview.DefinitionRepositories;

import Siteview.BusinessLogic.IMdrBaseLiaison;
import Siteview.BusinessLogic.IMdrLiaison;
import Siteview.ConnectionDef;
import Siteview.DateTimeUtil;
import Siteview.DefinitionCacheLevel;
import Siteview.DefinitionObject;
import Siteview.PlaceHolder;
import Siteview.XmlUtils;

import system.Collections.ArrayList;
import system.Collections.ICollection;
import system.Data.DataRow;
import system.DateTime;
import system.Text.StringBuilder;

// Definition liaison that serves definitions from the disk cache once it has been updated,
// and passes calls through to the underlying liaison otherwise
public class DefinitionDiskCacheLiaison extends DiskResidentCache implements IMdrLiaison, IMdrBaseLiaison
{
	// Fields
	private String CacheDirectoryName = "SiteviewDefs";
	private DefinitionCacheDirectory m_cacheDirectory;
	private DefinitionCacheLevel m_cacheLevel;
	/**
	 * Stays false until UpdateCache finishes. Until then every read goes to the underlying
	 * liaison.
	 */
	private Boolean m_bUpdated = false;
	private IMdrLiaison m_mdrLiaison;
	private String MDRCacheName = "MDRCache";
  

  public DefinitionDiskCacheLiaison(IMdrLiaison liaison, ConnectionDef dbConnDef)
  {
    // The cache is keyed by the connection id, so each connection gets its own disk cache.
    super(dbConnDef.get_Id(), "MDRCache");

    m_mdrLiaison = liaison;
    m_cacheLevel = dbConnDef.get_DefinitionCache();
  }

  
  // Deserializes the definition cache directory
  @Override
  protected void Deserialize()
  {
    m_cacheDirectory = super.DeserializeCacheDirectory("SiteviewDefs");
  }

  
  // Pass-through to the underlying liaison
  @Override
  public DefinitionTableWithDef GetAllDefsFromStore(String strPerspective)
  {
    return m_mdrLiaison.GetAllDefsFromStore(strPerspective);
  }

  
  // Returns all cached definitions of the given type as one XML document
  @Override
	public String GetAllDefsFromStoreAsXml(String strType)
  {
  	if (!m_bUpdated)
    {
      return m_mdrLiaison.GetAllDefsFromStoreAsXml(strType);
    }

  	StringBuilder builder = new StringBuilder();	
    StringBuilder filterBuilder = new StringBuilder();
		// Single quotes are doubled so that a type name holding a quote cannot end the filter
		// literal early, e.g. O'Brien becomes 'O''Brien'.
		filterBuilder.AppendFormat("(FDObType = '{0}')", strType.trim().replace("'", "''"));
		// Rows come back in no particular order, so every version of a matching definition is
		// included.
		DataRow[] rowArray = get_DefinitionTable().Select(filterBuilder.toString());	
    builder.Append(XmlUtils.GetStartTag("Siteview"));
    for (DataRow row : rowArray) 
    {
			String strPath = row.get_Item("FilePath").toString();	
			// Each cached file holds one definition fragment. The fragments are wrapped in a
			// single Siteview root so the result is one XML document.
			builder.Append(super.GetCacheFileContents(strPath));	
    }
	builder.Append(XmlUtils.GetEndTag("Siteview"));
		return builder.toString();
	}

  // Returns the newest cached definition matching type, name and perspective as XML
  @Override
  public String GetDefFromStoreAsXml(String strType, String strName, String strPerspective)
  {  
    if (!m_bUpdated) 
    {
      return m_mdrLiaison.GetDefFromStoreAsXml(strType, strName, strPerspective);
    }

    String cacheFileContents = "";

    // Look up the cached file path
    String strPath = GetDefLocation(strType, strName, strPerspective);

    // Read def info
    if (!strPath.equals(""))
    {
      cacheFileContents = super.GetCacheFileContents(strPath);
    }

  	// A missing or empty file gives an empty Siteview element rather than an empty string.
  	if (cacheFileContents.equals(""))
    {
      cacheFileContents = XmlUtils.GetStartTag("Siteview") + XmlUtils.GetEndTag("Siteview");	
    }
		return cacheFileContents;
	}

  
  // Same as GetDefFromStoreAsXml, but looks the definition up by DefRecID
  @Override
	public String GetDefFromStoreByIdAsXml(String strType, String strId, String strPerspective) 
  {
    if (!m_bUpdated) 
    {
      return m_mdrLiaison.GetDefFromStoreByIdAsXml(strType, strId, strPerspective);
    }

    String cacheFileContents = "";

    String strPath = GetDefLocationById(strType, strId, strPerspective);

    if (!strPath.equals(""))
    {
      cacheFileContents = super.GetCacheFileContents(strPath);
    }

    if (cacheFileContents.equals(""))
    {
      cacheFileContents = XmlUtils.GetStartTag("Siteview") + XmlUtils.GetEndTag("Siteview");	
    }
    return cacheFileContents;
	}

  
  // Returns the cached file path of a global-scope definition, looked up by name
  protected String GetDefLocation(String strType, String strName, String strPerspective)
  {
    // Scope 16 and "GLOBAL" are passed through, but the lookup below does not use them.
    return GetDefLocation(16, "GLOBAL", strType, strName, strPerspective);
  }


  // Returns the file path of the highest FDVersion row matching name, perspective and type
  // (scope and scope owner are not used in the lookup)
  protected String GetDefLocation(int scope, String strScopeOwner, String strType, String strName, String strPerspective)
  {
    String filePath = "";	

    StringBuilder builder = new StringBuilder();
    builder.AppendFormat("(FDName = '{0}' AND ", strName.trim().replace("'", "''"));
    builder.AppendFormat("Perspective = '{0}' AND ", strPerspective.trim().replace("'", "''"));
    builder.AppendFormat("FDObType = '{0}')", strType.trim().replace("'", "''"));

    // Sorting on FDVersion DESC puts the newest version first. For example, with versions 1 and 3
    // present, version 3's file is returned.
    DataRow[] rowArray = get_DefinitionTable().Select(builder.toString(), "FDVersion DESC");

    if (rowArray.length > 0) 
    {
      filePath = rowArray[0].get_Item(get_DefinitionTable().get_FilePathColumn()).toString();
    }

    return filePath;
  }

  // Returns the cached file path of a global-scope definition, looked up by DefRecID
  protected String GetDefLocationById(String strType, String strId, String strPerspective)
  {
    // Same fixed scope values as GetDefLocation.
    return GetDefLocationById(16, "GLOBAL", strType, strId, strPerspective);
  }


  // Returns the file path of the highest FDVersion row matching DefRecID, perspective and type
  // (scope and scope owner are not used in the lookup)
  protected String GetDefLocationById(int scope, String strScopeOwner, String strType, String strId, String strPerspective)
  {
    String filePath = "";

    StringBuilder builder = new StringBuilder();
    builder.AppendFormat("(DefRecID = '{0}' AND ", strId.trim().replace("'", "''"));
    builder.AppendFormat("Perspective = '{0}' AND ", strPerspective.trim().replace("'", "''"));
    builder.AppendFormat("FDObType = '{0}')", strType.trim().replace("'", "''"));

    DataRow[] rowArray = get_DefinitionTable().Select(builder.toString(), "FDVersion DESC");

    if (rowArray.length > 0) 
    {
      filePath = rowArray[0].get_Item(get_DefinitionTable().get_FilePathColumn()).toString();
    }
    return filePath;
  }

  
  // Returns all definitions whose name starts with strName + '.', plus the base definition
  // when bRetrieveBaseDef is set, as one XML document
  @Override
	public String GetDerivedDefsFromStoreAsXml(String strType, String strName, Boolean bRetrieveBaseDef, String strPerspective) 
  {
    if (!m_bUpdated) 
    {
      return m_mdrLiaison.GetDerivedDefsFromStoreAsXml(strType, strName, bRetrieveBaseDef, strPerspective);
    }

    StringBuilder sqlStatementBuilder = new StringBuilder();
    sqlStatementBuilder.AppendFormat("(FDObType = '{0}' ", strType.trim().replace("'", "''"));
		sqlStatementBuilder.AppendFormat("AND Perspective = '{0}' ", strPerspective.trim().replace("'", "''"));
		// LIKE with "name.%" matches only the children of the name, e.g. Incident matches
		// Incident.Sub but not IncidentX.
		sqlStatementBuilder.AppendFormat("AND (FDName LIKE '{0}' ", strName.trim().replace("'", "''") + ".%");
	
    if (bRetrieveBaseDef)
    {
			// The base name is an exact match, so it is returned only when asked for.
			sqlStatementBuilder.AppendFormat(" OR FDName = '{0}'", strName.trim().replace("'", "''"));	
		}
    // The first parenthesis closes the FDName group and the second closes the whole expression.
    sqlStatementBuilder.Append("))");

    DataRow[] rowArray = get_DefinitionTable().Select(sqlStatementBuilder.toString());

    // Pull files into an XML collection
    StringBuilder defsXmlBuilder = new StringBuilder();
		defsXmlBuilder.Append(XmlUtils.GetStartTag("Siteview"));

    for (DataRow row : rowArray) 
    {
			String strPath = row.get_Item("FilePath").toString();	
			defsXmlBuilder.Append(super.GetCacheFileContents(strPath));	
    }
	  defsXmlBuilder.Append(XmlUtils.GetEndTag("Siteview"));
    
    return defsXmlBuilder.toString();
	}	

  
  // Pass through until the cache has been updated, then read from the cache
  @Override
  public ICollection GetPlaceholderList(String defType) 
  {
    if (!m_bUpdated)
    {
      return m_mdrLiaison.GetPlaceholderList(defType);
    }
    return ReadPlaceholderList(defType);
  }

  
  // Pass-through to the underlying liaison
  @Override
  public DefinitionTableWithDef GetUpdatedDefsFromStore(String strPerspective, DateTime dtmPerspectiveUpdated)
  {
    return m_mdrLiaison.GetUpdatedDefsFromStore(strPerspective, dtmPerspectiveUpdated);
  }

 
  // Builds placeholders for all cached definitions of the given type, sorted by name
  protected ICollection ReadPlaceholderList(String strType) 
  {
    String filterExpression = String.format("(FDObType = '%s')", strType.trim().replace("'", "''"));

    // Sorting on the FDName column returns the placeholders in name order.
    DataRow[] dataRows = get_DefinitionTable().Select(filterExpression, get_DefinitionTable().get_FDNameColumn().get_ColumnName());

    // List sized to the number of matching rows
    ArrayList placeholders = new ArrayList(dataRows.length);

    // Add each place holder to arraylist
    for (DataRow row : dataRows) 
    {

      // Scope is fixed to 16 and "GLOBAL" to match the lookups above. strType is passed as given
      // rather than trimmed.
      PlaceHolder placeholder = new PlaceHolder(
        16,
        "GLOBAL",
        row.get_Item(get_DefinitionTable().get_LinkedToColumn()).toString().trim(),
        row.get_Item(get_DefinitionTable().get_DefRecIDColumn()).toString().trim(),
        row.get_Item(get_DefinitionTable().get_FDNameColumn()).toString().trim(),
        strType,
        row.get_Item(get_DefinitionTable().get_FDCategoryColumn()).toString().trim(),
        row.get_Item(get_DefinitionTable().get_FDAliasColumn()).toString().trim(),
        row.get_Item(get_DefinitionTable().get_FDDescColumn()).toString().trim(),
        row.get_Item(get_DefinitionTable().get_FDFolderColumn()).toString().trim(),
        row.get_Item(get_DefinitionTable().get_PerspectiveColumn()).toString().trim(),
        row.get_Item(get_DefinitionTable().get_FlagsColumn()).toString().trim(),
        row.get_Item(get_DefinitionTable().get_AssociatedImageColumn()).toString().trim()
        );

      placeholders.Add(placeholder);
    }
    return  placeholders;
  }
	
  
  // Refreshes the disk cache for the perspective: a full load the first time,
  // otherwise only the definitions changed since the last update
  @Override
	public void UpdateCache(String strPerspective, String strCurrentSchemaId) 
  {
		// Validation comes first so that a schema change can reset the cache before the last
		// update time is read.
		ValidateCache(strCurrentSchemaId);	
		DefinitionCacheDirectory cacheDirectory = super.GetCacheDirectory("SiteviewDefs");
		DateTime updated = cacheDirectory.GetUpdated(strPerspective);
		DefinitionTableWithDef defsFromStore;
	
  	// The minimum date means this perspective was never loaded, so everything is fetched.
  	// Otherwise only the changes since that time are fetched.
  	if (updated.CompareTo(DateTimeUtil.MinValue()) == 0)
    { 
      defsFromStore = m_mdrLiaison.GetAllDefsFromStore(strPerspective);	
    } 
    else 
    {
  		defsFromStore = m_mdrLiaison.GetUpdatedDefsFromStore(strPerspective, updated);
		}
		super.UpdateCacheForDirectory("SiteviewDefs", defsFromStore, strCurrentSchemaId);
	
		// The time and directory are saved only when something changed (rows or deleted ids). An
		// empty delta leaves the stored timestamp and file untouched.
		if (defsFromStore.get_Rows().get_Count() > 0 || (defsFromStore.get_DeletedDefs() != null && defsFromStore.get_DeletedDefs().get_Count() > 0))
    {
			super.SetUpdatedForPerspective(strPerspective, cacheDirectory);
			super.SerializeCacheDirectory("SiteviewDefs", cacheDirectory);
    }
    // Set even when nothing changed, so reads now use the cache.
    m_bUpdated = true;
	}


  // Pass-through to the underlying liaison
  @Override
  public void UpdateDefinition(DefinitionObject defNew, String strCultureName) 
  {
    m_mdrLiaison.UpdateDefinition(defNew, strCultureName);
  }

 
  // Two-definition flavor, pass-through to the underlying liaison
  @Override
  public void UpdateDefinition(DefinitionObject defOld, DefinitionObject defNew, String strCultureName) 
  {
    m_mdrLiaison.UpdateDefinition(defOld,defNew, strCultureName);
  }

 
  // Returns Definition Cache Directory
  protected DefinitionCacheDirectory get_CacheDirectory() 
  {
    return m_cacheDirectory;
  }

  
  // Wrapper for DefinitionTableWithPath supplied by Cache Directory
  protected DefinitionTableWithPath get_DefinitionTable() 
  {
    // Throws if Deserialize has not yet filled m_cacheDirectory.
    return get_CacheDirectory().get_DefinitionTable();
  }

}
