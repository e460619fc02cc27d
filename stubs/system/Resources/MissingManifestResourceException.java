package system.Resources;

/**
 * Stand-in for the .NET exception System.Resources.MissingManifestResourceException, unchecked under system.Exception.
 */
public class MissingManifestResourceException extends system.Exception
{
	public MissingManifestResourceException()
	{
		super();
	}

	public MissingManifestResourceException(String message)
	{
		super(message);
	}

	public MissingManifestResourceException(String message, Throwable inner)
	{
		super(message, inner);
	}
}
