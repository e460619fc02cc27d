package Siteview;

/**
 * The QueryGroupDef definition (a query group): the common definition values only.
 */
public class QueryGroupDef extends SerializableDef
{
	/** A blank QueryGroupDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static QueryGroupDef DeserializeCreateNewForEditing(String strSubType)
	{
		// A new object on each call; the sub-type argument has no effect.
		return new QueryGroupDef();
	}
}
