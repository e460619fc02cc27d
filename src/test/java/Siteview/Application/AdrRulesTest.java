package Siteview.Application;

import static Siteview.Application.AdrJobsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import Siteview.BusinessLogic.PerspectiveDef;
import Siteview.DefinitionObject;
import Siteview.IDefinition;
import Siteview.PlaceHolder;
import Siteview.SiteviewException;
import Siteview.Xml.ViewBehavior;
import system.Collections.ICollection;
import system.Collections.IEnumerator;

/**
 * The rules the ADR jobs rest on: copies and moves between scopes, remembered misses, the placeholder cache, views
 * through perspectives, and the error paths. Same stack as AdrJobsTest.
 */
class AdrRulesTest
{
	CountingStore store = new CountingStore();
	ApplicationDefinitionRepository adr;

	@BeforeEach
	void Build()
	{
		// The repository cache is static and shared with AdrJobsTest, so it is emptied before each
		// test; otherwise the query counts would depend on earlier tests.
		mdr.InvalidateCache();
		adr = Adr(store, mdr, "(Base)");
	}

	DefinitionObject Save(int scope, String owner, String name)
	{
		return AdrJobsTest.Save(adr, "MenuDef", scope, owner, name, "", "");
	}

	/** An edit saved into another scope is a copy there (same id) unless bCreateNewOnScopeChange is false; an id lookup steps up the chain. */
	@Test
	void CopyOnScopeChange()
	{
		DefinitionObject global = Save(16, "GLOBAL", "Copy1");
		DefinitionObject copy = (DefinitionObject)adr.GetDefinitionForEditing(1, "bob", "", "MenuDef", "Copy1", true);
		assertEquals(1, copy.get_Scope().intValue());
		copy.set_Description("mine");
		assertTrue(adr.UpdateDefinition(copy));
		assertEquals(1, copy.get_OriginalScope());
		mdr.InvalidateCache();
		// The cache was emptied first, so this reads the global from the store and shows the edit
		// never reached it.
		assertEquals("", adr.GetDefinition(16, "GLOBAL", "MenuDef", "Copy1", false).get_Description());
		// An id lookup in bob's scope finds bob's copy before the global, which has the same id.
		IDefinition mine = adr.GetDefinitionById(1, "bob", "MenuDef", global.get_Id(), true);
		assertEquals("mine", mine.get_Description());
		assertEquals(global.get_Id(), mine.get_Id());
		assertEquals(Set.of("Copy1"), Names(adr.GetDefinitionPlaceHolderList(1, "bob", "MenuDef")));
	}

	/** A miss is remembered in each scope asked, until a save of that name; a rename leaves the old name missing. */
	@Test
	void MissesAndRenames()
	{
		// All three misses cost one query between them. The first lookup steps up from scope 1 and
		// remembers the miss in each scope it asked, so the global lookup and the repeat never
		// reach the store.
		int queries = store.queries;
		assertNull(adr.GetDefinition(1, "bob", "MenuDef", "Ghost", true));
		assertNull(adr.GetDefinition(16, "GLOBAL", "MenuDef", "Ghost", false));
		assertNull(adr.GetDefinition(1, "bob", "MenuDef", "Ghost", true));
		assertEquals(queries + 1, store.queries);
		DefinitionObject ghost = Save(16, "GLOBAL", "Ghost");
		queries = store.queries;
		// The save clears the remembered miss, and the scope-1 lookup steps up to the saved
		// instance without a query.
		assertSame(ghost, adr.GetDefinition(1, "bob", "MenuDef", "Ghost", true));
		assertEquals(queries, store.queries);

		DefinitionObject renamed = (DefinitionObject)adr.GetDefinitionForEditing(16, "GLOBAL", "", "MenuDef", "Ghost", false);
		renamed.set_Name("Ghost2");
		assertTrue(adr.UpdateDefinition(renamed));
		// The old name is gone both from the cache and, after the invalidate, from the store.
		assertNull(adr.GetDefinition(16, "GLOBAL", "MenuDef", "Ghost", false));
		mdr.InvalidateCache();
		assertNull(adr.GetDefinition(16, "GLOBAL", "MenuDef", "Ghost", false));
		assertEquals(ghost.get_Id(), adr.GetDefinition(16, "GLOBAL", "MenuDef", "Ghost2", false).get_Id());
		assertFalse(adr.IsDuplicateName("MenuDef", "", 16, "Ghost"));
	}

	/** A scope's placeholder list is loaded once, even when empty, and then kept in step with saves and deletes. */
	@Test
	void PlaceHolderListCache()
	{
		int queries = store.queries;
		// An empty list is cached too, so the second call makes no query.
		assertEquals(0, adr.GetDefinitionPlaceHolderList(4, "Agent", "MenuDef").get_Count());
		assertEquals(0, adr.GetDefinitionPlaceHolderList(4, "Agent", "MenuDef").get_Count());
		assertEquals(queries + 1, store.queries);
		DefinitionObject def = Save(4, "Agent", "Listed");
		queries = store.queries;
		assertEquals(Set.of("Listed"), Names(adr.GetDefinitionPlaceHolderList(4, "Agent", "MenuDef")));
		assertTrue(adr.DeleteDefinition(def));
		assertEquals(0, adr.GetDefinitionPlaceHolderList(4, "Agent", "MenuDef").get_Count());
		// The list after the save, the delete, and the list after it cost one query in all, so the
		// cached list is updated in place rather than reloaded.
		assertEquals(queries + 1, store.queries);
	}

	/**
	 * A perspective's override shows its own version of a definition, in lookups and placeholder lists; other
	 * definitions fall back to "(Base)" under an Inherit default; "(All)" lists every version.
	 */
	@Test
	void Perspectives()
	{
		DefinitionObject base = Save(16, "GLOBAL", "Viewed");
		Save(16, "GLOBAL", "Plain");
		DefinitionObject tier = (DefinitionObject)adr.CreateDefinitionForEditing("MenuDef");
		// The tier version shares the base id; it differs only by perspective.
		tier.set_Id(base.get_Id());
		tier.set_Name("Viewed");
		tier.set_Perspective("Tier2");
		tier.set_Description("tier");
		assertTrue(adr.UpdateDefinition(tier));
		PerspectiveDef pdef = new PerspectiveDef();
		pdef.set_Id("rules-tier2");
		pdef.set_Name("Tier2");
		pdef.set_DefaultBehavior(ViewBehavior.Inherit);
		// Under Tier2 this id shows its Tier2 version. The Inherit default sends every other
		// definition to "(Base)".
		pdef.AddViewOverride("MenuDef", base.get_Id(), "Viewed", "Tier2", ViewBehavior.Base);
		mdr.UpdateDefinition(pdef);

		mdr.InvalidateCache();
		ApplicationDefinitionRepository tier2 = Adr(store, mdr, "Tier2");
		assertEquals("tier", tier2.GetDefinition(16, "GLOBAL", "MenuDef", "Viewed", false).get_Description());
		assertEquals("tier", tier2.GetDefinitionById(16, "GLOBAL", "MenuDef", base.get_Id(), false).get_Description());
		// An explicit "(Base)" perspective gets the base version even from a Tier2 repository.
		assertEquals("", tier2.GetDefinition(16, "GLOBAL", "", "MenuDef", "Viewed", "", "(Base)", false).get_Description());
		assertEquals("(Base)", tier2.GetDefinition(16, "GLOBAL", "MenuDef", "Plain", false).get_Perspective());
		ICollection list = tier2.GetDefinitionPlaceHolderList(16, "GLOBAL", "MenuDef");
		// There is one placeholder per name: Viewed in its Tier2 version and Plain in its base
		// version.
		assertEquals(2, list.get_Count());
		for (IEnumerator e = list.GetEnumerator(); e.MoveNext();)
		{
			PlaceHolder ph = (PlaceHolder)e.get_Current();
			assertEquals(ph.get_Name().equals("Viewed") ? "Tier2" : "(Base)", ph.get_Perspective());
		}
		// "(All)" lists both versions of Viewed plus Plain, which is 3.
		assertEquals(3, tier2.GetDefinitionPlaceHolderList(16, "GLOBAL", "", "MenuDef", "(All)").get_Count());
	}

	/** Deletes the store does not confirm change nothing; a missing definition or an unknown class is an error naming it. */
	@Test
	void ErrorPaths()
	{
		DefinitionObject def = Save(16, "GLOBAL", "Kept");
		DefinitionObject elsewhere = (DefinitionObject)def.CloneForEdit();
		// The clone is moved to bob's scope 1, where nothing was saved, so the store has nothing
		// there to delete.
		elsewhere.ReconcileScope(1, "bob");
		elsewhere.ApplyEdits();
		assertFalse(adr.DeleteDefinition(elsewhere));
		assertFalse(adr.DeleteDefinition(adr.CreateDefinitionForEditing("MenuDef")));
		// Neither failed delete touched the cache, which still holds the instance saved at the
		// top.
		assertSame(def, adr.GetDefinition(16, "GLOBAL", "MenuDef", "Kept", false));

		SiteviewException ex = assertThrows(SiteviewException.class, () -> adr.GetDefinitionForEditing(16, "GLOBAL", "", "MenuDef", "Lost", false));
		assertEquals("The definition Lost was not found.", ex.getMessage());
		// All three entry points reject an unregistered class with the same message.
		for (Runnable call : new Runnable[] { () -> adr.CreateDefinitionForEditing("NoSuchDef"), () -> adr.CreateDefFromXml("NoSuchDef", "<NoSuchDef/>"),
			() -> adr.SupportedScopes("NoSuchDef") })
			assertEquals("The definition class NoSuchDef is not known.", assertThrows(SiteviewException.class, call::run).getMessage());
	}
}
