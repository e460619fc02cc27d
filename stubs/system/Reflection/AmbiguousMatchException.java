package system.Reflection;

/**
 * Stand-in for the .NET exception System.Reflection.AmbiguousMatchException, unchecked under system.Exception.
 */
public class AmbiguousMatchException extends system.Exception
{
	public AmbiguousMatchException()
	{
		super();
	}

	public AmbiguousMatchException(String message)
	{
		super(message);
	}

	public AmbiguousMatchException(String message, Throwable inner)
	{
		super(message, inner);
	}
}
