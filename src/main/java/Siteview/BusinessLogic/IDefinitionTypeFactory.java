package Siteview.BusinessLogic;

import Siteview.IFactory;
import Siteview.IMdrFactory;

import system.Collections.ICollection;

/**
 * Provides methods to register factories and retrieve information about them.
 */
public interface IDefinitionTypeFactory
{
	Boolean AllowLiveEdit(/*const*/String defType); // THROWS

	/**
	 * The implementation in DefinitionFactory throws for an unregistered type instead of returning
	 * null.
	 */
	IFactory GetFactoryForType(/*const*/String defType); // THROWS

	IMdrFactory GetMdrFactoryForType(/*const*/String defType); // THROWS

	/**
	 * Returns the list of all supported definition types.
	 */
	ICollection GetSupportedDefinitionTypes(); // THROWS

	Boolean IsMdrType(/*const*/String defType); // THROWS

	/**
	 * Registering the same factory twice has no effect in DefinitionFactory.
	 */
	void RegisterFactory(IMdrFactory factory); // THROWS

	Boolean ShouldLoadAllForType(/*const*/String defType); // THROWS


	void UnregisterFactory(IMdrFactory factory); // THROWS
}
