package Siteview.Presentation.Common;

import Siteview.SerializableDef;

/**
 * The CommandControlGroupDef definition (a command control group): the common definition values only.
 */
public class CommandControlGroupDef extends SerializableDef
{
	/** A blank CommandControlGroupDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static CommandControlGroupDef DeserializeCreateNewForEditing(String strSubType)
	{
		// Each call builds its own object, so two editors never share one definition.
		return new CommandControlGroupDef();
	}
}
