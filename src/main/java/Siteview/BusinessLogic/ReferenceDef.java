package Siteview.BusinessLogic;

import Siteview.SerializableDef;

/**
 * The ReferenceDef definition (a reference): the common definition values only.
 */
public class ReferenceDef extends SerializableDef
{
	/** A blank ReferenceDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static ReferenceDef DeserializeCreateNewForEditing(String strSubType)
	{
		return new ReferenceDef();
	}
}
