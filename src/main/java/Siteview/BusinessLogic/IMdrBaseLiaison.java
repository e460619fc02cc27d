/*
 * Declares the store operations that both the binary and the XML liaison interfaces extend.
 * DefinitionFactory forwards placeholder lists and both UpdateDefinition overloads to the liaison
 * that its subclass returns from get_Liaison().
 */
package Siteview.BusinessLogic;

import Siteview.DefinitionObject;
import Siteview.DefinitionRepositories.DefinitionTableWithDef;

import system.Collections.ICollection;
import system.DateTime;

public interface IMdrBaseLiaison
{
    public DefinitionTableWithDef GetAllDefsFromStore(/*const*/String perspectiveName); // THROWS

    public ICollection GetPlaceholderList(/*const*/String defType); // THROWS

    public DefinitionTableWithDef GetUpdatedDefsFromStore(/*const*/String perspectiveName, DateTime perspectiveUpdated); // THROWS

    public void UpdateDefinition(DefinitionObject defOld, DefinitionObject defNew, /*const*/String cultureName); // THROWS

    public void UpdateDefinition(DefinitionObject defNew, /*const*/String cultureName); // THROWS
}
