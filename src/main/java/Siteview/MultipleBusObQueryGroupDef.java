package Siteview;

/**
 * The MultipleBusObQueryGroupDef definition (a query group over several business objects): the common definition values only.
 */
public class MultipleBusObQueryGroupDef extends SerializableDef
{
	/** A blank MultipleBusObQueryGroupDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static MultipleBusObQueryGroupDef DeserializeCreateNewForEditing(String strSubType)
	{
		// A fresh object on each call, so edits to one never reach another caller's copy.
		return new MultipleBusObQueryGroupDef();
	}
}
