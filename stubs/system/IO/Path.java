package system.IO;

/**
 * Stand-in for the .NET class System.IO.Path, handing on to java.io.File for the platform's separator.
 */
public final class Path
{
	/** The separator between folder names on this platform ('/' on Unix, '\' on Windows). */
	public static final char DirectorySeparatorChar = java.io.File.separatorChar;

	private Path()
	{
	}
}
