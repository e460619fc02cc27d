package Siteview.BusinessLogic;

import Siteview.SerializableDef;

/**
 * The TriggerDef definition (a trigger): the common definition values only.
 */
public class TriggerDef extends SerializableDef
{
	/** A blank TriggerDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static TriggerDef DeserializeCreateNewForEditing(String strSubType)
	{
		return new TriggerDef();
	}
}
