/*
 * Caches metadata definitions and their placeholders, fetching them from a store liaison on a miss
 * and filtering the results through perspectives. Lookups by name or id resolve the perspective
 * through the base repository and let the perspective definition rewrite the name, the perspective
 * and the view behavior. They then read the shared type cache before calling the liaison, which
 * either loads a whole type at once or fills a per-object holder under its writer lock.
 * Placeholder lists are kept per type, unfiltered, and filtered on every read. Updates and deletes
 * swap in a new placeholder list and then adjust the cache.
 */
package Siteview.BusinessLogic;

import Siteview.Application.ApplicationDefinitionRepository;
import Siteview.ChangeManager.ChangeMonitor;
import Siteview.ChangeManager.IMonitoredService;
import Siteview.DefinitionObject;
import Siteview.DefinitionRepository;
import Siteview.IDefinition;
import Siteview.IFactory;
import Siteview.IMdr;
import Siteview.IMdrFactory;
import Siteview.IPerspectiveMdr;
import Siteview.ISettings;
import Siteview.IViewOverrideInfo;
import Siteview.PlaceHolder;
import Siteview.RWHashtable;
import Siteview.Res;
import Siteview.SiteviewException;
import Siteview.StringUtils;
import Siteview.Xml.ViewBehavior;

import clr.System.StringStaticWrapper;

import system.Collections.ArrayList;
import system.Collections.ICollection;
import system.Collections.IComparer;
import system.Collections.IDictionary;
import system.Collections.IEnumerator;
import system.DateTime;

public class MetaDataRepository extends DefinitionRepository implements IMonitoredService, IPerspectiveMdr, IMdr {

    /**
     * Static, so every instance shares it. The first constructor call builds it and binds it to
     * that first repository, and InvalidateCache on any instance clears it for all of them.
     */
    private static MdrDefTypesCache m_Caches;
    private ChangeMonitor m_chgmon;
    /**
     * The same object as m_liaison, seen through its factory interface. Type support, factory
     * lookup and the load-all decision all go through it.
     */
    private IDefinitionTypeFactory m_factory;
    /**
     * Starts as a default DateTime; this class only sets and reads it through set_LastUpdate and
     * get_LastUpdate.
     */
    private DateTime m_LastUpdate;
    private IMdrBinLiaison m_liaison;
    private RWHashtable m_ListCaches = new RWHashtable();
    /**
     * Maps a trimmed, upper-cased type name to the raw placeholder list from the liaison, covering
     * every perspective. Filtering happens on each read in GetPlaceHolderList, so one entry serves
     * all perspectives.
     */
    private RWHashtable m_PlaceHolders = new RWHashtable();


    public MetaDataRepository(IMdrBinLiaison liaison, ChangeMonitor chgmon, ISettings iSettings) {
        super(iSettings);
        m_LastUpdate = new DateTime();
        // Only when no shared cache exists yet; later instances reuse the one bound to the first
        // repository.
        if (m_Caches == null) {
            m_Caches = new MdrDefTypesCache(this);
        }
        m_chgmon = chgmon;
        m_liaison = liaison;
        // The liaison must also implement IDefinitionTypeFactory. Otherwise this cast throws
        // ClassCastException, and by then the shared cache may already have been created.
        m_factory = (IDefinitionTypeFactory) liaison;
        // Registers last, once every field is set, under the name from get_ServiceName.
        m_chgmon.AddMonitoredService(get_ServiceName(), this);
    }

    /**
     * Keys are trimmed and upper-cased, so " Abc " and "ABC" name the same entry; a later call for
     * the same type replaces the stored list.
     */
    protected void AddPlaceHolderListToCache(String strType, ICollection alPlaceHolders) {
        m_PlaceHolders.set(strType.trim().toUpperCase(), alPlaceHolders);
    }

    public Boolean AllowLiveEdit(String strType) {
        return m_factory.AllowLiveEdit(strType);
    }

    /**
     * Hook run before each cache read in the CheckCacheForObject methods. Its body is empty, so
     * those reads go straight to the cache; a subclass may override it.
     */
    public void ChangeMonitorCheck() {
    }

    protected IDefinition CheckCacheForObject(String strType, String strName, String strPerspective) {
        // Uses the same fixed scope and owner as the public lookup overloads.
        return CheckCacheForObject(16, "GLOBAL", strType, strName, strPerspective);
    }

    protected IDefinition CheckCacheForObject(int scope, String strScope, String strType, String strName, String strPerspective) {
        ChangeMonitorCheck();
        return m_Caches.GetDefinition(scope, strScope, strType, strName, strPerspective);
    }

    protected IDefinition CheckCacheForObjectById(String strType, String strId, String strPerspective) {
        return CheckCacheForObjectById(16, "GLOBAL", strType, strId, strPerspective);
    }

    /**
     * Scope and owner are not forwarded: the id lookup in the shared cache takes only type, id and
     * perspective.
     */
    protected IDefinition CheckCacheForObjectById(int scope, String strScope, String strType, String strId, String strPerspective) {
        ChangeMonitorCheck();
        return m_Caches.GetDefinitionById(strType, strId, strPerspective);
    }

    public void ClearCache(int scopeType, String strScopeOwner, String strDefClassName) {
        // false: a type with no cache entry is left alone instead of getting an empty entry
        // created for it.
        MdrDefTypesCache.CacheEntry entry = m_Caches.GetDefTypeCache(scopeType, strScopeOwner, strDefClassName, false);
        if (entry != null) {
            // The writer lock keeps readers of this entry from seeing it half cleared, and the
            // finally releases it even if Clear throws.
            entry.AcquireWriterLock(-1);
            try {
                entry.Clear();
            } finally {
                entry.ReleaseWriterLock();
            }
        }
    }

    public IDefinition CreateDefFromXml(String strType, String strXml) {
        IDefinition definition = null;
        // A type the factory does not claim gives null rather than an exception.
        if (IsMdrType(strType)) {
            IMdrFactory factory = GetMdrFactoryForType(strType);
            definition = factory.CreateDefinition(strType, strXml);
        }
        return definition;
    }

    public IDefinition CreateNewDefinition(String strType, String strCategory, Object oCargo) {
        // There is no IsMdrType check here, so the factory lookup alone decides what an unclaimed
        // type yields.
        IMdrFactory factory = GetMdrFactoryForType(strType);
        return factory.CreateNewInstance(strType, strCategory, oCargo);
    }

    public Boolean DeleteDefinition(IDefinition def) {
        // Non-MDR definitions are ignored, and true is returned in every case.
        if (IsMdrType(def.get_InstanceClassName())) {
            DeleteNonScopedDefinition(def);
        }
        return true;
    }

    public void DeleteNonScopedDefinition(IDefinition def) {
        // The liaisons have no delete, so the definition is forgotten: taken out of the cache (which
        // only deletes from a type it holds) and out of the cached placeholder list.
        String instanceClassName = def.get_InstanceClassName();
        m_Caches.DeleteDefinition(instanceClassName, def);
        ICollection cachePlaceholders = GetPlaceHoldersFromCache(instanceClassName);
        // A new list is stored, as in UpdateNonScopedDefinition, without the definition's placeholder
        // (its id in its perspective; the other perspectives' versions stay).
        if (cachePlaceholders != null)
            ReplacePlaceHolderInCache(instanceClassName, cachePlaceholders, def.get_Id(), def.get_Perspective(), null);
    }

    // Stores a copy of the cached placeholder list in which the placeholder of the id in the
    // perspective is replaced by holder, or left out when holder is null.
    private void ReplacePlaceHolderInCache(String instanceClassName, ICollection cachePlaceholders, String id, String perspective, PlaceHolder holder) {
        ArrayList list = new ArrayList();
        IEnumerator enumerator = cachePlaceholders.GetEnumerator();
        while (enumerator.MoveNext()) {
            PlaceHolder ph = (PlaceHolder) enumerator.get_Current();
            // Ids are compared exactly and perspectives ignoring case, so a placeholder with the
            // same id and perspective "(base)" matches "(Base)". Every matching entry is replaced
            // or dropped, and the others keep their order.
            if (!ph.get_Id().equals(id) || !ph.get_Perspective().equalsIgnoreCase(perspective))
                list.Add(ph);
            else if (holder != null)
                list.Add(holder);
        }
        AddPlaceHolderListToCache(instanceClassName, list);
    }

    public ICollection GetAllDefObjects(String strType) {
        ICollection definitions;
        // Finds the factory through GetFactoryForType and casts it. The two-argument overload asks
        // m_factory for the MDR factory directly.
        IMdrFactory mdrFactoryForType = (IMdrFactory) GetFactoryForType(strType);
        // A factory that does not load whole types cannot list all definitions, so the call fails
        // with a localized message naming the type.
        if (!mdrFactoryForType.ShouldLoadAllForType(strType)) {
            throw new SiteviewException(StringUtils.SetToken(Res.get_Default().GetString("MetaDataRepository.GetAllDefsNotSupported"), "TYPE", strType), "MetaDataRepository.GetAllDefObjects", null);
        }
        if (mdrFactoryForType.UsesPerspectives(strType)) {
            // "(Role)" is the default perspective argument, resolved as the two-argument overload does.
            definitions = GetAllDefObjectsWithPerspective(strType, super.GetPerspectiveIfNeeded(mdrFactoryForType, strType, "(Role)"));
        } else {
            definitions = GetAllDefObjectsWithoutPerspective(strType);
        }
        return definitions;
    }

    public ICollection GetAllDefObjects(String strType, String strPerspective) {

        ICollection definitions;
        IMdrFactory mdrFactoryForType = m_factory.GetMdrFactoryForType(strType);
        if(!mdrFactoryForType.ShouldLoadAllForType(strType)){

            throw new SiteviewException(StringUtils.SetToken(Res.get_Default().GetString("MetaDataRepository.GetAllDefsNotSupported"), "TYPE", strType), "MetaDataRepository.GetAllDefObjects", null);
        }
        if(mdrFactoryForType.UsesPerspectives(strType)){
            // The base repository turns the argument into the perspective actually used before the
            // cache is read.
            strPerspective = super.GetPerspectiveIfNeeded(mdrFactoryForType, strType, strPerspective);
            definitions = GetAllDefObjectsWithPerspective(strType, strPerspective);
        } else{
            definitions = GetAllDefObjectsWithoutPerspective(strType);
        }
        return definitions;
    }

    protected ICollection GetAllDefObjectsWithoutPerspective(String strType) {
        // Definitions without perspectives are cached under "(Base)". A null or empty result
        // counts as a miss, so a type with no definitions goes back to the liaison on every call.
        ICollection allDefObjects = m_Caches.GetAllDefObjects(strType, "(Base)");
        if (allDefObjects == null || allDefObjects.get_Count() == 0) {
            // The type lock covers both the load and the cache insert, and the finally releases it
            // even if the liaison throws.
            m_Caches.LockType(strType);
            try {
                allDefObjects = m_liaison.GetAllDefObjects(strType);
                m_Caches.AddDefinitionsToCache(allDefObjects, strType);
            } finally {
                m_Caches.ReleaseType(strType);
            }
        }
        return allDefObjects;
    }

    protected ICollection GetAllDefObjectsWithPerspective(String strType, String strPerspective) {

        ICollection cachedDefs = m_Caches.GetAllDefObjects(strType, strPerspective);
        // Zero cached entries count as a miss, the same as null.
        if(cachedDefs == null || cachedDefs.get_Count() <=0){

            ArrayList alDefs = new ArrayList();
            String strId = "";
            IDictionary dictView = null;
            ViewBehavior defBehavior = ViewBehavior.Base;
            IViewOverrideInfo viewInfo = null;
            IDefinition definition = null;
            // On a miss, all definitions of the type are loaded and filtered here. The filtered
            // list is returned but not cached, so the next miss loads the type again.
            ICollection definitions = m_liaison.GetAllDefObjects(strType);
            IPerspectiveDef perspectiveDef = super.GetPerspectiveDef(strPerspective);
            dictView = perspectiveDef.GetIdViewListForDefinitionType(strType, true);
            defBehavior = perspectiveDef.get_DefaultBehavior();
            
            // Overridden definitions are kept only when not blocked and of the overriding perspective;
            // the "(Base)" versions of all others follow the perspective's default behavior.
            IEnumerator definitionEnum = definitions.GetEnumerator();
            while(definitionEnum.MoveNext()){
                definition = (IDefinition)definitionEnum.get_Current();
                strId = definition.get_Id();
                // Example: if id "X" is overridden with perspective "P" and a behavior other than
                // Block, only X's "P" version is kept. An id "Y" with no entry keeps only its
                // "(Base)" version, unless the default behavior is Block. A null dictionary sends
                // every id down the default branch.
                if(dictView != null && dictView.Contains(strId)){

                    viewInfo = (IViewOverrideInfo)dictView.get_Item(strId);
                    if(viewInfo != null && viewInfo.get_ViewBehavior() != ViewBehavior.Block&& StringStaticWrapper
                            .Compare(definition.get_Perspective(), viewInfo.get_Perspective(), true) == 0){
                        alDefs.Add(definition);
                    }
                } else{
                    if(defBehavior != ViewBehavior.Block && StringStaticWrapper.Compare(definition.get_Perspective(), "(Base)", true) == 0)
                        alDefs.Add(definition);
                }
            }
            cachedDefs = alDefs;
        }
        return cachedDefs;
    }

    public ICollection GetAllPlaceHolders() {
        // Passes the "(Role)" default; each type's placeholder list resolves it separately.
        return GetAllPlaceHolders("(Role)");
    }

    public ICollection GetAllPlaceHolders(String strPerspective) {
        ArrayList list = new ArrayList();
        IEnumerator enumerator = m_factory.GetSupportedDefinitionTypes().GetEnumerator();
        while (enumerator.MoveNext()) {
            String strType = (String) enumerator.get_Current();
            // Each type resolves the perspective on its own inside GetPlaceHolderList, and the
            // filtered lists are appended in the order the factory returns the types.
            list.AddRange(GetPlaceHolderList(strType, strPerspective));
        }
        return list;
    }

    /**
     * Returns the lockable slot for one object, or null. GetDefinitionObject loads into it while
     * holding its writer lock.
     */
    protected LockableDefHolder GetDefHolderForObject(int scope, String strScope, String strType, String strName, String strPerspective) {
        return m_Caches.GetDefHolder(scope, strScope, strType, strName, strPerspective);
    }

    protected LockableDefHolder GetDefHolderForObjectById(int scope, String strScope, String strType, String strId, String strPerspective) {
        return m_Caches.GetDefHolderById(scope, strScope, strType, strId, strPerspective);
    }

    /**
     * Reads within a cache entry the caller already holds, such as one from GetDefTypeFromCache.
     */
    public IDefinition GetDefinitionByIdFromCache(MdrDefTypesCache.CacheEntry cacheEntry, String strDefType, String strDefId, String strPerspective) {
        return m_Caches.GetDefinitionById(cacheEntry, strDefType, strDefId, strPerspective, false);
    }

    public IDefinition GetDefinitionFromCache(MdrDefTypesCache.CacheEntry cacheEntry, String strDefType, String strDefName, String strPerspective) {
        return m_Caches.GetDefinition(cacheEntry, strDefType, strDefName, strPerspective, false);
    }

    public IDefinition GetDefinitionObject(String strType, String strName) {
        // The public overloads fix the scope and owner; the ones without a perspective definition
        // default the perspective to "(Role)".
        return GetDefinitionObject(16, "GLOBAL", strType, strName, "(Role)");
    }

    public IDefinition GetDefinitionObject(String strType, String strName, IPerspectiveDef pDef) {
        return GetDefinitionObject(16, "GLOBAL", strType, strName, pDef);
    }

    public IDefinition GetDefinitionObject(String strType, String strName, String strPerspective) {
        return GetDefinitionObject(16, "GLOBAL", strType, strName, strPerspective);
    }

    /**
     * The perspective definition rewrites the name, perspective and view behavior through
     * one-element arrays, which carry the values back to this method. A Block behavior skips every
     * lookup and returns null.
     */
    private IDefinition GetDefinitionObject(int scope, String strScope, String strType, String strName, IPerspectiveDef pDef) {
        IDefinition definition = null;
        ViewBehavior bhvr = null;
        String strViewPerspective = pDef.get_Name();
        String[] nameOut = new String[]{strName};
        String[] perspectiveOut = new String[]{strViewPerspective};
        ViewBehavior[] behaviorOut = new ViewBehavior[1];
        pDef.GetViewInfoForDefinition(strType, nameOut, perspectiveOut, behaviorOut);
        strName = nameOut[0];
        strViewPerspective = perspectiveOut[0];
        bhvr = behaviorOut[0];

        if(bhvr != ViewBehavior.Block){
            // The cache is read with the possibly rewritten name and perspective, not the ones
            // passed in.
            definition = CheckCacheForObject(scope, strScope, strType, strName, strViewPerspective);
            if(definition != null)
                return definition;
            // Two loading strategies: a load-all type is fetched whole and cached at once, and any
            // other type is fetched one object at a time into its holder.
            if(m_factory.ShouldLoadAllForType(strType)){

                // The type is already cached in full and the cache missed above, so null is
                // returned without reloading.
                if(m_Caches.IsDefTypeCached(strType))
                    return definition;
                // Loads and caches the whole type under the type lock. The extract call hands back
                // the requested definition through outputDef, or null when it is absent.
                m_Caches.LockType(scope, strScope, strType);
                try{
                    ICollection allDefObjects = m_liaison.GetAllDefObjects(strType);
                    IDefinition[] outputDef = new IDefinition[1];
                    m_Caches.AddDefinitionsToCacheAndExtractDef(scope, strScope, allDefObjects, strType, strName, strViewPerspective, outputDef);
                    definition = outputDef[0];
                }
                finally{
                    m_Caches.ReleaseType(scope, strScope, strType);
                }
            } else{

                LockableDefHolder holder = null;
                holder = GetDefHolderForObject(scope, strScope, strType, strName, strViewPerspective);
                // Without a holder there is nowhere to load the object into, so null is returned.
                if(holder == null)
                    return definition;
                // Re-reading the holder under the writer lock lets a thread that waited use what
                // another thread just loaded. Only a non-null result is stored, so a missing
                // definition is retried on the next call.
                holder.get_Lock().AcquireWriterLock(-1);
                try{
                    definition = holder.get_Definition();
                    if(definition != null)
                        return definition;
                    definition = m_liaison.GetDefinitionObject(strType, strName, strViewPerspective);
                    if(definition != null)
                        holder.set_Definition(definition);
                }
                finally{
                    holder.get_Lock().ReleaseWriterLock();
                }
            }
        }
        return definition;
    }

    /**
     * Resolves the perspective string through the base repository and fetches its perspective
     * definition before the shared lookup.
     */
    private IDefinition GetDefinitionObject(int scope, String strScope, String strType, String strName, String strPerspective) {

        IFactory pFactory = GetFactoryForType(strType);
        strPerspective = super.GetPerspectiveIfNeeded(pFactory, strType, strPerspective);
        IPerspectiveDef pDef = super.GetPerspectiveDef(strPerspective);
        return GetDefinitionObject(scope, strScope, strType, strName, pDef);

    }

    public IDefinition GetDefinitionObjectById(String strType, String strId) {
        return GetDefinitionObjectById(16, "GLOBAL", strType, strId, "(Role)");
    }

    public IDefinition GetDefinitionObjectById(String strType, String strId, IPerspectiveDef pDef) {
        return GetDefinitionObjectById(16, "GLOBAL", strType, strId, pDef);
    }

    public IDefinition GetDefinitionObjectById(String strType, String strId, String strPerspective) {
        return GetDefinitionObjectById(16, "GLOBAL", strType, strId, strPerspective);
    }

    /**
     * Same flow as the by-name lookup, keyed by id.
     */
    private IDefinition GetDefinitionObjectById(int scope, String strScope, String strType, String strId, IPerspectiveDef pDef) {
        IDefinition definition = null;
        ViewBehavior bhvr = null;
        String strViewPerspective = pDef.get_Name();
        String[] idOut = new String[]{strId};
        String[] perspectiveOut = new String[]{strViewPerspective};
        ViewBehavior[] behaviorOut = new ViewBehavior[1];
        pDef.GetViewInfoForDefinitionById(strType, idOut, perspectiveOut, behaviorOut);
        strId = idOut[0];
        strViewPerspective = perspectiveOut[0];
        bhvr = behaviorOut[0];

        if(bhvr != ViewBehavior.Block){
            definition = CheckCacheForObjectById(scope, strScope, strType, strId, strViewPerspective);
            if(definition != null)
                return definition;
            if(m_factory.ShouldLoadAllForType(strType)){

                if(m_Caches.IsDefTypeCached(strType))
                    return definition;
                // Unlike the by-name path, this locks by type alone and reads the cache again
                // under the lock. A caller that waited then finds what another caller loaded and
                // skips the liaison.
                m_Caches.LockType(strType);
                try{
                    definition = m_Caches.GetDefinitionById(scope, strScope, strType, strId, strViewPerspective);
                    if(definition == null){
                        ICollection allDefObjects = m_liaison.GetAllDefObjects(strType);
                        IDefinition[] outputDef = new IDefinition[1];
                        m_Caches.AddDefinitionsToCacheAndExtractDefById(scope, strScope, allDefObjects, strType, strId, strViewPerspective, outputDef);
                        definition = outputDef[0];
                    }
                }
                finally{
                    m_Caches.ReleaseType(strType);
                }
            } else{

                LockableDefHolder holder = null;
                holder = GetDefHolderForObjectById(scope, strScope, strType, strId, strViewPerspective);
                if(holder == null)
                    return definition;
                holder.get_Lock().AcquireWriterLock(-1);
                try{
                    definition = holder.get_Definition();
                    if(definition != null)
                        return definition;
                    definition = m_liaison.GetDefinitionObjectById(strType, strId, strViewPerspective);
                    if(definition != null)
                        holder.set_Definition(definition);
                }
                finally{
                    holder.get_Lock().ReleaseWriterLock();
                }
            }
        }
        return definition;
    }

    private IDefinition GetDefinitionObjectById(int scope, String strScope, String strType, String strId, String strPerspective) {

        IFactory pFactory = GetFactoryForType(strType);
        strPerspective = super.GetPerspectiveIfNeeded(pFactory, strType, strPerspective);
        IPerspectiveDef pDef = super.GetPerspectiveDef(strPerspective);
        return GetDefinitionObjectById(scope, strScope, strType, strId, pDef);

    }

    /**
     * bCreate is forwarded as given; ClearCache makes the same call with false.
     */
    public MdrDefTypesCache.CacheEntry GetDefTypeFromCache(int scope, String strScope, String strDefType, Boolean bCreate) {
        return m_Caches.GetDefTypeCache(scope, strScope, strDefType, bCreate);
    }

    public ICollection GetDerivedDefsFromStore(String strType, String strName, Boolean bRetrieveBaseDef) {
        return GetDerivedDefsFromStore(strType, strName, bRetrieveBaseDef, "(Role)");
    }

    public ICollection GetDerivedDefsFromStore(String strType, String strName, Boolean bRetrieveBaseDef, String strPerspective) {
        IMdrFactory mdrFactory = GetMdrFactoryForType(strType);
        strPerspective = super.GetPerspectiveIfNeeded(mdrFactory, strType, strPerspective);
        ArrayList alEntries = new ArrayList();
        Boolean allCached = true;
        ICollection places = GetPlaceHolderList(strType, strPerspective);
        IDefinition definition = null;
        // For name "A", matches "A" itself (when bRetrieveBaseDef) and names starting with "A.",
        // such as "A.B"; "AB" is not matched.
        String strPrefix = strName + ".";

        // Collect the base definition (when asked for) and those derived from it ("name.*") from the cache.
        IEnumerator placeEnum = places.GetEnumerator();
        while (placeEnum.MoveNext()) {
            PlaceHolder holder = (PlaceHolder) placeEnum.get_Current();
            // The base-name test ignores case, but the prefix test is made without the ignore-case
            // flag. So for name "Ab", a holder named "ab" matches only as the base, and "ab.C" is
            // not taken as derived.
            if (!(bRetrieveBaseDef && StringStaticWrapper.Compare(holder.get_Name(), strName, true) == 0) && !(StringStaticWrapper.Compare(strPrefix, StringUtils.Left(holder.get_Name(), strPrefix.length())) == 0)) {
                continue;
            }
            // A single uncached match stops the scan: the partial list is thrown away and the
            // whole set is fetched from the store.
            definition = CheckCacheForObject(strType, holder.get_Name(), strPerspective);
            if (definition == null) {
                allCached = false;
                break;
            }
            alEntries.Add(definition);

        }
        // If no placeholder matches, allCached stays true and an empty list is returned without
        // asking the liaison.
        if (!allCached) {
            ViewBehavior bhvr = null;
            String strLookupName = strName;
            String strLookupPerspective = strPerspective;
            String[] nameOut = new String[]{strLookupName};
            String[] perspectiveOut = new String[]{strLookupPerspective};
            ViewBehavior[] behaviorOut = new ViewBehavior[1];
            // The perspective definition may change the name and perspective used for the store
            // query, as in the single-object lookups.
            super.GetInfoFromPerspectiveDef(strType, nameOut, perspectiveOut, behaviorOut);
            strLookupName = nameOut[0];
            strLookupPerspective = perspectiveOut[0];
            bhvr = behaviorOut[0];
            alEntries.Clear();

            ICollection sourceDefs = m_liaison.GetDerivedDefs(strType, strLookupName, bRetrieveBaseDef, strLookupPerspective);
            IEnumerator enumerator = sourceDefs.GetEnumerator();
            while (enumerator.MoveNext()) {
                definition = (IDefinition) enumerator.get_Current();
                // Only definitions missing from the cache are added, so cached copies are kept.
                // The returned list, however, holds the versions just read from the store.
                IDefinition cachedDef = CheckCacheForObject(strType, definition.get_Name(), strLookupPerspective);
                if (cachedDef == null) {
                    m_Caches.AddDefinition(strType, definition.get_Name(), strLookupPerspective, definition);
                }
                alEntries.Add(definition);

            }
        }

        return alEntries;
    }

    @Override
    protected IFactory GetFactoryForType(String strType) {
        return m_factory.GetFactoryForType(strType);
    }

    public IMdrFactory GetMdrFactoryForType(String strType) {
        return m_factory.GetMdrFactoryForType(strType);
    }

    /**
     * Searches the "(Role)"-filtered list and returns the first placeholder whose name matches
     * ignoring case, or null.
     */
    public PlaceHolder GetPlaceHolderForDefinition(String strDefinitionType, String strName) {
        ICollection collection = GetPlaceHolderList(strDefinitionType);
        if (collection != null) {
            IEnumerator enumerator = collection.GetEnumerator();
            while (enumerator.MoveNext()) {
                PlaceHolder holder = (PlaceHolder) enumerator.get_Current();
                if (StringStaticWrapper.Compare(holder.get_Name(), strName, true) == 0) {
                    return holder;
                }
            }
        }
        return null;
    }

    /**
     * Both ids are trimmed and compared ignoring case, so " abc " finds a placeholder with id
     * "ABC"; the first match wins.
     */
    public PlaceHolder GetPlaceHolderForDefinitionById(String strDefinitionType, String strId) {
        ICollection collection = GetPlaceHolderList(strDefinitionType);
        if (collection != null) {
            strId = strId.trim();
            IEnumerator enumerator = collection.GetEnumerator();
            while (enumerator.MoveNext()) {
                PlaceHolder holder = (PlaceHolder) enumerator.get_Current();
                if (StringStaticWrapper.Compare(holder.get_Id().trim(), strId, true) == 0) {
                    return holder;
                }
            }
        }
        return null;
    }

    /**
     * Same search in the list filtered for the given perspective. UpdateNonScopedDefinition uses
     * it to decide between adding a placeholder and replacing one.
     */
    public PlaceHolder GetPlaceHolderForDefinitionById(String strDefinitionType, String strId, String strPerspective) {
        ICollection collection = GetPlaceHolderList(strDefinitionType, strPerspective);
        if (collection != null) {
            strId = strId.trim();
            IEnumerator enumerator = collection.GetEnumerator();
            while (enumerator.MoveNext()) {
                PlaceHolder holder = (PlaceHolder) enumerator.get_Current();
                if (StringStaticWrapper.Compare(holder.get_Id().trim(), strId, true) == 0) {
                    return holder;
                }
            }
        }
        return null;
    }

    public ICollection GetPlaceHolderList(String strType) {
        return GetPlaceHolderList(strType, "(Role)");
    }

    public ICollection GetPlaceHolderList(String strType, IPerspectiveDef pDef) {
        return GetPlaceHolderList(16, "GLOBAL", strType, pDef);
    }

    public ICollection GetPlaceHolderList(String strType, String strPerspective) {
        return GetPlaceHolderList(16, "GLOBAL", strType, strPerspective);
    }

    /**
     * The cache holds the type's raw list. Filtering by the perspective's id view list and default
     * behavior happens on every call, and with a null pDef the cached list itself is returned.
     */
    private ICollection GetPlaceHolderList(int scope, String strScope, String strType, IPerspectiveDef pDef) {

        ICollection placeholderList = null;
        placeholderList = GetPlaceHoldersFromCache(strType);
        if(placeholderList == null){
            // The first use of a type loads its raw list once, and that list then serves every
            // perspective.
            placeholderList = m_liaison.GetPlaceholderList(strType);
            AddPlaceHolderListToCache(strType, placeholderList);
        }
        if(pDef != null){
            IDictionary dict = pDef.GetIdViewListForDefinitionType(strType, true);
            placeholderList = super.FilterPlaceHolderList(placeholderList, dict, pDef.get_DefaultBehavior());
        }
        return placeholderList;
    }

    private ICollection GetPlaceHolderList(int scope, String strScope, String strType, String strPerspective) {
        IPerspectiveDef pDef = null;
        // Only an exact, case-sensitive "(All)" skips perspective resolution and leaves pDef null,
        // so the unfiltered list comes back.
        if (StringStaticWrapper.Compare(strPerspective, "(All)") != 0) {
            IFactory pFactory = GetFactoryForType(strType);
            strPerspective = super.GetPerspectiveIfNeeded(pFactory, strType, strPerspective);
            pDef = super.GetPerspectiveDef(strPerspective);
        }
        return GetPlaceHolderList(scope, strScope, strType, pDef);
    }

    protected ICollection GetPlaceHoldersFromCache(String strType) {
        return (ICollection) m_PlaceHolders.Item(strType.trim().toUpperCase());
    }

    public ICollection GetSupportedDefinitionTypes() {
        return m_factory.GetSupportedDefinitionTypes();
    }

    public void InvalidateCache() {
        // m_Caches is static, so this clears the definition cache for every repository instance,
        // along with this instance's two tables.
        m_Caches.ClearCache();
        m_ListCaches.SafeClear();
        m_PlaceHolders.SafeClear();
    }

    public void InvalidateCache(Object o) {
        // The argument is ignored; any notification clears everything.
        InvalidateCache();
    }

    public Boolean IsMdrType(String strType) {
        return m_factory.IsMdrType(strType);
    }

    public void RegisterAdrToCache(ApplicationDefinitionRepository adr) {
        // Registers with the shared cache, so the registration reaches every instance.
        m_Caches.RegisterAdr(adr);
    }

    public void RegisterFactory(IMdrFactory factory) {
        m_factory.RegisterFactory(factory);
    }

    public String ResolvePerspective(String strType, String strPerspective) {
        // Only an exact, case-sensitive "(Role)" is replaced, by the role perspective the base
        // repository finds for the type. Any other value is returned unchanged.
        if (StringStaticWrapper.Compare(strPerspective, "(Role)") == 0) {
            strPerspective = GetRolePerspectiveIfNeeded(strType);
        }
        return strPerspective;
    }

    public void UnregisterFactory(IMdrFactory factory) {
        m_factory.UnregisterFactory(factory);
    }

    public Boolean UpdateDefinition(IDefinition def) {
        // Non-MDR definitions are skipped, and true is returned in every case.
        if (IsMdrType(def.get_InstanceClassName())) {
            UpdateNonScopedDefinition(def);
        }
        return true;
    }

    public void UpdateDefinitionInCache(MdrDefTypesCache.CacheEntry cacheEntry, String strPerspective, IDefinition def) {
        m_Caches.UpdateDefinition(cacheEntry, strPerspective, def);
    }

    public void UpdateNonScopedDefinition(IDefinition def) {
        String instanceClassName = def.get_InstanceClassName();
        String id = def.get_Id();
        String name = def.get_Name();
        String perspective = def.get_Perspective();
        // Finds the previous cached version by the definition's own scope, owner, name and
        // perspective. When one exists, the liaison receives it together with the new version.
        DefinitionObject defOld = (DefinitionObject) CheckCacheForObject(def.get_Scope().intValue(), def.get_ScopeOwner(), instanceClassName, name, perspective);
        // The culture name is derived from the definition's perspective.
        String cultureName = super.GetCultureName(def.get_Perspective());
        if (defOld == null) {
            m_liaison.UpdateDefinition((DefinitionObject) def, cultureName);
        } else {
            m_liaison.UpdateDefinition(defOld, (DefinitionObject) def, cultureName);
        }
        // This lookup goes through GetPlaceHolderList, which loads and caches the type's raw list
        // when needed, so the list read below is already in the cache.
        PlaceHolder holder = GetPlaceHolderForDefinitionById(instanceClassName, id, perspective);
        if (holder == null) {
            // Built field by field from the definition.
            holder = new PlaceHolder(def.get_Scope().intValue(), def.get_ScopeOwner(), def.get_LinkedTo(), def.get_Id(), def.get_Name(), def.get_DefinitionType(), def.get_CategoryAsString(), def.get_Alias(), def.get_Description(), def.get_Folder(), def.get_Perspective(), def.get_Flags(), "");

            // Replace the cached placeholder list with a copy that includes the new placeholder.
            ArrayList list = new ArrayList();
            ICollection cachePlaceholders = GetPlaceHoldersFromCache(instanceClassName);
            IEnumerator enumerator = cachePlaceholders.GetEnumerator();
            while (enumerator.MoveNext()) {
                list.Add(enumerator.get_Current());
            }
            // The copy is stored as a new list, so a caller still enumerating the previous list
            // sees no change.
            list.Add(holder);
            AddPlaceHolderListToCache(instanceClassName, list);
        } else {
            // The new placeholder takes the place of the old one of its id and perspective.
            ReplacePlaceHolderInCache(instanceClassName, GetPlaceHoldersFromCache(instanceClassName), id, perspective, new PlaceHolder(def));
        }
        // The cache is updated last, after the store write and the placeholder change. If the
        // liaison throws, neither the placeholders nor the cache change.
        m_Caches.UpdateDefinition(instanceClassName, name, perspective, def);
    }

    public DateTime get_LastUpdate() {
        return m_LastUpdate;
    }

    public void set_LastUpdate(DateTime value) {
        m_LastUpdate = value;
    }

    @Override
    protected MetaDataRepository get_Mdr() {
        return this;
    }

    public IMdr get_ParentMdr() {
        return this;
    }

    public IPerspectiveMdr get_ParentPerspectiveMdr() {
        return this;
    }

    /**
     * The constructor registers with the change monitor under this name.
     */
    public String get_ServiceName() {
        return "MetaDataRepository";
    }



    /**
     * Orders placeholders by name ignoring case; passing false reverses the order.
     */
    public static class PlaceHolderComparer implements IComparer {

        private Boolean m_bAssending = true;

        public PlaceHolderComparer(Boolean bAssending) {
            m_bAssending = bAssending;
        }

        public int Compare(Object x, Object y) {
            PlaceHolder holder = (PlaceHolder) x;
            PlaceHolder holder2 = (PlaceHolder) y;
            Integer num = -1;
            if ((holder != null) && (holder2 != null)) {
                num = StringStaticWrapper.Compare(holder.get_Name(), holder2.get_Name(), true);
            }
            // Descending order negates the result: "alpha" sorts before "Beta" ascending and after
            // it descending.
            if (!m_bAssending) {
                num = -num;
            }
            return num.intValue();
        }
    }
}
