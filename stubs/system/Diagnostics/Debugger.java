package system.Diagnostics;

/**
 * Stand-in for the .NET class System.Diagnostics.Debugger. No debugger is ever attached to this JVM, so Break
 * does nothing.
 */
public final class Debugger
{
	private Debugger()
	{
	}

	/** Breaks into an attached debugger; with none attached (always here) it returns at once. */
	public static void Break()
	{
	}
}
