package system.Security;

/**
 * Stand-in for the .NET exception System.Security.SecurityException, unchecked under system.Exception.
 */
public class SecurityException extends system.Exception
{
	public SecurityException()
	{
		super();
	}

	public SecurityException(String message)
	{
		super(message);
	}

	public SecurityException(String message, Throwable inner)
	{
		super(message, inner);
	}
}
