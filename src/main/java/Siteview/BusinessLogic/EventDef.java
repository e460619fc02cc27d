package Siteview.BusinessLogic;

import Siteview.SerializableDef;

/**
 * The EventDef definition (an event): the common definition values only.
 */
public class EventDef extends SerializableDef
{
	/** A blank EventDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static EventDef DeserializeCreateNewForEditing(String strSubType)
	{
		// DefSerializer builds this class through its implicit public no-arg constructor.
		return new EventDef();
	}
}
