package Siteview.BusinessLogic;

import Siteview.DefinitionObject;
import Siteview.DefinitionRepositories.DefinitionTableWithDef;
import Siteview.IDefinition;
import Siteview.IFactory;
import Siteview.IMdrFactory;
import Siteview.RWArrayList;
import Siteview.Res;
import Siteview.SiteviewException;
import Siteview.StringUtils;

import system.Collections.ArrayList;
import system.Collections.CaseInsensitiveComparer;
import system.Collections.CaseInsensitiveHashCodeProvider;
import system.Collections.Hashtable;
import system.Collections.ICollection;
import system.Collections.IEnumerator;
import system.DateTime;

/**
 * Helper base class that definition factories can extend to get default MdrFactory behavior.
 * Note that this does not derive from MdrFactory, it merely provides default implementations for the methods that an MdrFactory
 * really does.
 */
//abstract
public abstract class DefinitionFactory implements IMdrBinLiaison, IMdrBaseLiaison, IDefinitionTypeFactory
{
	// Factories used by this store.
	private RWArrayList m_Factories;
	// Map definition types to IMdrFactories.
	private Hashtable m_htDefsToFactories;


	protected DefinitionFactory() //THROWS
	{
		m_Factories = new RWArrayList();
		// Type names are matched case-insensitively, and every lookup and registration also trims
		// them, so " Foo" and "foo" share one factory.
		m_htDefsToFactories = new Hashtable(new CaseInsensitiveHashCodeProvider(), new CaseInsensitiveComparer());

	}


	//virtual
	public Boolean AllowLiveEdit(/*const*/String defType) //THROWS
	{
		Boolean bRes = false;
		IMdrFactory mdrFact = this.GetMdrFactoryForType(defType);

		if ( mdrFact != null )
		{
			bRes = mdrFact.AllowLiveEdit(defType);
		}

		return bRes;
	}

	//virtual
	public abstract ICollection GetAllDefObjects(/*const*/String itemType); //THROWS

	//virtual
	public abstract DefinitionTableWithDef GetAllDefsFromStore(/*const*/String perspectiveName); //THROWS

	//virtual
	protected abstract IDefinition GetDefinition(/*const*/String defType, /*const*/String defName, /*const*/String perspectiveName); //THROWS

	//virtual
	public IDefinition GetDefinitionObject(/*const*/String defType, /*const*/String defName, /*const*/String perspectiveName) //THROWS
	{
		// GetMdrFactoryForType throws for an unregistered type, so mdrFact is never null below.
		IMdrFactory mdrFact = this.GetMdrFactoryForType(defType);

		// If the definition creation is handled by the factory, use that method.
		if ( mdrFact.ShouldCustomCreateDefinition(defType) == true ) {
			return mdrFact.CustomCreateDefinition(defType, defName, perspectiveName);
		}
		else {
			// Otherwise, use the default method.
			return this.GetDefinition(defType, defName, perspectiveName);
		}
	}

	//virtual
	public abstract IDefinition GetDefinitionObjectById(/*const*/String itemType, /*const*/String defId, /*const*/String perspectiveName); // THROWS

	//virtual
	public abstract ICollection GetDerivedDefs(/*const*/String defType, /*const*/String baseName, Boolean bRetrieveBaseDef, /*const*/String perspectiveName); // THROWS


	//virtual
	public IFactory GetFactoryForType(/*const*/String itemType) //THROWS
	{
		IFactory theFactory = null;

		if ( this.IsMdrType(itemType) == true )
		{
			// A type registered by several factories maps to whichever registered last, because
			// set_Item overwrites.
			theFactory = (IMdrFactory)(this.m_htDefsToFactories.get_Item(itemType.trim()));
		}

		if ( theFactory == null )
		{
			// Unknown types raise an exception rather than returning null, so null checks by
			// callers of this method never fire.
			throw new SiteviewException(
				StringUtils.SetToken(
				Res.get_Default().GetString("MetaDataRepository.FactoryNotRegistered"),
				"TYPE", itemType
				),
				"MetaDataRepository.GetFactoryForType",
				null
				);

		}

		return theFactory;
	}

	//virtual
	public IMdrFactory GetMdrFactoryForType(/*const*/String itemType) //THROWS
	{
		return (IMdrFactory)(this.GetFactoryForType(itemType));
	}


    public ICollection GetPlaceholderList(/*const*/String defType) // THROWS
    {
    	return this.get_Liaison().GetPlaceholderList(defType);
    }

	/**
	 * Returns the list of all supported definition types.
	 */
	//virtual
	public ICollection GetSupportedDefinitionTypes() //THROWS
	{
		// Types are concatenated per factory in registration order; a type claimed by two
		// factories appears twice.
		ArrayList artyRes = new ArrayList();
		try
		{
			// The reader lock keeps RegisterFactory and UnregisterFactory from changing the list
			// mid-enumeration.
			this.m_Factories.AcquireReaderLock();

			for (IEnumerator enumFactories = this.m_Factories.get_Coll().GetEnumerator(); enumFactories.MoveNext(); )
			{
				IMdrFactory curFactory = (IMdrFactory)(enumFactories.get_Current());
				artyRes.AddRange(curFactory.GetSupportedDefinitionTypes());
			}
		}
		finally
		{
			this.m_Factories.ReleaseReaderLock();
		}

		return artyRes;
	}


	//virtual
	public abstract DefinitionTableWithDef GetUpdatedDefsFromStore(/*const*/String perspectiveName, DateTime perspectiveUpdated); //THROWS

	
	//abstract
	protected abstract IMdrBaseLiaison get_Liaison();


	/**
	 * Checks to see if a type is a definition type that the MDR knows about.
	 */
	//virtual
	public Boolean IsMdrType(/*const*/String itemType) //THROWS
	{
		// A null itemType throws here, before any lookup.
		return this.m_htDefsToFactories.Contains(itemType.trim());
	}


	/**
	 * Registers a factory to be used by this MDR.
	 */
	//virtual
	public void RegisterFactory(IMdrFactory factory) //THROWS
	{
		this.m_Factories.AcquireWriterLock();

		try
		{
			// A factory already in the list is skipped, so its types are not re-mapped.
			if ( this.m_Factories.get_Coll().Contains(factory) == false )
			{
				this.m_Factories.get_Coll().Add(factory);

				// Add the types that it supports
				for (IEnumerator enumTypes = factory.GetSupportedDefinitionTypes().GetEnumerator(); enumTypes.MoveNext(); )
				{
					String strType = (String)(enumTypes.get_Current());
					// Keys are trimmed but the comparer ignores case, so the map holds one entry
					// per type regardless of casing.
					this.m_htDefsToFactories.set_Item(strType.trim(), factory);
				}
			}
		}
		finally
		{
			this.m_Factories.ReleaseWriterLock();
		}
	}


	//virtual
	public Boolean ShouldLoadAllForType(/*const*/String defType) //THROWS
	{
		IMdrFactory mdrFact = this.GetMdrFactoryForType(defType);

		if ( mdrFact != null )
		{
			return mdrFact.ShouldLoadAllForType(defType);
		}
		else
		{
			return false;
		}
	}

	
	//virtual
	public void UnregisterFactory(IMdrFactory factory) //THROWS
	{
		this.m_Factories.SafeRemove(factory);
		// Its types are unmapped too, unless another factory has taken them over since.
		for (IEnumerator enumTypes = factory.GetSupportedDefinitionTypes().GetEnumerator(); enumTypes.MoveNext(); )
		{
			String strType = ((String)(enumTypes.get_Current())).trim();
			if ( this.m_htDefsToFactories.get_Item(strType) == factory )
				this.m_htDefsToFactories.Remove(strType);
		}
	}

	//virtual
    public void UpdateDefinition(DefinitionObject defOld, DefinitionObject defNew, /*const*/String cultureName) // THROWS
    {
    	this.get_Liaison().UpdateDefinition(defOld, defNew, cultureName);
    }
    
   	//virtual
    public void UpdateDefinition(DefinitionObject defNew, /*const*/String cultureName) // THROWS
    {
    	this.get_Liaison().UpdateDefinition(defNew, cultureName);
    }
}
