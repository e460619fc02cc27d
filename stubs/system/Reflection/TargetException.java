package system.Reflection;

/**
 * Stand-in for the .NET exception System.Reflection.TargetException, unchecked under system.Exception.
 */
public class TargetException extends system.Exception
{
	public TargetException()
	{
		super();
	}

	public TargetException(String message)
	{
		super(message);
	}

	public TargetException(String message, Throwable inner)
	{
		super(message, inner);
	}
}
