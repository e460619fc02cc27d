package Siteview.BusinessLogic;

import Siteview.IDefinition;

import system.Collections.ICollection;

/**
 * Liaison that hands back definition objects rather than XML.
 */
public interface IMdrBinLiaison extends IMdrBaseLiaison
{
    public ICollection GetAllDefObjects(/*const*/String itemType); // THROWS

    public IDefinition GetDefinitionObject(/*const*/String itemType, /*const*/String itemName, /*const*/String perspectiveName); // THROWS

    public IDefinition GetDefinitionObjectById(/*const*/String itemType, /*const*/String itemId, /*const*/String perspectiveName); // THROWS

    /**
     * bRetrieveBaseDef selects whether the base definition itself is included too.
     */
    public ICollection GetDerivedDefs(/*const*/String defType, /*const*/String baseName, Boolean bRetrieveBaseDef, /*const*/String perspectiveName); // THROWS
}
