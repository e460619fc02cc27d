package Siteview.DefinitionRepositories;

import Siteview.Application.AdrDirectory;
import Siteview.Application.AdrDirectoryEntry;
import Siteview.Application.ApplicationDefinitionRepository;
import Siteview.Application.IAdrLiaison;
import Siteview.ConnectionDef;
import Siteview.DefinitionCacheLevel;
import Siteview.IBllOrchestrator;
import Siteview.Res;
import Siteview.SiteviewException;
import Siteview.StringUtils;
import Siteview.Xml.AdrQuery;
import Siteview.Xml.AdrQueryCategory;
import Siteview.Xml.AdrResult;
import Siteview.Xml.ScopeInfo;
import Siteview.Xml.UpdateInfo;
import Siteview.Xml.XmlScope;

import clr.System.StringStaticWrapper;

import system.ArgumentException;
import system.Collections.ArrayList;
import system.Collections.ICollection;
import system.Collections.IEnumerator;
import system.Data.DataRow;
import system.Text.StringBuilder;

/**
* ADR disk cache that sits in front of another ADR liaison.
* Reads are served from the cache once it has been filled; updates and
* deletes are passed straight through to the wrapped liaison and mark the
* cache as needing an update.
*/
public class AdrDiskCacheLiaison extends DiskResidentCache implements IAdrLiaison
{

	private String ADRCacheName = "AdrCache";
	private IBllOrchestrator m_bllOrch;
	private IAdrLiaison m_adrLiaison;
	private ApplicationDefinitionRepository m_adr;
	private DefinitionCacheLevel m_cacheLevel;
	private Boolean m_bCacheUpdated = false;
	private String m_strCurrentSchemaId = "";
	private Boolean m_bNeedUpdate = false;

	public AdrDiskCacheLiaison(IAdrLiaison aLiaison, ConnectionDef dbConnDef)
	{
		super(dbConnDef.get_Id(), "AdrCache");
		m_adrLiaison = aLiaison;
		m_cacheLevel = dbConnDef.get_DefinitionCache();
	}

	public AdrDiskCacheLiaison(IAdrLiaison aLiaison, ConnectionDef dbConnDef, IBllOrchestrator bllOrch)
	{
		super(dbConnDef.get_Id(), "AdrCache");
		m_adrLiaison = aLiaison;
		m_cacheLevel = dbConnDef.get_DefinitionCache();
		m_bllOrch = bllOrch;
		// This primes the static AdrDirectory that Deserialize and GetTableForClass later read
		// through get_Directory.
		AdrDirectory.GetDirectory(m_bllOrch);
	}

	/**
	 * Add a clause on LinkedTo property if necessary
	 * @param strLinkedTo		actual value for linked to parameter
	 * @param bAndClause		true if clause is preceded by 'AND'
	 * @param bValueIfBlank		true if blank is specified
	 * @return		true if clause added
	 */
	protected Boolean AddLinkedToClause(StringBuilder sbSqlClause, String strLinkedTo, Boolean bAndClause, Boolean bValueIfBlank)
	{
		// A blank value adds no clause unless bValueIfBlank is true; every caller here passes
		// false.
		if (strLinkedTo.equals("") && bValueIfBlank == false)
			return false;

		if (bAndClause)
			sbSqlClause.Append(" AND");

		// Blank converts to (Unlinked)
		if (strLinkedTo.equals(""))
		{
			strLinkedTo = "(Unlinked)";
		}
		// Doubling single quotes keeps the value inside the literal, for example it's becomes
		// 'it''s'.
		sbSqlClause.AppendFormat(" (LinkedTo = '{0}')", strLinkedTo.replace("'", "''"));
		return true;
	}

	/**
	 * Add a clause on Perspective property if necessary
	 * @param strPerspective	actual value for perspective parameter
	 * @param bAndClause		true if clause is preceded by 'AND'
	 * @param bValueIfBlank		true if blank is specified
	 * @return		true if clause added
	 */
	protected Boolean AddPerspectiveClause(StringBuilder sbSqlClause, String strPerspective, Boolean bAndClause, Boolean bValueIfBlank)
	{
		// A blank value adds no clause unless bValueIfBlank is true; a blank that is added becomes
		// "(Base)".
		if (strPerspective.equals("") && bValueIfBlank == false)
			return false;

		if (bAndClause)
			sbSqlClause.Append(" AND");

		// Blank converts to (Base)
		if ("".compareTo(strPerspective) == 0)
			strPerspective = "(Base)";
		sbSqlClause.AppendFormat(" (Perspective = '{0}')", strPerspective.replace("'", "''"));

		return true;
	}

	/**
	 * Look for strName in the object's FDName property or for strId in DefRecId property.
	 * Build appropriate clause for the SQL statement being constructed.
	 * @param strName			definition name as specified by caller
	 * @param strId				definition guid as specified by caller
	 * @param bAndClause		true if clause is preceded by 'AND'
	 * @param bAllowNameAndId	true if both fields in a query are ANDed together (no) or ORed (yes)
	 */
	protected void AddSqlNameOrIdClause(StringBuilder sbSqlClause, String strName, String strId, Boolean bAndClause, Boolean bAllowNameAndId)
	{
		if (bAndClause)
			sbSqlClause.Append(" AND");

		// With bAllowNameAndId true and both values given, rows match on either value. Otherwise
		// the id takes priority over the name.
		if (bAllowNameAndId && strId.equals("") == false && strName.equals("") == false)
		{
			// Both specified
			sbSqlClause.AppendFormat(" ((DefRecID = '{0}') OR (FDName = '{1}'))", strId, strName.replace("'", "''"));
		}
		else if (strId.equals("") == false)
		{
			// Id request is highest priority
			sbSqlClause.AppendFormat(" (DefRecID = '{0}')", strId);
		}
		else if (strName.equals("") == false)
		{
			// Find by name
			sbSqlClause.AppendFormat(" (FDName = '{0}')", strName.replace("'", "''"));
		}
		else
		{
			// Neither specified
			throw new ArgumentException(Res.get_Default().GetString("AdrDbLiaison.NeedToPassNameOrId"), "strName,strId");
		}
	}

	/**
	 * Add clauses for the list of specified scopes to a SQL where clause
	 * @param alScopes		scope list
	 * @param bAndClause	true if clause is preceded by 'AND'
	 */
	protected void AddSqlScopeClauses(StringBuilder sbSqlClause, ArrayList alScopes, Boolean bAndClause)
	{
		if (bAndClause)
			sbSqlClause.Append(" AND");

		// A single scope clause is already in parentheses; only an OR chain needs an outer pair.
		// For example, two scopes give " AND ( (Scope=.. AND ScopeOwner=..) OR  (Scope=.. AND
		// ScopeOwner=..))".
		if (alScopes.get_Count() > 1)
			sbSqlClause.Append(" (");

		Boolean bFirst = true;
		for (IEnumerator enumScopes = alScopes.GetEnumerator(); enumScopes.MoveNext(); )
		{
			ScopeInfo siCur = (ScopeInfo) enumScopes.get_Current();

			// Add the OR between the clauses
			if (bFirst == false)
				sbSqlClause.Append(" OR ");
			bFirst = false;

			// Add this scope
			sbSqlClause.AppendFormat(" (Scope='{0}' AND ScopeOwner='{1}')", siCur.get_ScopeAsString(), siCur.get_ScopeOwner().replace("'", "''"));
		}

		if (alScopes.get_Count() > 1)
			sbSqlClause.Append(")");
	}

	/**
	 * Load data from disk into memory
	 */
	@Override
	protected void Deserialize()
	{
		// Get a list of all tables involved in serving this data type
		ArrayList alTables = new ArrayList();

		// Use the static reference to the directory entry
		AdrDirectory.GetDirectory(m_bllOrch);
		// Storage names are compared in upper case, so types that share a table load it once.
		// Types with a blank DbHintStorage are skipped.
		for (IEnumerator enumDefTypes = AdrDirectory.get_Directory().GetSupportedDefinitionTypes().GetEnumerator(); enumDefTypes.MoveNext(); )
		{
			String strCurDefType = (String) enumDefTypes.get_Current();
			AdrDirectoryEntry adrDirEntryCur = AdrDirectory.get_Directory().GetFactoryForClass(strCurDefType);
			if (adrDirEntryCur.get_DbHintStorage().equals("") == false)
			{
				// Anything not in the list will be added and processed
				if (alTables.Contains(adrDirEntryCur.get_DbHintStorage().toUpperCase()) == false)
				{
					// Add to the list so we don't process it again
					alTables.Add(adrDirEntryCur.get_DbHintStorage().toUpperCase());

					// Deserialize this directory
					super.DeserializeCacheDirectory(adrDirEntryCur.get_DbHintStorage().toUpperCase());
				}
			}
		}
	}

	/**
	 * Add dupe check data to result
	 */
	protected void DupeCheck(AdrResult adrResult, ArrayList colScopes, String strDefObType, String strDefId, String strDefName)
	{
		try
		{
			// Get the table for the def we're looking for
			DefinitionTableWithPath dtp = GetDefTableForClass(strDefObType);

			// See what rows qualify
			StringBuilder sbSqlClause = new StringBuilder();
			sbSqlClause.AppendFormat("(FDObType='{0}') AND ", strDefObType);

			// When an id is given, the def itself is excluded, so saving an existing def does not
			// count it as its own duplicate.
			if (strDefId.length() > 0)
			{
				sbSqlClause.AppendFormat("(FDName='{0}' AND DefRecID<>'{1}')", strDefName.replace("'", "''"), strDefId);
			}
			else
			{
				// Add a clause for the def name
				sbSqlClause.AppendFormat("(FDName='{0}')", strDefName.replace("'", "''"));
			}

			// Add scope
			AddSqlScopeClauses(sbSqlClause, colScopes, true);

			// Do the find within the scope
			DataRow[] drRows = dtp.Select(sbSqlClause.toString());
			// The value recorded is the number of matching rows in the queried scopes; zero means
			// no duplicate.
			adrResult.AddDupeCheckResult(strDefObType, strDefName, drRows.length);
		}
		catch (system.Exception ex)
		{
			throw new SiteviewException(StringUtils.SetToken(Res.get_Default().GetString("AdrDbLiaison.UnableToDoDupeCheck"), "NAME", strDefName), "AdrDbLiaison.DupeCheck", ex);
		}
	}

	/**
	 * Pass-through to the wrapped liaison
	 */
	@Override
	public ICollection GetAllDefsFromStore()
	{
		return m_adrLiaison.GetAllDefsFromStore();
	}

	/**
	 * Get a reference to the definition table for a specified def type
	 * @param strDefObType		Object type
	 * @return					Reference to a def table
	 */
	protected DefinitionTableWithPath GetDefTableForClass(String strDefObType)
	{
		// Get the name of the table for this def type
		String strTableName = GetTableForClass(strDefObType);

		// Get the object that holds the data
		DefinitionCacheDirectory dcd = super.GetCacheDirectory(strTableName);

		// Return the table reference
		return dcd.get_DefinitionTable();
	}

	/**
	 * Look into strDefClassName table and find what the FDName is for strId
	 * @param strDefClassName		Defclass to search
	 * @param strId					DefRecId to look for
	 * @return						FDName or "" if not found
	 */
	private String GetItemNameFromId(String strDefClassName, String strId)
	{
		String strRetval = "";
		try
		{
			// Make the SQL statement
			DefinitionTableWithPath dtp = GetDefTableForClass(strDefClassName);
			StringBuilder sbSqlClause = new StringBuilder();
			sbSqlClause.AppendFormat("(DefRecId = '{0}')", strId);
			DataRow[] drRows = dtp.Select(sbSqlClause.toString());
			for (DataRow aRow : drRows)
			{
				// Stop at the first non-blank name
				strRetval = (aRow.get_Item(dtp.get_FDNameColumn()).toString() ).trim();
				if ("".compareTo(strRetval) != 0)
					break;
			}
		}
		catch (system.Exception ex)
		{
			throw new SiteviewException(StringUtils.SetToken(Res.get_Default().GetString("AdrDbLiaison.ErrorGettingItemNameFromId"), "ID", strId), "AdrDbLiaison.GetItemNameFromId", ex);
		}
		return strRetval;
	}

	/**
	 * Get the list of scopes for this query
	 * @param axqQuery		The query to pluck scopes from
	 * @return				ArrayList of scopes
	 */
	@SuppressWarnings("boxing")
	protected ArrayList GetScopes(AdrQuery axqQuery)
	{
		// New list to return data into
		ArrayList alRetval = new ArrayList();

		// Iterate over scopes; defaults are the global scope and owner
		int iScope = 16;
		String strScopeOwner = "GLOBAL";
		int[] aiScope = {iScope};
		String[] astrScopeOwner = {strScopeOwner};
		// ReadNextScope fills the one-element arrays. If the query has no scopes, the returned
		// list is empty.
		Boolean bMoreScopes = axqQuery.ReadNextScope(aiScope, astrScopeOwner);
		iScope = aiScope[0];
		strScopeOwner = astrScopeOwner[0];
		while (bMoreScopes)
		{
			alRetval.Add(new ScopeInfo(iScope, strScopeOwner));

			// Get next scope
			aiScope = new int[] {iScope};
			astrScopeOwner = new String[] {strScopeOwner};
			bMoreScopes = axqQuery.ReadNextScope(aiScope, astrScopeOwner);
			iScope = aiScope[0];
			strScopeOwner = astrScopeOwner[0];
		}

		return alRetval;
	}

	/**
	 * Translate a definition's object type to a Db table
	 * @param strDefObType		class to process
	 * @return					Table name
	 */
	protected String GetTableForClass(String strDefObType)
	{
		String strRetVal = "SiteviewAppDefs";

		// Use the static reference to the directory entry
		AdrDirectory.GetDirectory(m_bllOrch);
		AdrDirectoryEntry adrEntry = AdrDirectory.get_Directory().GetFactoryForClass(strDefObType);
		// Unknown types and types using standard storage both map to the shared "SiteviewAppDefs"
		// table.
		if (adrEntry != null)
			if (adrEntry.get_UseStandardStorage() == false)
				strRetVal = adrEntry.get_DbHintStorage();

		return strRetVal;
	}

	/**
	 * Pass-through to the wrapped liaison
	 * @param collUpdated
	 */
	@Override
	public ICollection GetUpdatedDefsFromStore(ICollection collUpdated)
	{
		return m_adrLiaison.GetUpdatedDefsFromStore(collUpdated);
	}

	/**
	 * Add an item list to the result
	 * @param adrResult			result to add list to
	 * @param colScopes			scope list
	 * @param strDefObType		DefObType to process
	 * @param strLinkedTo		LinkedTo filter string
	 */
	protected void ReadItemList(AdrResult adrResult, ArrayList colScopes, String strDefObType, String strLinkedTo)
	{
		try
		{
			// Add the marker to the result
			adrResult.AddItemListResult(strDefObType, strLinkedTo);

			// Get a pointer to the DataTableWithPath managing this cache tree
			DefinitionTableWithPath dtp = GetDefTableForClass(strDefObType);

			StringBuilder sbSqlClause = new StringBuilder();
			sbSqlClause.AppendFormat("(FDObType='{0}')", strDefObType);

			// Add the scope
			AddSqlScopeClauses(sbSqlClause, colScopes, true);

			// Add the linked to
			AddLinkedToClause(sbSqlClause, strLinkedTo, true, false);

			// Sort by scope, scopeowner so we can easily tell when a scope changes
			String strSqlSort = "Scope, ScopeOwner";

			// Do the select
			DataRow[] drRows = dtp.Select(sbSqlClause.toString(), strSqlSort);

			// Segregate result by Scope and scopeowner; start with an unknown scope
			int iCurScope = 32;
			// Rows arrive sorted by Scope, ScopeOwner, so each group is contiguous and gets one
			// AddScope ahead of its defs. The owner comparison ignores case, so owners that differ
			// only in case count as one scope.
			String strCurScopeOwner = "::Bogus";
			for (DataRow aRow : drRows)
			{
				int iScope = XmlScope.XmlCategoryToCategory(aRow.get_Item(dtp.get_ScopeColumn()).toString().trim());
				String strScopeOwner = (aRow.get_Item(dtp.get_ScopeOwnerColumn()).toString().trim() );

				// If current scope has changed
				if (iScope != iCurScope || StringStaticWrapper.Compare(strCurScopeOwner, strScopeOwner, true) != 0)
				{
					// Set this scope
					this.TagScope(colScopes, iScope, strScopeOwner);
					adrResult.AddScope(iScope, strScopeOwner);
					iCurScope = iScope;
					strCurScopeOwner = strScopeOwner;
				}

				// Add the def
				adrResult.AddDef(super.GetCacheFileContents(super.GetCacheFilePath(dtp.get_TableName(), aRow.get_Item(dtp.get_FDRecIDColumn()).toString())));
			}

			// Look for scopes which were not found / populated:
			for (IEnumerator enumScopes = colScopes.GetEnumerator(); enumScopes.MoveNext(); )
			{
				ScopeInfo siCur = (ScopeInfo) enumScopes.get_Current();
				if (siCur.get_Found() == false)
				{
					adrResult.AddScope(siCur.get_Scope(), siCur.get_ScopeOwner());
				}
			}
		}
		catch (system.Exception ex)
		{
			throw new SiteviewException(StringUtils.SetToken(Res.get_Default().GetString("AdrDbLiaison.ErrorItemList"), "NAME", strDefObType), "AdrDbLiaison.ReadItemList", ex);
		}
	}

	/**
	 * Add placeholder data to an AdrResult
	 * @param adrResult			result to add list to
	 * @param colScopes			scope list
	 * @param strClass			Defclass to process
	 * @param strLinkedTo		Linked to filter string
	 */
	protected void ReadPlaceholderList(AdrResult adrResult, ArrayList colScopes, String strClass, String strLinkedTo)
	{
		try
		{
			// Add the marker to the result
			adrResult.AddPlaceholderListResult(strClass, strLinkedTo);

			// Get a pointer to the DataTableWithPath managing this cache tree
			DefinitionTableWithPath dtp = GetDefTableForClass(strClass);

			StringBuilder sbSqlClause = new StringBuilder();
			// When no scopes are given, no scope clause is added. "(Alllinked)" skips the LinkedTo
			// filter, and a blank LinkedTo adds no clause because bValueIfBlank is false.
			sbSqlClause.AppendFormat("(FDObType='{0}')", strClass);

			// If there are scopes, add clauses for them here
			if (colScopes.get_Count() > 0)
				AddSqlScopeClauses(sbSqlClause, colScopes, true);

			// Add the linked to
			if (strLinkedTo.equals("(Alllinked)") == false)
				AddLinkedToClause(sbSqlClause, strLinkedTo, true, false);

			// Sort by scope, scopeowner so we can easily tell when a scope changes
			String strSqlSort = "Scope, ScopeOwner";

			// Do the select
			DataRow[] drRows = dtp.Select(sbSqlClause.toString(), strSqlSort);

			// Iterate over the result set; start with an unknown scope
			int iCurScope = 32;
			// The first row always differs from this starting pair, so a scope is opened before
			// the first item is added.
			String strCurScopeOwner = "::Bogus";
			for (DataRow aRow : drRows)
			{
				int iScope		= XmlScope.XmlCategoryToCategory( aRow.get_Item(dtp.get_ScopeColumn()).toString().trim());
				String strScopeOwner	= (aRow.get_Item(dtp.get_ScopeOwnerColumn()).toString().trim() );

				// If current scope has changed
				if (iScope != iCurScope || StringStaticWrapper.Compare(strCurScopeOwner, strScopeOwner, true) != 0)
				{
					TagScope(colScopes, iScope, strScopeOwner);

					// Set this scope
					adrResult.AddScope(iScope, strScopeOwner);
					iCurScope = iScope;
					strCurScopeOwner = strScopeOwner;
				}

				String strLinkedToActual = aRow.get_Item(dtp.get_LinkedToColumn()).toString().trim();
				// This reverses the blank-to-"(Unlinked)" mapping in AddLinkedToClause, and the
				// match ignores case.
				if (0 == StringStaticWrapper.Compare(strLinkedToActual, "(Unlinked)", true))
					strLinkedToActual = "";

				// Add the result
				adrResult.AddPlaceholderListResultItem(aRow.get_Item(dtp.get_FDCategoryColumn()).toString().trim(),
					aRow.get_Item(dtp.get_DefRecIDColumn()).toString().trim(),
					aRow.get_Item(dtp.get_FDNameColumn()).toString().trim(),
					aRow.get_Item(dtp.get_FDAliasColumn()).toString().trim(),
					aRow.get_Item(dtp.get_FDDescColumn()).toString().trim(),
					aRow.get_Item(dtp.get_FDFolderColumn()).toString().trim(),
					aRow.get_Item(dtp.get_PerspectiveColumn()).toString().trim(),
					strLinkedToActual,
					aRow.get_Item(dtp.get_FlagsColumn()).toString().trim(),
					"");
			}

			// Look for scopes which were not found / populated:
			for (IEnumerator enumScopes = colScopes.GetEnumerator(); enumScopes.MoveNext(); )
			{
				ScopeInfo siCur = (ScopeInfo) enumScopes.get_Current();
				if (siCur.get_Found() == false)
				{
					adrResult.AddScope(siCur.get_Scope(), siCur.get_ScopeOwner());
				}
			}
		}
		catch (system.Exception ex)
		{
			throw new SiteviewException(StringUtils.SetToken(Res.get_Default().GetString("AdrDbLiaison.ErrorPlaceholderList"), "NAME", strClass), "AdrDbLiaison.ReadPlaceholderList", ex);
		}
	}

	/**
	 * Add data to an AdrResult
	 * @param adrResult			result to add list to
	 * @param colScopes			scope list
	 * @param strDefObType		Defclass to process
	 * @param strName
	 * @param strId
	 * @param strPerspective
	 * @param strLinkedTo
	 */
	protected void ReadSpecificItems(AdrResult adrResult, ArrayList colScopes, String strDefObType, String strName, String strId, String strPerspective, String strLinkedTo)
	{
		String strLookForId = strId;
		Boolean bDoRead = true;

		// With several scopes and no name, look the name up from the id and
		// search by name instead; nothing is read if no name is found
		if (colScopes.get_Count() > 1 && "".compareTo(strName) == 0)
		{
			// With several scopes, the name is found from the id in the cache and the search runs
			// by name alone. If no name is found, no marker is added and nothing is read for this
			// fragment.
			strName = GetItemNameFromId(strDefObType, strId);
			strLookForId = "";
			if ("".compareTo(strName) == 0)
			{
				bDoRead = false;
			}
		}

		if (bDoRead)
		{
			try
			{
				// Add the marker to the result
				adrResult.AddSpecifiedItemsResult(strDefObType, strName, strId, strPerspective, strLinkedTo);

				// Get a pointer to the DataTableWithPath managing this cache tree
				DefinitionTableWithPath dtp = GetDefTableForClass(strDefObType);

				StringBuilder sbSqlClause = new StringBuilder();
				sbSqlClause.AppendFormat("(FDObType='{0}')", strDefObType);

				// Add the name
				AddSqlNameOrIdClause(sbSqlClause, strName, strLookForId, true, false);

				// Add the scope
				AddSqlScopeClauses(sbSqlClause, colScopes, true);

				// Add the perspective
				AddPerspectiveClause(sbSqlClause, strPerspective, true, false);

				// Add the linked to
				AddLinkedToClause(sbSqlClause, strLinkedTo, true, false);

				// Do the select
				DataRow[] drRows = dtp.Select(sbSqlClause.toString());

				for (DataRow aRow : drRows)
				{
					int iScope			= XmlScope.XmlCategoryToCategory(aRow.get_Item(dtp.get_ScopeColumn()).toString());
					String strScopeOwner	= (aRow.get_Item(dtp.get_ScopeOwnerColumn()).toString());

					// Marks the matching queried scope as found, so the loop below adds empty
					// entries only for scopes that produced no rows.
					TagScope(colScopes, iScope, strScopeOwner);

					// Calculate where this def is on disk
					String strDefFileName = super.GetCacheFilePath(dtp.get_TableName(), aRow.get_Item(dtp.get_FDRecIDColumn()).toString());

					// Add the result
					adrResult.AddScope(iScope, strScopeOwner);
					adrResult.AddDef(super.GetCacheFileContents(strDefFileName));
				}

				// Look for scopes which were not found / populated:
				for (IEnumerator enumScopes = colScopes.GetEnumerator(); enumScopes.MoveNext(); )
				{
					ScopeInfo siCur = (ScopeInfo) enumScopes.get_Current();
					if (siCur.get_Found() == false)
					{
						adrResult.AddScope(siCur.get_Scope(), siCur.get_ScopeOwner());
					}
				}
			}
			catch (system.Exception ex)
			{
				// The message names the id when the name is blank.
				throw new SiteviewException(StringUtils.SetToken(Res.get_Default().GetString("AdrDbLiaison.ErrorSpecificItems"), "NAME", (strName.length() > 0 ? strName : strId)), "AdrDbLiaison.ReadSpecificItems", ex);
			}
		}
	}

	/**
	 * Set up a reference to the ADR that is controlling this Liaison
	 * @param adr		Adr that controls this liaison
	 */
	public void RegisterAdr(ApplicationDefinitionRepository adr)
	{
		m_adr = adr;
	}

	/**
	 * Route an Xml query to the data store and retrieve the result
	 * @param axqQuery
	 * @return				XML representation of the query's results
	 */
	@Override
	public String ResolveQuery(AdrQuery axqQuery)
	{
		// Run the cache method
		return ResolveQuery(axqQuery.ToXml());
	}

	/**
	 * Look at the cache to figure out if we can resolve this query from 
	 * in-memory data or if we must defer to the db
	 * @param strQuery		Xml query to parse and resolve
	 * @return				Xml result of query
	 */
	@Override
	public String ResolveQuery(String strQuery)
	{
		// Until the cache has been filled, pass queries straight through
		if (m_bCacheUpdated == false)
			return m_adrLiaison.ResolveQuery(strQuery);

		// Queries are answered from the cache only after UpdateCache has finished once, because
		// m_bCacheUpdated is set true only at its end. Before that, the check above passes
		// everything straight to the wrapped liaison.
		AdrQuery axqQuery = AdrQuery.CreateFromQuery(strQuery);

		// Set by queries passed through to the data store
		String strRetVal = "";

		// This writer collects the results of the read fragments. Any Update or Delete fragment
		// sets strRetVal, and a non-empty strRetVal at the end replaces this result entirely.
		AdrResult adrResult = AdrResult.CreateWriter();

		AdrQueryCategory axqCategory = AdrQueryCategory.SpecifiedItems;
		String strQryName = "";
		String strId = "";
		String strClass = "";
		String strCulture = "";
		String strPerspective = "";
		String strLinkedTo = "";
		ArrayList colScopes = null;

		// Iterate over query; the arrays carry the out values
		AdrQueryCategory[] aCategory = {axqCategory};
		String[] aClass = {strClass};
		String[] aQryName = {strQryName};
		String[] aId = {strId};
		String[] aCulture = {strCulture};
		String[] aPerspective = {strPerspective};
		String[] aLinkedTo = {strLinkedTo};
		// ReadNextQuery returns its values through one-element arrays. Each array is seeded with
		// the previous fragment's value, and the results are copied back into the locals after
		// every call.
		Boolean bMoreQueries = axqQuery.ReadNextQuery(aCategory, aClass, aQryName, aId, aCulture, aPerspective, aLinkedTo);
		axqCategory = aCategory[0];
		strClass = aClass[0];
		strQryName = aQryName[0];
		strId = aId[0];
		strCulture = aCulture[0];
		strPerspective = aPerspective[0];
		strLinkedTo = aLinkedTo[0];
		while (bMoreQueries)
		{
			// Read request
			if (axqCategory == AdrQueryCategory.SpecifiedItems)
			{
				// Get scopes for this query
				colScopes = GetScopes(axqQuery);

				// Read the data
				ReadSpecificItems(adrResult, colScopes, strClass, strQryName, strId, strPerspective, strLinkedTo);
			}
			else if (axqCategory == AdrQueryCategory.PlaceholderList)
			{
				// Get scopes for this query
				colScopes = GetScopes(axqQuery);

				// Check for dirty cache that needs to 'catch up'
				if (get_NeedUpdate() == true)
				{
					// Only placeholder lists catch up after a pass-through write; item lists and
					// specific items read the cache as it stands. The cache is refreshed before
					// the read so the list reflects the write, using the schema id from the last
					// UpdateCache. The flag is cleared only after the refresh returns, so it stays
					// set if UpdateCache throws.
					this.UpdateCache(strPerspective, m_strCurrentSchemaId);
					set_NeedUpdate(false);
				}

				// Read the data
				ReadPlaceholderList(adrResult, colScopes, strClass, strLinkedTo);
			}
			else if (axqCategory == AdrQueryCategory.ItemList)
			{
				// Get scopes for this query
				colScopes = GetScopes(axqQuery);

				// Read the data
				ReadItemList(adrResult, colScopes, strClass, strLinkedTo);
			}

			// Update request - just route any writes direct to liaison
			else if (axqCategory == AdrQueryCategory.Update)
			{
				// Go thru to data store
				strRetVal = m_adrLiaison.ResolveQuery(strQuery);

				// Dirty the cache
				set_NeedUpdate(true);
			}

			// Delete request
			else if (axqCategory == AdrQueryCategory.Delete)
			{
				// Go thru to data store
				strRetVal = m_adrLiaison.ResolveQuery(strQuery);

				// Dirty the cache
				set_NeedUpdate(true);
			}

			// Dupe check
			else if (axqCategory == AdrQueryCategory.DupeCheck)
			{
				// Get the scopes for this query
				colScopes = GetScopes(axqQuery);

				// Plug in dupe check table
				DupeCheck(adrResult, colScopes, strClass, strId, strQryName);
			}

			// Get next query fragment
			aCategory = new AdrQueryCategory[] {axqCategory};
			aClass = new String[] {strClass};
			aQryName = new String[] {strQryName};
			aId = new String[] {strId};
			aCulture = new String[] {strCulture};
			aPerspective = new String[] {strPerspective};
			aLinkedTo = new String[] {strLinkedTo};
			bMoreQueries = axqQuery.ReadNextQuery(aCategory, aClass, aQryName, aId, aCulture, aPerspective, aLinkedTo);
			axqCategory = aCategory[0];
			strClass = aClass[0];
			strQryName = aQryName[0];
			strId = aId[0];
			strCulture = aCulture[0];
			strPerspective = aPerspective[0];
			strLinkedTo = aLinkedTo[0];
		}

		// Nothing passed through: return the cache result
		if (strRetVal.equals(""))
		{
			// Close up the result object so it's usable
			strRetVal = adrResult.ToXml();
		}

		return strRetVal;
	}

	/**
	 * If a scope is in the list we're looking for (colScopes) set the "I found it" to true.
	 * We need to be able to return different data if the result object does not contain data
	 * for the scope that was queried for.
	 */
	protected void TagScope(ArrayList colScopes, int iScope, String strScopeOwner)
	{
		for (IEnumerator e = colScopes.GetEnumerator(); e.MoveNext(); )
		{
			ScopeInfo scopeCur = (ScopeInfo) e.get_Current();
			// Only the first matching scope is marked.
			if (scopeCur.IsScope(iScope, strScopeOwner))
			{
				scopeCur.set_Found(true);
				break;
			}
		}
	}

	/**
	 * Validate the cache for the schema, then pull definitions updated in the
	 * data store into the cache and write changed directories back to disk.
	 */
	@Override
	public void UpdateCache(String strPerspective, String strSchemaId)
	{
		// Flush if necessary and init
		this.ValidateCache(strSchemaId);
		// The schema id is kept so that a later catch-up from ResolveQuery validates against the
		// same schema.
		m_strCurrentSchemaId = strSchemaId;

		ArrayList colCacheStats = new ArrayList();

		// Collect the last update time of each cached table
		for (IEnumerator enumdcdDirectories = super.get_CacheDirectories().GetEnumerator(); enumdcdDirectories.MoveNext(); )
		{
			DefinitionCacheDirectory dcd = (DefinitionCacheDirectory) enumdcdDirectories.get_Current();
			// Each directory's last-update time is sent so the store returns only definitions
			// newer than that time.
			colCacheStats.Add(new UpdateInfo(dcd.get_DefinitionTable().get_TableName(), dcd.GetUpdated(dcd.get_DefinitionTable().get_TableName())));
		}

		// Pull stuff from the store that is newer than those times
		ICollection icolDfts = m_adrLiaison.GetUpdatedDefsFromStore(colCacheStats);

		// Update memory and disk with anything newer
		for (IEnumerator enumDefTableWithDef = icolDfts.GetEnumerator(); enumDefTableWithDef.MoveNext(); )
		{
			DefinitionTableWithDef dftd = (DefinitionTableWithDef) enumDefTableWithDef.get_Current();
			String strTableName = dftd.get_TableName();
			super.UpdateCacheForDirectory(strTableName, dftd, strSchemaId);

			// Every returned table is applied to the cache. Only tables with new rows or deletions
			// are re-stamped and written to disk.
			if (dftd.get_Rows().get_Count() > 0 || (dftd.get_DeletedDefs() != null && dftd.get_DeletedDefs().get_Count() > 0))
			{
				// Sets the updated property so disk cache deserialization will have the right information
				DefinitionCacheDirectory dcd = super.GetCacheDirectory(strTableName);
				// The stamp is set before serializing, so the data written to disk carries the new
				// update time that Deserialize later reads.
				super.SetUpdatedForKey(strTableName, dcd);
				super.SerializeCacheDirectory(strTableName, dcd);
			}
		}
		// This is set only after every directory has been processed. An exception above leaves
		// queries passing through to the wrapped liaison.
		m_bCacheUpdated = true;
	}

	/**
	 * Determine if this liaison needs to update its cache from the data store
	 * @return
	 */
	public Boolean get_NeedUpdate()
	{
		return m_bNeedUpdate;
	}
	public void set_NeedUpdate(Boolean b)
	{
		m_bNeedUpdate = b;
	}

}
