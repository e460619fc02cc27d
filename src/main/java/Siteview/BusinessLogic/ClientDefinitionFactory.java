package Siteview.BusinessLogic;

import Siteview.DefinitionRepositories.DefinitionTableWithDef;
import Siteview.IDefinition;

import system.Collections.ICollection;
import system.DateTime;

/**
 * This objects creates Siteview definitions from XML.  It is merely a set of wrappers that call
 * the methods of an IMdrBinLiaison object.
 *
 */
public class ClientDefinitionFactory extends DefinitionFactory
{
    /**
     * The liaison is held unchecked; a null passed to the constructor fails only on the first
     * delegated call.
     */
    private IMdrBinLiaison m_IMdrBinLiaison;

    public ClientDefinitionFactory(IMdrBinLiaison mdrLiaison) // THROWS
    {
        this.m_IMdrBinLiaison = mdrLiaison;
    }

    /**
     * Retrieves all the definitions for the specified type.
     */
    //virtual
    public ICollection GetAllDefObjects(/*const*/String itemType) //THROWS
    {
        return this.m_IMdrBinLiaison.GetAllDefObjects(itemType);
    }

    //virtual
    public DefinitionTableWithDef GetAllDefsFromStore(/*const*/String perspectiveName) //THROWS
    {
        return this.m_IMdrBinLiaison.GetAllDefsFromStore(perspectiveName);
    }

    //override
    protected IDefinition GetDefinition(String defType, String defName, String perspectiveName) //THROWS
    {
        // Reached only through GetDefinitionObject in the base class, after no registered factory
        // claims custom creation for the type.
        return this.m_IMdrBinLiaison.GetDefinitionObject(defType, defName, perspectiveName);
    }
    
    
    //override
    public IDefinition GetDefinitionObjectById(String itemType, String defId, String perspectiveName) // THROWS
    {
        return this.m_IMdrBinLiaison.GetDefinitionObjectById(itemType, defId, perspectiveName);
    }

    //virtual
    public ICollection GetDerivedDefs(/*const*/String defType, /*const*/String baseName, Boolean bRetrieveBaseDef, /*const*/String perspectiveName) // THROWS
    {
        return this.m_IMdrBinLiaison.GetDerivedDefs(defType, baseName, bRetrieveBaseDef, perspectiveName);
    }

    //virtual
    public DefinitionTableWithDef GetUpdatedDefsFromStore(/*const*/String perspectiveName, DateTime perspectiveUpdated) // THROWS
    {
        return this.m_IMdrBinLiaison.GetUpdatedDefsFromStore(perspectiveName, perspectiveUpdated);
    }

    //override
    protected IMdrBaseLiaison get_Liaison()
    {
        // Returns the same liaison, so the base class's placeholder and update calls go through it
        // too.
        return this.m_IMdrBinLiaison;
    }
}
