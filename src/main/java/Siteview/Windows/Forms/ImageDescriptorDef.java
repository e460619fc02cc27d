package Siteview.Windows.Forms;

import Siteview.SerializableDef;

/**
 * The ImageDescriptorDef definition (an image descriptor): the common definition values only.
 */
public class ImageDescriptorDef extends SerializableDef
{
	/** A blank ImageDescriptorDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static ImageDescriptorDef DeserializeCreateNewForEditing(String strSubType)
	{
		// Always a new ImageDescriptorDef, whatever strSubType holds, so every subtype gets this
		// one class.
		return new ImageDescriptorDef();
	}
}
