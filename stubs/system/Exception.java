package system;

/**
 * Stand-in for the .NET class System.Exception, the root of every exception the .NET stand-ins throw. It is
 * unchecked (a java.lang.RuntimeException), as every .NET exception is, so a catch of system.Exception catches
 * whatever the stand-ins raise.
 */
public class Exception extends RuntimeException
{
	public Exception()
	{
		super();
	}

	public Exception(String message)
	{
		super(message);
	}

	public Exception(String message, Throwable inner)
	{
		super(message, inner);
	}
}
