package Siteview;

/**
 * The PublishedReportDef definition (a published report): the common definition values only.
 */
public class PublishedReportDef extends SerializableDef
{
	/** A blank PublishedReportDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static PublishedReportDef DeserializeCreateNewForEditing(String strSubType)
	{
		// Each call makes its own PublishedReportDef, so edits never leak between callers.
		return new PublishedReportDef();
	}
}
