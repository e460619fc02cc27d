package Siteview.DefinitionRepositories;

import Siteview.Application.AdrDirectory;
import Siteview.Application.AdrDirectoryEntry;
import Siteview.Application.IAdrLiaison;
import Siteview.DefinitionObject;
import Siteview.Xml.AdrQuery;
import Siteview.Xml.AdrQueryCategory;
import Siteview.Xml.AdrResult;
import Siteview.Xml.ScopeInfo;
import Siteview.Xml.UpdateInfo;
import Siteview.Xml.XmlScope;

import system.Collections.ArrayList;
import system.Collections.ICollection;
import system.Collections.IEnumerator;
import system.Collections.Specialized.StringCollection;
import system.Data.DataRow;
import system.DateTime;

/**
 * Stand-in for the definition database behind the ADR store liaison (a server this project does not hold).
 * It keeps one row per definition, scope and perspective in DefinitionTableWithDef tables, in memory, named as
 * AdrDiskCacheLiaison names the storages (the class's DbHintStorage, or SiteviewAppDefs for standard storage,
 * upper-cased), and answers the ADR's queries from those rows the way AdrDiskCacheLiaison answers them from its
 * cache. An Update request stores the definition's XML in the scope it names (moving the row from the source
 * scope when that differs) and a Delete request removes it; both reply with the definition's id in the scope
 * where it now lives. Each write gets a strictly later LastModDateTime, and the record ids of deleted rows are
 * kept per table, so GetUpdatedDefsFromStore can hand on every change since a time.
 */
public class InMemoryAdrLiaison implements IAdrLiaison
{
	private java.util.Map<String, DefinitionTableWithDef> m_tables = new java.util.LinkedHashMap<String, DefinitionTableWithDef>();
	private java.util.Map<String, java.util.Map<String, DateTime>> m_deleted = new java.util.HashMap<String, java.util.Map<String, DateTime>>();
	private long m_lastStamp;

	/** A copy of every table of the store, with every row. */
	@Override
	public synchronized ICollection GetAllDefsFromStore()
	{
		ArrayList list = new ArrayList();
		for (String name : new java.util.ArrayList<String>(m_tables.keySet()))
			list.Add(CopyRows(name, new DateTime()));
		return list;
	}

	/** For each UpdateInfo, its table with the rows written after its time and the ids of the rows deleted since. */
	@Override
	public synchronized ICollection GetUpdatedDefsFromStore(ICollection lastupdate)
	{
		ArrayList list = new ArrayList();
		IEnumerator infos = lastupdate.GetEnumerator();
		while (infos.MoveNext())
		{
			UpdateInfo ui = (UpdateInfo)infos.get_Current();
			list.Add(CopyRows(ui.get_TableName(), ui.get_LastUpdated()));
		}
		return list;
	}

	@Override
	public String ResolveQuery(AdrQuery adrquery)
	{
		return ResolveQuery(adrquery.ToXml());
	}

	/** Answers each request of the query in turn; ItemList requests, which the repository never makes, get no answer. */
	@Override
	public synchronized String ResolveQuery(String strQuery)
	{
		AdrQuery query = AdrQuery.CreateFromQuery(strQuery);
		AdrResult result = AdrResult.CreateWriter();
		AdrQueryCategory[] cat = new AdrQueryCategory[1];
		String[] cls = new String[1], name = new String[1], id = new String[1], culture = new String[1], persp = new String[1], linked = new String[1];
		while (query.ReadNextQuery(cat, cls, name, id, culture, persp, linked))
		{
			if (cat[0] == AdrQueryCategory.SpecifiedItems)
				SpecifiedItems(result, Scopes(query), cls[0], name[0], id[0], persp[0], linked[0]);
			else if (cat[0] == AdrQueryCategory.PlaceholderList)
				PlaceholderList(result, Scopes(query), cls[0], linked[0]);
			else if (cat[0] == AdrQueryCategory.DupeCheck)
				result.AddDupeCheckResult(cls[0], name[0], Select(cls[0], Scopes(query), "FDName", name[0], "", "", id[0]).size());
			else if (cat[0] == AdrQueryCategory.Update)
				Update(query, result, cls[0], id[0], persp[0], linked[0], culture[0]);
			else if (cat[0] == AdrQueryCategory.Delete)
				Delete(query, result, cls[0], name[0], id[0], persp[0], linked[0]);
		}
		return result.ToXml();
	}

	/**
	 * The definitions of that name (or id) in the scopes, one scope block each, then an empty block for each scope
	 * that has none. With several scopes and no name, the name is first found from the id and the search goes by
	 * name; when no definition has that id there is no answer at all.
	 */
	private void SpecifiedItems(AdrResult result, ArrayList scopes, String cls, String name, String id, String persp, String linked)
	{
		String lookForId = id;
		if (scopes.get_Count() > 1 && name.equals(""))
		{
			java.util.List<DataRow> rows = Select(cls, null, "DefRecID", id, "", "", "");
			name = rows.isEmpty() ? "" : Str(rows.get(0), "FDName");
			lookForId = "";
			if (name.equals(""))
				return;
		}
		result.AddSpecifiedItemsResult(cls, name, id, persp, linked);
		boolean byId = !lookForId.equals("");
		for (DataRow row : Select(cls, scopes, byId ? "DefRecID" : "FDName", byId ? lookForId : name, persp, linked, ""))
		{
			AddScope(result, scopes, row);
			result.AddDef(Str(row, "FDDetails"));
		}
		AddMissingScopes(result, scopes);
	}

	/** A placeholder item per definition in the scopes, grouped by scope; "" and "(Alllinked)" both take every linked-to. */
	private void PlaceholderList(AdrResult result, ArrayList scopes, String cls, String linked)
	{
		result.AddPlaceholderListResult(cls, linked);
		java.util.List<DataRow> rows = Select(cls, scopes.get_Count() > 0 ? scopes : null, null, null, "", linked.equals("(Alllinked)") ? "" : linked, "");
		rows.sort(java.util.Comparator.comparing((DataRow r) -> Str(r, "Scope"), String.CASE_INSENSITIVE_ORDER)
			.thenComparing(r -> Str(r, "ScopeOwner"), String.CASE_INSENSITIVE_ORDER));
		String current = null;
		for (DataRow row : rows)
		{
			String key = (Str(row, "Scope") + "|" + Str(row, "ScopeOwner")).toUpperCase();
			if (!key.equals(current))
				AddScope(result, scopes, row);
			current = key;
			String linkedTo = Str(row, "LinkedTo").equalsIgnoreCase("(Unlinked)") ? "" : Str(row, "LinkedTo");
			result.AddPlaceholderListResultItem(Str(row, "FDCategory"), Str(row, "DefRecID"), Str(row, "FDName"), Str(row, "FDAlias"),
				Str(row, "FDDesc"), Str(row, "FDFolder"), Str(row, "Perspective"), linkedTo, Str(row, "Flags"), "");
		}
		AddMissingScopes(result, scopes);
	}

	/**
	 * Stores the definition XML of each scope block in that scope. The row it had in the source scope is moved there
	 * (an update that names its own scope as the source just rewrites or adds the row); a row already in the target
	 * scope for the same id and perspective gives way to the moved one.
	 */
	private void Update(AdrQuery query, AdrResult result, String cls, String id, String persp, String linked, String culture)
	{
		int[] scope = new int[1], srcScope = new int[1];
		String[] owner = new String[1], srcOwner = new String[1], flags = new String[1], xml = new String[1];
		while (query.ReadNextScope(scope, owner))
		{
			if (!query.ReadScopeDef(srcScope, srcOwner, flags, xml))
				continue;
			DefinitionObject def = AdrDirectory.get_Directory().GetFactoryForClass(cls).CreateFromXml(xml[0]);
			DefinitionTableWithDef table = Table(TableFor(cls));
			java.util.List<DataRow> rows = Select(cls, ScopeList(srcScope[0], srcOwner[0]), "DefRecID", id, persp, "", "");
			java.util.List<DataRow> there = Select(cls, ScopeList(scope[0], owner[0]), "DefRecID", id, persp, "", "");
			DataRow row = rows.isEmpty() ? (there.isEmpty() ? null : there.get(0)) : rows.get(0);
			for (DataRow other : there)
				if (other != row)
					Remove(table, other);
			int version = row == null ? 1 : (Integer)row.get_Item("FDVersion") + 1;
			boolean isNew = row == null;
			if (isNew)
			{
				row = table.NewRow();
				row.set_Item("FDRecID", java.util.UUID.randomUUID().toString().replace("-", ""));
			}
			row.set_Item("FDObType", cls);
			row.set_Item("FDCategory", def.get_CategoryAsString());
			row.set_Item("FDName", def.get_Name());
			row.set_Item("FDAlias", def.get_Alias());
			row.set_Item("FDDesc", def.get_Description());
			row.set_Item("FDFolder", def.get_Folder());
			row.set_Item("FDVersion", version);
			row.set_Item("LastModDateTime", NextStamp());
			row.set_Item("CultureName", culture);
			row.set_Item("DefRecID", id);
			row.set_Item("Scope", XmlScope.CategoryToXmlCategory(scope[0]));
			row.set_Item("ScopeOwner", owner[0]);
			row.set_Item("Perspective", persp);
			row.set_Item("LinkedTo", linked);
			row.set_Item("Flags", flags[0]);
			row.set_Item("FDDetails", xml[0]);
			if (isNew)
				table.get_Rows().Add(row);
			result.AddSpecifiedItemsResult(cls, def.get_Name(), id, persp, linked);
			result.AddScope(scope[0], owner[0]);
		}
	}

	/** Removes the definition (in the request's perspective) from each scope named; a scope block in the reply for each scope it was in. */
	private void Delete(AdrQuery query, AdrResult result, String cls, String name, String id, String persp, String linked)
	{
		result.AddSpecifiedItemsResult(cls, name, id, persp, linked);
		int[] scope = new int[1];
		String[] owner = new String[1];
		while (query.ReadNextScope(scope, owner))
		{
			java.util.List<DataRow> rows = Select(cls, ScopeList(scope[0], owner[0]), "DefRecID", id, persp, "", "");
			for (DataRow row : rows)
				Remove(Table(TableFor(cls)), row);
			if (!rows.isEmpty())
				result.AddScope(scope[0], owner[0]);
		}
	}

	/**
	 * The rows of the class in the scopes (any scope when null) whose column equals the value (no condition when the
	 * column is null), in the perspective and linked-to when those are not empty, and not of the id notId when that
	 * is not empty. Text compares without regard to case, as a .NET table compares it.
	 */
	private java.util.List<DataRow> Select(String cls, ArrayList scopes, String column, String value, String persp, String linked, String notId)
	{
		java.util.List<DataRow> list = new java.util.ArrayList<DataRow>();
		IEnumerator rows = Table(TableFor(cls)).get_Rows().GetEnumerator();
		while (rows.MoveNext())
		{
			DataRow row = (DataRow)rows.get_Current();
			if (Str(row, "FDObType").equalsIgnoreCase(cls) && (scopes == null || FindScope(scopes, row) != null)
				&& (column == null || Str(row, column).equalsIgnoreCase(value))
				&& (persp.equals("") || Str(row, "Perspective").equalsIgnoreCase(persp))
				&& (linked.equals("") || Str(row, "LinkedTo").equalsIgnoreCase(linked))
				&& (notId.equals("") || !Str(row, "DefRecID").equalsIgnoreCase(notId)))
				list.add(row);
		}
		return list;
	}

	/** The scopes of the request last read. */
	private static ArrayList Scopes(AdrQuery query)
	{
		ArrayList list = new ArrayList();
		int[] scope = new int[1];
		String[] owner = new String[1];
		while (query.ReadNextScope(scope, owner))
			list.Add(new ScopeInfo(scope[0], owner[0]));
		return list;
	}

	private static ArrayList ScopeList(int scope, String owner)
	{
		ArrayList list = new ArrayList();
		list.Add(new ScopeInfo(scope, owner));
		return list;
	}

	private static ScopeInfo FindScope(ArrayList scopes, DataRow row)
	{
		IEnumerator e = scopes.GetEnumerator();
		while (e.MoveNext())
		{
			ScopeInfo si = (ScopeInfo)e.get_Current();
			if (si.IsScope(XmlScope.XmlCategoryToCategory(Str(row, "Scope")), Str(row, "ScopeOwner")))
				return si;
		}
		return null;
	}

	/** Opens a scope block for the row's scope and marks that scope found. */
	private static void AddScope(AdrResult result, ArrayList scopes, DataRow row)
	{
		ScopeInfo si = FindScope(scopes, row);
		if (si != null)
			si.set_Found(true);
		result.AddScope(XmlScope.XmlCategoryToCategory(Str(row, "Scope")), Str(row, "ScopeOwner"));
	}

	private static void AddMissingScopes(AdrResult result, ArrayList scopes)
	{
		IEnumerator e = scopes.GetEnumerator();
		while (e.MoveNext())
		{
			ScopeInfo si = (ScopeInfo)e.get_Current();
			if (!si.get_Found())
				result.AddScope(si.get_Scope(), si.get_ScopeOwner());
		}
	}

	private static String Str(DataRow row, String column)
	{
		return row.get_Item(column).toString();
	}

	/** The storage of the class, as AdrDiskCacheLiaison.GetTableForClass names it, upper-cased. */
	private static String TableFor(String cls)
	{
		AdrDirectoryEntry ade = AdrDirectory.get_Directory().GetFactoryForClass(cls);
		return (ade != null && !ade.get_UseStandardStorage() ? ade.get_DbHintStorage() : "SiteviewAppDefs").toUpperCase();
	}

	private DefinitionTableWithDef Table(String name)
	{
		DefinitionTableWithDef table = m_tables.get(name.toUpperCase());
		if (table == null)
		{
			table = new DefinitionTableWithDef(name.toUpperCase());
			m_tables.put(name.toUpperCase(), table);
			m_deleted.put(name.toUpperCase(), new java.util.LinkedHashMap<String, DateTime>());
		}
		return table;
	}

	private void Remove(DefinitionTableWithDef table, DataRow row)
	{
		m_deleted.get(table.get_TableName()).put(Str(row, "FDRecID"), NextStamp());
		table.get_Rows().Remove(row);
	}

	/** Each write gets a later time than the one before, so "changed since" never misses one. */
	private DateTime NextStamp()
	{
		m_lastStamp = Math.max(System.currentTimeMillis(), m_lastStamp + 1);
		return new DateTime(m_lastStamp);
	}

	private DefinitionTableWithDef CopyRows(String name, DateTime since)
	{
		DefinitionTableWithDef table = Table(name);
		DefinitionTableWithDef copy = new DefinitionTableWithDef(table.get_TableName());
		IEnumerator rows = table.get_Rows().GetEnumerator();
		while (rows.MoveNext())
		{
			DataRow row = (DataRow)rows.get_Current();
			if (((DateTime)row.get_Item(table.get_LastModDateTimeColumn())).CompareTo(since) > 0)
				copy.get_Rows().Add(row.get_ItemArray());
		}
		StringCollection deleted = new StringCollection();
		for (java.util.Map.Entry<String, DateTime> entry : m_deleted.get(table.get_TableName()).entrySet())
			if (entry.getValue().CompareTo(since) > 0)
				deleted.Add(entry.getKey());
		copy.set_DeletedDefs(deleted);
		return copy;
	}
}
