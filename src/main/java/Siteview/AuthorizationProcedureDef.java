package Siteview;

/**
 * The AuthorizationProcedureDef definition (an authorization procedure): the common definition values only.
 */
public class AuthorizationProcedureDef extends SerializableDef
{
	/** A blank AuthorizationProcedureDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static AuthorizationProcedureDef DeserializeCreateNewForEditing(String strSubType)
	{
		// Only common values exist, so the no-arg constructor gives the blank definition.
		return new AuthorizationProcedureDef();
	}
}
