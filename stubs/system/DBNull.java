package system;

/**
 * Stand-in for the .NET class System.DBNull: the single value DBNull.Value that a DataRow hands out for a
 * null cell and that DataTable.Compute returns when no row matches. Its text is "", as in .NET.
 */
public final class DBNull
{
	public static final DBNull Value = new DBNull();

	private DBNull()
	{
	}

	@Override
	public String toString()
	{
		return "";
	}
}
