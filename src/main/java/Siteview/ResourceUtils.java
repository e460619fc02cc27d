package Siteview;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import system.Reflection.Assembly;

/**
 * Reads resources from the class path: named string tables (Siteview/&lt;name&gt;.resx) and the
 * resource files of modules (&lt;assemblyName&gt;/&lt;manifestResourceName&gt;).
 */
public final class ResourceUtils
{
	/**
	 * No instances are made; every member is static.
	 */
	private ResourceUtils()
	{
	}

	/** The string table of the class-path resource "Siteview/&lt;name&gt;.resx"; all classes live in one assembly. */
	public static ResxReader GetNamedResourceManager(String name, Assembly asm)
	{
		// asm is not used: the path depends on name only, so "Strings" reads
		// "Siteview/Strings.resx".
		return new ResxReader("Siteview/" + name + ".resx");
	}

	/**
	 * The UTF-8 text of the class-path resource "&lt;assemblyName&gt;/&lt;manifestResourceName&gt;" (a module's
	 * assembly name is a class-path folder), or "" when there is no such resource (callers test for ""). There are no
	 * localised variants, so bLocalize reads the same resource.
	 */
	public static String GetResourceFileData(String assemblyName, String manifestResourceName, Boolean bLocalize)
	{
		// Class-loader paths take no leading slash, so the assembly name starts the path.
		InputStream input = ResourceUtils.class.getClassLoader().getResourceAsStream(assemblyName + "/" + manifestResourceName);
		if (input == null)
			return "";
		// try-with-resources closes the stream both on success and on a read error.
		try (InputStream in = input)
		{
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// A byte order mark is not part of the text.
			return text.startsWith("\uFEFF") ? text.substring(1) : text;
		}
		catch (IOException ex)
		{
			throw new system.IO.IOException(ex.getMessage());
		}
	}
}
