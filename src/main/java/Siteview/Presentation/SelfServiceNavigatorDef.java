package Siteview.Presentation;

import Siteview.SerializableDef;

/**
 * The SelfServiceNavigatorDef definition (a self-service navigator): the common definition values only.
 */
public class SelfServiceNavigatorDef extends SerializableDef
{
	/** A blank SelfServiceNavigatorDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static SelfServiceNavigatorDef DeserializeCreateNewForEditing(String strSubType)
	{
		// Returns a separate object on every call; nothing is cached or reused between callers.
		return new SelfServiceNavigatorDef();
	}
}
