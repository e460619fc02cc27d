package Siteview.Presentation.Common;

import Siteview.SerializableDef;

/**
 * The CommandControlDef definition (a command control): the common definition values only.
 */
public class CommandControlDef extends SerializableDef
{
	/** A blank CommandControlDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static CommandControlDef DeserializeCreateNewForEditing(String strSubType)
	{
		// Returns a new instance on every call, so a caller may edit it without affecting others.
		return new CommandControlDef();
	}
}
