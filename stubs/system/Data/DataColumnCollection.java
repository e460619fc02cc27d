package system.Data;

import java.util.ArrayList;
import java.util.List;

import system.Type;

/**
 * Stand-in for the .NET class System.Data.DataColumnCollection, the columns of one DataTable in ordinal
 * order. Names are found case-insensitively (an exact match wins), and a second column whose name differs
 * only in case is refused.
 */
public class DataColumnCollection
{
	private final DataTable m_Table;
	final List<DataColumn> m_List = new ArrayList<DataColumn>();

	DataColumnCollection(DataTable table)
	{
		m_Table = table;
	}

	/** Adds the column at the next ordinal; a column without a name is called "Column1", "Column2"... */
	public void Add(DataColumn column)
	{
		if (column.m_Table != null)
			throw new system.ArgumentException("Column '" + column + "' already belongs to a DataTable.", "column");
		if (column.m_strColumnName == null || column.m_strColumnName.isEmpty())
		{
			int n = 1;
			while (Find("Column" + n) != null)
				n++;
			column.m_strColumnName = "Column" + n;
		}
		else if (Find(column.m_strColumnName) != null)
			throw new DuplicateNameException("A column named '" + column + "' already belongs to this DataTable.");
		column.m_Table = m_Table;
		column.m_iOrdinal = m_List.size();
		m_List.add(column);
	}

	public DataColumn Add(String columnName, Type type)
	{
		DataColumn column = new DataColumn(columnName, type);
		Add(column);
		return column;
	}

	/** The column of this name, matched exactly first and then ignoring case; null when there is none. */
	DataColumn Find(String columnName)
	{
		for (DataColumn column : m_List)
			if (column.m_strColumnName.equals(columnName))
				return column;
		for (DataColumn column : m_List)
			if (column.m_strColumnName.equalsIgnoreCase(columnName))
				return column;
		return null;
	}
}
