package system.Data;

/**
 * Stand-in for the .NET exception System.Data.NoNullAllowedException, raised when a row would put a
 * null into a column that does not allow nulls.
 */
public class NoNullAllowedException extends DataException
{
	public NoNullAllowedException(String message)
	{
		super(message);
	}
}
