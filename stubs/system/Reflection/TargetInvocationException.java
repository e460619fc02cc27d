package system.Reflection;

/**
 * Stand-in for the .NET exception System.Reflection.TargetInvocationException, unchecked under system.Exception.
 */
public class TargetInvocationException extends system.Exception
{
	public TargetInvocationException()
	{
		super();
	}

	public TargetInvocationException(String message)
	{
		super(message);
	}

	public TargetInvocationException(String message, Throwable inner)
	{
		super(message, inner);
	}
}
