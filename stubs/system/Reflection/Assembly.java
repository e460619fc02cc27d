package system.Reflection;

/**
 * Stand-in for the .NET class System.Reflection.Assembly. All classes live on one class path, so an assembly here
 * is a name only, and its types are the classes that the context class loader finds by their Java names.
 */
public class Assembly
{
	private final String m_strName;

	public Assembly(String name)
	{
		m_strName = name;
	}

	/**
	 * The assembly of the method that called the method calling this one; its name is the package of that
	 * method's class.
	 */
	public static Assembly GetCallingAssembly()
	{
		Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
			.walk(frames -> frames.skip(1).limit(2).reduce((first, second) -> second)).get().getDeclaringClass();
		return new Assembly(caller.getPackageName());
	}

	public String get_Name()
	{
		return m_strName;
	}

	/**
	 * The type with this Java class name, or null when there is none (or, with throwOnError, a system.Exception).
	 * With ignoreCase, a name not found as given is matched against the class files of its package without
	 * regard to the case of the class name (the package part must be exact).
	 */
	public system.Type GetType(String name, boolean throwOnError, boolean ignoreCase)
	{
		system.Type type = system.Type.GetType(name);
		if (type == null && ignoreCase && name.lastIndexOf('.') > 0)
			type = FindIgnoringCase(name.substring(0, name.lastIndexOf('.')), name.substring(name.lastIndexOf('.') + 1));
		// A missing type with throwOnError gives plain system.Exception here, where .NET throws
		// TypeLoadException.
		if (type == null && throwOnError)
			throw new system.Exception("Could not load type '" + name + "' from assembly '" + m_strName + "'.");
		return type;
	}

	/** Looks through the folders and jars that hold the package for a class file named strClass in any case. */
	private static system.Type FindIgnoringCase(String strPackage, String strClass)
	{
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null)
			loader = Assembly.class.getClassLoader();
		String strPath = strPackage.replace('.', '/');
		try
		{
			for (java.net.URL url : java.util.Collections.list(loader.getResources(strPath)))
			{
				java.util.List<String> files = new java.util.ArrayList<String>();
				if (url.getProtocol().equals("file"))
				{
					String[] names = new java.io.File(url.toURI()).list();
					if (names != null)
						files.addAll(java.util.Arrays.asList(names));
				}
				else if (url.openConnection() instanceof java.net.JarURLConnection)
				{
					java.util.jar.JarFile jar = ((java.net.JarURLConnection) url.openConnection()).getJarFile();
					for (java.util.jar.JarEntry entry : java.util.Collections.list(jar.entries()))
						if (entry.getName().startsWith(strPath + "/"))
							files.add(entry.getName().substring(strPath.length() + 1));
				}
				for (String file : files)
					if (file.equalsIgnoreCase(strClass + ".class"))
						return system.Type.GetType(strPackage + "." + file.substring(0, file.length() - 6));
			}
		}
		catch (java.io.IOException | java.net.URISyntaxException ex)
		{
			// An unreadable class path entry holds no type that can be loaded.
		}
		return null;
	}
}
