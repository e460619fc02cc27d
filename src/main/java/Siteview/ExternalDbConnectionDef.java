package Siteview;

/**
 * The ExternalDbConnectionDef definition (a connection to an outside database), an MDR type that
 * allows live edits (BaseMdrFactory.AllowLiveEdit): the common definition values only.
 */
public class ExternalDbConnectionDef extends SerializableDef
{
	/** The type name of this definition class. */
	public static String get_ClassName()
	{
		// Spelled exactly as the simple class name, with no package prefix.
		return "ExternalDbConnectionDef";
	}
}
