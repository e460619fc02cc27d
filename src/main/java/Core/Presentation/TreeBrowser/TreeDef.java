package Core.Presentation.TreeBrowser;

import Siteview.SerializableDef;

/**
 * The TreeDef definition (a tree): the common definition values only.
 */
public class TreeDef extends SerializableDef
{
	/** A blank TreeDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static TreeDef DeserializeCreateNewForEditing(String strSubType)
	{
		// DefSerializer relies on this implicit public no-arg constructor too.
		return new TreeDef();
	}
}
