package Siteview.BusinessLogic;

import Siteview.SerializableDef;

/**
 * The ElementDef definition (an element): the common definition values only.
 */
public class ElementDef extends SerializableDef
{
	/** A blank ElementDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static ElementDef DeserializeCreateNewForEditing(String strSubType)
	{
		// Only common values exist, so a plain instance is the blank definition.
		return new ElementDef();
	}
}
