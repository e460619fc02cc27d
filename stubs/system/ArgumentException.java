package system;

/**
 * Stand-in for the .NET exception System.ArgumentException, unchecked under system.Exception. The name of the
 * offending parameter, when given, is added to the message as .NET does.
 */
public class ArgumentException extends system.Exception
{
	public ArgumentException()
	{
		super();
	}

	public ArgumentException(String message)
	{
		super(message);
	}

	public ArgumentException(String message, String paramName)
	{
		super(paramName == null ? message : message + " (Parameter '" + paramName + "')");
	}

	public ArgumentException(String message, Throwable inner)
	{
		super(message, inner);
	}
}
