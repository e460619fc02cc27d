package system.Data;

/**
 * Stand-in for the .NET exception System.Data.ConstraintException, raised when a row would put a
 * value already present into a unique column.
 */
public class ConstraintException extends DataException
{
	public ConstraintException(String message)
	{
		super(message);
	}
}
