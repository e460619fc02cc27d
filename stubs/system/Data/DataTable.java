package system.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in for the .NET class System.Data.DataTable: columns and rows held in java.util lists, with Select
 * and Compute read by DataExpression (string comparisons ignore case, as a .NET table does by default). Rows
 * keep no pending states: Rows.Add and Rows.Remove take effect at once, so AcceptChanges has nothing to do.
 * It declares no ReadXml, WriteXml, GetSchema, GetObjectData or AddColumn, which subclasses declare themselves.
 */
public class DataTable
{
	private String m_strTableName;
	private final DataColumnCollection m_Columns = new DataColumnCollection(this);
	private final DataRowCollection m_Rows = new DataRowCollection(this);

	public DataTable()
	{
		this("");
	}

	public DataTable(String tableName)
	{
		set_TableName(tableName);
	}

	public DataRowCollection get_Rows()
	{
		return m_Rows;
	}

	public DataColumnCollection get_Columns()
	{
		return m_Columns;
	}

	/** A detached row with this table's columns, all null; Rows.Add puts it in the table. */
	public DataRow NewRow()
	{
		return new DataRow(this);
	}

	public void AcceptChanges()
	{
		// Nothing is pending: rows are added and removed at once and no row state is kept.
	}

	public String get_TableName()
	{
		return m_strTableName;
	}

	/** A null name becomes "", as in .NET. */
	public void set_TableName(String tableName)
	{
		m_strTableName = tableName == null ? "" : tableName;
	}

	/** The rows the filter selects, in table order; an empty or null filter selects every row. */
	public DataRow[] Select(String filterExpression)
	{
		return Select(filterExpression, null);
	}

	/** The rows the filter selects, sorted when a sort is given, e.g. "Scope, ScopeOwner" or "FDVersion DESC". */
	public DataRow[] Select(String filterExpression, String sort)
	{
		Predicate<DataRow> filter = DataExpression.Filter(this, filterExpression);
		List<DataRow> rows = new ArrayList<DataRow>();
		for (DataRow row : m_Rows.m_List)
			if (filter.test(row))
				rows.add(row);
		if (sort != null && !sort.trim().isEmpty())
			rows.sort(DataExpression.Sort(this, sort));
		return rows.toArray(new DataRow[0]);
	}

	/** "max(Column)" over the non-null cells of the rows the filter selects; DBNull.Value when there are none. */
	public Object Compute(String expression, String filter)
	{
		// Only max is read here; .NET also takes sum, count, min, avg and other aggregates.
		return DataExpression.Max(this, expression, Select(filter));
	}
}
