package Core.UI;

import Siteview.SerializableDef;

/**
 * The ITIMNavigatorDef definition (a second kind of navigator): the common definition values only.
 */
public class ITIMNavigatorDef extends SerializableDef
{
	/** A blank ITIMNavigatorDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static ITIMNavigatorDef DeserializeCreateNewForEditing(String strSubType)
	{
		// Only common values exist, so the no-arg constructor gives the blank definition.
		return new ITIMNavigatorDef();
	}
}
