/*
 * Checks each MetaDataRepository job against a counting in-memory store wrapped in a
 * ServerDefinitionFactory, one shared static stack for the whole class. Tests save definitions
 * through UpdateDefinition, often call InvalidateCache so that later lookups must go back to the
 * store, and then assert on the results. Cache behaviour is proven by taking a snapshot of the
 * store's read counter and comparing it after the lookups. State set on the shared repository,
 * such as an extra factory or a role manager, is undone within the same test so that later tests
 * see the same stack.
 */
package Siteview.BusinessLogic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import Siteview.ChangeManager.ChangeMonitor;
import Siteview.DefinitionObject;
import Siteview.DefinitionRepositories.DefinitionTableWithDef;
import Siteview.DefinitionRepositories.InMemoryMdrLiaison;
import Siteview.ExternalDbConnectionDef;
import Siteview.IDefinition;
import Siteview.IRoleManager;
import Siteview.MdrFactory;
import Siteview.PlaceHolder;
import Siteview.SiteviewException;
import Siteview.Xml.ViewBehavior;
import system.Collections.ICollection;
import system.Collections.IEnumerator;
import system.Data.DataRow;
import system.DateTime;

/**
 * One test per MDR job, through the stack a caller builds: store -> ServerDefinitionFactory -> MetaDataRepository.
 * The repository cache is static, so the stack is built once and each test uses its own names and ids.
 */
class MdrJobsTest
{
	/**
	 * The type name that Build registers with its second factory; ShouldLoadAllForType is true for
	 * it, so most list and perspective tests run against it.
	 */
	static final String EXT = "ExternalDbConnectionDef";

	/** The store, counting the definition reads made of it. */
	static class CountingStore extends InMemoryMdrLiaison
	{
		/**
		 * Raised by each of the three read overrides alike, so a full listing and a single fetch
		 * both count as one. The store is static and earlier tests leave it above zero, so tests
		 * compare differences, never absolute values.
		 */
		int reads;

		/**
		 * Each override counts first and then delegates, so results are exactly those of the
		 * in-memory store.
		 */
		@Override
		public String GetAllDefsFromStoreAsXml(String type)
		{
			reads++;
			return super.GetAllDefsFromStoreAsXml(type);
		}

		@Override
		public String GetDefFromStoreAsXml(String type, String name, String perspective)
		{
			reads++;
			return super.GetDefFromStoreAsXml(type, name, perspective);
		}

		@Override
		public String GetDefFromStoreByIdAsXml(String type, String id, String perspective)
		{
			reads++;
			return super.GetDefFromStoreByIdAsXml(type, id, perspective);
		}
	}

	/**
	 * These three statics depend on each other: static fields initialise in textual order, so
	 * store and server must be declared before mdr, or Build would receive a null factory.
	 */
	static final CountingStore store = new CountingStore();
	static final ServerDefinitionFactory server = new ServerDefinitionFactory(store);
	static final MetaDataRepository mdr = Build(server);

	/** A repository over the liaison, with PerspectiveDef loaded singly and ExternalDbConnectionDef loaded all at once, in perspectives. */
	static MetaDataRepository Build(IMdrBinLiaison liaison)
	{
		// The configuration lookup answers only the language key, with "en-US", and returns null
		// for anything else; GetCultureName and the CultureName column are both expected to report
		// this value.
		MetaDataRepository m = new MetaDataRepository(liaison, new ChangeMonitor(), key -> key.equals("Siteview.Application.Language") ? "en-US" : null);
		// Registration order is kept: GetSupportedDefinitionTypes lists PerspectiveDef before EXT,
		// as Factories asserts.
		m.RegisterFactory(new MdrFactory(new String[] { "PerspectiveDef" }, false, false));
		m.RegisterFactory(new MdrFactory(new String[] { EXT }, true, true));
		return m;
	}

	/**
	 * Returns the same instance it saved, typed as the caller's subtype, so a test can assertSame
	 * it against what the cache later hands back.
	 */
	static <T extends DefinitionObject> T Save(T def, String id, String name, String perspective, String desc)
	{
		def.set_Id(id);
		def.set_Name(name);
		def.set_Perspective(perspective);
		def.set_Description(desc);
		mdr.UpdateDefinition(def);
		return def;
	}

	static ExternalDbConnectionDef Ext(String id, String name, String perspective, String desc)
	{
		return Save(new ExternalDbConnectionDef(), id, name, perspective, desc);
	}

	/** A perspective with the default behaviour and the overrides (id, name, perspective, behaviour) of ExternalDbConnectionDefs. */
	static PerspectiveDef Perspective(String name, ViewBehavior dflt, Object... overrides)
	{
		PerspectiveDef def = new PerspectiveDef();
		def.set_DefaultBehavior(dflt);
		// The overrides are read in groups of four. For example, Sales passes eight values, giving
		// two overrides at i = 0 and i = 4. A count that is not a multiple of four runs past the
		// array's end, and a value of the wrong type fails its cast. No id is set here; callers
		// give one through Save.
		for (int i = 0; i < overrides.length; i += 4)
			def.AddViewOverride(EXT, (String)overrides[i], (String)overrides[i + 1], (String)overrides[i + 2], (ViewBehavior)overrides[i + 3]);
		def.set_Name(name);
		return def;
	}

	static IRoleManager Role(String perspective)
	{
		return new IRoleManager()
		{
			public String PerspectiveFromRole()
			{
				return perspective;
			}

			public String GetCurrentRoleName()
			{
				return "Role";
			}
		};
	}

	/** "name@perspective" of each definition or placeholder whose name starts with the prefix, in order. */
	static List<String> Names(ICollection col, String prefix)
	{
		List<String> list = new ArrayList<String>();
		for (IEnumerator e = col.GetEnumerator(); e.MoveNext(); )
		{
			Object o = e.get_Current();
			// Items must be PlaceHolders or IDefinitions; anything else fails the cast. Because
			// the shared store holds every test's saves, the prefix narrows the result to one
			// test's names, and an empty prefix keeps everything.
			String name = o instanceof PlaceHolder ? ((PlaceHolder)o).get_Name() : ((IDefinition)o).get_Name();
			String persp = o instanceof PlaceHolder ? ((PlaceHolder)o).get_Perspective() : ((IDefinition)o).get_Perspective();
			if (name.startsWith(prefix))
				list.add(name + "@" + persp);
		}
		return list;
	}

	/** The strings of the collection, in order. */
	static List<String> Names(ICollection col)
	{
		List<String> list = new ArrayList<String>();
		for (IEnumerator e = col.GetEnumerator(); e.MoveNext(); )
			list.add((String)e.get_Current());
		return list;
	}

	static List<String> Sorted(List<String> list)
	{
		// Sorts in place by natural String order and returns the same list. For example,
		// "Drv.B@(Base)" comes before "Drv@(Base)" because '.' is 0x2E and '@' is 0x40.
		list.sort(null);
		return list;
	}

	@Test
	void Factories()
	{
		MdrFactory more = new MdrFactory(new String[] { "ReportDef", "RuleDef", "RoleDef" }, false, true);
		assertFalse(mdr.IsMdrType("ReportDef"));
		// IsMdrType accepts " reportdef" once the factory is registered, so type lookup ignores
		// case and surrounding spaces.
		mdr.RegisterFactory(more);
		assertTrue(mdr.IsMdrType(" reportdef"));
		assertEquals(List.of("PerspectiveDef", EXT, "ReportDef", "RuleDef", "RoleDef"), Names(mdr.GetSupportedDefinitionTypes()));
		assertTrue(server.ShouldLoadAllForType(EXT));
		assertFalse(server.ShouldLoadAllForType("ReportDef"));
		for (String type : new String[] { "ruledef", "ExternalDbConnectionDef", "ROLEDEF", "PerspectiveDef" })
			assertTrue(mdr.AllowLiveEdit(type), type);
		assertFalse(mdr.AllowLiveEdit("ReportDef"));
		// Unregistering is needed because mdr is shared; after it, the supported list is back to
		// the two types Build registered.
		mdr.UnregisterFactory(more);
		assertEquals(List.of("PerspectiveDef", EXT), Names(mdr.GetSupportedDefinitionTypes()));
		SiteviewException e = assertThrows(SiteviewException.class, () -> mdr.GetDefinitionObject("NoSuchDef", "x"));
		assertEquals("No factory is registered for the definition type NoSuchDef.", e.getMessage());
	}

	@Test
	void Fetch()
	{
		Ext("F1", "Fetch", "(Base)", "one");
		PerspectiveDef view = Save(Perspective("FetchView", ViewBehavior.Base), "FV", "FetchView", "(Base)", "");
		mdr.InvalidateCache();
		// Five lookups after the invalidate must cost exactly two store reads; all the other
		// lookups are served from the cache. The name lookup "fetch" also matches "Fetch".
		int reads = store.reads;
		assertEquals("F1", mdr.GetDefinitionObject(EXT, "fetch").get_Id());
		assertEquals("one", mdr.GetDefinitionObject(EXT, "Fetch", "(Base)").get_Description());
		assertEquals("Fetch", mdr.GetDefinitionObjectById(EXT, "F1").get_Name());
		assertEquals("FetchView", mdr.GetDefinitionObjectById("PerspectiveDef", "FV", "(Base)").get_Name());
		assertEquals(view.ToXml(), mdr.GetDefinitionObject("PerspectiveDef", "FetchView").ToXml());
		assertEquals(reads + 2, store.reads);
		// A missing name gives null rather than an exception, for both the all-at-once type and
		// the singly loaded type.
		assertNull(mdr.GetDefinitionObject(EXT, "NoSuchName"));
		assertNull(mdr.GetDefinitionObject("PerspectiveDef", "NoSuchName"));
	}

	@Test
	void Perspectives()
	{
		// Sales inherits by default, shows its own version of S1, and blocks S2; S3 has no
		// override.
		Save(Perspective("Sales", ViewBehavior.Inherit, "S1", "Shown", "Sales", ViewBehavior.Base, "S2", "Hidden", "Sales", ViewBehavior.Block), "PS", "Sales", "(Base)", "");
		Ext("S1", "Shown", "(Base)", "base");
		Ext("S1", "Shown", "Sales", "sales");
		Ext("S2", "Hidden", "(Base)", "base");
		Ext("S3", "Plain", "(Base)", "base");
		mdr.InvalidateCache();
		assertEquals("sales", mdr.GetDefinitionObject(EXT, "Shown", "Sales").get_Description());
		// A block hides S2 by name and by id alike.
		assertNull(mdr.GetDefinitionObject(EXT, "Hidden", "Sales"));
		assertNull(mdr.GetDefinitionObjectById(EXT, "S2", "Sales"));
		// With no override, the Inherit default falls back to the base version.
		assertEquals("(Base)", mdr.GetDefinitionObject(EXT, "Plain", "Sales").get_Perspective());
		assertEquals("base", mdr.GetDefinitionObject(EXT, "Shown").get_Description());
		// The role manager is shared through the static repository, so the finally block clears it
		// even if an assertion fails.
		mdr.set_RoleManager(Role("Sales"));
		try
		{
			assertEquals("sales", mdr.GetDefinitionObject(EXT, "Shown").get_Description());
			assertEquals("Sales", mdr.ResolvePerspective(EXT, "(Role)"));
			// For PerspectiveDef, "(Role)" still resolves to "(Base)", while an explicit name such
			// as "Other" passes through unchanged.
			assertEquals("(Base)", mdr.ResolvePerspective("PerspectiveDef", "(Role)"));
			assertEquals("Other", mdr.ResolvePerspective(EXT, "Other"));
		}
		finally
		{
			mdr.set_RoleManager(null);
		}
		assertEquals("en-US", mdr.GetCultureName("Sales"));
		SiteviewException e = assertThrows(SiteviewException.class, () -> mdr.GetDefinitionObject(EXT, "Shown", "Nowhere"));
		assertEquals("The perspective Nowhere was not found.", e.getMessage());
	}

	@Test
	void Lists()
	{
		Save(Perspective("Lists", ViewBehavior.Inherit, "L2", "List2", "Lists", ViewBehavior.Base), "PL", "Lists", "(Base)", "");
		Ext("L1", "List1", "(Base)", "");
		Ext("L2", "List2", "(Base)", "");
		Ext("L2", "List2", "Lists", "");
		Ext("D1", "Drv", "(Base)", "");
		Ext("D2", "Drv.B", "(Base)", "");
		Ext("D3", "DrvB", "(Base)", "");
		mdr.InvalidateCache();
		assertEquals(List.of("List1@(Base)", "List2@(Base)"), Sorted(Names(mdr.GetAllDefObjects(EXT), "List")));
		assertEquals(List.of("List1@(Base)", "List2@Lists"), Sorted(Names(mdr.GetAllDefObjects(EXT, "Lists"), "List")));
		// PerspectiveDef's factory was registered without load-all, so listing it throws instead
		// of returning a partial set.
		SiteviewException e = assertThrows(SiteviewException.class, () -> mdr.GetAllDefObjects("PerspectiveDef"));
		assertEquals("All definitions of the type PerspectiveDef cannot be listed, because its factory does not load them all at once.", e.getMessage());
		// "DrvB" is left out while "Drv.B" is returned; passing true adds "Drv" itself.
		assertEquals(List.of("Drv.B@(Base)"), Names(mdr.GetDerivedDefsFromStore(EXT, "Drv", false), "Drv"));
		assertEquals(List.of("Drv.B@(Base)", "Drv@(Base)"), Sorted(Names(mdr.GetDerivedDefsFromStore(EXT, "Drv", true), "Drv")));
	}

	@Test
	void Placeholders()
	{
		Save(Perspective("Places", ViewBehavior.Block, "H2", "Holda", "Places", ViewBehavior.Base), "PP", "Places", "(Base)", "");
		Ext("H1", "HoldB", "(Base)", "");
		Ext("H2", "Holda", "(Base)", "");
		Ext("H2", "Holda", "Places", "");
		// Without a perspective, only base placeholders are listed, in the order the repository
		// returns them.
		assertEquals(List.of("HoldB@(Base)", "Holda@(Base)"), Names(mdr.GetPlaceHolderList(EXT), "Hold"));
		assertEquals(List.of("Holda@Places"), Names(mdr.GetPlaceHolderList(EXT, "Places"), "Hold"));
		// An unsaved PerspectiveDef can be passed directly: its Inherit default keeps Holda's base
		// version while its override blocks HoldB.
		assertEquals(List.of("Holda@(Base)"), Names(mdr.GetPlaceHolderList(EXT, Perspective("Unsaved", ViewBehavior.Inherit, "H1", "HoldB", "(Base)", ViewBehavior.Block)), "Hold"));
		ICollection all = mdr.GetPlaceHolderList(EXT, "(All)");
		assertEquals(List.of("HoldB@(Base)", "Holda@(Base)", "Holda@Places"), Names(all, "Hold"));
		// The full list also includes PerspectiveDef placeholders such as Places, but not
		// perspective versions like Holda@Places.
		List<String> every = Names(mdr.GetAllPlaceHolders(), "");
		assertTrue(every.containsAll(List.of("HoldB@(Base)", "Holda@(Base)", "Places@(Base)")));
		assertFalse(every.contains("Holda@Places"));
		assertEquals("H1", mdr.GetPlaceHolderForDefinition(EXT, "holdb").get_Id());
		// An id lookup ignores case and surrounding spaces, so " h2 " finds H2.
		assertEquals("Holda", mdr.GetPlaceHolderForDefinitionById(EXT, " h2 ").get_Name());
		List<Object> sorted = new ArrayList<Object>();
		for (IEnumerator e = all.GetEnumerator(); e.MoveNext(); )
			if (((PlaceHolder)e.get_Current()).get_Name().startsWith("Hold"))
				sorted.add(e.get_Current());
		// Three items are sorted: Holda@(Base), Holda@Places and HoldB. With true, Holda sorts
		// before HoldB, as a case-insensitive compare of 'a' with 'b' gives. With false, HoldB
		// comes first, as an ordinal compare gives, since 'B' is 66 and 'a' is 97.
		sorted.sort(new MetaDataRepository.PlaceHolderComparer(true)::Compare);
		assertEquals("Holda", ((PlaceHolder)sorted.get(0)).get_Name());
		assertEquals("HoldB", ((PlaceHolder)sorted.get(2)).get_Name());
		sorted.sort(new MetaDataRepository.PlaceHolderComparer(false)::Compare);
		assertEquals("HoldB", ((PlaceHolder)sorted.get(0)).get_Name());
	}

	@Test
	void Create()
	{
		IDefinition blank = mdr.CreateNewDefinition(EXT, "(Base)", null);
		assertEquals(ExternalDbConnectionDef.class, blank.getClass());
		assertEquals("", blank.get_Id());
		ExternalDbConnectionDef def = Ext("C1", "Created", "(Base)", "made");
		IDefinition read = mdr.CreateDefFromXml(EXT, def.ToXml());
		assertEquals(ExternalDbConnectionDef.class, read.getClass());
		assertEquals(def.ToXml(), read.ToXml());
		// XML parsed under a different, unregistered type name gives null rather than an
		// exception.
		assertNull(mdr.CreateDefFromXml("AutoTaskDef", def.ToXml()));
	}

	@Test
	void DeleteAndInvalidate()
	{
		ExternalDbConnectionDef gone = Ext("X1", "Gone", "(Base)", "");
		// The entry for scope 16 under GLOBAL holds the exact instance that UpdateDefinition was
		// given; a delete removes it there and from the placeholder lookup.
		MdrDefTypesCache.CacheEntry entry = mdr.GetDefTypeFromCache(16, "GLOBAL", EXT, false);
		assertSame(gone, mdr.GetDefinitionFromCache(entry, EXT, "Gone", "(Base)"));
		assertNotNull(mdr.GetPlaceHolderForDefinition(EXT, "Gone"));
		assertTrue(mdr.DeleteDefinition(gone));
		assertNull(mdr.GetDefinitionFromCache(entry, EXT, "Gone", "(Base)"));
		assertNull(mdr.GetPlaceHolderForDefinition(EXT, "Gone"));

		Ext("X2", "Kept", "(Base)", "");
		// A save places the definition in the cache, so this lookup costs no read. After
		// InvalidateCache, two lookups cost one read between them, and ClearCache on that one
		// scope and type costs exactly one more.
		int reads = store.reads;
		mdr.GetDefinitionObject(EXT, "Kept");
		assertEquals(reads, store.reads);
		mdr.InvalidateCache();
		mdr.GetDefinitionObject(EXT, "Kept");
		mdr.GetDefinitionObject(EXT, "Kept");
		assertEquals(reads + 1, store.reads);
		mdr.ClearCache(16, "GLOBAL", EXT);
		assertEquals("X2", mdr.GetDefinitionObject(EXT, "Kept").get_Id());
		assertEquals(reads + 2, store.reads);
	}

	@Test
	void ClientSide()
	{
		Ext("K1", "Client", "(Base)", "c");
		Save(Perspective("ClientView", ViewBehavior.Base), "KV", "ClientView", "(Base)", "");
		MetaDataRepository client = Build(new ClientDefinitionFactory(server));
		// Both repositories use the static cache, so it is invalidated before each lookup to make
		// the client fetch through ClientDefinitionFactory; the final read check proves those
		// fetches reached the same store.
		client.InvalidateCache();
		int reads = store.reads;
		assertEquals(mdr.GetDefinitionObject(EXT, "Client").ToXml(), client.GetDefinitionObject(EXT, "Client").ToXml());
		client.InvalidateCache();
		assertEquals("Client", client.GetDefinitionObjectById(EXT, "K1").get_Name());
		assertEquals(mdr.GetDefinitionObject("PerspectiveDef", "ClientView").ToXml(), client.GetDefinitionObject("PerspectiveDef", "ClientView").ToXml());
		assertEquals(Names(mdr.GetPlaceHolderList(EXT), ""), Names(client.GetPlaceHolderList(EXT), ""));
		assertTrue(store.reads > reads);
	}

	@Test
	void DefinitionTables() throws Exception
	{
		Ext("T1", "Table", "(Base)", "");
		DefinitionTableWithDef all = server.GetAllDefsFromStore("(Base)");
		List<String> names = new ArrayList<String>();
		for (IEnumerator e = all.get_Rows().GetEnumerator(); e.MoveNext(); )
		{
			DataRow row = (DataRow)e.get_Current();
			IDefinition def = (IDefinition)row.get_Item("DefObject");
			// Each row carries the parsed definition, its XML in FDDetails, and the culture taken
			// from the configuration lookup.
			assertEquals(row.get_Item("FDDetails"), def.ToXml());
			assertEquals("en-US", row.get_Item("CultureName"));
			names.add(def.get_Name());
		}
		assertTrue(names.contains("Table"));
		DateTime since = DateTime.get_Now();
		// The pause makes T2's save fall strictly after since, so only T2 qualifies as updated; T1
		// and earlier tests' saves are older.
		Thread.sleep(5);
		Ext("T2", "Later", "(Base)", "");
		DefinitionTableWithDef updated = server.GetUpdatedDefsFromStore("(Base)", since);
		assertEquals(1, updated.get_Rows().get_Count());
		assertEquals("Later", ((IDefinition)updated.get_Rows().get_Item(0).get_Item("DefObject")).get_Name());
	}
}
