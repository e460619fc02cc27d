package Siteview.Presentation.Common;

import Siteview.SerializableDef;

/**
 * The CommandControlItemDef definition (a command control item): the common definition values only.
 */
public class CommandControlItemDef extends SerializableDef
{
	/** A blank CommandControlItemDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static CommandControlItemDef DeserializeCreateNewForEditing(String strSubType)
	{
		// Every call yields the same plain CommandControlItemDef, whatever sub-type is asked for.
		return new CommandControlItemDef();
	}
}
