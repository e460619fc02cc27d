/*
 * Definition table that appends a FilePath column after the base columns, for cached rows that
 * point to a stored definition file instead of holding its text.
 */
package Siteview.DefinitionRepositories;

import system.Data.DataColumn;
import system.Runtime.Serialization.SerializationInfo;
import system.Runtime.Serialization.StreamingContext;
import system.Type;

public class DefinitionTableWithPath extends DefinitionTable
{
	/* Summary
	  DefinitionTable subclass where relevant columns of FD table are stored

	*/
	private static String FilePathColumnName = "FilePath";
	/**
	 * Assigned only in InitializeColumns.
	 */
	private DataColumn m_FilePathColumn;

	public DefinitionTableWithPath()
	{
	}

	public DefinitionTableWithPath(String tableName)
	{
		super(tableName);
	}

	protected DefinitionTableWithPath(SerializationInfo info, StreamingContext context)
	{
		super(info, context);
	}

	@Override
	protected void InitializeColumns()
	{
		super.InitializeColumns();
		m_FilePathColumn = this.AddColumn(FilePathColumnName, Type.GetType(String.class.getName()), true, true, 260);  // max file path length
	}

	public DataColumn get_FilePathColumn()
	{
		return m_FilePathColumn;
	}
}
