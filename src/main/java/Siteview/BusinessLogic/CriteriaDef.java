package Siteview.BusinessLogic;

import Siteview.SerializableDef;

/**
 * The CriteriaDef definition (a set of criteria): the common definition values only.
 */
public class CriteriaDef extends SerializableDef
{
	/** A blank CriteriaDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static CriteriaDef DeserializeCreateNewForEditing(String strSubType)
	{
		// DefSerializer builds this class through its implicit public no-arg constructor.
		return new CriteriaDef();
	}
}
