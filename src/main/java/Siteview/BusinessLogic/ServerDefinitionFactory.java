package Siteview.BusinessLogic;

import Siteview.DefinitionRepositories.DefinitionTableWithDef;
import Siteview.IDefinition;
import Siteview.IMdrFactory;

import system.Collections.ICollection;
import system.Collections.IEnumerator;
import system.Data.DataRow;
import system.DateTime;
import system.Type;

/** 
 Factory For all Server-hosted Definition objects
*/
public class ServerDefinitionFactory extends DefinitionFactory
{
	
    /** 
     Serverside impl of the mdrLiaison
    */
    private IMdrLiaison m_IMdrLiaison;

	
    /** 
     ctor

     @param mdrLiaison The mdr Liaison
    */
    public ServerDefinitionFactory(IMdrLiaison mdrLiaison)
    {
        super();
        this.m_IMdrLiaison = mdrLiaison;
    }
    
    /**
     * Mutates and returns the same table; calling it twice on one table would try to add the
     * DefObject column a second time.
     */
    private DefinitionTableWithDef ConvertDefs(DefinitionTableWithDef defTable)
    {
        // create the DefObject column
        defTable.get_Columns().Add("DefObject", Type.GetType(Object.class.getName()));

        
        // populate the DefObject column with the objects
        IEnumerator rowEnum = defTable.get_Rows().GetEnumerator();
        while (rowEnum.MoveNext())
        {
            DataRow row = (DataRow)rowEnum.get_Current();
            String strDef = (String)row.get_Item(defTable.get_FDDetailsColumn());
            String strType = (String)row.get_Item(defTable.get_FDObTypeColumn());
            
            // The factory is looked up per row, not once per table, because each row carries its
            // own object type and rows of different types can share one table.
            IMdrFactory mdrFactory = super.GetMdrFactoryForType(strType);

            IDefinition def = mdrFactory.CreateDefinition(strType, strDef);
            // Each row's DefObject holds the parsed definition for that row's FDDetails xml, so
            // callers can use the object without parsing again.
            row.set_Item("DefObject", def);
        }
        
        return defTable;
    }

    @Override
    public ICollection GetAllDefObjects(String strType)
    {
        String strDefs = null;
        
        // get the concrete mdrFactory for this type
        IMdrFactory mdrFactory = super.GetMdrFactoryForType(strType);
        
        // get all the definitions for this Type from the store as xml
        strDefs = this.m_IMdrLiaison.GetAllDefsFromStoreAsXml(strType); 
        
        // Unlike the single lookups, an empty result is passed straight to CreateDefinitions, so
        // its handling of empty xml decides the outcome.
        return mdrFactory.CreateDefinitions(strType, strDefs);
    }


    /** 
     Repository facade
    */
    @Override
    public DefinitionTableWithDef GetAllDefsFromStore(String strPerspective)
    {
        // Goes through get_Liaison, which returns m_IMdrLiaison, so both facade methods read the
        // same store as the direct calls.
        DefinitionTableWithDef defTable = this.get_Liaison().GetAllDefsFromStore(strPerspective);
        return this.ConvertDefs(defTable);
    }


     /**
     Gets a definition.
     Returns null if the requested definition cannot be found


     @param strType The name of the type to find.
     @param strName The name of the specific definition to find.
     @param strPerspective The name of the perspective being requested.

     @return The current definition.
    */
    @Override
    protected IDefinition GetDefinition(String strType, String strName, String strPerspective)
    {
        IDefinition def = null;
        
        // An empty string from the liaison means not found; a null result would throw on the
        // equals call below rather than return null.
        String strDef = this.m_IMdrLiaison.GetDefFromStoreAsXml(strType, strName, strPerspective);

        // if the definition was not found, return null
        if (!strDef.equals(""))
        {
            IMdrFactory mdrFactory = super.GetMdrFactoryForType(strType);
            def = mdrFactory.CreateDefinition(strType, strDef);
        }
        
        return def;
    }




    /** 
     Gets a definition given the ObjectType and Persistent Object ID

     @return The current definition, or null if it cannot be found.
    */
    @Override
    public IDefinition GetDefinitionObjectById(String strType, String strId, String strPerspective)
    {
        IDefinition def = null;
        
        // get the definition with this id from the store as xml
        String strDef = this.m_IMdrLiaison.GetDefFromStoreByIdAsXml(strType, strId, strPerspective);

        // if the definition was not found, return null
        if (!strDef.equals(""))
        {
            // get the concrete mdrFactory for this type
            IMdrFactory mdrFactory = super.GetMdrFactoryForType(strType);
            
            // Reached only when the store returned non-empty xml, so a missing id yields null
            // instead of a parse of nothing.
            def = mdrFactory.CreateDefinition(strType, strDef);
        }

        return def;
    }


    @Override
    public ICollection GetDerivedDefs(String strType, String strName, Boolean bRetrieveBaseDef, String strPerspective)
    {
        // get the derived definitions from the store as xml
        String strDefs = this.m_IMdrLiaison.GetDerivedDefsFromStoreAsXml(strType, strName, bRetrieveBaseDef, strPerspective);
        
        // get the concrete mdrFactory for this type
        IMdrFactory mdrFactory = super.GetMdrFactoryForType(strType);
        
        // get the collection of objects
        return mdrFactory.CreateDefinitions(strType, strDefs);
    }    
    
    /** 
     Repository facade
    */
    @Override
    public DefinitionTableWithDef GetUpdatedDefsFromStore(String strPerspective, DateTime dtmPerspectiveUpdated)
    {
        // Only definitions changed after dtmPerspectiveUpdated come back; they get the same
        // DefObject column as the full load.
        DefinitionTableWithDef defTable = this.get_Liaison().GetUpdatedDefsFromStore(strPerspective, dtmPerspectiveUpdated);
        return this.ConvertDefs(defTable);
    }
    
    
    /** 
     Gets the Liaison
    */
    @Override
    protected IMdrBaseLiaison get_Liaison()
    {
        return this.m_IMdrLiaison;
    }
    
    

}
