package system;

/**
 * Stand-in for the .NET exception System.ArgumentNullException, an ArgumentException. The single string is taken
 * as the message, which is how the callers use it.
 */
public class ArgumentNullException extends ArgumentException
{
	public ArgumentNullException()
	{
		super();
	}

	public ArgumentNullException(String message)
	{
		super(message);
	}
}
