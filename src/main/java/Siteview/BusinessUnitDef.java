package Siteview;

/**
 * The BusinessUnitDef definition (a business unit): the common definition values only.
 */
public class BusinessUnitDef extends SerializableDef
{
	/** A blank BusinessUnitDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static BusinessUnitDef DeserializeCreateNewForEditing(String strSubType)
	{
		// DefSerializer builds this class through its implicit no-arg constructor.
		return new BusinessUnitDef();
	}
}
