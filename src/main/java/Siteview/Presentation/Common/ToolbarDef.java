package Siteview.Presentation.Common;

import Siteview.SerializableDef;

/**
 * The ToolbarDef definition (a toolbar): the common definition values only.
 */
public class ToolbarDef extends SerializableDef
{
	/** A blank ToolbarDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static ToolbarDef DeserializeCreateNewForEditing(String strSubType)
	{
		// A new instance on each call; the sub-type never changes what is built.
		return new ToolbarDef();
	}
}
