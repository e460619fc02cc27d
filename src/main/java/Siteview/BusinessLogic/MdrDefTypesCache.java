/*
 * Caches metadata definitions in two levels: an outer reader/writer table maps a scope, scope
 * owner and definition type to a CacheEntry, and each entry maps upper-cased definition names to
 * DefinitionVersionHolders, which hold per-perspective definitions. Name and id lookups first
 * search the entry, and on a miss with creation allowed they lock it, search again and ask the
 * MetaDataRepository or the ApplicationDefinitionRepository for a placeholder before adding a
 * holder. Bulk loads, single adds, updates and deletes write into the same holders. RegisterAdr
 * must run before any miss on a type that the Mdr does not report as its own.
 */
package Siteview.BusinessLogic;

import Siteview.Application.ApplicationDefinitionRepository;
import Siteview.IDefinition;
import Siteview.NameIdHashtable;
import Siteview.PlaceHolder;
import Siteview.RWHashtable;
import Siteview.Xml.XmlScope;

import java.util.Objects;

import system.Collections.ArrayList;
import system.Collections.ICollection;
import system.Collections.IEnumerator;
import system.Type;

public class MdrDefTypesCache
{
	// Members
	private ApplicationDefinitionRepository m_adr = null;
	/**
	 * Outer table keyed by CreateKey's "CATEGORY.OWNER.TYPE" string, with one CacheEntry per key;
	 * entries are added lazily by GetDefTypeCache.
	 */
	private RWHashtable m_htDefTypeCaches = new RWHashtable();
	/**
	 * Set by the constructor and replaceable through RegisterMdr; it decides, through IsMdrType,
	 * which repository answers a cache miss.
	 */
	private MetaDataRepository m_mdr = null;

	/**
	 * m_adr stays null until RegisterAdr is called.
	 */
	public MdrDefTypesCache(MetaDataRepository mdr)
	{
		m_mdr = mdr;
    }

	/**
	 * The entry's own inherited table holds PlaceHolders keyed "ID.PERSPECTIVE"; the
	 * anti-placeholder tables and the DVH table live beside it, and all keys are upper-cased, so
	 * lookups ignore case.
	 */
	public class CacheEntry extends RWHashtable {
        /**
         * Changed only through set_PlaceHoldersLoaded and reset by Clear; ClearPlaceHolders leaves
         * it as it is.
         */
        private Boolean m_bPlaceHoldersLoaded = false;
        /**
         * Id-and-perspective keys mapped to the id itself; only key presence is ever tested.
         */
        private RWHashtable m_htAntiPlaceholdersById = new RWHashtable();
        private RWHashtable m_htAntiPlaceholdersByName = new RWHashtable();
        /**
         * Holders keyed by trimmed, upper-cased definition name, and also removable by id.
         */
        private NameIdHashtable m_htDVHs = new NameIdHashtable();
        /**
         * Both initial values are always replaced by the single constructor.
         */
        private int m_Scope = 32;
        private String m_strScopeOwner = "";

        public CacheEntry(int scope, String strScopeOwner) {
            this.m_Scope = scope;
            this.m_strScopeOwner = strScopeOwner;
        }

        /**
         * Stores the plain name as the value; IsAntiPlaceHolder checks only whether the key
         * exists.
         */
        public void AddAntiPlaceHolder(String strName, String strPerspective) {
            m_htAntiPlaceholdersByName.set(MakeKey(strName, strPerspective), strName);
        }

        public void AddAntiPlaceHolderId(String strId, String strPerspective) {
            m_htAntiPlaceholdersById.set(MakeKey(strId, strPerspective), strId);
        }

        /**
         * Replaces any placeholder that already has the same id and perspective, because the key
         * is built only from those two.
         */
        public void AddPlaceHolder(PlaceHolder ph) {
            set(MakeKey(ph.get_Id(), ph.get_Perspective()), ph);
        }

        /**
         * Resets every table and the loaded flag, so the next caller has to reload the
         * placeholders.
         */
        public void Clear() {
            m_htAntiPlaceholdersById.SafeClear();
            m_htAntiPlaceholdersByName.SafeClear();
            SafeClear();
            m_htDVHs.Clear();
            m_bPlaceHoldersLoaded = false;
        }

        /**
         * Empties only the placeholder table; the anti-placeholders, the holders and the loaded
         * flag survive.
         */
        public void ClearPlaceHolders() {
            SafeClear();
        }

        /**
         * Id and perspective pass through MakeKey, so "abc" with perspective "" finds a
         * placeholder stored as "ABC.(BASE)".
         */
        public PlaceHolder GetPlaceHolder(String strId, String strPerspective) {
            return (PlaceHolder) Item(MakeKey(strId, strPerspective));
        }

        public Boolean IsAntiPlaceHolder(String strName, String strPerspective) {
            return m_htAntiPlaceholdersByName.SafeContains(MakeKey(strName, strPerspective));
        }

        public Boolean IsAntiPlaceHolderId(String strId, String strPerspective) {
            return m_htAntiPlaceholdersById.SafeContains(MakeKey(strId, strPerspective));
        }

        /**
         * An empty perspective means the base view: ("Foo", "") gives "FOO.(BASE)", and ("Foo",
         * "Mobile") gives "FOO.MOBILE".
         */
        private String MakeKey(String strId, String strPerspective) {
            if ("".compareTo(strPerspective) == 0) {
                strPerspective = "(Base)";
            }
            return strId.toUpperCase() + "." + strPerspective.toUpperCase();
        }

        public void RemoveAntiPlaceHolder(String strName, String strPerspective) {
            m_htAntiPlaceholdersByName.SafeRemove(MakeKey(strName, strPerspective));
        }

        public void RemoveAntiPlaceHolderId(String strId, String strPerspective) {
            m_htAntiPlaceholdersById.SafeRemove(MakeKey(strId, strPerspective));
        }

        /**
         * Handles a rename by removing under both the old and the new name, in the
         * anti-placeholder table and the holder table, before dropping the id entries and the
         * placeholder.
         */
        public void RemoveItem(String strId, String strName, String strOldName, String strPerspective) {
            m_htAntiPlaceholdersById.SafeRemove(MakeKey(strId, strPerspective));
            m_htAntiPlaceholdersByName.SafeRemove(MakeKey(strName, strPerspective));
            m_htAntiPlaceholdersByName.SafeRemove(MakeKey(strOldName, strPerspective));
            m_htDVHs.RemoveId(strId);
            m_htDVHs.RemoveName(strOldName);
            m_htDVHs.RemoveName(strName);
            RemovePlaceHolder(strId, strPerspective);
        }

        public void RemovePlaceHolder(String strId, String strPerspective) {
            SafeRemove(MakeKey(strId, strPerspective));
        }

        public NameIdHashtable get_DVHs() {
            return m_htDVHs;
        }

        /**
         * Copies the current placeholder values into a fresh typed array, so later changes to the
         * entry do not alter it.
         */
        public PlaceHolder[] get_PlaceHolders() {
            return (PlaceHolder[]) new ArrayList(get_Coll().get_Values()).ToArray(Type.GetType(PlaceHolder.class.getName()));
        }

        public Boolean get_PlaceHoldersLoaded() {
            return m_bPlaceHoldersLoaded;
        }

        public void set_PlaceHoldersLoaded(Boolean value) {
            m_bPlaceHoldersLoaded = value;
        }

        public Integer get_Scope() {
            return m_Scope;
        }

        public String get_ScopeOwner() {
            return m_strScopeOwner;
        }
    }

	/**
	 * The holder is found or created from the definition's own name; a new one takes the
	 * definition's id, so the id check below only matters for a holder made from an Mdr
	 * placeholder.
	 */
	public void AddDefinition(CacheEntry cacheEntry, String strPerspective, IDefinition def)
	{
		DefinitionVersionHolder dvh = GetDefinitionVersionHolderFromCache(cacheEntry, def, true);

		// For definitions that exist in the Mdr but not in the Adr, there is no def id stored in the
		// placeholder, so we set it here
		if (dvh.get_DefinitionId().length() == 0)
			dvh.set_DefinitionId(def.get_Id());

		dvh.AddDefinition(strPerspective, def);
	}
	
	/**
	 * The entry comes from the definition's own scope and owner, not the global default, and is
	 * created if absent; strDefName is not used.
	 */
	public void AddDefinition(String strDefType, String strDefName, String strPerspective, IDefinition def)
	{
		CacheEntry cacheEntry = GetDefTypeCache(def.get_Scope(), def.get_ScopeOwner(), strDefType, true);

		AddDefinition(cacheEntry, strPerspective, def);
	}
	
	/**
	 * Uses the global scope (16, "GLOBAL") that every overload without a scope falls back to.
	 */
	public void AddDefinitionsToCache(ICollection colDefs, String strType)
	{
		AddDefinitionsToCache(16, "GLOBAL", colDefs, strType);
	}
	
	/**
	 * The holder slot stays null because both name and id are empty; only the caching side effect
	 * matters here.
	 */
	public void AddDefinitionsToCache(int scope, String strScope, ICollection colDefs, String strType)
	{
		IDefinition defToReturn = null;

		IDefinition[] defHolder = new IDefinition[1];
	
		AddDefinitionsToCacheHelper(scope, strScope, colDefs, strType, "", "", "", defHolder);

		defToReturn = defHolder[0];
	}
	
	/**
	 * def is an out-parameter of length one or more; slot 0 gets the definition named strName in
	 * the perspective, or null.
	 */
	public void AddDefinitionsToCacheAndExtractDef(int scope, String strScope, ICollection colDefs, 
		String strType, String strName, String strPerspective, IDefinition[] def)
	{
		IDefinition [] defHolder = new IDefinition[1];

		AddDefinitionsToCacheHelper(scope, strScope, colDefs, strType, strName, "", strPerspective, defHolder);

		def[0] = defHolder[0];
	}
	
	public void AddDefinitionsToCacheAndExtractDefById(int scope, String strScope, ICollection colDefs, 
		String strType, String strId, String strPerspective, IDefinition[] def)
	{
		IDefinition[] defHolder = new IDefinition[1];

		AddDefinitionsToCacheHelper(scope, strScope, colDefs, strType, "", strId, strPerspective, defHolder);

		def[0] = defHolder[0];
	}
	
	/**
	 * Loads colDefs into one type entry under its writer lock and can then return a single
	 * definition by name, or by id when the name is empty.
	 */
	private void AddDefinitionsToCacheHelper(int scope, String strScope, ICollection colDefs, 
		String strType, String strName, String strId, String strPerspective, IDefinition[] defToReturn) 
	{
		// Cleared first so the caller gets null when neither a name nor an id is given.
		defToReturn[0] = null;
	
		// Get the cache
		CacheEntry htDefNameToDVH = GetDefTypeCache(scope, strScope, strType, true);
		// Held across the whole load, so readers cannot see a half-filled entry; the holder
		// lookups below take the same lock again while it is held.
		htDefNameToDVH.AcquireWriterLock();

		try
		{
			DefinitionVersionHolder dvh = null;

			// clear the collection
			htDefNameToDVH.get_Coll().Clear();
			// Definitions from another scope or owner are skipped; Objects.equals lets a null
			// owner match only a null strScope.
			IEnumerator it = colDefs.GetEnumerator();
			while (it.MoveNext())
			{
				IDefinition def = (IDefinition)it.get_Current();

				// To make sure to only cache defs from the same scope
				if(def.get_Scope().intValue() == scope	&&	Objects.equals(def.get_ScopeOwner(), strScope))
				{
					// add the definition
					dvh = GetDefinitionVersionHolderFromCache(htDefNameToDVH, def, true);

					// For definitions that exist in the Mdr but not in the Adr, there is no def id stored in the
					// placeholder, so we set it here
					if (dvh.get_DefinitionId().length() == 0)
						dvh.set_DefinitionId(def.get_Id());

					dvh.AddDefinition(def.get_Perspective(), def);
				}
			}

			// The name wins when both are given; with bCreate true a name missing from colDefs can
			// still be looked up through a repository placeholder.
			if(!strName.equals(""))
			{	
				// There is only one entry in the collection with this particular name
				dvh = GetDefinitionVersionHolderFromCache(htDefNameToDVH, strType, strName, true);
				defToReturn[0] = dvh == null ? null : dvh.GetDefinition(strPerspective);
			}
			// Return the definition to the caller
			else if(!strId.equals(""))
			{
				dvh = GetDefinitionVersionHolderFromCacheById(htDefNameToDVH, strType, strId, true);
				defToReturn[0] = dvh == null ? null : dvh.GetDefinition(strPerspective);
			}
		}
		finally
		{
			htDefNameToDVH.ReleaseWriterLock();
		}
	}
	
	// General public methods
	public void ClearCache() 
	{
		// Drops every type entry at once; the next lookup creates empty entries and refills them
		// through the repositories.
		m_htDefTypeCaches.SafeClear();
	}

	/**
	 * Trims and upper-cases all three parts, so " businessobjectdef " and "BusinessObjectDef" map
	 * to the same entry.
	 */
	protected String CreateKey(int scopeValue, String strScopeOwner, String strDefClassName) 
	{
		system.Text.StringBuilder builder = new system.Text.StringBuilder(); 
		builder.AppendFormat ("{0}.{1}.{2}", 
			XmlScope.CategoryToXmlCategory(scopeValue).trim().toUpperCase(), strScopeOwner.trim().toUpperCase(), strDefClassName.trim().toUpperCase());
		return builder.toString();
	}

	public void DeleteDefinition(String strDefType, IDefinition def)
	{
		// Null when the type has never been cached in that scope: then there is nothing to delete.
		CacheEntry htDefNameToDVH = GetDefTypeCache(def.get_Scope(), def.get_ScopeOwner(), strDefType, false);
		if (htDefNameToDVH == null)
			return;

		// get the holder
		DefinitionVersionHolder dvh = GetDefinitionVersionHolderFromCache(htDefNameToDVH, def, false);

		if (dvh != null)  
			dvh.RemoveDefinition(def.get_Perspective(), def);
	}

	/**
	 * Scans all holders in turn and compares ids exactly and case-sensitively, unlike the name
	 * lookup, which is hashed and ignores case.
	 */
	private DefinitionVersionHolder FindDVHById(CacheEntry htDefNameToDVH, String strDefId)
	{
		IEnumerator it = htDefNameToDVH.get_DVHs().get_Values().GetEnumerator();

		while (it.MoveNext()) 
		{
			DefinitionVersionHolder dvh = (DefinitionVersionHolder)it.get_Current();

			if (dvh.get_DefinitionId().equals(strDefId))
				return dvh;
		}
		return null;
	}

	/**
	 * Reads only the global-scope entry and creates it empty if absent, so an uncached type yields
	 * an empty list rather than a repository load.
	 */
	public ICollection GetAllDefObjects(String strDefType, String strPerspective)
	{
		ArrayList list = new ArrayList();
		IDefinition def = null;

		CacheEntry htDefNameToDVH = GetDefTypeCache(16, "GLOBAL", strDefType, true);
		htDefNameToDVH.AcquireReaderLock();
		try
		{
			IEnumerator it = htDefNameToDVH.get_DVHs().get_Values().GetEnumerator();
			while (it.MoveNext()) 
			{
				DefinitionVersionHolder dvh = (DefinitionVersionHolder)it.get_Current();
				// Holders with no definition for this perspective are skipped rather than added as
				// null.
				def = dvh.GetDefinition(strPerspective);
				if (def != null)
					list.Add(def);
			}
			return list;
		}

		finally
		{
			htDefNameToDVH.ReleaseReaderLock();
		}
	}

	/**
	 * Returns null when neither the cache nor a repository placeholder knows the name.
	 */
	public LockableDefHolder GetDefHolder(String strDefType, String strDefName, String strPerspective)
	{
		return (GetDefHolder(16, "GLOBAL", strDefType, strDefName, strPerspective));
	}
	
	public LockableDefHolder GetDefHolder(int scope, String strScope, String strDefType, String strDefName,String strPerspective)
	{
		CacheEntry htDefNameToDVH = GetDefTypeCache(scope, strScope, strDefType, true);
	
		DefinitionVersionHolder dvh = GetDefinitionVersionHolderFromCache(htDefNameToDVH, strDefType, strDefName, true);

		if (dvh != null) 
			return dvh.GetDefHolder(strPerspective);

		return null;
	}

	public LockableDefHolder GetDefHolderById(String strDefType, String strDefId, String strPerspective)
	{
		return (GetDefHolderById(16, "GLOBAL", strDefType, strDefId, strPerspective));
	}
	
	public LockableDefHolder GetDefHolderById(int scope, String strScope, String strDefType, String strDefId,String strPerspective)
	{
		CacheEntry htDefNameToDVH = GetDefTypeCache(scope, strScope, strDefType, true);
	
		DefinitionVersionHolder dvh = GetDefinitionVersionHolderFromCacheById(htDefNameToDVH, strDefType, strDefId, true);

		if (dvh != null) 
			return dvh.GetDefHolder(strPerspective);

		return null;
	}

	public IDefinition GetDefinition(String strDefType, String strDefName, String strPerspective) 
	{
		return GetDefinition(16, "GLOBAL", strDefType, strDefName, strPerspective);
	}
	
	/**
	 * With bCreate false a cache miss returns null without asking either repository.
	 */
	public IDefinition GetDefinition(CacheEntry htDefNameToDVH, String strDefType, String strDefName, String strPerspective, Boolean bCreate)
	{
		DefinitionVersionHolder dvh = GetDefinitionVersionHolderFromCache(htDefNameToDVH, strDefType, strDefName, bCreate);

		if (dvh != null) 
			return dvh.GetDefinition(strPerspective);

		return null;
	}
	
	public IDefinition GetDefinition(int scope, String strScope, String strDefType, String strDefName, String strPerspective) 
	{
		CacheEntry htDefNameToDVH = GetDefTypeCache(scope, strScope, strDefType, true);
	
		return (GetDefinition(htDefNameToDVH, strDefType, strDefName, strPerspective, true));
	}

	public IDefinition GetDefinitionById(String strDefType, String strDefId, String strPerspective) 
	{
		return GetDefinitionById(16, "GLOBAL",  strDefType, strDefId, strPerspective);
	}
	
	public IDefinition GetDefinitionById(CacheEntry htDefNameToDVH, String strDefType, String strDefId, String strPerspective, Boolean bCreate)
	{
		DefinitionVersionHolder dvh = GetDefinitionVersionHolderFromCacheById(htDefNameToDVH, strDefType, strDefId, bCreate);

		if (dvh != null) 
			return dvh.GetDefinition(strPerspective);

		return null;
	}

	public IDefinition GetDefinitionById(int scope, String strScope, String strDefType, String strDefId, String strPerspective) 
	{
		CacheEntry htDefNameToDVH = GetDefTypeCache(scope, strScope, strDefType, true);
		return (GetDefinitionById(htDefNameToDVH, strDefType, strDefId, strPerspective, true));
	}

	/**
	 * Used for definitions already in hand, so no repository is asked; a miss creates a holder
	 * straight from the definition's name and id.
	 */
	private DefinitionVersionHolder GetDefinitionVersionHolderFromCache(CacheEntry htDefNameToDVH, IDefinition def, Boolean bCreate)
	{		
		// get the name
		// See if the defType is already in our cache
		DefinitionVersionHolder dvh = null;

		String strName = MakeKey(def.get_Name());

		// See if we have the definition in the cache
		dvh = (DefinitionVersionHolder)htDefNameToDVH.get_DVHs().GetAt(strName);
		
		// Checked once without the lock and again under it, so two threads missing together create
		// only one holder.
		if (dvh == null && bCreate) 
		{
			htDefNameToDVH.AcquireWriterLock(-1);
			try 
			{
				dvh = (DefinitionVersionHolder)htDefNameToDVH.get_DVHs().GetAt(strName);
				if (dvh == null)
				{
					dvh = new DefinitionVersionHolder();
					dvh.set_DefinitionName(strName);
					dvh.set_DefinitionId(def.get_Id());
					htDefNameToDVH.get_DVHs().ReplaceOrAdd(dvh);
				}
			}
			finally
			{
				htDefNameToDVH.ReleaseWriterLock();
			}
		}

		return dvh;
	}

	// private methods
	private DefinitionVersionHolder GetDefinitionVersionHolderFromCache(CacheEntry htDefNameToDVH, String strDefType, String strDefName, Boolean bCreate)
	{		
		// get the type
		String strDefClassName = strDefType;

		// See if the defType is already in our cache
		DefinitionVersionHolder dvh = null;
		// Null unless a repository supplies a placeholder on a miss.
		PlaceHolder ph = null;

		// A null name becomes "", since MakeKey catches the failure.
		String strName = MakeKey(strDefName);

		// See if we have the definition in the cache
		dvh = (DefinitionVersionHolder)htDefNameToDVH.get_DVHs().GetAt(strName);
		
		// For Defs that we have no information about at all
		if (dvh == null && bCreate)
		{
			// Lock this DefType cache
			htDefNameToDVH.AcquireWriterLock(-1);
			try 
			{				
				dvh = (DefinitionVersionHolder)htDefNameToDVH.get_DVHs().GetAt(strName);

				// Another thread added the holder while this one waited for the lock.
				if (dvh != null)
					return dvh;

				// We need to get stuff from the Mdr
				// Translate groupbusinessobjectdef to businessobjectdef since groupbusinessobjectdef's
				// will never exist in the Adr
				if (strDefType.equals("GroupBusinessObjectDef"))
					strDefClassName = "BusinessObjectDef";

                // see if it's in the Mdr or Adr
				if (m_mdr.IsMdrType(strDefClassName))
					ph = m_mdr.GetPlaceHolderForDefinition(strDefClassName, strDefName);
                else
					ph = m_adr.GetPlaceHolderForDefinition(htDefNameToDVH.get_Scope(), htDefNameToDVH.get_ScopeOwner(), strDefClassName, strDefName);

				// A missing placeholder or one with an empty name adds nothing, so the next lookup
				// of that name asks the repository again.
				if (ph != null  &&  ph.get_Name() != null &&  !ph.get_Name().equals(""))
				{
					dvh = new DefinitionVersionHolder();
					dvh.set_DefinitionName(strName);
					dvh.set_DefinitionId(ph.get_Id());
					htDefNameToDVH.get_DVHs().ReplaceOrAdd(dvh);
				}
			}
			finally
			{
				htDefNameToDVH.ReleaseWriterLock();
			}
		}

		return dvh;
	}

	/**
	 * Public version of the id lookup; the first search runs under a reader lock and a miss
	 * upgrades to a writer lock with a second search.
	 */
	public DefinitionVersionHolder GetDefinitionVersionHolderFromCacheById(CacheEntry htDefNameToDVH, String strDefType, String strDefId, Boolean bCreate)
	{		
		// get the type
		String strDefClassName = strDefType;

		// See if the defType is already in our cache
		DefinitionVersionHolder dvh = null;
		PlaceHolder ph = null;

		// See if we have the definition in the cache by id
		htDefNameToDVH.AcquireReaderLock();
		try
		{
			dvh = FindDVHById(htDefNameToDVH, strDefId);
		}
		finally
		{
			htDefNameToDVH.ReleaseReaderLock();
		}

		// For Defs that we have no information about at all
		if (dvh == null  &&  bCreate)
		{
			// Lock this DefType cache
			htDefNameToDVH.AcquireWriterLock(-1);
			try 
			{
				dvh = FindDVHById(htDefNameToDVH, strDefId);

				if (dvh != null)
					return dvh;

				// We need to get stuff from the Mdr
				// Translate groupbusinessobjectdef to businessobjectdef since groupbusinessobjectdef's
				// will never exist in the Mdr
				if (strDefType.equals("GroupBusinessObjectDef"))
					strDefClassName = "BusinessObjectDef";
			 
				if (m_mdr.IsMdrType(strDefClassName))
					ph = m_mdr.GetPlaceHolderForDefinitionById(strDefClassName, strDefId);
				else
					ph = m_adr.GetPlaceHolderForDefinitionById(htDefNameToDVH.get_Scope(), htDefNameToDVH.get_ScopeOwner(), strDefClassName, strDefId);
				// The new holder is keyed by the placeholder's name but takes the requested id, so
				// later id lookups match it exactly.
				if (ph != null  &&  ph.get_Name() != null  &&  !ph.get_Name().equals(""))
				{
					String  strName = MakeKey(ph.get_Name());
					dvh = new DefinitionVersionHolder();
					dvh.set_DefinitionName(strName);

					// Finally add our new DefinitionHolder to the DefType hash table
					dvh.set_DefinitionId(strDefId);
					htDefNameToDVH.get_DVHs().ReplaceOrAdd(dvh);
				}
			}
			finally
			{
				htDefNameToDVH.ReleaseWriterLock();
			}
		}

		return dvh;
	}

	/**
	 * Global-scope shortcut; with bCreate false it returns null for a type never cached.
	 */
	public CacheEntry GetDefTypeCache(String strDefType, Boolean bCreate)
	{
		return GetDefTypeCache(16, "GLOBAL", strDefType, bCreate);
	}

	public CacheEntry GetDefTypeCache(Integer scope, String strScope, String strDefType, Boolean bCreate)
	{
		// See if the DefType is already in our cache
		CacheEntry htDefNameToDVH = null;

		// generate the 'Key' from these parameter
		String strKey = CreateKey(scope, strScope, strDefType);

		// Reading without the outer lock is the fast path; a miss is checked again under the
		// writer lock before an entry is added.
		htDefNameToDVH = (CacheEntry)m_htDefTypeCaches.Item(strKey);
		
		// For Def Types that we have no information about at all
		if (htDefNameToDVH == null && bCreate)
		{
			m_htDefTypeCaches.AcquireWriterLock();
			try 
			{
				// Reads the raw collection because the writer lock is already held.
				htDefNameToDVH = (CacheEntry)m_htDefTypeCaches.get_Coll().get_Item(strKey);
				if (htDefNameToDVH == null)
				{
					// Create an empty entry for this DefType
					htDefNameToDVH = new CacheEntry(scope, strScope);
					m_htDefTypeCaches.get_Coll().set_Item(strKey, htDefNameToDVH);
				}
			}
			finally
			{
				m_htDefTypeCaches.ReleaseWriterLock();
			}
		}

		return htDefNameToDVH;
	}

	/**
	 * True only when the global entry exists and its own placeholder table is non-empty; holders
	 * alone do not count.
	 */
	public Boolean IsDefTypeCached(String strDefType)
	{
		// See if the DefType is already in our cache
		RWHashtable htDefNameToDVH = null;
		Boolean bCached = false;

		htDefNameToDVH = GetDefTypeCache(strDefType, false);

		if (htDefNameToDVH != null)
		{
			htDefNameToDVH.AcquireReaderLock(-1);
			try
			{			
				// See if we have the definition hashtable cache
				if (htDefNameToDVH.get_Count() > 0)
					bCached = true;
			}
			finally
			{
				htDefNameToDVH.ReleaseReaderLock();
			}
		}

		return bCached;
	}

	/**
	 * Takes the writer lock on the outer table and keeps it; each call needs a matching Release,
	 * and until then GetDefTypeCache cannot add entries from other threads.
	 */
	public void Lock()
	{
		m_htDefTypeCaches.AcquireWriterLock();
	}

	public void LockType(String strDefType)
	{
		LockType(16, "GLOBAL", strDefType);
	}
	
	/**
	 * Creates the entry if needed so the lock always has a target; ReleaseType with the same
	 * scope, owner and type must follow.
	 */
	public void LockType(int scope, String strScope, String strDefType)
	{
		CacheEntry htDefNameToDVH = GetDefTypeCache(scope, strScope, strDefType, true);
	
		htDefNameToDVH.AcquireWriterLock();
	}
	/**
	 * Trims and upper-cases names, so " Incident " becomes "INCIDENT"; any failure, such as a null
	 * name, yields "".
	 */
	private String MakeKey(String strKey) 
	{
		String result ="";
		try 
		{
			result = strKey.trim().toUpperCase();
		} 
		catch (Exception ex) 
		{
			result = "";
		}
		return result;
	}

	/**
	 * Needed before any cache miss on a non-Mdr type, because those misses call the Adr directly.
	 */
	public void RegisterAdr(ApplicationDefinitionRepository adr)
	{
		m_adr = adr;
	}
	
	public void RegisterMdr(MetaDataRepository mdr)
	{
		m_mdr = mdr;
	}

	/**
	 * Ends the lock taken by Lock and is valid only after it.
	 */
	public void Release()
	{
		m_htDefTypeCaches.ReleaseWriterLock();
	}

	public void ReleaseType(String strDefType)
	{
		ReleaseType(16, "GLOBAL", strDefType);
	}

	/**
	 * Does not create an entry, so a type never locked through LockType is ignored.
	 */
	public void ReleaseType(int scope, String strScope, String strDefType)
	{
		CacheEntry htDefNameToDVH = GetDefTypeCache(scope, strScope, strDefType, false);

		if (htDefNameToDVH != null) 
			htDefNameToDVH.ReleaseWriterLock();
	}

	/**
	 * Finds or creates the holder the same way AddDefinition does, but calls the holder's update
	 * rather than add.
	 */
	public void UpdateDefinition(CacheEntry cacheEntry, String strPerspective, IDefinition def)
	{
		DefinitionVersionHolder dvh = GetDefinitionVersionHolderFromCache(cacheEntry, def, true);

		// For definitions that exist in the Mdr but not in the Adr, there is no def id stored in the
		// placeholder, so we set it here
		if (dvh.get_DefinitionId().length() == 0)
			dvh.set_DefinitionId(def.get_Id());

		dvh.UpdateDefinition(strPerspective, def);
	}

	/**
	 * Looks up the entry from the definition's own scope and owner; strDefName is not used.
	 */
	public void UpdateDefinition(String strDefType, String strDefName, String strPerspective, IDefinition def)
	{
		CacheEntry cacheEntry = GetDefTypeCache(def.get_Scope(), def.get_ScopeOwner(), strDefType, true);

		UpdateDefinition(cacheEntry, strPerspective, def);
	}
}
