package Core.UI;

import Siteview.SerializableDef;

/**
 * The NavigatorDef definition (a navigator): the common definition values only.
 */
public class NavigatorDef extends SerializableDef
{
	/** A blank NavigatorDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static NavigatorDef DeserializeCreateNewForEditing(String strSubType)
	{
		// DefSerializer builds this class through its implicit public no-arg constructor.
		return new NavigatorDef();
	}
}
