package system.IO;

/**
 * Stand-in for the .NET exception System.IO.IOException, unchecked under system.Exception.
 */
public class IOException extends system.Exception
{
	public IOException()
	{
		super();
	}

	public IOException(String message)
	{
		super(message);
	}

	public IOException(String message, Throwable inner)
	{
		super(message, inner);
	}
}
