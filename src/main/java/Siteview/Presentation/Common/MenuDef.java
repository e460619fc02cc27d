package Siteview.Presentation.Common;

import Siteview.SerializableDef;

/**
 * The MenuDef definition (a menu): the common definition values only.
 */
public class MenuDef extends SerializableDef
{
	/** A blank MenuDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static MenuDef DeserializeCreateNewForEditing(String strSubType)
	{
		// Each call gives a separate MenuDef, so edits stay with that one caller.
		return new MenuDef();
	}
}
