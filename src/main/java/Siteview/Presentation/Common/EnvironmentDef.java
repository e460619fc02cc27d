package Siteview.Presentation.Common;

import Siteview.SerializableDef;

/**
 * The EnvironmentDef definition (an environment): the common definition values only.
 */
public class EnvironmentDef extends SerializableDef
{
	/** A blank EnvironmentDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static EnvironmentDef DeserializeCreateNewForEditing(String strSubType)
	{
		// A new EnvironmentDef on every call, holding only the defaults of the common values.
		return new EnvironmentDef();
	}
}
