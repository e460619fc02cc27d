package Siteview;

/**
 * The AutoTaskDef definition (an automatic task): the common definition values only.
 */
public class AutoTaskDef extends SerializableDef
{
	/** A blank AutoTaskDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static AutoTaskDef DeserializeCreateNewForEditing(String strSubType)
	{
		// DefSerializer builds this class through its implicit no-arg constructor.
		return new AutoTaskDef();
	}
}
