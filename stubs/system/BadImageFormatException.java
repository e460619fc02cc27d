package system;

/**
 * Stand-in for the .NET exception System.BadImageFormatException, unchecked under system.Exception.
 */
public class BadImageFormatException extends system.Exception
{
	public BadImageFormatException()
	{
		super();
	}

	public BadImageFormatException(String message)
	{
		super(message);
	}

	public BadImageFormatException(String message, Throwable inner)
	{
		super(message, inner);
	}
}
