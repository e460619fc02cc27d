package system.Data;

import system.Type;

/**
 * Stand-in for the .NET class System.Data.DataColumn: a named, typed column of one DataTable, with the
 * not-null and unique settings that the table checks when rows are added or changed. The caption and the
 * maximum length are kept but not enforced. toString() gives the column name, as in .NET.
 */
public class DataColumn
{
	String m_strColumnName;
	final Type m_DataType;
	private String m_strCaption;
	boolean m_bAllowDBNull = true;
	boolean m_bUnique;
	private int m_iMaxLength = -1;
	int m_iOrdinal = -1;
	DataTable m_Table;

	/** A null or empty name gets "Column1", "Column2"... when the column is added to a table. */
	public DataColumn(String columnName, Type dataType)
	{
		m_strColumnName = columnName;
		m_DataType = dataType;
	}

	public void set_Caption(String caption)
	{
		m_strCaption = caption;
	}

	public void set_AllowDBNull(boolean allowDBNull)
	{
		m_bAllowDBNull = allowDBNull;
	}

	public void set_Unique(boolean unique)
	{
		// Unlike .NET, rows already in the table are not checked for duplicates.
		m_bUnique = unique;
	}

	public void set_MaxLength(int maxLength)
	{
		m_iMaxLength = maxLength;
	}

	public String get_ColumnName()
	{
		return m_strColumnName;
	}

	/** The position of the column in its table, and so of its value in a row's ItemArray; -1 before it is added. */
	public int get_Ordinal()
	{
		return m_iOrdinal;
	}

	@Override
	public String toString()
	{
		return m_strColumnName;
	}
}
