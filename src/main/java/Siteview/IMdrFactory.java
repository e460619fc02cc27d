package Siteview;

import system.Collections.ICollection;

/**
 * A factory that the MetaDataRepository registers for the definition types it creates.
 * BaseMdrFactory gives defaults for several of these members.
 */
public interface IMdrFactory extends IFactory
{
	/** Whether definitions of the type may be edited while the system runs. */
	Boolean AllowLiveEdit(String strType);

	/** Creates one definition of the type; the callers pass the definition's XML as the second argument. */
	IDefinition CreateDefinition(String strType, String strPerspective);

	/** Creates the definitions of the type; the callers pass the XML of several definitions as the second argument. */
	ICollection CreateDefinitions(String strType, String strPerspective);

	/** Creates a new, blank definition of the type in the perspective; oData is caller data, may be null. */
	IDefinition CreateNewInstance(String strType, String strPerspective, Object oData);

	/** Creates a definition of the type from a template, when ShouldCustomCreateDefinition says so. */
	IDefinition CustomCreateDefinition(String strType, String strFrom, String strPerspective);

	/** The type names this factory serves (Strings). */
	ICollection GetSupportedDefinitionTypes();

	/** Whether all definitions of the type are loaded at once (and so can be listed). */
	Boolean ShouldLoadAllForType(String strType);

	/** Whether CustomCreateDefinition creates definitions of the type. */
	Boolean ShouldCustomCreateDefinition(String strType);
}
