package Siteview;

/**
 * The TemplateDocDef definition (a document template): the common definition values only.
 */
public class TemplateDocDef extends SerializableDef
{
	/** A blank TemplateDocDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static TemplateDocDef DeserializeCreateNewForEditing(String strSubType)
	{
		// Always a new TemplateDocDef; no subtype picks a different class.
		return new TemplateDocDef();
	}
}
