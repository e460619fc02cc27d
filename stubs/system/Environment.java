package system;

/**
 * Stand-in for the .NET class System.Environment, handing on to java.net.InetAddress.
 */
public final class Environment
{
	private Environment()
	{
	}

	/** The host name of this machine, or the HOSTNAME variable when the host cannot be named; "" when neither is known. */
	public static String get_MachineName()
	{
		try
		{
			return java.net.InetAddress.getLocalHost().getHostName();
		}
		catch (java.io.IOException ex)
		{
			String strName = System.getenv("HOSTNAME");
			return strName == null ? "" : strName;
		}
	}
}
