package system.Data;

/**
 * Stand-in for the .NET exception System.Data.DuplicateNameException, raised when a table is given a
 * second column of the same name.
 */
public class DuplicateNameException extends DataException
{
	public DuplicateNameException(String message)
	{
		super(message);
	}
}
