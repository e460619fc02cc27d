package system;

/**
 * Stand-in for the .NET exception System.MemberAccessException, unchecked under system.Exception.
 */
public class MemberAccessException extends system.Exception
{
	public MemberAccessException()
	{
		super();
	}

	public MemberAccessException(String message)
	{
		super(message);
	}

	public MemberAccessException(String message, Throwable inner)
	{
		super(message, inner);
	}
}
