package Core.Dashboards;

import Siteview.SerializableDef;

/**
 * The DashboardPartDef definition (a dashboard part): the common definition values only.
 */
public class DashboardPartDef extends SerializableDef
{
	/** A blank DashboardPartDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static DashboardPartDef DeserializeCreateNewForEditing(String strSubType)
	{
		// Only common values exist, so a plain instance is the whole blank definition.
		return new DashboardPartDef();
	}
}
