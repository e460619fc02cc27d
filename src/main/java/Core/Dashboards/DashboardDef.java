package Core.Dashboards;

import Siteview.SerializableDef;

/**
 * The DashboardDef definition (a dashboard): the common definition values only.
 */
public class DashboardDef extends SerializableDef
{
	/** A blank DashboardDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static DashboardDef DeserializeCreateNewForEditing(String strSubType)
	{
		// DefSerializer builds this class through its implicit public no-arg constructor.
		return new DashboardDef();
	}
}
