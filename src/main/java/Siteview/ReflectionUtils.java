package Siteview;

import system.Reflection.Assembly;

/**
 * Reflection helpers. An assembly is a name over the class path: all classes live in this one
 * library.
 */
public final class ReflectionUtils
{
	private ReflectionUtils()
	{
	}

	/** The assembly of the given name. */
	public static Assembly LoadAssembly(String assemblyName)
	{
		// A new Assembly on every call; nothing is cached or looked up here.
		return new Assembly(assemblyName);
	}
}
