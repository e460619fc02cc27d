package Siteview;

/**
 * The ApplicationTypeDef definition (an application type): the common definition values only.
 */
public class ApplicationTypeDef extends SerializableDef
{
	/** A blank ApplicationTypeDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static ApplicationTypeDef DeserializeCreateNewForEditing(String strSubType)
	{
		// Only common values exist, so a plain instance is the whole blank definition.
		return new ApplicationTypeDef();
	}
}
