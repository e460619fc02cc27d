package Siteview;

/**
 * The ReportDef definition (a report): the common definition values only.
 */
public class ReportDef extends SerializableDef
{
	/** A blank ReportDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static ReportDef DeserializeCreateNewForEditing(String strSubType)
	{
		// A new ReportDef on each call; the sub-type is never consulted.
		return new ReportDef();
	}
}
