package Siteview;

/**
 * The SystemPromptDef definition (a system prompt): the common definition values only.
 */
public class SystemPromptDef extends SerializableDef
{
	/** A blank SystemPromptDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static SystemPromptDef DeserializeCreateNewForEditing(String strSubType)
	{
		// Always a new SystemPromptDef; no subtype picks a different class.
		return new SystemPromptDef();
	}
}
