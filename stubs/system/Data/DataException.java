package system.Data;

/**
 * Stand-in for the .NET exception System.Data.DataException, the base of the errors that the
 * system.Data stand-ins raise.
 */
public class DataException extends system.Exception
{
	public DataException(String message)
	{
		super(message);
	}
}
