package Siteview.DefinitionRepositories;

import Siteview.BusinessLogic.IMdrLiaison;
import Siteview.DefinitionObject;
import Siteview.PlaceHolder;
import Siteview.Xml.XmlScope;

import system.Collections.ArrayList;
import system.Collections.ICollection;
import system.Collections.IEnumerator;
import system.Collections.Specialized.StringCollection;
import system.Data.DataRow;
import system.DateTime;

/**
 * Stand-in for the definition database behind the MDR store liaison (a server this project does not hold).
 * It keeps one row per definition and perspective in a DefinitionTableWithDef, in memory, and answers every
 * IMdrLiaison call from those rows; saving a definition again replaces its row with the next FDVersion, under
 * the same FDRecID, as a database row is updated in place.
 */
public class InMemoryMdrLiaison implements IMdrLiaison
{
	private DefinitionTableWithDef m_table = new DefinitionTableWithDef("MDR");
	private long m_lastStamp;

	/** Every row of the store, each row's FDDetails holding the definition's XML. */
	@Override
	public DefinitionTableWithDef GetAllDefsFromStore(String perspectiveName)
	{
		return CopyRows(new DateTime(0));
	}

	/** The rows written after the given time. */
	@Override
	public DefinitionTableWithDef GetUpdatedDefsFromStore(String perspectiveName, DateTime perspectiveUpdated)
	{
		return CopyRows(perspectiveUpdated);
	}

	@Override
	public String GetAllDefsFromStoreAsXml(String itemType)
	{
		StringBuilder sb = new StringBuilder("<Siteview>");
		for (DataRow row : Newest(itemType))
			sb.append(row.get_Item(m_table.get_FDDetailsColumn()));
		return sb.append("</Siteview>").toString();
	}

	@Override
	public String GetDefFromStoreAsXml(String itemType, String itemName, String perspectiveName)
	{
		return Find(itemType, m_table.get_FDNameColumn().get_ColumnName(), itemName, perspectiveName);
	}

	@Override
	public String GetDefFromStoreByIdAsXml(String itemType, String itemId, String perspectiveName)
	{
		return Find(itemType, m_table.get_DefRecIDColumn().get_ColumnName(), itemId, perspectiveName);
	}

	/** The definitions named "baseName." followed by anything, and baseName itself when bRetrieveBaseDef is set. */
	@Override
	public String GetDerivedDefsFromStoreAsXml(String defType, String baseName, Boolean bRetrieveBaseDef, String perspectiveName)
	{
		StringBuilder sb = new StringBuilder("<Siteview>");
		for (DataRow row : Newest(defType))
		{
			String name = row.get_Item(m_table.get_FDNameColumn()).toString();
			if (row.get_Item(m_table.get_PerspectiveColumn()).toString().equalsIgnoreCase(perspectiveName)
				&& (name.startsWith(baseName + ".") || (bRetrieveBaseDef && name.equals(baseName))))
				sb.append(row.get_Item(m_table.get_FDDetailsColumn()));
		}
		return sb.append("</Siteview>").toString();
	}

	@Override
	public ICollection GetPlaceholderList(String defType)
	{
		ArrayList list = new ArrayList();
		for (DataRow row : Newest(defType))
			list.Add(new PlaceHolder(XmlScope.XmlCategoryToCategory(row.get_Item(m_table.get_ScopeColumn()).toString()),
				row.get_Item(m_table.get_ScopeOwnerColumn()).toString(), row.get_Item(m_table.get_LinkedToColumn()).toString(),
				row.get_Item(m_table.get_DefRecIDColumn()).toString(), row.get_Item(m_table.get_FDNameColumn()).toString(), defType,
				row.get_Item(m_table.get_FDCategoryColumn()).toString(), row.get_Item(m_table.get_FDAliasColumn()).toString(),
				row.get_Item(m_table.get_FDDescColumn()).toString(), row.get_Item(m_table.get_FDFolderColumn()).toString(),
				row.get_Item(m_table.get_PerspectiveColumn()).toString(), row.get_Item(m_table.get_FlagsColumn()).toString(), ""));
		return list;
	}

	@Override
	public void UpdateDefinition(DefinitionObject defOld, DefinitionObject defNew, String cultureName)
	{
		UpdateDefinition(defNew, cultureName);
	}

	/** Stores the definition's XML as a new version of it. */
	@Override
	public synchronized void UpdateDefinition(DefinitionObject defNew, String cultureName)
	{
		int version = 0;
		String recId = java.util.UUID.randomUUID().toString().replace("-", "");
		// The new version replaces the definition's row in the perspective, keeping its FDRecID.
		for (DataRow row : Versions(defNew.get_DefinitionType(), m_table.get_DefRecIDColumn().get_ColumnName(), defNew.get_Id(), defNew.get_Perspective()))
		{
			version = Math.max(version, (Integer)row.get_Item(m_table.get_FDVersionColumn()));
			recId = row.get_Item(m_table.get_FDRecIDColumn()).toString();
			m_table.get_Rows().Remove(row);
		}
		DataRow row = m_table.NewRow();
		row.set_Item("FDRecID", recId);
		row.set_Item("FDObType", defNew.get_DefinitionType());
		row.set_Item("FDCategory", defNew.get_CategoryAsString());
		row.set_Item("FDName", defNew.get_Name());
		row.set_Item("FDAlias", defNew.get_Alias());
		row.set_Item("FDDesc", defNew.get_Description());
		row.set_Item("FDFolder", defNew.get_Folder());
		row.set_Item("FDVersion", version + 1);
		// Each write gets a later time than the one before, so "changed since" never misses a row.
		m_lastStamp = Math.max(System.currentTimeMillis(), m_lastStamp + 1);
		row.set_Item("LastModDateTime", new DateTime(m_lastStamp));
		row.set_Item("CultureName", cultureName);
		row.set_Item("DefRecID", defNew.get_Id());
		row.set_Item("Scope", XmlScope.CategoryToXmlCategory(defNew.get_Scope().intValue()));
		row.set_Item("ScopeOwner", defNew.get_ScopeOwner());
		row.set_Item("Perspective", defNew.get_Perspective());
		row.set_Item("LinkedTo", defNew.get_LinkedTo());
		row.set_Item("Flags", defNew.get_Flags());
		row.set_Item("FDDetails", defNew.ToXml());
		m_table.get_Rows().Add(row);
	}

	private synchronized DefinitionTableWithDef CopyRows(DateTime since)
	{
		DefinitionTableWithDef table = new DefinitionTableWithDef(m_table.get_TableName());
		table.set_DeletedDefs(new StringCollection());
		IEnumerator rows = m_table.get_Rows().GetEnumerator();
		while (rows.MoveNext())
		{
			DataRow row = (DataRow)rows.get_Current();
			if (((DateTime)row.get_Item(m_table.get_LastModDateTimeColumn())).CompareTo(since) > 0)
				table.get_Rows().Add(row.get_ItemArray());
		}
		return table;
	}

	/** The FDDetails of the newest version whose column matches the value, or "" when there is none. */
	private String Find(String type, String column, String value, String perspective)
	{
		DataRow newest = null;
		for (DataRow row : Versions(type, column, value, perspective))
			if (newest == null || (Integer)row.get_Item(m_table.get_FDVersionColumn()) > (Integer)newest.get_Item(m_table.get_FDVersionColumn()))
				newest = row;
		return newest == null ? "" : newest.get_Item(m_table.get_FDDetailsColumn()).toString();
	}

	private synchronized java.util.List<DataRow> Versions(String type, String column, String value, String perspective)
	{
		java.util.List<DataRow> list = new java.util.ArrayList<DataRow>();
		IEnumerator rows = m_table.get_Rows().GetEnumerator();
		while (rows.MoveNext())
		{
			DataRow row = (DataRow)rows.get_Current();
			if (row.get_Item(m_table.get_FDObTypeColumn()).toString().equalsIgnoreCase(type)
				&& row.get_Item(column).toString().trim().equalsIgnoreCase(value.trim())
				&& row.get_Item(m_table.get_PerspectiveColumn()).toString().equalsIgnoreCase(perspective))
				list.add(row);
		}
		return list;
	}

	/** The newest version of each definition of the type in each perspective, in the order they were first saved. */
	private synchronized java.util.Collection<DataRow> Newest(String type)
	{
		java.util.Map<String, DataRow> newest = new java.util.LinkedHashMap<String, DataRow>();
		IEnumerator rows = m_table.get_Rows().GetEnumerator();
		while (rows.MoveNext())
		{
			DataRow row = (DataRow)rows.get_Current();
			if (!row.get_Item(m_table.get_FDObTypeColumn()).toString().equalsIgnoreCase(type))
				continue;
			String key = (row.get_Item(m_table.get_DefRecIDColumn()) + "|" + row.get_Item(m_table.get_PerspectiveColumn())).toUpperCase();
			DataRow old = newest.get(key);
			if (old == null || (Integer)row.get_Item(m_table.get_FDVersionColumn()) > (Integer)old.get_Item(m_table.get_FDVersionColumn()))
				newest.put(key, row);
		}
		return newest.values();
	}
}
