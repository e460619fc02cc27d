package Siteview.Asd;

import Siteview.IBllOrchestrator;
import Siteview.SerializableDef;

/**
 * The SecurityGroup definition (a security group): the common definition values only.
 */
public class SecurityGroup extends SerializableDef
{
	/** A blank SecurityGroup ready for editing; the repository gives it its scope and id. strSubType and orch are accepted and not used. */
	public static SecurityGroup DeserializeCreateNewForEditing(String strSubType, IBllOrchestrator orch)
	{
		// orch is not needed, because a SecurityGroup holds only the common values and a plain
		// instance serves.
		return new SecurityGroup();
	}
}
