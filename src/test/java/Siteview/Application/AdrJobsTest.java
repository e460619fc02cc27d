/*
 * Drives each ApplicationDefinitionRepository job through public calls and checks what comes back.
 * The repository is rebuilt for every test over the shared static metadata repository. A
 * query-counting wrapper around the in-memory store lets a test prove that a read was answered
 * from the cache and not from the store. The helpers Save, Names and AssertScope keep each test to
 * the job it checks. Tests that change shared state, such as the static cache or a directory
 * entry's scopes, clear or restore it themselves.
 */
package Siteview.Application;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import Siteview.Asd.ModuleSecurityDef;
import Siteview.BusinessLogic.MetaDataRepository;
import Siteview.BusinessLogic.PerspectiveDef;
import Siteview.BusinessLogic.ServerDefinitionFactory;
import Siteview.ChangeManager.ChangeMonitor;
import Siteview.DefinitionObject;
import Siteview.DefinitionRepositories.InMemoryAdrLiaison;
import Siteview.DefinitionRepositories.InMemoryMdrLiaison;
import Siteview.IBllOrchestrator;
import Siteview.IDefinition;
import Siteview.IRoleManager;
import Siteview.ISettings;
import Siteview.ISystemFunctions;
import Siteview.MdrFactory;
import Siteview.ModuleInfo;
import Siteview.PlaceHolder;
import Siteview.Presentation.Common.MenuDef;
import Siteview.SiteviewException;
import Siteview.SystemPromptDef;
import Siteview.Xml.ViewBehavior;
import system.ArgumentException;
import system.Collections.ArrayList;
import system.Collections.ICollection;
import system.Collections.IEnumerator;

/**
 * One test per ADR job, through the stack a caller builds: InMemoryAdrLiaison -> ApplicationDefinitionRepository,
 * over an MDR with a PerspectiveDef factory. The definition cache is static, so each test starts from an empty one.
 * The session is user "bob" in role "Agent".
 */
public class AdrJobsTest
{
	/** The store, counting the queries put to it. */
	public static class CountingStore extends InMemoryAdrLiaison
	{
		/**
		 * Goes up once per query put to the store; tests take a snapshot before some reads and
		 * compare it afterwards to show that no query was sent.
		 */
		public int queries;

		@Override
		public String ResolveQuery(String query)
		{
			// Counted before delegating, so a query that then fails still counts.
			queries++;
			return super.ResolveQuery(query);
		}
	}

	/**
	 * Every setting looked up returns "en-US", whatever its key.
	 */
	static final ISettings settings = key -> "en-US";
	/**
	 * Static, so it outlives each test and its cache must be cleared in Build.
	 */
	public static final MetaDataRepository mdr = new MetaDataRepository(new ServerDefinitionFactory(new InMemoryMdrLiaison()), new ChangeMonitor(), settings);
	static
	{
		// Registered once for the class; Fetch stores a PerspectiveDef through this repository.
		mdr.RegisterFactory(new MdrFactory(new String[] { "PerspectiveDef" }, true, false));
	}

	/**
	 * JUnit Jupiter makes a new test instance for each test method by default, so every test gets
	 * its own empty store with its count at zero.
	 */
	CountingStore store = new CountingStore();
	ApplicationDefinitionRepository adr;

	@BeforeEach
	void Build()
	{
		// Without this, definitions cached by an earlier test would still be found, even though
		// this test's store is empty.
		mdr.InvalidateCache();
		adr = Adr(store, mdr, "(Base)");
	}

	public static ApplicationDefinitionRepository Adr(IAdrLiaison store, MetaDataRepository mdr, String rolePerspective)
	{
		// The login "bob" is the owner that AutoOwner calls fill in for scope 1.
		ISystemFunctions sys = new ISystemFunctions()
		{
			public String get_CurrentSecurityGroup() { return "Support"; }
			public String get_CurrentLoginId() { return "bob"; }
		};
		ApplicationDefinitionRepository adr = new ApplicationDefinitionRepository(store, new ChangeMonitor(), sys, new IBllOrchestrator() {}, mdr, settings);
		// The role name "Agent" is the owner filled in for scope 4; rolePerspective lets a caller
		// choose which perspective the role gives.
		adr.set_RoleManager(new IRoleManager()
		{
			public String PerspectiveFromRole() { return rolePerspective; }
			public String GetCurrentRoleName() { return "Agent"; }
		});
		return adr;
	}

	/** A new definition made and saved as a caller does. */
	public static DefinitionObject Save(ApplicationDefinitionRepository adr, String cls, int scope, String owner, String name, String linkedTo, String alias)
	{
		// Made in the given scope and owner, then saved; the assertTrue stops the test right here
		// if the save fails.
		DefinitionObject def = (DefinitionObject)adr.CreateDefinitionForEditing(scope, owner, cls);
		def.set_Name(name);
		def.set_LinkedTo(linkedTo);
		def.set_Alias(alias);
		assertTrue(adr.UpdateDefinition(def));
		return def;
	}

	DefinitionObject Save(String cls, int scope, String owner, String name)
	{
		return Save(adr, cls, scope, owner, name, "", "");
	}

	/**
	 * A set, so the order of the placeholders and any repeated names do not matter to the
	 * comparison.
	 */
	public static Set<String> Names(ICollection placeHolders)
	{
		Set<String> names = new HashSet<String>();
		for (IEnumerator e = placeHolders.GetEnumerator(); e.MoveNext();)
			names.add(((PlaceHolder)e.get_Current()).get_Name());
		return names;
	}

	static void AssertScope(IDefinition def, int scope, String owner)
	{
		assertEquals(scope, def.get_Scope().intValue());
		assertEquals(owner, def.get_ScopeOwner());
		// A new definition must already have an id, before it is ever saved.
		assertFalse(def.get_Id().isEmpty());
	}

	@Test
	void Directory()
	{
		AdrDirectory dir = AdrDirectory.get_Directory();
		// Class lookup trims the name and ignores case, and gives back the same entry object as
		// "MenuDef".
		AdrDirectoryEntry menu = dir.GetFactoryForClass(" menudef ");
		assertSame(dir.GetFactoryForClass("MenuDef"), menu);
		assertNull(dir.GetFactoryForClass("NoSuchDef"));
		ArrayList types = (ArrayList)dir.GetSupportedDefinitionTypes();
		assertTrue(types.Contains("MenuDef") && types.Contains("SecurityGroup") && types.Contains("VersionDef"));
		assertTrue(dir.UsesPerspectives("MenuDef"));
		// UsesPerspectives, unlike the lookup, matches the class name exactly.
		assertFalse(dir.UsesPerspectives("menudef"));
		assertFalse(dir.UsesPerspectives("ReportDef"));

		DefinitionObject def = (DefinitionObject)menu.CreateNewForEdit("");
		assertInstanceOf(MenuDef.class, def);
		def.set_Id("dir-1");
		def.set_Name("Main");
		String xml = def.ToXml();
		// The bare element, the element inside a Siteview wrapper, and that wrapper with a comment
		// before the element must all give the same name and id.
		for (String text : new String[] { xml, "<Siteview>" + xml + "</Siteview>", "<Siteview><!-- saved -->" + xml + "</Siteview>" })
		{
			assertEquals("Main", menu.CreateFromXml(text).get_Name());
			assertEquals("dir-1", menu.IdFromXml(text));
		}
		// The directory has an entry for RolePackageDef, but making a definition from it fails
		// with this message.
		SiteviewException ex = assertThrows(SiteviewException.class, () -> dir.GetFactoryForClass("RolePackageDef").CreateFromXml("<RolePackageDef Id=\"r\"/>"));
		assertEquals("The class RolePackageDef was not found in the assembly Siteview.Foundation.", ex.getMessage());
	}

	@Test
	void CreateAndSave()
	{
		// Without a scope, a new definition is created in Global (16) for owner GLOBAL, with or
		// without a subtype.
		IDefinition global = adr.CreateDefinitionForEditing("MenuDef");
		AssertScope(global, 16, "GLOBAL");
		AssertScope(adr.CreateDefinitionForEditing("MenuDef", "sub"), 16, "GLOBAL");
		AssertScope(adr.CreateDefinitionForEditingAutoOwner(4, "MenuDef", ""), 4, "Agent");
		IDefinition user = adr.CreateDefinitionForEditingAutoOwner(1, "MenuDef");
		AssertScope(user, 1, "bob");
		assertInstanceOf(SystemPromptDef.class, adr.CreateDefinitionForEditing(16, "GLOBAL", "SystemPromptDef"));
		((DefinitionObject)global).set_Name("Save1");
		((DefinitionObject)user).set_Name("SaveUser");
		assertTrue(adr.UpdateDefinition(global));
		assertTrue(adr.AddNewDefinition(user));
		// The reads below must hand back the very objects just saved and send no query, so saving
		// puts them into the cache.
		int queries = store.queries;
		assertSame(global, adr.GetDefinition(16, "GLOBAL", "MenuDef", "Save1", false));
		assertSame(user, adr.GetDefinition(1, "bob", "MenuDef", "SaveUser", false));
		assertEquals(queries, store.queries);

		// An editing copy is a separate object; the cached definition changes only once the copy
		// is saved.
		DefinitionObject copy = (DefinitionObject)adr.GetDefinitionForEditing(16, "GLOBAL", "", "MenuDef", "Save1", false);
		assertNotSame(global, copy);
		copy.set_Description("edited");
		assertEquals("", global.get_Description());
		assertTrue(adr.UpdateDefinition(copy));
		assertEquals("edited", adr.GetDefinition(16, "GLOBAL", "MenuDef", "Save1", false).get_Description());

		// Saved without bCreateNewOnScopeChange, a definition given a new scope moves there.
		copy = (DefinitionObject)adr.GetDefinitionForEditing(16, "GLOBAL", "", "MenuDef", "Save1", false);
		copy.ReconcileScope(1, "bob");
		assertTrue(adr.UpdateDefinition(copy, false));
		// Checked once from the cache and once after clearing it, so neither the cache nor the
		// store still holds the Global copy.
		assertNull(adr.GetDefinition(16, "GLOBAL", "MenuDef", "Save1", false));
		mdr.InvalidateCache();
		assertNull(adr.GetDefinition(16, "GLOBAL", "MenuDef", "Save1", false));
		IDefinition moved = adr.GetDefinition(1, "bob", "MenuDef", "Save1", false);
		assertEquals(global.get_Id(), moved.get_Id());
		assertEquals("edited", moved.get_Description());
		assertEquals(user.get_Id(), adr.GetDefinition(1, "bob", "MenuDef", "SaveUser", false).get_Id());
	}

	@Test
	void Delete()
	{
		String id = Save("MenuDef", 16, "GLOBAL", "Del1").get_Id();
		// Cleared first so the definition being deleted is one read back from the store, not the
		// object that was saved.
		mdr.InvalidateCache();
		assertTrue(adr.DeleteDefinition(adr.GetDefinition(16, "GLOBAL", "MenuDef", "Del1", false)));
		int queries = store.queries;
		assertNull(adr.GetDefinition(16, "GLOBAL", "MenuDef", "Del1", false));
		assertNull(adr.GetDefinitionById(16, "GLOBAL", "MenuDef", id, false));
		// Both lookups give null straight from the cache, without a query; the store is then
		// checked again after the cache is cleared.
		assertEquals(queries, store.queries);
		mdr.InvalidateCache();
		assertNull(adr.GetDefinitionById(16, "GLOBAL", "MenuDef", id, false));
	}

	@Test
	void Fetch()
	{
		String globalId = Save("MenuDef", 16, "GLOBAL", "Fetch1").get_Id();
		String userId = Save("MenuDef", 1, "bob", "FetchUser").get_Id();
		String roleId = Save("MenuDef", 4, "Agent", "FetchRole").get_Id();
		// Cleared so that every read below must go to the store.
		mdr.InvalidateCache();
		assertEquals(globalId, adr.GetDefinition(16, "GLOBAL", "MenuDef", "Fetch1", false).get_Id());
		assertEquals("Fetch1", adr.GetDefinitionById(16, "GLOBAL", "MenuDef", globalId, false).get_Name());
		assertEquals(globalId, adr.GetDefinition(adr.GetPlaceHolderForDefinition(16, "GLOBAL", "MenuDef", "Fetch1")).get_Id());
		// An empty owner with AutoOwner resolves to the login for scope 1 and to the role name for
		// scope 4.
		assertEquals(userId, adr.GetDefinitionAutoOwner(1, "", "MenuDef", "FetchUser", false).get_Id());
		assertEquals("FetchRole", adr.GetDefinitionByIdAutoOwner(4, "", "MenuDef", roleId, false).get_Name());
		// With the last argument true, a lookup in bob's user scope falls back to the GLOBAL copy;
		// with false, only bob's scope is searched and nothing is found.
		assertEquals(globalId, adr.GetDefinition(1, "bob", "MenuDef", "Fetch1", true).get_Id());
		assertNull(adr.GetDefinition(1, "bob", "MenuDef", "Fetch1", false));
		// the user's own copy wins over GLOBAL's, though GLOBAL's was read first
		String ownId = Save("MenuDef", 1, "bob", "Fetch1").get_Id();
		mdr.InvalidateCache();
		// GLOBAL's Fetch1 is read first so that it is cached before the user-scope read below.
		assertEquals(globalId, adr.GetDefinition(16, "GLOBAL", "MenuDef", "Fetch1", false).get_Id());
		assertEquals(userId, adr.GetDefinition(1, "bob", "MenuDef", "FetchUser", true).get_Id());
		assertEquals(ownId, adr.GetDefinition(1, "bob", "MenuDef", "Fetch1", true).get_Id());
		// another owner's definition is asked for in its own scope
		String daveId = Save("MenuDef", 1, "dave", "FetchDave").get_Id();
		mdr.InvalidateCache();
		assertEquals(daveId, adr.GetDefinition(adr.GetPlaceHolderForDefinition(1, "dave", "MenuDef", "FetchDave")).get_Id());
		// and so is a scope outside the entry's chain, such as a team's
		String teamId = Save("MenuDef", 2, "TeamA", "FetchTeam").get_Id();
		mdr.InvalidateCache();
		assertEquals(teamId, adr.GetDefinition(2, "TeamA", "MenuDef", "FetchTeam", false).get_Id());

		PerspectiveDef blocked = new PerspectiveDef();
		blocked.set_Id("fetch-blocked");
		blocked.set_Name("Blocked");
		blocked.set_DefaultBehavior(ViewBehavior.Block);
		// Its default behaviour is Block, so asking for the definition through this perspective
		// gives null.
		mdr.UpdateDefinition(blocked);
		assertNull(adr.GetDefinition(16, "GLOBAL", "", "MenuDef", "Fetch1", "", "Blocked", false));

		SiteviewException ex = assertThrows(SiteviewException.class, () -> adr.GetDefinition(16, "GLOBAL", "", "NoSuchDef", "x", "", adr.GetPerspectiveDef("(Base)"), false));
		assertEquals("The definition class NoSuchDef is not known.", ex.getMessage());
		// Site (32) has no automatic owner.
		ex = assertThrows(SiteviewException.class, () -> adr.GetDefinitionAutoOwner(32, "", "MenuDef", "Fetch1", false));
		assertEquals("The owner of the scope 32 cannot be found automatically.", ex.getMessage());
		AdrDirectoryEntry element = AdrDirectory.get_Directory().GetFactoryForClass("ElementDef");
		int[] scopes = element.get_Scopes();
		// The directory is a single shared object, so the entry's scopes are changed only inside
		// try and restored in finally, keeping other tests unaffected.
		element.set_Scopes(new int[] { 1, 2, 16 });
		try
		{
			ex = assertThrows(SiteviewException.class, () -> adr.GetDefinition(1, "bob", "ElementDef", "x", false));
			assertEquals("The scope chain cannot step to the team scope automatically.", ex.getMessage());
		}
		finally
		{
			element.set_Scopes(scopes);
		}
	}

	@Test
	void PlaceHolders()
	{
		String idA = Save("MenuDef", 16, "GLOBAL", "PhA").get_Id();
		// PhB is linked to "Incident"; the plain list below leaves it out, "incident" finds it
		// regardless of case, and "(Alllinked)" returns both PhA and PhB.
		Save(adr, "MenuDef", 16, "GLOBAL", "PhB", "Incident", "");
		Save("MenuDef", 1, "bob", "PhU");
		Save("AutoTaskDef", 16, "GLOBAL", "PhT");
		mdr.InvalidateCache();
		assertEquals(Set.of("PhA"), Names(adr.GetDefinitionPlaceHolderList(16, "GLOBAL", "MenuDef")));
		assertEquals(Set.of("PhB"), Names(adr.GetDefinitionPlaceHolderList(16, "GLOBAL", "incident", "MenuDef")));
		assertEquals(Set.of("PhA", "PhB"), Names(adr.GetDefinitionPlaceHolderList(16, "GLOBAL", "(Alllinked)", "MenuDef")));
		// "(Role)" spans the scopes of the session, so bob's PhU is included; with no class given,
		// AutoTaskDef's PhT is included too.
		assertEquals(Set.of("PhA", "PhB", "PhU"), Names(adr.GetAllDefinitionPlaceHolderList("MenuDef", "(Role)")));
		assertEquals(Set.of("PhA", "PhB", "PhU", "PhT"), Names(adr.GetAllDefinitionPlaceHolderList("(Role)")));
		// Both name and id lookups ignore case.
		assertEquals(idA, adr.GetPlaceHolderForDefinition(16, "GLOBAL", "MenuDef", "pha").get_Id());
		assertEquals("PhA", adr.GetPlaceHolderForDefinitionById(16, "GLOBAL", "MenuDef", idA.toUpperCase()).get_Name());
		assertArrayEquals(new int[] { 1, 4, 16 }, adr.SupportedScopes("MenuDef"));
	}

	@Test
	void Duplicates()
	{
		// The aliases D1 and D2 are used by the alias checks below.
		String id1 = Save(adr, "MenuDef", 16, "GLOBAL", "Dup1", "", "D1").get_Id();
		String id2 = Save(adr, "MenuDef", 16, "GLOBAL", "Dup2", "", "D2").get_Id();
		assertTrue(adr.IsDuplicateName("MenuDef", "", 16, "dup1"));
		assertTrue(adr.IsDuplicateName("MenuDef", id2, 16, "GLOBAL", "Dup1"));
		// The id passed is that of the definition being edited, so it does not count as its own
		// duplicate; a different scope (1) finds no duplicate either.
		assertFalse(adr.IsDuplicateName("MenuDef", id1, 16, "Dup1"));
		assertFalse(adr.IsDuplicateName("MenuDef", "", 1, "Dup1"));
		assertTrue(adr.IsDuplicateAlias("MenuDef", "", 16, "d1"));
		assertFalse(adr.IsDuplicateAlias("MenuDef", id1, 16, "D1"));
		// One-element out arrays; every call writes both of them.
		Boolean[] name = new Boolean[1], alias = new Boolean[1];
		adr.IsDuplicateNameAlias("MenuDef", id2, 16, "Dup1", "D1", name, alias);
		assertTrue(name[0] && alias[0]);
		adr.IsDuplicateNameAlias("MenuDef", id1, 16, "Dup1", "D1", name, alias);
		assertFalse(name[0] || alias[0]);
	}

	@Test
	void Modules()
	{
		ModuleSecurityDef audit = new ModuleSecurityDef();
		audit.set_Id("crm-audit");
		audit.set_Name("Audit");
		ArrayList snapinDefs = new ArrayList();
		snapinDefs.Add(audit);
		// Crm.Security.Audit.xml has no file: the snap-in serves it.
		ModuleInfo mi = new ModuleInfo("Crm", "adrmodule", new String[] { "Crm.Security.Admin.xml", "Crm.Security.Audit.xml" },
			() -> new ModuleSecurityDef(snapinDefs));
		adr.RegisterModule(mi);
		IEnumerator modules = adr.get_RegisteredModules().GetEnumerator();
		assertTrue(modules.MoveNext());
		assertSame(mi, modules.get_Current());
		assertFalse(modules.MoveNext());

		// The module name matches regardless of case, and the list holds the name from the
		// resource file and the one from the snap-in, the same as the list for Internal (64).
		assertEquals(Set.of("Admin", "Audit"), Names(adr.GetModuleDefinitionPlaceHolderList(1, "bob", "ModuleSecurityDef", "crm")));
		assertEquals(Set.of("Admin", "Audit"), Names(adr.GetDefinitionPlaceHolderList(64, "INTERNAL", "ModuleSecurityDef")));
		// a dotted address, a plain name and a placeholder find the resource where the lists come from
		assertEquals("crm-admin", adr.GetInternalDefinition("ModuleSecurityDef", "Crm.Security.Admin").get_Id());
		mdr.InvalidateCache();
		assertEquals("crm-admin", adr.GetInternalDefinition("ModuleSecurityDef", "Admin").get_Id());
		assertEquals("crm-audit", adr.GetDefinition(adr.GetPlaceHolderForDefinition(64, "INTERNAL", "ModuleSecurityDef", "Audit")).get_Id());
		assertEquals("from the resource", adr.GetInternalDefinition("ModuleSecurityDef", mi.GetResourceInfo("Security", "Admin")).get_Description());
		assertEquals("crm-audit", adr.GetInternalDefinition("ModuleSecurityDef", mi.GetResourceInfo("Security", "Audit")).get_Id());
		// Internal definitions are fetched by name only; asking by id throws.
		ArgumentException ex = assertThrows(ArgumentException.class, () -> adr.GetDefinitionById(64, "INTERNAL", "ModuleSecurityDef", "crm-none", false));
		assertTrue(ex.getMessage().startsWith("Resource definitions can only be fetched by name."));

		adr.UnregisterModule(mi);
		assertEquals(0, adr.get_RegisteredModules().get_Count());
		// Once the module is unregistered, its list is empty.
		assertEquals(0, adr.GetModuleDefinitionPlaceHolderList(64, "INTERNAL", "ModuleSecurityDef", "Crm").get_Count());
	}
}
