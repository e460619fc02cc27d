/*
 * Resolves application definitions and their placeholder lists by scope, loading them on demand
 * into the metadata repository's cache. They come from the liaison through a query/result round
 * trip, or, for scope 64 with owner "INTERNAL", from the XML resources of registered modules.
 * Reads first search the cache under the shared reader lock; on a miss not recorded as
 * known-absent, the caller takes the writer lock, searches again, fetches and searches a third
 * time, so loads run one at a time. Updates and deletes go to the liaison first, and the cache
 * changes only when the result echoes the item back. Scope owners come from the session for scopes
 * 1, 4 and 8 and are fixed strings for 16 and 64, and a lookup may step up the definition type's
 * scope chain.
 */
package Siteview.Application;

import Siteview.BusinessLogic.IPerspectiveDef;
import Siteview.BusinessLogic.MdrDefTypesCache.CacheEntry;
import Siteview.BusinessLogic.MetaDataRepository;
import Siteview.ChangeManager.ChangeMonitor;
import Siteview.DefinitionObject;
import Siteview.DefinitionRepository;
import Siteview.IAdr;
import Siteview.IBllOrchestrator;
import Siteview.IDefinition;
import Siteview.IFactory;
import Siteview.IModule;
import Siteview.IModuleService;
import Siteview.ISettings;
import Siteview.ISystemFunctions;
import Siteview.ModuleInfo;
import Siteview.PlaceHolder;
import Siteview.RWHashtable;
import Siteview.Res;
import Siteview.ResourceInfo;
import Siteview.ResourceUtils;
import Siteview.SiteviewException;
import Siteview.StringUtils;
import Siteview.Xml.AdrQuery;
import Siteview.Xml.AdrQueryCategory;
import Siteview.Xml.AdrResult;
import Siteview.Xml.ViewBehavior;

import clr.System.StringStaticWrapper;

import system.ArgumentException;
import system.Collections.ArrayList;
import system.Collections.ICollection;
import system.Collections.IDictionary;
import system.Collections.IEnumerator;
import system.Collections.IList;
import system.Threading.ReaderWriterLock;
import system.Xml.XmlElement;
import system.Xml.XmlNodeList;

import java.util.Arrays;

public class ApplicationDefinitionRepository extends DefinitionRepository implements IAdr, IModuleService {
	private IAdrLiaison m_adrLiaison;
	/**
	 * Repository-wide lock: cache searches and placeholder reads take it as readers, while loads,
	 * updates and deletes take it as writer with an infinite timeout (-1). Where this file holds
	 * both, a cache entry's own writer lock is taken inside this one.
	 */
	private ReaderWriterLock m_AdrLock;
	private IBllOrchestrator m_bllOrch;
	/**
	 * Directory obtained through the orchestrator; IsAdrType and GetFactoryForType use it, while
	 * GetAdrDirectoryEntry and GetSupportedScopedDefinitionTypes read the static
	 * AdrDirectory.get_Directory() instead.
	 */
	private AdrDirectory m_Directory;
	private MetaDataRepository m_Mdr;
	/**
	 * Registered modules keyed by ModuleInfo key name. Dotted-name and per-module lookups pass the
	 * upper-cased module name as the key, and whole-module scans walk every value.
	 */
	private RWHashtable m_Modules;
	private ISystemFunctions m_sysFunc;
	/**
	 * Splits resource addresses into segments; GetResourceShortName and GetResourceFileData count
	 * it to decide how a name is read.
	 */
	private char NAME_SEPARATOR = '.';

	/**
	 * mdr must be non-null: it is stored and then given this repository through
	 * RegisterAdrToCache, which is the last step, after every field is set.
	 */
	public ApplicationDefinitionRepository(IAdrLiaison liaison, ChangeMonitor chgmon, ISystemFunctions sysFunc, IBllOrchestrator bllOrch, MetaDataRepository mdr, ISettings iSettings) {
		super(iSettings);
		this.m_Modules = new RWHashtable();
		this.m_AdrLock = new ReaderWriterLock();
		this.m_sysFunc = sysFunc;
		this.m_bllOrch = bllOrch;
		this.m_adrLiaison = liaison;
		this.m_Directory = AdrDirectory.GetDirectory(this.m_bllOrch);
		this.m_Mdr = mdr;
		mdr.RegisterAdrToCache(this);
	}

	/**
	 * Turns one returned XML element into a definition: the element's name selects the directory
	 * entry, and the definition is cached under its own perspective. An element whose name has no
	 * entry, or that the entry cannot turn into a definition, is dropped without error.
	 */
	private void AddDefinition(CacheEntry cacheEntry, XmlElement xeItem) {
		DefinitionObject def;
		AdrDirectoryEntry adrDirectoryEntry = this.GetAdrDirectoryEntry(xeItem.get_Name());
		if (adrDirectoryEntry != null) {
			def = adrDirectoryEntry.CreateFromXml(xeItem, this.m_bllOrch);
			if (def != null) {
				this.get_Mdr().UpdateDefinitionInCache(cacheEntry, def.get_Perspective(), def);
			}
		}
	}

	/**
	 * Adding and updating send the same request; the single-argument UpdateDefinition sets
	 * bCreateNewOnScopeChange to true.
	 */
	public Boolean AddNewDefinition(IDefinition defNew) {
		return this.UpdateDefinition(defNew);
	}

	/**
	 * The scope, owner and class passed in are those the result was listed under in
	 * ProcessResults.
	 */
	private void AddPlaceHolder(CacheEntry cacheEntry, XmlElement xeItem, int iScopeType, String strScopeOwner, String strDefClassName) {
		PlaceHolder ph = new PlaceHolder(xeItem, iScopeType, strScopeOwner, strDefClassName);
		cacheEntry.AddPlaceHolder(ph);
	}

	/**
	 * Builds one query that lists the scope and owner asked for, unless the entry's chain holds
	 * that scope with the session's own owner, and then the directory entry's first scope and
	 * every later scope in its chain with the session's owners. This lets the liaison return all
	 * of them in a single round trip, and ProcessResults then fills a cache entry for each scope
	 * it returns. The chain is always walked in full here, whatever the caller's bStepUpChain was.
	 */
	protected void AskLiaisonForDefs(int scopeType, String strScopeOwner, AdrDirectoryEntry ade, String strDefClassName, String strName, String strId) {
		Boolean ret = false;
		AdrQuery query = AdrQuery.CreateWriter();
		query.AddSpecifiedItemsRequest(strDefClassName, strName, strId, "", "");
		if (Arrays.stream(ade.get_Scopes()).noneMatch(s -> s == scopeType) || !strScopeOwner.equalsIgnoreCase(this.GetScopeOwner(scopeType))) {
			query.AddScope(scopeType, strScopeOwner);
		}
		// Needs at least one scope in the entry. The walk starts at the chain's first scope
		// whatever scopeType was; for scopes {1, 4, 16} it adds (1, login id), (4, role name) and
		// (16, "GLOBAL"), then FindNextScope returns false past 16 and the loop ends.
		int scope = ade.get_Scopes()[0];
		// A chain that contains scope 2 throws here or inside FindNextScope, because GetScopeOwner
		// refuses to derive an owner for that scope.
		String scopeOwner = this.GetScopeOwner(scope);
		do {
			query.AddScope(scope, scopeOwner);
			int[] scopeCurrentOut = new int[]{scope};
			String[] scopeOwnerOut = new String[]{scopeOwner};
			ret = this.FindNextScope(scopeCurrentOut, scopeOwnerOut, ade.get_Scopes(), true);
			scope = scopeCurrentOut[0];
			scopeOwner = scopeOwnerOut[0];
		} while (ret);
		// Every requested scope is answered in one result, and ProcessResults writes each into its
		// own cache entry; nothing is returned, so the caller re-searches the cache.
		AdrResult result = AdrResult.CreateFromResult(this.get_Liaison().ResolveQuery(query));
		this.ProcessResults(result);
	}

	/**
	 * Asks for one scope's placeholder list. ProcessResults flags each returned scope's entry as
	 * loaded, so GetAllDefinitionPlaceHolderList does not ask again for it.
	 */
	protected void AskLiaisonForPlaceHolderList(int scopeType, String strScopeOwner, String strLinkedTo, String strDefClassName) {
		AdrQuery query = AdrQuery.CreateWriter();
		query.AddPlaceholderListRequest(strDefClassName, strLinkedTo);
		query.AddScope(scopeType, strScopeOwner);
		AdrResult result = AdrResult.CreateFromResult(this.get_Liaison().ResolveQuery(query));
		this.ProcessResults(result);
	}

	/**
	 * Deletes at the definition's original scope and owner. Returns true only when some result
	 * carries the same id (compared case-sensitively) and lists a scope equal to the original
	 * scope with an owner matching regardless of case; on false, DeleteDefinition leaves the cache
	 * alone.
	 */
	protected Boolean AskLiaisonToDelete(IDefinition defToDelete) {
		Boolean flag = false;
		AdrQuery query = AdrQuery.CreateWriter();
		query.AddDeleteRequest(defToDelete.get_DefinitionType(), defToDelete.get_Name(), defToDelete.get_Id(), defToDelete.get_Perspective(), defToDelete.get_LinkedTo());
		query.AddScope(defToDelete.get_OriginalScope(), defToDelete.get_OriginalScopeOwner());
		AdrResult result = AdrResult.CreateFromResult(this.get_Liaison().ResolveQuery(query));
		AdrQueryCategory resultCategory = AdrQueryCategory.ItemList;
		String strDefClassName = "";
		String strName = "";
		String strId = "";
		String strPerspective = "";
		String strLinkedTo = "";
		// One-element arrays act as out parameters: ReadNextResult writes the next item's fields
		// into slot 0, and the values are copied back into the locals after each call.
		AdrQueryCategory[] resultCatOut = new AdrQueryCategory[]{resultCategory};
		String[] defClassNameOut = new String[]{strDefClassName};
		String[] nameOut = new String[]{strName};
		String[] idOut = new String[]{strId};
		String[] perspectiveOut = new String[]{strPerspective};
		String[] linkedToOut = new String[]{strLinkedTo};
		Boolean ret = result.ReadNextResult(resultCatOut, defClassNameOut, nameOut, idOut, perspectiveOut, linkedToOut);
		resultCategory = resultCatOut[0];
		strDefClassName = defClassNameOut[0];
		strName = nameOut[0];
		strId = idOut[0];
		strPerspective = perspectiveOut[0];
		strLinkedTo = linkedToOut[0];
		// Stops once a match sets flag or the results run out. After a match the inner loop
		// breaks, but one more ReadNextResult runs before the while test ends the outer loop.
		while (!flag && ret) {
			if (StringStaticWrapper.Compare(strId, defToDelete.get_Id()) == 0) {
				int scopeType = 16;
				String strScopeOwner = "";
				XmlNodeList xnlItems = null;
				int[] scopeTypeOut = new int[]{scopeType};
				String[] scopeOwnerOut = new String[]{strScopeOwner};
				XmlNodeList[] xnlItemsOut = new XmlNodeList[1];
				Boolean ret2 = result.ReadNextScope(scopeTypeOut, scopeOwnerOut, xnlItemsOut);
				scopeType = scopeTypeOut[0];
				strScopeOwner = scopeOwnerOut[0];
				xnlItems = xnlItemsOut[0];
				while (ret2) {
					// The scope owner is compared ignoring case, while the id check above does not
					// ignore case.
					if ((scopeType == defToDelete.get_OriginalScope()) && (StringStaticWrapper.Compare(strScopeOwner, defToDelete.get_OriginalScopeOwner(), true) == 0)) {
						flag = true;
						break;
					}
					scopeTypeOut = new int[]{scopeType};
					scopeOwnerOut = new String[]{strScopeOwner};
					xnlItemsOut = new XmlNodeList[1];
					ret2 = result.ReadNextScope(scopeTypeOut, scopeOwnerOut, xnlItemsOut);
					scopeType = scopeTypeOut[0];
					strScopeOwner = scopeOwnerOut[0];
					xnlItems = xnlItemsOut[0];
				}
			}
			resultCatOut = new AdrQueryCategory[]{resultCategory};
			defClassNameOut = new String[]{strDefClassName};
			nameOut = new String[]{strName};
			idOut = new String[]{strId};
			perspectiveOut = new String[]{strPerspective};
			linkedToOut = new String[]{strLinkedTo};
			ret = result.ReadNextResult(resultCatOut, defClassNameOut, nameOut, idOut, perspectiveOut, linkedToOut);
			resultCategory = resultCatOut[0];
			strDefClassName = defClassNameOut[0];
			strName = nameOut[0];
			strId = idOut[0];
			strPerspective = perspectiveOut[0];
			strLinkedTo = linkedToOut[0];
		}
		return flag;
	}

	/**
	 * Sends the definition's XML with the culture name of its perspective. Returns true only when
	 * an item with the same id comes back listed under the definition's new scope and owner (owner
	 * ignoring case); unlike AskLiaisonToDelete, the original scope is not what is matched.
	 */
	protected Boolean AskLiaisonToUpdate(IDefinition defNewVersion, Boolean bCreateNewOnScopeChange) {
		Boolean flag = false;
		AdrQuery query = AdrQuery.CreateWriter();
		String cultureName = super.GetCultureName(defNewVersion.get_Perspective());
		query.AddUpdateRequest(defNewVersion.get_DefinitionType(), defNewVersion.get_Id(), defNewVersion.get_LinkedTo(), defNewVersion.get_Perspective(), cultureName);
		// With bCreateNewOnScopeChange the new scope and owner fill both the target and the source
		// slots, so the request never names the original location; without it the original scope
		// and owner are sent as the source.
		if (bCreateNewOnScopeChange) {
			query.AddScopeWithDef(defNewVersion.get_Scope(), defNewVersion.get_ScopeOwner(), defNewVersion.get_Scope(), defNewVersion.get_ScopeOwner(), defNewVersion.get_Flags(), defNewVersion.ToXml());
		} else {
			query.AddScopeWithDef(defNewVersion.get_Scope(), defNewVersion.get_ScopeOwner(), defNewVersion.get_OriginalScope(), defNewVersion.get_OriginalScopeOwner(), defNewVersion.get_Flags(), defNewVersion.ToXml());
		}
		AdrResult result = AdrResult.CreateFromResult(this.get_Liaison().ResolveQuery(query));
		AdrQueryCategory resultCategory = AdrQueryCategory.ItemList;
		String strDefClassName = "";
		String strName = "";
		String strId = "";
		String strPerspective = "";
		String strLinkedTo = "";
		AdrQueryCategory[] resultCatOut = new AdrQueryCategory[]{resultCategory};
		String[] defClassNameOut = new String[]{strDefClassName};
		String[] nameOut = new String[]{strName};
		String[] idOut = new String[]{strId};
		String[] perspectiveOut = new String[]{strPerspective};
		String[] linkedToOut = new String[]{strLinkedTo};
		Boolean ret = result.ReadNextResult(resultCatOut, defClassNameOut, nameOut, idOut, perspectiveOut, linkedToOut);
		resultCategory = resultCatOut[0];
		strDefClassName = defClassNameOut[0];
		strName = nameOut[0];
		strId = idOut[0];
		strPerspective = perspectiveOut[0];
		strLinkedTo = linkedToOut[0];
		while (!flag && ret) {
			if (StringStaticWrapper.Compare(strId, defNewVersion.get_Id()) == 0) {
				int scopeType = 16;
				String strScopeOwner = "";
				XmlNodeList xnlItems = null;
				int[] scopeTypeOut = new int[]{scopeType};
				String[] scopeOwnerOut = new String[]{strScopeOwner};
				XmlNodeList[] xnlItemsOut = new XmlNodeList[1];
				Boolean ret2 = result.ReadNextScope(scopeTypeOut, scopeOwnerOut, xnlItemsOut);
				scopeType = scopeTypeOut[0];
				strScopeOwner = scopeOwnerOut[0];
				xnlItems = xnlItemsOut[0];
				while (ret2) {
					if ((scopeType == defNewVersion.get_Scope()) && strScopeOwner.equalsIgnoreCase(defNewVersion.get_ScopeOwner())) {
						flag = true;
						break;
					}
					scopeTypeOut = new int[]{scopeType};
					scopeOwnerOut = new String[]{strScopeOwner};
					xnlItemsOut = new XmlNodeList[1];
					ret2 = result.ReadNextScope(scopeTypeOut, scopeOwnerOut, xnlItemsOut);
					scopeType = scopeTypeOut[0];
					strScopeOwner = scopeOwnerOut[0];
					xnlItems = xnlItemsOut[0];
				}
			}
			resultCatOut = new AdrQueryCategory[]{resultCategory};
			defClassNameOut = new String[]{strDefClassName};
			nameOut = new String[]{strName};
			idOut = new String[]{strId};
			perspectiveOut = new String[]{strPerspective};
			linkedToOut = new String[]{strLinkedTo};
			ret = result.ReadNextResult(resultCatOut, defClassNameOut, nameOut, idOut, perspectiveOut, linkedToOut);
			resultCategory = resultCatOut[0];
			strDefClassName = defClassNameOut[0];
			strName = nameOut[0];
			strId = idOut[0];
			strPerspective = perspectiveOut[0];
			strLinkedTo = linkedToOut[0];
		}
		return flag;
	}

	/**
	 * Loads one module resource by name; an empty name throws ArgumentException before any lookup.
	 * Whatever scope was asked for, the result goes into the 64 "INTERNAL" cache entry, created if
	 * missing. When neither XML nor a ready definition is found nothing is cached, so the caller's
	 * follow-up search comes back empty.
	 */
	protected void AskResourceForDefs(int scopeType, String strScopeOwner, AdrDirectoryEntry ade, String strDefClassName, String strName, String strId, Boolean bStepUpChain) {
		if ((strName.equals(""))) {
			throw new ArgumentException(Res.get_Default().GetString("ApplicationDefinitionRepository.MustGetResourceByName"), "strName");
		}
		IDefinition defFromModule = null;
		IDefinition[] defFromModuleOut = new IDefinition[1];
		String strXml = this.GetResourceFileData(strDefClassName, strName, defFromModuleOut);
		defFromModule = defFromModuleOut[0];
		// A security definition taken straight from a module snap-in arrives with empty XML, so
		// either source is enough to continue.
		if ((!strXml.equals("")) || (defFromModule != null)) {
			if (defFromModule == null) {
				// Only XML needs parsing; a definition obtained from the module is cached as it
				// is.
				defFromModule = ade.CreateFromXml(strXml);
			}
			if (defFromModule != null) {
				CacheEntry cacheEntry = this.get_Mdr().GetDefTypeFromCache(64, "INTERNAL", strDefClassName, true);
				this.get_Mdr().UpdateDefinitionInCache(cacheEntry, defFromModule.get_Perspective(), defFromModule);
			}
		}
	}

	/**
	 * Rebuilds one cache entry's whole placeholder list from every registered module. The entry is
	 * cleared and flagged loaded before the scan, so even with no modules or no matching resources
	 * it reads as loaded and empty, and GetAllDefinitionPlaceHolderList will not rebuild it.
	 */
	protected void AskResourceForPlaceHolderList(int scopeType, String strScopeOwner, String strDefClassName) {
		PlaceHolder ph = null;
		CacheEntry entry = this.get_Mdr().GetDefTypeFromCache(scopeType, strScopeOwner, strDefClassName, true);
		entry.ClearPlaceHolders();
		entry.set_PlaceHoldersLoaded(true);
		AdrDirectoryEntry adrDirectoryEntry = this.GetAdrDirectoryEntry(strDefClassName);
		ICollection resourceInfos = null;
		ModuleInfo info = null;
		IEnumerator it1 = this.m_Modules.get_Coll().get_Values().GetEnumerator();
		while (it1.MoveNext()) {
			info = (ModuleInfo)it1.get_Current();
			// Resources are looked up by the entry's module category, narrowed by the class name
			// as sub-category when the entry asks for that; GetResourceFileData searches the same
			// way.
			resourceInfos = adrDirectoryEntry.get_UseSubModuleCategory() ? info.GetResourceInfoList(adrDirectoryEntry.get_ModuleCategory(), strDefClassName) : info.GetResourceInfoList(adrDirectoryEntry.get_ModuleCategory());
			if (resourceInfos != null) {
				IEnumerator it2 = resourceInfos.GetEnumerator();
				while (it2.MoveNext()) {
					ResourceInfo info2 = (ResourceInfo)it2.get_Current();
					String strXml = "";
					strXml = this.GetXMLDefFromModuleResourceFile(info2, true);
					// A resource whose XML yields no id gets no placeholder.
					String strId = adrDirectoryEntry.IdFromXml(strXml);
					if (!(strId.equals(""))) {
						// Each placeholder is filed under scope 64, owner "INTERNAL" and
						// perspective "(Base)", named after the resource's primary name and
						// carrying the id read from its XML.
						ph = new PlaceHolder(64, "INTERNAL", "", strId, info2.get_PrimaryName(), strDefClassName, "", "", "", "", "(Base)", "", "");
						entry.AddPlaceHolder(ph);
					}
				}
			}
		}
	}

	/**
	 * The same scan limited to one module, returning a new list instead of touching the cache. An
	 * unregistered module name gives an empty list, and any exception during the scan gives null,
	 * which GetModuleDefinitionPlaceHolderList turns into an empty list.
	 */
	protected ICollection AskResourceForPlaceHolderList(int scope, String strScopeOwner, String strDefClassName, String strModuleName) {
		ArrayList list = new ArrayList();
		try {
			AdrDirectoryEntry adrDirectoryEntry = this.GetAdrDirectoryEntry(strDefClassName);
			PlaceHolder holder = null;
			ModuleInfo info = (ModuleInfo)this.m_Modules.get_Coll().get_Item(strModuleName.toUpperCase());
			if (info == null) {
				return list;
			}
			ICollection resourceInfos = adrDirectoryEntry.get_UseSubModuleCategory() ? info.GetResourceInfoList(adrDirectoryEntry.get_ModuleCategory(), strDefClassName) : info.GetResourceInfoList(adrDirectoryEntry.get_ModuleCategory());
			if (resourceInfos != null) {
				IEnumerator it1 = resourceInfos.GetEnumerator();
				while (it1.MoveNext()) {
					ResourceInfo info2 = (ResourceInfo)it1.get_Current();
					String strXml = "";
					strXml = this.GetXMLDefFromModuleResourceFile(info2, true);
					String strId = adrDirectoryEntry.IdFromXml(strXml);
					if (!(strId.equals(""))) {
						holder = new PlaceHolder(64, "INTERNAL", "", strId, info2.get_PrimaryName(), strDefClassName, "", "", "", "", "(Base)", "", "");
						list.Add(holder);
					}
				}
			}
			return list;
		} catch (Exception exception) {
			list = null;
			return list;
		}
	}

	/**
	 * The owner comes from the session for scopes 1, 4 and 8 and is fixed for 16 ("GLOBAL") and 64
	 * ("INTERNAL"). Any other scope, or a session value that is empty, throws a SiteviewException
	 * naming the scope; scope 32, for example, gives the message with SCOPE set to "32". Unlike
	 * GetScopeOwner, it answers for scope 64.
	 */
	public String AutoScopeOwner(int scopeType) {
		String scopeOwner = "";
		if (scopeType == 1) {
			scopeOwner = this.GetCurrentUserId();
		} else if (scopeType == 4) {
			scopeOwner = this.GetCurrentRoleName();
		} else if (scopeType == 8) {
			scopeOwner = this.GetCurrentSecurityGroupName();
		} else if (scopeType == 16) {
			scopeOwner = "GLOBAL";
		} else if (scopeType == 64) {
			scopeOwner = "INTERNAL";
		}
		if (scopeOwner.equals("")) {
			throw new SiteviewException(StringUtils.SetToken(Res.get_Default().GetString("ApplicationDefinitionRepository.AutoScopeNotSupported"), "SCOPE", String.valueOf(scopeType)), "ApplicationDefinitionRepository.AutoScopeOwner", null);
		}
		return scopeOwner;
	}

	public void ClearCache(int scopeType, String strScopeOwner, String strDefClassName) {
		this.get_Mdr().ClearCache(scopeType, strScopeOwner, strDefClassName);
	}

	/**
	 * Parses with the class's directory entry; an unknown class throws, while a null returned by
	 * the entry itself is passed through.
	 */
	public IDefinition CreateDefFromXml(String strDefClassName, String strXml) {
		AdrDirectoryEntry adrDirectoryEntry = this.GetAdrDirectoryEntry(strDefClassName);
		if (adrDirectoryEntry == null) {
			throw new SiteviewException(StringUtils.SetToken(Res.get_Default().GetString("ApplicationDefinitionRepository.UnknownDef"), "CLASS", strDefClassName), "ApplicationDefinitionRepository.CreateDefFromXml", null);
		}
		return adrDirectoryEntry.CreateFromXml(strXml);
	}

	/**
	 * Without a scope, new definitions default to scope 16 with owner "GLOBAL".
	 */
	public IDefinition CreateDefinitionForEditing(String strDefClassName) {
		return this.CreateDefinitionForEditing(0x10, "GLOBAL", strDefClassName, "");
	}

	public IDefinition CreateDefinitionForEditing(String strDefClassName, String strSubType) {
		return this.CreateDefinitionForEditing(0x10, "GLOBAL", strDefClassName, strSubType);
	}

	public IDefinition CreateDefinitionForEditing(int scopeType, String strScopeOwner, String strDefClassName) {
		return this.CreateDefinitionForEditing(scopeType, strScopeOwner, strDefClassName, "");
	}

	/**
	 * The new definition is moved into the requested scope and given an id when its type needs
	 * one; nothing here writes it to the liaison or the cache, which happens through
	 * AddNewDefinition or UpdateDefinition. A null from the directory entry is returned without
	 * those steps.
	 */
	public IDefinition CreateDefinitionForEditing(int scopeType, String strScopeOwner, String strDefClassName, String strSubType) {
		AdrDirectoryEntry adrDirectoryEntry = this.GetAdrDirectoryEntry(strDefClassName);
		if (adrDirectoryEntry == null) {
			throw new SiteviewException(StringUtils.SetToken(Res.get_Default().GetString("ApplicationDefinitionRepository.UnknownDef"), "CLASS", strDefClassName), "ApplicationDefinitionRepository.CreateDefinitionForEditing", null);
		}
		IDefinition definition = adrDirectoryEntry.CreateNewForEdit(strSubType);
		if (definition != null) {
			definition.ReconcileScope(scopeType, strScopeOwner);
			definition.AssignIdIfRequired();
		}
		return definition;
	}

	/**
	 * AutoOwner variants derive the owner with AutoScopeOwner, so they throw for any scope it does
	 * not map.
	 */
	public IDefinition CreateDefinitionForEditingAutoOwner(int scopeType, String strDefClassName) {
		return this.CreateDefinitionForEditing(scopeType, this.AutoScopeOwner(scopeType), strDefClassName);
	}

	public IDefinition CreateDefinitionForEditingAutoOwner(int scopeType, String strDefClassName, String strSubType) {
		return this.CreateDefinitionForEditing(scopeType, this.AutoScopeOwner(scopeType), strDefClassName, strSubType);
	}

	/**
	 * The liaison is asked first, and the cache is touched only after it confirms the delete. The
	 * cache entry is looked up at the original scope without being created, so a type never loaded
	 * there leaves nothing to do.
	 */
	public Boolean DeleteDefinition(IDefinition defToDelete) {
		Boolean flag = false;
		this.m_AdrLock.AcquireWriterLock(-1);
		try {
			flag = this.AskLiaisonToDelete(defToDelete);
			if (!flag) {
				return flag;
			}
			CacheEntry entry = this.get_Mdr().GetDefTypeFromCache(defToDelete.get_OriginalScope(), defToDelete.get_OriginalScopeOwner(), defToDelete.get_DefinitionType(), false);
			if (entry == null) {
				return flag;
			}
			entry.AcquireWriterLock();
			try {
				// Both the current and the original name are passed, so the cached item is dropped
				// under either.
				entry.RemoveItem(defToDelete.get_Id(), defToDelete.get_Name(), defToDelete.get_OriginalName(), defToDelete.get_Perspective());
				// Anti-placeholders mark the id and name as known absent, so
				// SearchCachesForDefinition reports a complete chain for them and GetDefinition
				// does not ask the liaison again.
				entry.AddAntiPlaceHolderId(defToDelete.get_Id(), defToDelete.get_Perspective());
				entry.AddAntiPlaceHolder(defToDelete.get_Name(), defToDelete.get_Perspective());
			}
			finally {
				entry.ReleaseWriterLock();
			}
		}
		finally {
			this.m_AdrLock.ReleaseWriterLock();
		}
		return flag;
	}

	/**
	 * Moves scopeCurrent to the element after it in scopes and sets the owner for that scope.
	 * Returns false, leaving both out values unchanged, when stepping is off, scopes is null, the
	 * current scope is not in the array, or it is the last one. For scopes {1, 4, 16}: current 4
	 * gives 16 with owner "GLOBAL" and true; current 16 gives false. Only the first occurrence
	 * counts.
	 */
	protected Boolean FindNextScope(int[] scopeCurrent, String[] strScopeOwner, int[] scopes, Boolean bStepChain) {
		Boolean flag = false;
		if ((bStepChain && (scopes != null))) {
            Integer i = 0;
            while (i.intValue()<scopes.length) {
				if ((scopes[i] == scopeCurrent[0])) {
					if ((i + 1 < scopes.length)) {
						scopeCurrent[0] = scopes[i + 1];
						flag = true;
						strScopeOwner[0] = this.GetScopeOwner(scopeCurrent[0]);
					}
					return flag;
				}
				i++;
			}
		}
		return flag;
	}

	/**
	 * Uses the static directory with the class name as given; an unknown class gives null, which
	 * CreateDefFromXml, CreateDefinitionForEditing, GetDefinition and SupportedScopes turn into a
	 * SiteviewException.
	 */
	protected AdrDirectoryEntry GetAdrDirectoryEntry(String strDefClassName) {
		return AdrDirectory.get_Directory().GetFactoryForClass(strDefClassName);
	}

	/**
	 * Concatenates the per-type lists for every supported type, iterating over a copy of the type
	 * collection.
	 */
	public ICollection GetAllDefinitionPlaceHolderList(String strPerspective) {
		ArrayList list = new ArrayList();
		ICollection scopedTypes = new ArrayList(this.GetSupportedScopedDefinitionTypes());
		IEnumerator it1 = scopedTypes.GetEnumerator();
		while (it1.MoveNext()) {
			String strDefClassName = (String)it1.get_Current();
			list.AddRange(this.GetAllDefinitionPlaceHolderList(strDefClassName, strPerspective));
		}
		return list;
	}

	/**
	 * Skips scopes 32, 64 and 128 and asks for the rest with session-derived owners, so resource
	 * placeholders never appear here, and a type whose scopes include one AutoScopeOwner cannot
	 * map, such as 2, throws.
	 */
	public ICollection GetAllDefinitionPlaceHolderList(String strDefClassName, String strPerspective) {
		IPerspectiveDef perspectiveDefForPlaceHolder = this.GetPerspectiveDefForPlaceHolder(strDefClassName, strPerspective);
		ArrayList list = new ArrayList();
		String strScopeOwner = "";
		int[] scopes = this.SupportedScopes(strDefClassName);
		for (int scope : scopes) {
			if (((scope != 0x40) && (scope != 0x80)) && (scope != 0x20)) {
				strScopeOwner = this.AutoScopeOwner(scope);
				list.AddRange(this.GetAllDefinitionPlaceHolderList(scope, strScopeOwner, strDefClassName, perspectiveDefForPlaceHolder));
			}
		}
		return list;
	}

	/**
	 * Double-checked load: the first read runs under the reader lock. Only when it finds nothing
	 * and the entry is not flagged loaded does it take the writer lock, read again in case another
	 * thread loaded meanwhile, and then fetch. An entry that is loaded but empty is returned empty
	 * without another fetch.
	 */
	public ICollection GetAllDefinitionPlaceHolderList(int scope, String strScopeOwner, String strDefClassName, IPerspectiveDef pDef) {
		Boolean bLoaded = false;
		this.get_Mdr().ChangeMonitorCheck();
		Boolean[] loadedOut = new Boolean[1];
		ICollection colPlaceHolders = this.GetPlaceHolderListFromCache(scope, strScopeOwner, strDefClassName, loadedOut);
        bLoaded = loadedOut[0];
		if ((colPlaceHolders.get_Count() == 0) && !bLoaded) {
			this.m_AdrLock.AcquireWriterLock(-1);
			try {
				Boolean[] loadedOut1 = new Boolean[1];
				colPlaceHolders = this.GetPlaceHolderListFromCache(scope, strScopeOwner, strDefClassName, loadedOut1);
				bLoaded = loadedOut1[0];
				if ((colPlaceHolders.get_Count() == 0) && !bLoaded) {
					// Scope 64 is built from module resources; every other scope is fetched from
					// the liaison with an empty linked-to value.
					if (scope == 0x40) {
						this.AskResourceForPlaceHolderList(scope, strScopeOwner, strDefClassName);
					} else {
						this.AskLiaisonForPlaceHolderList(scope, strScopeOwner, "", strDefClassName);
					}
					Boolean[] loadedOut2 = new Boolean[1];
					colPlaceHolders = this.GetPlaceHolderListFromCache(scope, strScopeOwner, strDefClassName, loadedOut2);
					bLoaded = loadedOut2[0];
				}
			}
			finally {
				this.m_AdrLock.ReleaseWriterLock();
			}
		}
		if (colPlaceHolders == null) {
			colPlaceHolders = new ArrayList();
		}
		// A null pDef, which GetPerspectiveDefForPlaceHolder returns for "(All)", leaves the list
		// unfiltered; otherwise it is narrowed by the perspective's id view list for the type and
		// its default behaviour.
		if (pDef != null) {
			IDictionary idViewListForDefinitionType = pDef.GetIdViewListForDefinitionType(strDefClassName, true);
			colPlaceHolders = super.FilterPlaceHolderList(colPlaceHolders, idViewListForDefinitionType, pDef.get_DefaultBehavior());
		}
		return colPlaceHolders;
	}

	public ICollection GetAllDefinitionPlaceHolderList(int scopeType, String strScopeOwner, String strDefClassName, String strPerspective) {
		IPerspectiveDef perspectiveDefForPlaceHolder = this.GetPerspectiveDefForPlaceHolder(strDefClassName, strPerspective);
		return this.GetAllDefinitionPlaceHolderList(scopeType, strScopeOwner, strDefClassName, perspectiveDefForPlaceHolder);
	}

	private String GetCurrentRoleName() {
		return super.get_RoleManager().GetCurrentRoleName();
	}

	private String GetCurrentSecurityGroupName() {
		return this.m_sysFunc.get_CurrentSecurityGroup();
	}

	private String GetCurrentUserId() {
		return this.m_sysFunc.get_CurrentLoginId();
	}

	/**
	 * Goes by id unless the placeholder is in scope 64 or has no id; resource lookups must go by
	 * name, since AskResourceForDefs rejects an empty name. The step-up chain is never walked
	 * here.
	 */
	public IDefinition GetDefinition(PlaceHolder holder) {
		if ((holder.get_Scope() != 0x40) && !(holder.get_Id().equals(""))) {
			return this.GetDefinition(holder.get_Scope(), holder.get_ScopeOwner(), holder.get_LinkedTo(), holder.get_DefClassName(), "", holder.get_Id(), holder.get_Perspective(), false);
		}
		return this.GetDefinition(holder.get_Scope(), holder.get_ScopeOwner(), holder.get_LinkedTo(), holder.get_DefClassName(), holder.get_Name(), "", holder.get_Perspective(), false);
	}

	/**
	 * Overloads without a perspective use "(Role)", and those without linked-to or id pass empty
	 * strings.
	 */
	public IDefinition GetDefinition(int scopeType, String strScopeOwner, String strDefClassName, String strName, Boolean bStepUpChain) {
		return this.GetDefinition(scopeType, strScopeOwner, "", strDefClassName, strName, "", "(Role)", bStepUpChain);
	}

	public IDefinition GetDefinition(int scopeType, String strScopeOwner, String strLinkedTo, String strDefClassName, String strName, Boolean bStepUpChain) {
		return this.GetDefinition(scopeType, strScopeOwner, strLinkedTo, strDefClassName, strName, "", "(Role)", bStepUpChain);
	}

	/**
	 * pDef must not be null, as its name is read at once. The perspective's view information may
	 * rewrite the name or id and the perspective name before the search, and a Block behaviour
	 * returns null without touching the cache.
	 */
	public IDefinition GetDefinition(int scopeType, String strScopeOwner, String strLinkedTo, String strDefClassName, String strName, String strId, IPerspectiveDef pDef, Boolean bStepUpChain) {
		IDefinition definition = null;
		ViewBehavior behavior = null;
		String perspectiveName = pDef.get_Name();
		// A non-empty name takes precedence; the id is used only when the name is empty, so
		// callers passing both, such as GetDefinitionForEditing(PlaceHolder), look up by name.
		if (!("".equals(strName))) {
			String[] nameOut = new String[]{strName};
			String[] perspectiveOut = new String[]{perspectiveName};
            ViewBehavior[] behaviorOut = new ViewBehavior[1];
			pDef.GetViewInfoForDefinition(strDefClassName, nameOut, perspectiveOut, behaviorOut);
			strName = nameOut[0];
			perspectiveName = perspectiveOut[0];
			behavior = behaviorOut[0];
		} else {
			String[] idOut = new String[]{strId};
			String[] perspectiveOut = new String[]{perspectiveName};
            ViewBehavior[] behaviorOut = new ViewBehavior[1];
			pDef.GetViewInfoForDefinitionById(strDefClassName, idOut, perspectiveOut, behaviorOut);
			strId = idOut[0];
			perspectiveName = perspectiveOut[0];
			behavior = behaviorOut[0];
		}
		if (behavior != ViewBehavior.Block) {
			AdrDirectoryEntry adrDirectoryEntry = this.GetAdrDirectoryEntry(strDefClassName);
			if (adrDirectoryEntry == null) {
				throw new SiteviewException(StringUtils.SetToken(Res.get_Default().GetString("ApplicationDefinitionRepository.UnknownDef"), "CLASS", strDefClassName), "ApplicationDefinitionRepository.CreateDefinitionForEditing", null);
			}
			this.get_Mdr().ChangeMonitorCheck();
			Boolean bCompleteChain = true;
			Boolean[] completeChainOut = new Boolean[1];
			definition = this.SearchCachesForDefinition(scopeType, strScopeOwner, adrDirectoryEntry, strDefClassName, strName, strId, perspectiveName, bStepUpChain, completeChainOut);
			bCompleteChain = completeChainOut[0];
			// A miss fetches only when the chain was not reported complete; bCompleteChain is true
			// when the last searched entry holds an anti-placeholder for the name or id, meaning
			// the item is known absent.
			if ((definition == null) && !bCompleteChain) {
				// The second search under the writer lock picks up a load done by another thread
				// while this one waited; only then come one fetch and a third search.
				this.m_AdrLock.AcquireWriterLock(-1);
				try {
					Boolean[] completeChainOut1 = new Boolean[1];
					definition = this.SearchCachesForDefinition(scopeType, strScopeOwner, adrDirectoryEntry, strDefClassName, strName, strId, perspectiveName, bStepUpChain, completeChainOut1);
					bCompleteChain = completeChainOut1[0];
					if ((definition != null) || bCompleteChain) {
						return definition;
					}
					if (scopeType == 0x40) {
						this.AskResourceForDefs(scopeType, strScopeOwner, adrDirectoryEntry, strDefClassName, strName, strId, bStepUpChain);
						// The resource's definition is cached under the name its address reduces to.
						strName = this.GetResourceShortName(strName);
					} else {
						// Loads the whole chain for this type in one liaison query; the re-search
						// then walks the cache with bStepUpChain as given.
						this.AskLiaisonForDefs(scopeType, strScopeOwner, adrDirectoryEntry, strDefClassName, strName, strId);
					}
					Boolean[] completeChainOut2 = new Boolean[1];
					definition = this.SearchCachesForDefinition(scopeType, strScopeOwner, adrDirectoryEntry, strDefClassName, strName, strId, perspectiveName, bStepUpChain, completeChainOut2);
					bCompleteChain = completeChainOut2[0];
				}
				finally {
					this.m_AdrLock.ReleaseWriterLock();
				}
				return definition;
			}
			return definition;
		}
		return definition;
	}

	/**
	 * Completes the perspective name through the type's factory when needed; GetFactoryForType
	 * throws for a class that is not an ADR type.
	 */
	public IDefinition GetDefinition(int scopeType, String strScopeOwner, String strLinkedTo, String strDefClassName, String strName, String strId, String strPerspective, Boolean bStepUpChain) {
		IFactory factoryForType = this.GetFactoryForType(strDefClassName);
		strPerspective = super.GetPerspectiveIfNeeded(factoryForType, strDefClassName, strPerspective);
		IPerspectiveDef perspectiveDef = super.GetPerspectiveDef(strPerspective);
		return this.GetDefinition(scopeType, strScopeOwner, strLinkedTo, strDefClassName, strName, strId, perspectiveDef, bStepUpChain);
	}

	public IDefinition GetDefinitionAutoOwner(int scopeType, String strLinkedTo, String strDefClassName, String strName, Boolean bStepUpChain) {
		return this.GetDefinitionAutoOwner(scopeType, strLinkedTo, strDefClassName, strName, "(Role)", bStepUpChain);
	}

	public IDefinition GetDefinitionAutoOwner(int scopeType, String strLinkedTo, String strDefClassName, String strName, String strPerspective, Boolean bStepUpChain) {
		return this.GetDefinition(scopeType, this.AutoScopeOwner(scopeType), strLinkedTo, strDefClassName, strName, "", strPerspective, bStepUpChain);
	}

	/**
	 * By-id overloads pass an empty name, so GetDefinition looks up by id.
	 */
	public IDefinition GetDefinitionById(int scopeType, String strScopeOwner, String strDefClassName, String strId, Boolean bStepUpChain) {
		return this.GetDefinitionById(scopeType, strScopeOwner, "", strDefClassName, strId, "(Role)", bStepUpChain);
	}

	public IDefinition GetDefinitionById(int scopeType, String strScopeOwner, String strLinkedTo, String strDefClassName, String strId, Boolean bStepUpChain) {
		return this.GetDefinitionById(scopeType, strScopeOwner, strLinkedTo, strDefClassName, strId, "(Role)", bStepUpChain);
	}

	public IDefinition GetDefinitionById(int scopeType, String strScopeOwner, String strLinkedTo, String strDefClassName, String strId, String strPerspective, Boolean bStepUpChain) {
		return this.GetDefinition(scopeType, strScopeOwner, strLinkedTo, strDefClassName, "", strId, strPerspective, bStepUpChain);
	}

	public IDefinition GetDefinitionByIdAutoOwner(int scopeType, String strLinkedTo, String strDefClassName, String strId, Boolean bStepUpChain) {
		return this.GetDefinitionByIdAutoOwner(scopeType, strLinkedTo, strDefClassName, strId, "(Role)", bStepUpChain);
	}

	public IDefinition GetDefinitionByIdAutoOwner(int scopeType, String strLinkedTo, String strDefClassName, String strId, String strPerspective, Boolean bStepUpChain) {
		return this.GetDefinitionById(scopeType, this.AutoScopeOwner(scopeType), strLinkedTo, strDefClassName, strId, strPerspective, bStepUpChain);
	}

	/**
	 * Passes both name and id; since a non-empty name wins, the id is used only for placeholders
	 * without a name.
	 */
	public IDefinition GetDefinitionForEditing(PlaceHolder holder) {
		return this.GetDefinitionForEditing(holder.get_Scope(), holder.get_ScopeOwner(), holder.get_LinkedTo(), holder.get_DefClassName(), holder.get_Name(), holder.get_Id(), holder.get_Perspective(), false);
	}

	public IDefinition GetDefinitionForEditing(int scopeType, String strScopeOwner, String strLinkedTo, String strDefClassName, String strName, Boolean bStepUpChain) {
		return this.GetDefinitionForEditing(scopeType, strScopeOwner, strLinkedTo, strDefClassName, strName, "", "(Role)", bStepUpChain);
	}

	/**
	 * A missing definition throws with the name as token, which is empty for lookups by id. Edits
	 * are made on the result of CloneForEdit, reconciled to the requested scope, not on the
	 * instance the cache returned.
	 */
	public IDefinition GetDefinitionForEditing(int scopeType, String strScopeOwner, String strLinkedTo, String strDefClassName, String strName, String strId, IPerspectiveDef iPerspectiveDef, Boolean bStepUpChain) {
		IDefinition definition = this.GetDefinition(scopeType, strScopeOwner, strLinkedTo, strDefClassName, strName, strId, iPerspectiveDef, bStepUpChain);
		if (definition == null) {
			throw new SiteviewException(StringUtils.SetToken(Res.get_Default().GetString("ApplicationDefinitionRepository.DefinitionNotFound"), "NAME", strName), "ApplicationDefinitionRepository.GetDefinitionForEditing", null);
		}
		IDefinition definition2 = definition.CloneForEdit();
		definition2.ReconcileScope(scopeType, strScopeOwner);
		return definition2;
	}

	public IDefinition GetDefinitionForEditing(int scopeType, String strScopeOwner, String strLinkedTo, String strDefClassName, String strName, String strId, String strPerspective, Boolean bStepUpChain) {
		IDefinition definition = this.GetDefinition(scopeType, strScopeOwner, strLinkedTo, strDefClassName, strName, strId, strPerspective, bStepUpChain);
		if (definition == null) {
			throw new SiteviewException(StringUtils.SetToken(Res.get_Default().GetString("ApplicationDefinitionRepository.DefinitionNotFound"), "NAME", strName), "ApplicationDefinitionRepository.GetDefinitionForEditing", null);
		}
		IDefinition definition2 = definition.CloneForEdit();
		definition2.ReconcileScope(scopeType, strScopeOwner);
		return definition2;
	}

	public IDefinition GetDefinitionForEditingAutoOwner(int scopeType, String strLinkedTo, String strDefClassName, String strName, Boolean bStepUpChain) {
		return this.GetDefinitionForEditing(scopeType, this.AutoScopeOwner(scopeType), strLinkedTo, strDefClassName, strName, bStepUpChain);
	}

	public IDefinition GetDefinitionForEditingById(int scopeType, String strScopeOwner, String strLinkedTo, String strDefClassName, String strId, Boolean bStepUpChain) {
		return this.GetDefinitionForEditing(scopeType, strScopeOwner, strLinkedTo, strDefClassName, "", strId, "(Role)", bStepUpChain);
	}

	public IDefinition GetDefinitionForEditingByIdAutoOwner(int scopeType, String strLinkedTo, String strDefClassName, String strId, Boolean bStepUpChain) {
		return this.GetDefinitionForEditingById(scopeType, this.AutoScopeOwner(scopeType), strLinkedTo, strDefClassName, strId, bStepUpChain);
	}

	/**
	 * Overloads without linked-to or perspective use "" and "(Role)", so they return only
	 * placeholders whose linked-to is empty.
	 */
	public ICollection GetDefinitionPlaceHolderList(int scopeType, String strScopeOwner, String strDefClassName) {
		return this.GetDefinitionPlaceHolderList(scopeType, strScopeOwner, "", strDefClassName);
	}

	public ICollection GetDefinitionPlaceHolderList(int scopeType, String strScopeOwner, String strLinkedTo, String strDefClassName) {
		return this.GetDefinitionPlaceHolderList(scopeType, strScopeOwner, strLinkedTo, strDefClassName, "(Role)");
	}

	/**
	 * The marker "(Alllinked)", matched case-sensitively, returns the full list; any other value
	 * keeps, in a new list, the placeholders whose linked-to equals it ignoring case.
	 */
	public ICollection GetDefinitionPlaceHolderList(int scopeType, String strScopeOwner, String strLinkedTo, String strDefClassName, IPerspectiveDef iPerspectiveDef) {
		ICollection placeHolders = this.GetAllDefinitionPlaceHolderList(scopeType, strScopeOwner, strDefClassName, iPerspectiveDef);
		if (StringStaticWrapper.Compare(strLinkedTo, "(Alllinked)") == 0) {
			return placeHolders;
		}
		ArrayList list = new ArrayList();
		IEnumerator it1 = placeHolders.GetEnumerator();
		while (it1.MoveNext()) {
			PlaceHolder holder = (PlaceHolder)it1.get_Current();
			if (StringStaticWrapper.Compare(strLinkedTo, holder.get_LinkedTo(), true) == 0) {
				list.Add(holder);
			}
		}
		return list;
	}

	public ICollection GetDefinitionPlaceHolderList(int scopeType, String strScopeOwner, String strLinkedTo, String strDefClassName, String strPerspective) {
		IPerspectiveDef perspectiveDefForPlaceHolder = this.GetPerspectiveDefForPlaceHolder(strDefClassName, strPerspective);
		return this.GetDefinitionPlaceHolderList(scopeType, strScopeOwner, strLinkedTo, strDefClassName, perspectiveDefForPlaceHolder);
	}

	public ICollection GetDefinitionPlaceHolderListAutoOwner(int scopeType, String strLinkedTo, String strDefClassName) {
		return this.GetDefinitionPlaceHolderList(scopeType, this.AutoScopeOwner(scopeType), strLinkedTo, strDefClassName);
	}

	/**
	 * Only ADR types have a factory here, and it is this repository's directory; any other type
	 * throws with the TYPE token set.
	 */
	@Override
	protected IFactory GetFactoryForType(String strType) {
		IFactory directory = null;
		if (this.IsAdrType(strType)) {
			directory = this.m_Directory;
		}
		if (directory == null) {
			throw new SiteviewException(StringUtils.SetToken(Res.get_Default().GetString("MetaDataRepository.FactoryNotRegistered"), "TYPE", strType), "MetaDataRepository.GetFactoryForType", null);
		}
		return directory;
	}

	/**
	 * Reads the resource directly, without the cache, preferring a matching security definition's
	 * XML; empty XML gives null, and an unknown class throws.
	 */
	public IDefinition GetInternalDefinition(String strDefClassName, ResourceInfo ri) {
		IDefinition definition = null;
		String strXml = this.GetXMLDefFromModuleResourceFile(ri, true);
		if (!(strXml.equals(""))) {
			definition = this.CreateDefFromXml(strDefClassName, strXml);
		}
		return definition;
	}

	/**
	 * Resolves through the cache at scope 64 with owner "INTERNAL", without stepping up the chain.
	 */
	public IDefinition GetInternalDefinition(String strDefClassName, String strName) {
		return this.GetDefinition(0x40, "INTERNAL", strDefClassName, strName, false);
	}

	public ICollection GetModuleDefinitionPlaceHolderList(int scopeType, String strScopeOwner, String strDefClassName, String strModuleName) {
		return this.GetModuleDefinitionPlaceHolderList(scopeType, strScopeOwner, "", strDefClassName, strModuleName);
	}

	/**
	 * Reads the named module's resources directly for scope 64 and owner "INTERNAL", outside the
	 * placeholder cache; a null from the scan becomes an empty list.
	 */
	public ICollection GetModuleDefinitionPlaceHolderList(int scopeType, String strScopeOwner, String strLinkedTo, String strDefClassName, String strModuleName) {
		int scope = 0x40;
		String internalOwner = "INTERNAL";
		ICollection placeHolders = this.AskResourceForPlaceHolderList(scope, internalOwner, strDefClassName, strModuleName);
		if (placeHolders == null) {
			placeHolders = new ArrayList();
		}
		return placeHolders;
	}

	/**
	 * Returns null for "(All)", compared case-sensitively, meaning no perspective filtering; any
	 * other name is completed through the type's factory and resolved.
	 */
	private IPerspectiveDef GetPerspectiveDefForPlaceHolder(String strDefClassName, String strPerspective) {
		IPerspectiveDef perspectiveDef = null;
		if (StringStaticWrapper.Compare(strPerspective, "(All)") != 0) {
			IFactory factoryForType = this.GetFactoryForType(strDefClassName);
			strPerspective = super.GetPerspectiveIfNeeded(factoryForType, strDefClassName, strPerspective);
			perspectiveDef = super.GetPerspectiveDef(strPerspective);
		}
		return perspectiveDef;
	}

	/**
	 * For resource scope 64, dotted names are reduced to the segment that placeholders store as
	 * their name (GetResourceShortName). The match is then made case-insensitively against each
	 * placeholder name.
	 */
	public PlaceHolder GetPlaceHolderForDefinition(Integer iScopeType, String strScopeOwner, String strDefClassName, String strName) {
		// Uses the default overload, so only placeholders with an empty linked-to under "(Role)"
		// are searched, and the first name match wins.
		ICollection placeHolders = this.GetDefinitionPlaceHolderList(iScopeType, strScopeOwner, strDefClassName);
		if (iScopeType == 0x40) {
			strName = this.GetResourceShortName(strName);
		}
		IEnumerator it1 = placeHolders.GetEnumerator();
		while (it1.MoveNext()) {
			PlaceHolder holder = (PlaceHolder)it1.get_Current();
			if (StringStaticWrapper.Compare(holder.get_Name(), strName, true) == 0) {
				return holder;
			}
		}
		return null;
	}

	/**
	 * The short name a resource address reduces to: the 4th segment when the name has three or
	 * more dots, the 3rd when it has two; any other name as it is.
	 */
	private String GetResourceShortName(String strName) {
		int dots = StringUtils.CountCharacter(strName, this.NAME_SEPARATOR).intValue();
		if (dots >= 3) {
			return StringUtils.GetSubString(strName, ".", 4);
		}
		if (dots == 2) {
			return StringUtils.GetSubString(strName, ".", 3);
		}
		return strName;
	}

	/**
	 * Searches the same default list as GetPlaceHolderForDefinition; ids compare ignoring case,
	 * the first match wins, and null means none matched.
	 */
	public PlaceHolder GetPlaceHolderForDefinitionById(int scopeType, String strScopeOwner, String strDefClassName, String strId) {
		ICollection placeHolders = this.GetDefinitionPlaceHolderList(scopeType, strScopeOwner, strDefClassName);
		IEnumerator it1 = placeHolders.GetEnumerator();
		while (it1.MoveNext()) {
			PlaceHolder holder = (PlaceHolder)it1.get_Current();
			if (StringStaticWrapper.Compare(holder.get_Id(), strId, true) == 0) {
				return holder;
			}
		}
		return null;
	}

	/**
	 * Never creates a cache entry. Returns a new list, filled only when the entry is flagged
	 * loaded, so callers iterate outside the lock; bLoaded[0] stays false when the entry does not
	 * exist.
	 */
	protected ICollection GetPlaceHolderListFromCache(int scope, String strScopeOwner, String strDefClassName, Boolean[] bLoaded) {
		bLoaded[0] = false;
		ArrayList list = new ArrayList();
		this.m_AdrLock.AcquireReaderLock(-1);
		try {
			Boolean bCreate = false;
			CacheEntry entry = this.get_Mdr().GetDefTypeFromCache(scope, strScopeOwner, strDefClassName, bCreate);
			if (entry == null) {
                return list;
            }
            bLoaded[0] = entry.get_PlaceHoldersLoaded();
			if (entry.get_PlaceHoldersLoaded()) {
				list.AddRange(entry.get_PlaceHolders());
			}
		}
		finally {
			this.m_AdrLock.ReleaseReaderLock();
		}
		return list;
	}

	/**
	 * Dotted names address one module directly. The second segment picks the module, and the
	 * following segments give the resource path. For example, "Defs.Mod.Type.Name" has three dots,
	 * so module "MOD" is used with the parts "Type", "Name" and the fourth segment. A name with
	 * two dots passes only segments 2 and 3. A name with fewer than two dots is searched in every
	 * module where the placeholder lists come from (the entry's module category, and the class as
	 * sub-category where the entry uses one), and the first hit wins.
	 */
	private String GetResourceFileData(String strDefClassName, String strName, IDefinition[] defFromModule) {
		String xmlData = "";
		defFromModule[0] = null;
		ResourceInfo ri = null;
		if (StringUtils.CountCharacter(strName, this.NAME_SEPARATOR).intValue() >= 2) {
			String strModuleName;
			ModuleInfo info = null;
			strModuleName = StringUtils.GetSubString(strName, String.valueOf(this.NAME_SEPARATOR), 1);
			info = (ModuleInfo)this.m_Modules.get_Coll().get_Item(strModuleName.toUpperCase());
			if (info != null) {
				if (StringUtils.CountCharacter(strName, this.NAME_SEPARATOR).intValue() >= 3) {
					ri = info.GetResourceInfo(StringUtils.GetSubString(strName, ".", 2), StringUtils.GetSubString(strName, ".", 3), StringUtils.GetSubString(strName, ".", 4));
				} else {
					ri = info.GetResourceInfo(StringUtils.GetSubString(strName, ".", 2), StringUtils.GetSubString(strName, ".", 3));
				}
				// A registered module that lacks the resource yields empty XML and no definition.
				if (ri == null) {
					return xmlData;
				}
				// A security definition from the module snap-in is preferred; when one is found
				// the XML stays empty and the caller uses the definition.
				defFromModule[0] = this.GetSecurityDefFromModuleResourceFile(ri);
				if (defFromModule[0] == null) {
					xmlData = ResourceUtils.GetResourceFileData(info.get_AssemblyName(), ri.get_ManifestResourceName(), true);
				}
			}
			// A dotted name whose module is not registered returns empty without trying the other
			// modules.
			return xmlData;
		}
		AdrDirectoryEntry ade = this.GetAdrDirectoryEntry(strDefClassName);
		IEnumerator it = this.m_Modules.get_Coll().get_Values().GetEnumerator();
		while (it.MoveNext()) {
			ModuleInfo info2 = (ModuleInfo)it.get_Current();
			ri = ade.get_UseSubModuleCategory() ? info2.GetResourceInfo(ade.get_ModuleCategory(), strDefClassName, strName) : info2.GetResourceInfo(ade.get_ModuleCategory(), strName);
			if (ri != null) {
				// This path never sets defFromModule; GetXMLDefFromModuleResourceFile returns a
				// security definition's XML instead.
				return this.GetXMLDefFromModuleResourceFile(ri, true);
			}
		}
		return xmlData;
	}

	/**
	 * Used while walking a chain, it differs from AutoScopeOwner: scope 2 throws with its own
	 * message, and scope 3, 64 or any unmapped scope gives "" instead of throwing.
	 */
	private String GetScopeOwner(int scope) {
		String owner = "";
		if (scope == 1) {
			return this.GetCurrentUserId();
		}
		if (scope == 2) {
			throw new SiteviewException(Res.get_Default().GetString("ApplicationDefinitionRepository.CannotAutoStepToTeam"), "ApplicationDefinitionRepository.FindNextScope", null);
		}
		if (scope == 3) {
			return owner;
		}
		if (scope == 4) {
			return this.GetCurrentRoleName();
		}
		if (scope == 8) {
			return this.GetCurrentSecurityGroupName();
		}
		if (scope == 16) {
			owner = "GLOBAL";
		}
		return owner;
	}

	/**
	 * Only resources of category "security" (ignoring case) that are not physical qualify. Each
	 * security definition of the module's snap-in is mapped to a manifest resource name from its
	 * own name, and the first one equal to this resource's name, ignoring case, is returned;
	 * otherwise null.
	 */
	private IDefinition GetSecurityDefFromModuleResourceFile(ResourceInfo ri) {
		if (this.IsNonPhysicalResource(ri)) {
			IModule moduleSnapin = ri.get_ModuleInfo().GetModuleSnapin();
			if ((moduleSnapin != null) && (moduleSnapin.get_Security() != null)) {
				IList definitions = moduleSnapin.get_Security().get_Definitions();
				if (definitions != null) {
					Integer i = 0;
					while (i.intValue()<definitions.get_Count()) {
						IDefinition definition = (IDefinition) definitions.get_Item(i);
						String manifestResourceNameFromDefName = ri.get_ModuleInfo().GetManifestResourceNameFromDefName(definition.get_Name());
						if (StringStaticWrapper.Compare(ri.get_ManifestResourceName(), manifestResourceNameFromDefName, true) == 0) {
							return definition;
						}
						i++;
					}
				}
			}
		}
		return null;
	}

	public ICollection GetSupportedScopedDefinitionTypes() {
		return AdrDirectory.get_Directory().GetSupportedDefinitionTypes();
	}

	/**
	 * A matching security definition is serialized with ToXml, so bLocalize affects only resources
	 * read from the assembly.
	 */
	private String GetXMLDefFromModuleResourceFile(ResourceInfo ri, Boolean bLocalize) {
		IDefinition securityDefFromModuleResourceFile = this.GetSecurityDefFromModuleResourceFile(ri);
		if (securityDefFromModuleResourceFile != null) {
			return securityDefFromModuleResourceFile.ToXml();
		}
		return ResourceUtils.GetResourceFileData(ri.get_ModuleInfo().get_AssemblyName(), ri.get_ManifestResourceName(), bLocalize);
	}

	/**
	 * Trims and upper-cases the name before asking this repository's directory, whereas
	 * GetAdrDirectoryEntry does neither.
	 */
	public Boolean IsAdrType(String strType) {
		return (this.m_Directory.GetFactoryForClass(strType.trim().toUpperCase()) != null);
	}

	public Boolean IsDuplicateAlias(String strDefClassName, String strId, int scopeType, String strAliasToCheck) {
		String strScopeOwner = this.AutoScopeOwner(scopeType);
		return this.IsDuplicateAlias(strDefClassName, strId, scopeType, strScopeOwner, strAliasToCheck);
	}

	/**
	 * Candidates come from the scope 16 "GLOBAL" placeholder list with empty linked-to. A match
	 * needs the same alias ignoring case, a different id so a definition never clashes with
	 * itself, and the given scope and owner; alias "Main" held by id "A" is a duplicate for id "B"
	 * but not for "A".
	 */
	public Boolean IsDuplicateAlias(String strDefClassName, String strId, int scopeType, String strScopeOwner, String strAliasToCheck) {
		ICollection placeHolders = this.GetDefinitionPlaceHolderList(0x10, "GLOBAL", strDefClassName);
		PlaceHolder holder = null;
		IEnumerator it1 = placeHolders.GetEnumerator();
		while (it1.MoveNext()) {
			holder = (PlaceHolder)it1.get_Current();
			if (((StringStaticWrapper.Compare(holder.get_Alias(), strAliasToCheck, true) == 0) && (StringStaticWrapper.Compare(holder.get_Id(), strId, true) != 0)) && ((scopeType == holder.get_Scope()) && (StringStaticWrapper.Compare(strScopeOwner, holder.get_ScopeOwner(), true) == 0))) {
				return true;
			}
		}
		return false;
	}

	public Boolean IsDuplicateName(String strDefClassName, String strId, int scopeType, String strNameToCheck) {
		String strScopeOwner = this.AutoScopeOwner(scopeType);
		return this.IsDuplicateName(strDefClassName, strId, scopeType, strScopeOwner, strNameToCheck);
	}

	/**
	 * Checked by the liaison, not the cache: true only when a result is read and its count is
	 * above zero; a reply with no result gives false.
	 */
	public Boolean IsDuplicateName(String strDefClassName, String strId, int scopeType, String strScopeOwner, String strNameToCheck) {
		Boolean flag = false;
		AdrQuery query = AdrQuery.CreateWriter();
		query.AddDupeCheckRequest(strDefClassName, strNameToCheck, strId);
		query.AddScope(scopeType, strScopeOwner);
		AdrResult result = AdrResult.CreateFromResult(this.get_Liaison().ResolveQuery(query));
		AdrQueryCategory resultCategory = AdrQueryCategory.DupeCheck;
		String dupeDefClassName = "";
		String strName = "";
		String dupeId = "";
		String strLinkedTo = "";
		Integer nCount = 0;
        AdrQueryCategory[] resultCatOut = new AdrQueryCategory[]{resultCategory};
        String[] defClassNameOut = new String[]{dupeDefClassName};
        String[] nameOut = new String[]{strName};
        String[] idOut = new String[]{dupeId};
        String[] linkedToOut = new String[]{strLinkedTo};
        Integer[] countOut = new Integer[]{nCount};
		Boolean ret = result.ReadResultWithCount(resultCatOut, defClassNameOut, nameOut, idOut, linkedToOut, countOut);
        resultCategory = resultCatOut[0];
        dupeDefClassName = defClassNameOut[0];
        strName = nameOut[0];
        dupeId = idOut[0];
        strLinkedTo = linkedToOut[0];
        nCount = countOut[0];
        if (ret) {
			flag = nCount > 0;
		}
		return flag;
	}

	public void IsDuplicateNameAlias(String strDefClassName, String strId, int scopeType, String strNameToCheck, String strAliasToCheck, Boolean[] bDuplicateName, Boolean[] bDuplicateAlias) {
		String strScopeOwner = this.AutoScopeOwner(scopeType);
        Boolean[] duplicateNameOut = new Boolean[1];
        Boolean[] duplicateAliasOut = new Boolean[1];
		this.IsDuplicateNameAlias(strDefClassName, strId, scopeType, strScopeOwner, strNameToCheck, strAliasToCheck, duplicateNameOut, duplicateAliasOut);
		bDuplicateName[0] = duplicateNameOut[0];
		bDuplicateAlias[0] = duplicateAliasOut[0];
	}

	/**
	 * Checks name and alias together in one pass over the same list IsDuplicateAlias uses; both
	 * flags start false, and once set a flag stays set.
	 */
	public void IsDuplicateNameAlias(String strDefClassName, String strId, int scopeType, String strScopeOwner, String strNameToCheck, String strAliasToCheck, Boolean[] bDuplicateName, Boolean[] bDuplicateAlias) {
		bDuplicateName[0] = false;
		bDuplicateAlias[0] = false;
		ICollection placeHolders = this.GetDefinitionPlaceHolderList(0x10, "GLOBAL", strDefClassName);
		PlaceHolder holder = null;
		IEnumerator it1 = placeHolders.GetEnumerator();
		while (it1.MoveNext()) {
			holder = (PlaceHolder)it1.get_Current();
			if (!(bDuplicateName[0]) && (((StringStaticWrapper.Compare(holder.get_Name(), strNameToCheck, true) == 0) && (StringStaticWrapper.Compare(holder.get_Id(), strId, true) != 0)) && ((scopeType == holder.get_Scope()) && (StringStaticWrapper.Compare(strScopeOwner, holder.get_ScopeOwner(), true) == 0)))) {
				bDuplicateName[0] = true;
			}
			if (!(bDuplicateAlias[0]) && (((StringStaticWrapper.Compare(holder.get_Alias(), strAliasToCheck, true) == 0) && (StringStaticWrapper.Compare(holder.get_Id(), strId, true) != 0)) && ((scopeType == holder.get_Scope()) && (StringStaticWrapper.Compare(strScopeOwner, holder.get_ScopeOwner(), true) == 0)))) {
				bDuplicateAlias[0] = true;
			}
		}
	}

	private Boolean IsNonPhysicalResource(ResourceInfo ri) {
		return ((StringStaticWrapper.Compare(ri.get_Category(), "security", true) == 0) && !ri.get_PhysicalResource());
	}

	/**
	 * Writes every item of a liaison result into the cache: for each result item, each scope it
	 * was answered under gets its cache entry, created if missing, and that entry is updated under
	 * its own writer lock.
	 */
	protected void ProcessResults(AdrResult result) {
		AdrQueryCategory resultCategory = AdrQueryCategory.ItemList;
		String strDefClassName = "";
		String strName = "";
		String strId = "";
		String strLinkedTo = "";
		String strPerspective = "";
		int scopeType = 0x10;
		String strScopeOwner = "";
		XmlNodeList xnlItems = null;
		CacheEntry cacheEntry = null;
		AdrQueryCategory[] resultCatOut = new AdrQueryCategory[]{resultCategory};
		String[] defClassNameOut = new String[]{strDefClassName};
		String[] nameOut = new String[]{strName};
		String[] idOut = new String[]{strId};
		String[] perspectiveOut = new String[]{strPerspective};
		String[] linkedToOut = new String[]{strLinkedTo};
		Boolean ret = result.ReadNextResult(resultCatOut, defClassNameOut, nameOut, idOut, perspectiveOut, linkedToOut);
		resultCategory = resultCatOut[0];
		strDefClassName = defClassNameOut[0];
		strName = nameOut[0];
		strId = idOut[0];
		strPerspective = perspectiveOut[0];
		strLinkedTo = linkedToOut[0];
		while (ret) {
			int[] scopeTypeOut = new int[]{scopeType};
			String[] scopeOwnerOut = new String[]{strScopeOwner};
            XmlNodeList[] xnlItemsOut = new XmlNodeList[1];
			Boolean ret2 = result.ReadNextScope(scopeTypeOut, scopeOwnerOut, xnlItemsOut);
			scopeType = scopeTypeOut[0];
			strScopeOwner = scopeOwnerOut[0];
			xnlItems = xnlItemsOut[0];
			while (ret2) {
				cacheEntry = this.get_Mdr().GetDefTypeFromCache(scopeType, strScopeOwner, strDefClassName, true);
				cacheEntry.AcquireWriterLock(-1);
				try {
					// A placeholder-list answer flags the entry loaded even with no items, which
					// stops further fetches; an item-list answer clears the entry's DVHs first.
					if (resultCategory == AdrQueryCategory.PlaceholderList) {
						cacheEntry.set_PlaceHoldersLoaded(true);
					} else if (resultCategory == AdrQueryCategory.ItemList) {
						cacheEntry.get_DVHs().Clear();
					}
					if ((xnlItems != null) && (xnlItems.get_Count() != 0)) {
						if (resultCategory == AdrQueryCategory.PlaceholderList) {
							// Existing placeholders are replaced only when items came back; an
							// empty answer leaves any old ones in place.
							cacheEntry.ClearPlaceHolders();
						}
						IEnumerator it1 = xnlItems.GetEnumerator();
						while (it1.MoveNext()) {
							XmlElement element = (XmlElement) it1.get_Current();
							if (resultCategory == AdrQueryCategory.PlaceholderList) {
								this.AddPlaceHolder(cacheEntry, element, scopeType, strScopeOwner, strDefClassName);
							} else {
                                // Item lists and specified items both go through AddDefinition.
                                this.AddDefinition(cacheEntry, element);
							}
						}
					} else if (resultCategory == AdrQueryCategory.SpecifiedItems) {
						if (!(strId.equals(""))) {
							cacheEntry.AddAntiPlaceHolderId(strId, strPerspective);
						}
						if (!(strName.equals(""))) {
							cacheEntry.AddAntiPlaceHolder(strName, strPerspective);
						}
					}
				}
				finally {
					cacheEntry.ReleaseWriterLock();
				}
				scopeTypeOut = new int[]{scopeType};
				scopeOwnerOut = new String[]{strScopeOwner};
                xnlItemsOut = new XmlNodeList[1];
				ret2 = result.ReadNextScope(scopeTypeOut, scopeOwnerOut, xnlItemsOut);
				scopeType = scopeTypeOut[0];
				strScopeOwner = scopeOwnerOut[0];
				xnlItems = xnlItemsOut[0];
			}
			resultCatOut = new AdrQueryCategory[]{resultCategory};
			defClassNameOut = new String[]{strDefClassName};
			nameOut = new String[]{strName};
			idOut = new String[]{strId};
			perspectiveOut = new String[]{strPerspective};
			linkedToOut = new String[]{strLinkedTo};
			ret = result.ReadNextResult(resultCatOut, defClassNameOut, nameOut, idOut, perspectiveOut, linkedToOut);
			resultCategory = resultCatOut[0];
			strDefClassName = defClassNameOut[0];
			strName = nameOut[0];
			strId = idOut[0];
			strPerspective = perspectiveOut[0];
			strLinkedTo = linkedToOut[0];
		}
	}

	/**
	 * Stored under the module's key name; lookups by module name pass the upper-cased name.
	 */
	public void RegisterModule(ModuleInfo mi) {
		this.m_Modules.set(mi.get_KeyName(), mi);
	}

	/**
	 * Searches from the given scope, stepping up the type's chain when bStepUpChain is set, and
	 * stops at the first hit; it goes by id when one is given, otherwise by name. If the starting
	 * entry does not exist, it returns null with bCompleteChain false, so GetDefinition loads.
	 * With scopes {1, 4, 16} and start (4, "Sales"), a miss at 4/"Sales" moves to 16/"GLOBAL", and
	 * the walk ends there.
	 */
	protected IDefinition SearchCachesForDefinition(int scopeType, String strScopeOwner, AdrDirectoryEntry ade, String strDefClassName, String strName, String strId, String strPerspective, Boolean bStepUpChain, Boolean[] bCompleteChain) {
		IDefinition definition = null;
		Boolean bUseId = !(strId.equals(""));
		int scope = scopeType;
		String scopeOwner = strScopeOwner;
		bCompleteChain[0] = false;
		CacheEntry cacheEntry = null;
		this.m_AdrLock.AcquireReaderLock(-1);
		try {
			Boolean bCreate = false;
			if (this.get_Mdr().GetDefTypeFromCache(scope, scopeOwner, strDefClassName, bCreate) != null) {
				Boolean ret = false;
				do {
					bCreate = false;
					cacheEntry = this.get_Mdr().GetDefTypeFromCache(scope, scopeOwner, strDefClassName, bCreate);
					if (cacheEntry != null) {
						if (bUseId) {
							definition = this.get_Mdr().GetDefinitionByIdFromCache(cacheEntry, strDefClassName, strId, strPerspective);
						} else {
							definition = this.get_Mdr().GetDefinitionFromCache(cacheEntry, strDefClassName, strName, strPerspective);
						}
						if (definition == null) {
							if (bUseId) {
								// Overwritten at each existing entry that misses, so the final
								// value belongs to the last entry searched.
								bCompleteChain[0] = cacheEntry.IsAntiPlaceHolderId(strId, strPerspective);
							} else {
								bCompleteChain[0] = cacheEntry.IsAntiPlaceHolder(strName, strPerspective);
							}
						}
					}
					// Owners for stepped-up scopes come from the session, not from strScopeOwner.
					int[] scopeCurrentOut = new int[]{scope};
					String[] scopeOwnerOut = new String[]{scopeOwner};
					ret = this.FindNextScope(scopeCurrentOut, scopeOwnerOut, ade.get_Scopes(), bStepUpChain);
					scope = scopeCurrentOut[0];
					scopeOwner = scopeOwnerOut[0];
				} while ((definition == null) && ret);
				return definition;
			}
			bCompleteChain[0] = false;
		}
		finally {
			this.m_AdrLock.ReleaseReaderLock();
		}
		return definition;
	}

	/**
	 * The array order is the chain order that FindNextScope and AskLiaisonForDefs walk; an unknown
	 * class throws.
	 */
	public int[] SupportedScopes(String strDefClassName) {
		AdrDirectoryEntry adrDirectoryEntry = this.GetAdrDirectoryEntry(strDefClassName);
		if (adrDirectoryEntry == null) {
			throw new SiteviewException(StringUtils.SetToken(Res.get_Default().GetString("ApplicationDefinitionRepository.UnknownDef"), "CLASS", strDefClassName), "ApplicationDefinitionRepository.SupportedScopes", null);
		}
		return adrDirectoryEntry.get_Scopes();
	}

	public void UnregisterModule(ModuleInfo mi) {
		this.m_Modules.SafeRemove(mi.get_KeyName());
	}

	public Boolean UpdateDefinition(IDefinition defNewVersion) {
		return this.UpdateDefinition(defNewVersion, true);
	}

	/**
	 * Runs under the writer lock. Only after the liaison confirms does it update the cache and
	 * call ApplyEdits; a false return leaves the cache as it was and the edits not applied.
	 */
	public Boolean UpdateDefinition(IDefinition defNewVersion, Boolean bCreateNewOnScopeChange) {
		Boolean flag = false;
		this.m_AdrLock.AcquireWriterLock(-1);
		try {
			flag = this.AskLiaisonToUpdate(defNewVersion, bCreateNewOnScopeChange);
			if (flag) {
				this.UpdateObjectInCache(defNewVersion, bCreateNewOnScopeChange);
				defNewVersion.ApplyEdits();
			}
		}
		finally {
			this.m_AdrLock.ReleaseWriterLock();
		}
		return flag;
	}

	/**
	 * Stores the saved version in the cache entry of its new scope and owner, created if missing.
	 */
	protected void UpdateObjectInCache(IDefinition defNewVersion, Boolean bCreateNewOnScopeChange) {
		Boolean bCreate = true;
		CacheEntry cacheEntry = this.get_Mdr().GetDefTypeFromCache(defNewVersion.get_Scope(), defNewVersion.get_ScopeOwner(), defNewVersion.get_DefinitionType(), bCreate);
		cacheEntry.AcquireWriterLock();
		try {
			// Only when scope and owner are unchanged (owner compared case-sensitively here) is
			// the old item removed from this entry, under both current and original names.
			if ((defNewVersion.get_OriginalScope() == defNewVersion.get_Scope()) && defNewVersion.get_ScopeOwner().equals(defNewVersion.get_OriginalScopeOwner())) {
				cacheEntry.RemoveItem(defNewVersion.get_Id(), defNewVersion.get_Name(), defNewVersion.get_OriginalName(), defNewVersion.get_Perspective());
			}
			// Lifts any known-absent marks for the new name and id, then adds a fresh placeholder
			// so placeholder lists show the item without a reload.
			cacheEntry.RemoveAntiPlaceHolder(defNewVersion.get_Name(), defNewVersion.get_Perspective());
			cacheEntry.RemoveAntiPlaceHolderId(defNewVersion.get_Id(), defNewVersion.get_Perspective());
			PlaceHolder ph = new PlaceHolder(defNewVersion.get_Scope(), defNewVersion.get_ScopeOwner(), defNewVersion.get_LinkedTo(), defNewVersion.get_Id(), defNewVersion.get_Name(), defNewVersion.get_DefinitionType(), defNewVersion.get_CategoryAsString(), defNewVersion.get_Alias(), defNewVersion.get_Description(), defNewVersion.get_Folder(), defNewVersion.get_Perspective(), defNewVersion.get_Flags(), "");
			cacheEntry.AddPlaceHolder(ph);
			this.get_Mdr().UpdateDefinitionInCache(cacheEntry, defNewVersion.get_Perspective(), defNewVersion);
		}
		finally {
			cacheEntry.ReleaseWriterLock();
		}
		// When the definition moved (bCreateNewOnScopeChange false and scope or owner changed),
		// its old entry drops the item and marks the name and id known absent; with
		// bCreateNewOnScopeChange true the old entry is left as it was.
		if (!bCreateNewOnScopeChange && ((defNewVersion.get_OriginalScope() != defNewVersion.get_Scope()) || !defNewVersion.get_ScopeOwner().equals(defNewVersion.get_OriginalScopeOwner()))) {
			CacheEntry entry2 = this.get_Mdr().GetDefTypeFromCache(defNewVersion.get_OriginalScope(), defNewVersion.get_OriginalScopeOwner(), defNewVersion.get_DefinitionType(), false);
			if (entry2 != null) {
				entry2.AcquireWriterLock();
				try {
					entry2.RemoveItem(defNewVersion.get_Id(), defNewVersion.get_Name(), defNewVersion.get_OriginalName(), defNewVersion.get_Perspective());
					entry2.AddAntiPlaceHolder(defNewVersion.get_Name(), defNewVersion.get_Perspective());
					entry2.AddAntiPlaceHolderId(defNewVersion.get_Id(), defNewVersion.get_Perspective());
                }
                finally {
                    entry2.ReleaseWriterLock();
                }
            }
		}
	}

	protected AdrDirectory get_Directory() {
		return this.m_Directory;
	}

	protected IAdrLiaison get_Liaison() {
		return this.m_adrLiaison;
	}

	@Override
	protected MetaDataRepository get_Mdr() {
		return this.m_Mdr;
	}

	/**
	 * Values of the registered-module table, the same collection that
	 * AskResourceForPlaceHolderList and GetResourceFileData scan.
	 */
	public ICollection get_RegisteredModules() {
		return this.m_Modules.get_Coll().get_Values();
	}
}
