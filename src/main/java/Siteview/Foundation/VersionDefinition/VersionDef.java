package Siteview.Foundation.VersionDefinition;

import Siteview.SerializableDef;

/**
 * The VersionDef definition (a version record): the common definition values only.
 */
public class VersionDef extends SerializableDef
{
	/** A blank VersionDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static VersionDef DeserializeCreateNewForEditing(String strSubType)
	{
		// Returns a new object on every call, so no two callers ever share one.
		return new VersionDef();
	}
}
