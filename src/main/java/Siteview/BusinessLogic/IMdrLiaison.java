package Siteview.BusinessLogic;

/**
 * Liaison variant that returns definitions as XML strings.
 */
public interface IMdrLiaison extends IMdrBaseLiaison
{
    public String GetAllDefsFromStoreAsXml(/*const*/String itemType); // THROWS

    public String GetDefFromStoreAsXml(/*const*/String itemType, /*const*/String itemName, /*const*/String perspectiveName); // THROWS

    public String GetDefFromStoreByIdAsXml(/*const*/String itemType, /*const*/String itemId, /*const*/String perspectiveName); // THROWS

    public String GetDerivedDefsFromStoreAsXml(/*const*/String defType, /*const*/String baseName, Boolean bRetrieveBaseDef, /*const*/String perspectiveName); // THROWS
}
