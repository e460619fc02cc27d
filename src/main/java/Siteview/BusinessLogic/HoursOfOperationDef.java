package Siteview.BusinessLogic;

import Siteview.SerializableDef;

/**
 * The HoursOfOperationDef definition (hours of operation): the common definition values only.
 */
public class HoursOfOperationDef extends SerializableDef
{
	/** A blank HoursOfOperationDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static HoursOfOperationDef DeserializeCreateNewForEditing(String strSubType)
	{
		// Only common values exist, so the no-arg constructor gives the blank definition.
		return new HoursOfOperationDef();
	}
}
