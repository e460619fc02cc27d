package system.Data;

import java.util.Arrays;

import system.ArgumentException;
import system.DBNull;

/**
 * Stand-in for the .NET class System.Data.DataRow: the values of one row, by column ordinal. A null cell
 * reads as DBNull.Value; DBNull.Value or null stored into a cell is kept as null, so ItemArray copies hold
 * null there. Changing a row that is in its table's Rows checks the table's constraints first.
 */
public class DataRow
{
	final DataTable m_Table;
	Object[] m_Values;
	boolean m_bAttached;

	DataRow(DataTable table)
	{
		m_Table = table;
		m_Values = new Object[table.get_Columns().m_List.size()];
	}

	/** The stored value, null for a null cell (also for a column added after this row was made). */
	Object Get(DataColumn column)
	{
		return column.m_iOrdinal < m_Values.length ? m_Values[column.m_iOrdinal] : null;
	}

	public Object get_Item(DataColumn column)
	{
		if (column.m_Table != m_Table)
			throw new ArgumentException("Column '" + column + "' does not belong to table " + m_Table.get_TableName() + ".",
				"column");
		Object value = Get(column);
		return value == null ? DBNull.Value : value;
	}

	public Object get_Item(String columnName)
	{
		return get_Item(Find(columnName));
	}

	public void set_Item(String columnName, Object value)
	{
		Object[] values = get_ItemArray();
		values[Find(columnName).m_iOrdinal] = value;
		set_ItemArray(values);
	}

	/** A fresh copy of the values, one per column of the table. */
	public Object[] get_ItemArray()
	{
		return Arrays.copyOf(m_Values, m_Table.get_Columns().m_List.size());
	}

	/** Sets the values by position; columns past the end of the array keep their values. */
	public void set_ItemArray(Object[] values)
	{
		int count = m_Table.get_Columns().m_List.size();
		if (values.length > count)
			throw new ArgumentException("Input array is longer than the number of columns in this table.", "values");
		Object[] newValues = Arrays.copyOf(m_Values, count);
		for (int i = 0; i < values.length; i++)
			newValues[i] = values[i] == DBNull.Value ? null : values[i];
		if (m_bAttached)
			m_Table.get_Rows().Check(this, newValues);
		m_Values = newValues;
	}

	private DataColumn Find(String columnName)
	{
		DataColumn column = m_Table.get_Columns().Find(columnName);
		if (column == null)
			throw new ArgumentException("Column '" + columnName + "' does not belong to table " + m_Table.get_TableName() + ".",
				"columnName");
		return column;
	}
}
