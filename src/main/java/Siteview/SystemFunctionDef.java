package Siteview;

/**
 * The SystemFunctionDef definition (a system function): the common definition values only.
 */
public class SystemFunctionDef extends SerializableDef
{
	/** A blank SystemFunctionDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static SystemFunctionDef DeserializeCreateNewForEditing(String strSubType)
	{
		return new SystemFunctionDef();
	}
}
