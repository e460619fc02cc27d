package Siteview.BusinessLogic;

import Siteview.SerializableDef;

/**
 * The BusinessProcessDef definition (a business process): the common definition values only.
 */
public class BusinessProcessDef extends SerializableDef
{
	/** A blank BusinessProcessDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static BusinessProcessDef DeserializeCreateNewForEditing(String strSubType)
	{
		// Only common values exist, so a plain instance is the whole blank definition.
		return new BusinessProcessDef();
	}
}
