package system.IO;

/**
 * Stand-in for the .NET exception System.IO.FileNotFoundException, unchecked under system.Exception.
 */
public class FileNotFoundException extends IOException
{
	public FileNotFoundException()
	{
		super();
	}

	public FileNotFoundException(String message)
	{
		super(message);
	}

	public FileNotFoundException(String message, Throwable inner)
	{
		super(message, inner);
	}
}
