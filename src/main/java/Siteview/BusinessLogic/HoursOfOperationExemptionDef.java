package Siteview.BusinessLogic;

import Siteview.SerializableDef;

/**
 * The HoursOfOperationExemptionDef definition (an exemption from the hours of operation): the common definition values only.
 */
public class HoursOfOperationExemptionDef extends SerializableDef
{
	/** A blank HoursOfOperationExemptionDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static HoursOfOperationExemptionDef DeserializeCreateNewForEditing(String strSubType)
	{
		// DefSerializer builds this class through its implicit public no-arg constructor. No other
		// state is needed here.
		return new HoursOfOperationExemptionDef();
	}
}
