package system.Runtime.Serialization;

/**
 * Stand-in for the .NET exception System.Runtime.Serialization.SerializationException, unchecked under system.Exception.
 */
public class SerializationException extends system.Exception
{
	public SerializationException()
	{
		super();
	}

	public SerializationException(String message)
	{
		super(message);
	}

	public SerializationException(String message, Throwable inner)
	{
		super(message, inner);
	}
}
