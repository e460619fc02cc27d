package system.Data;

import java.util.ArrayList;
import java.util.List;

import system.ArgumentException;
import system.Collections.IEnumerator;

/**
 * Stand-in for the .NET class System.Data.DataRowCollection, the rows of one DataTable in a java.util list.
 * Add checks the table's constraints (a null in a column that does not allow it, a value already present
 * in a unique column, compared as DataTable.Select compares); Add and Remove take effect at once.
 */
public class DataRowCollection
{
	private final DataTable m_Table;
	final List<DataRow> m_List = new ArrayList<DataRow>();

	DataRowCollection(DataTable table)
	{
		m_Table = table;
	}

	public int get_Count()
	{
		return m_List.size();
	}

	public IEnumerator GetEnumerator()
	{
		// Changing the rows while enumerating is not detected here; .NET throws
		// InvalidOperationException.
		return new IEnumerator()
		{
			private int m_iIndex = -1;

			public boolean MoveNext()
			{
				return ++m_iIndex < m_List.size();
			}

			public Object get_Current()
			{
				return m_List.get(m_iIndex);
			}
		};
	}

	public DataRow get_Item(int index)
	{
		return m_List.get(index);
	}

	/** Adds a row made by this table's NewRow(). */
	public void Add(DataRow row)
	{
		if (row.m_Table != m_Table)
			throw new ArgumentException("This row already belongs to another table.", "row");
		if (row.m_bAttached)
			throw new ArgumentException("This row already belongs to this table.", "row");
		Check(row, row.m_Values);
		m_List.add(row);
		row.m_bAttached = true;
	}

	/** Makes a row with these values, by position, and adds it. */
	public DataRow Add(Object[] values)
	{
		DataRow row = new DataRow(m_Table);
		row.set_ItemArray(values);
		Add(row);
		return row;
	}

	public void Remove(DataRow row)
	{
		if (!m_List.remove(row))
			throw new ArgumentException("The given DataRow is not in the current DataRowCollection.", "row");
		row.m_bAttached = false;
	}

	/** Throws when these values, given to the row, would break a not-null or unique column. */
	void Check(DataRow row, Object[] values)
	{
		for (DataColumn column : m_Table.get_Columns().m_List)
		{
			Object value = column.m_iOrdinal < values.length ? values[column.m_iOrdinal] : null;
			if (value == null && !column.m_bAllowDBNull)
				throw new NoNullAllowedException("Column '" + column + "' does not allow nulls.");
			if (value == null || !column.m_bUnique)
				continue;
			for (DataRow other : m_List)
			{
				Object otherValue = other.Get(column);
				if (other != row && otherValue != null && DataExpression.Compare(value, otherValue) == 0)
					throw new ConstraintException("Column '" + column + "' is constrained to be unique. Value '" + value
						+ "' is already present.");
			}
		}
	}
}
