package Siteview.Asd;

import Siteview.SerializableDef;

import system.Collections.ArrayList;
import system.Collections.IList;

/**
 * The ModuleSecurityDef definition (a module's security), registered in resource scope 64. Besides
 * the common values it holds, in memory only, the list of definitions a module snap-in serves as
 * its security resources (ApplicationDefinitionRepository.GetSecurityDefFromModuleResourceFile).
 * The list is not part of the XML and is shared, not copied, by CloneForEdit.
 */
public class ModuleSecurityDef extends SerializableDef
{
	/**
	 * The list starts empty, not null, so instances built by DefSerializer or the no-arg
	 * constructor return an empty list.
	 */
	private IList m_Definitions = new ArrayList();

	public ModuleSecurityDef()
	{
	}

	/** A security definition that serves the given list of definitions. */
	public ModuleSecurityDef(IList definitions)
	{
		// The given list is kept, not copied. Later changes made by the caller show up here.
		m_Definitions = definitions;
	}

	public IList get_Definitions()
	{
		return m_Definitions;
	}

	public void set_Definitions(IList value)
	{
		m_Definitions = value;
	}

	/** A blank ModuleSecurityDef ready for editing; the repository gives it its scope and id. strSubType is accepted and not used. */
	public static ModuleSecurityDef DeserializeCreateNewForEditing(String strSubType)
	{
		return new ModuleSecurityDef();
	}
}
