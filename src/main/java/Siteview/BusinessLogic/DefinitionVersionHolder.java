package Siteview.BusinessLogic;

import Siteview.IDefinition;
import Siteview.INameId;
import Siteview.RWHashtable;

public class DefinitionVersionHolder implements INameId
{
	private RWHashtable m_htPerspectiveToDef;

	private String m_strDefId = "";
	private String m_strDefName = "";


	public DefinitionVersionHolder()
	{
		this.m_htPerspectiveToDef = new RWHashtable();
	}


	/**
	 * Adds a definition to the holder if none is stored yet for the perspective.
	 */
	public void AddDefinition(/*const*/String perspectiveName, IDefinition theDef) // THROWS
	{
		// Perspective names are trimmed and upper-cased, so lookups ignore case and surrounding
		// spaces.
		String perspectiveKey = this.MakeKey(perspectiveName);
		
		this.m_htPerspectiveToDef.AcquireWriterLock();
		try
		{
			// An existing entry wins; use UpdateDefinition to replace a stored definition.
			if ( this.m_htPerspectiveToDef.get_Coll().Contains(perspectiveKey) == false )
			{
				LockableDefHolder newDefRef = new LockableDefHolder(theDef);
				this.m_htPerspectiveToDef.get_Coll().Add(perspectiveKey, newDefRef);
			}
		}
		finally
		{
			this.m_htPerspectiveToDef.ReleaseWriterLock();
		}
	}


	public LockableDefHolder GetDefHolder(/*const*/String perspectiveName) //THROWS
	{
		String perspectiveKey = this.MakeKey(perspectiveName);
		
		// First read happens without the writer lock; the recheck below keeps two callers from
		// adding separate holders.
		LockableDefHolder defRef = (LockableDefHolder)(this.m_htPerspectiveToDef.Item(perspectiveKey));

		if ( defRef == null )
		{
			this.m_htPerspectiveToDef.AcquireWriterLock();

			try
			{
				// Check again in case it was added while we were waiting for the lock.
				defRef = (LockableDefHolder)(this.m_htPerspectiveToDef.Item(perspectiveKey));
				if ( defRef == null )
				{
					// An empty holder is stored, so later callers share the same lock and can fill
					// it through set_Definition.
					defRef = new LockableDefHolder(null);
					this.m_htPerspectiveToDef.set(perspectiveKey, defRef);
				}
			}
			finally
			{
				this.m_htPerspectiveToDef.ReleaseWriterLock();
			}
		}

		return defRef;
	}

	public IDefinition GetDefinition(/*const*/String perspectiveName) //THROWS
	{
		String perspectiveKey = this.MakeKey(perspectiveName);
		IDefinition theDef = null;

		LockableDefHolder defRef = (LockableDefHolder)(this.m_htPerspectiveToDef.Item(perspectiveKey));
		if ( defRef != null )
		{
			// -1 waits without timeout for the reader lock.
			defRef.get_Lock().AcquireReaderLock(-1);

			try
			{
				theDef = defRef.get_Definition();
			}
			finally
			{
				defRef.get_Lock().ReleaseReaderLock();
			}
		}

		return theDef;
	}

	private String MakeKey(/*const*/String perspectiveName) //THROWS
	{
		String perspectiveKey = perspectiveName.trim().toUpperCase();
		return perspectiveKey;
	}

	/**
	 * theDef is ignored; the whole entry for the perspective is removed.
	 */
	public void RemoveDefinition(/*const*/String perspectiveName, IDefinition theDef) // THROWS
	{
		String perspectiveKey = this.MakeKey(perspectiveName);

		this.m_htPerspectiveToDef.SafeRemove(perspectiveKey);
	}

	public void UpdateDefinition(/*const*/String perspectiveName, IDefinition theDef) //THROWS
	{
		String perspectiveKey = this.MakeKey(perspectiveName);
		
		this.m_htPerspectiveToDef.AcquireWriterLock();

		try
		{
			// The holder is reused when present, so anyone holding it from GetDefHolder sees the
			// new definition.
			LockableDefHolder defRef = (LockableDefHolder)(this.m_htPerspectiveToDef.Item(perspectiveKey));

			if ( defRef == null )
			{
				defRef = new LockableDefHolder(theDef);
			}
			else
			{
				defRef.set_Definition(theDef);
			}

			this.m_htPerspectiveToDef.get_Coll().set_Item(perspectiveKey, defRef);
		}
		finally
		{
			this.m_htPerspectiveToDef.ReleaseWriterLock();
		}
	}

	/**
	 * Nominal Id of the definition
	 */
	public String get_DefinitionId() //THROWS
	{
		return this.m_strDefId;
	}
	
	public void set_DefinitionId(/*const*/String value) //THROWS
	{
		this.m_strDefId = value;
	}


	/**
	 * Name of the definition
	 */
	public String get_DefinitionName() //THROWS
	{
		return this.m_strDefName;
	}
	public void set_DefinitionName(/*const*/String value) //THROWS
	{
		this.m_strDefName = value;
	}


	//IIdKey
	///<summary>The key under which this object will be stored in an Idkey indexed collection.</summary>
	public String get_IdKey() // throws
	{
		// The id key is the raw id, while the name key below is trimmed and upper-cased.
		return this.get_DefinitionId();
	}


	//INameKey
	public String get_NameKey() // throws
	{
		return this.get_DefinitionName().trim().toUpperCase();
	}
}
