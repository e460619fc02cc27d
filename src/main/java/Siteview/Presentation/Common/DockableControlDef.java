package Siteview.Presentation.Common;

import Siteview.SerializableDef;

/**
 * The DockableControlDef definition (a dockable control): the common definition values only.
 */
public class DockableControlDef extends SerializableDef
{
	/** A blank DockableControlDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static DockableControlDef DeserializeCreateNewForEditing(String strSubType)
	{
		// Always the base class itself; no variant is picked from the sub-type here.
		return new DockableControlDef();
	}
}
