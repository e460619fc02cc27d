package Siteview;

/**
 * The AuthenticationProcedureDef definition (an authentication procedure): the common definition values only.
 */
public class AuthenticationProcedureDef extends SerializableDef
{
	/** A blank AuthenticationProcedureDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static AuthenticationProcedureDef DeserializeCreateNewForEditing(String strSubType)
	{
		// DefSerializer also builds this class through its implicit public no-arg constructor.
		return new AuthenticationProcedureDef();
	}
}
