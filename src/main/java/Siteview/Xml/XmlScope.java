package Siteview.Xml;

import system.ArgumentException;

/**
 * Maps each scope number to its name and back. The names are what queries, results and the Scope
 * column of definition tables hold: 1 User, 2 Team, 4 Role, 8 SecurityGroup, 16 Global, 32 Site,
 * 64 Internal, 128 Device.
 */
public final class XmlScope
{
	/**
	 * Index-aligned with Names: Scopes[i] is named Names[i], so 16 at index 4 is "Global".
	 */
	private static final int[] Scopes = {1, 2, 4, 8, 16, 32, 64, 128};
	private static final String[] Names = {"User", "Team", "Role", "SecurityGroup", "Global", "Site", "Internal", "Device"};

	private XmlScope()
	{
	}

	/** The name of the scope number; an unknown number throws system.ArgumentException. */
	public static String CategoryToXmlCategory(int scope)
	{
		for (int i = 0; i < Scopes.length; i++)
		{
			if (Scopes[i] == scope)
				return Names[i];
		}
		// Only the single listed values map; a combination such as 3 throws.
		throw new ArgumentException("Unknown scope " + scope + ".", "scope");
	}

	/** The scope number of the name, matched without regard to case; an unknown name throws system.ArgumentException. */
	public static int XmlCategoryToCategory(String xmlCategory)
	{
		for (int i = 0; i < Names.length; i++)
		{
			// A null name matches nothing and throws ArgumentException.
			if (Names[i].equalsIgnoreCase(xmlCategory))
				return Scopes[i];
		}
		throw new ArgumentException("Unknown scope name \"" + xmlCategory + "\".", "xmlCategory");
	}
}
