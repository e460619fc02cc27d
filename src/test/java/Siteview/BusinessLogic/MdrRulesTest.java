/*
 * Exercises the MetaDataRepository rules that the MDR job tests depend on, against the shared mdr,
 * server and store statically imported from MdrJobsTest. Each test saves definitions and
 * perspectives through that stack. It then checks the answers both from the warm cache and, after
 * InvalidateCache, from what the store kept. Tests that set a role manager clear it in finally,
 * because the repository is a shared static and a leftover role would change which perspective
 * later calls use.
 */
package Siteview.BusinessLogic;

import static Siteview.BusinessLogic.MdrJobsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import Siteview.AutoTaskDef;
import Siteview.ExternalDbConnectionDef;
import Siteview.MdrFactory;
import Siteview.SiteviewException;
import Siteview.Xml.ViewBehavior;

/**
 * The rules and error paths the MDR jobs rest on, over the stack of MdrJobsTest (built afresh in this class's JVM).
 */
class MdrRulesTest
{
	@Test
	void savingKeepsOneNewestVersion()
	{
		// Loading the list first means the two saves below must update a list that is already
		// cached; the first placeholder check runs before the cache is invalidated.
		mdr.GetPlaceHolderList(EXT);
		Ext("V1", "Versioned", "(Base)", "v1");
		Ext("V1", "Versioned", "(Base)", "v2");
		Save(Perspective("Again", ViewBehavior.Base), "PA", "Again", "(Base)", "v1");
		Save(Perspective("Again", ViewBehavior.Base), "PA", "Again", "(Base)", "v2");
		assertEquals("v2", mdr.GetDefinitionObject(EXT, "Versioned").get_Description());
		assertEquals(List.of("Versioned@(Base)"), Names(mdr.GetPlaceHolderList(EXT), "Versioned"));
		assertEquals("v2", mdr.GetPlaceHolderForDefinition(EXT, "Versioned").get_Description());
		// Drops the cached definitions so the checks that follow read what the store kept: still a
		// single Versioned entry, carrying the newest description.
		mdr.InvalidateCache();
		assertEquals("v2", mdr.GetDefinitionObjectById(EXT, "V1").get_Description());
		assertEquals("v2", mdr.GetDefinitionObject("PerspectiveDef", "Again").get_Description());
		assertEquals(List.of("Versioned@(Base)"), Names(mdr.GetAllDefObjects(EXT), "Versioned"));
		assertEquals(List.of("Versioned@(Base)"), Names(mdr.GetPlaceHolderList(EXT), "Versioned"));
		// a type the MDR does not hold is not written
		int rows = server.GetAllDefsFromStore("(Base)").get_Rows().get_Count();
		assertTrue(mdr.UpdateDefinition(new AutoTaskDef()));
		assertEquals(rows, server.GetAllDefsFromStore("(Base)").get_Rows().get_Count());
	}

	@Test
	void perspectiveRules()
	{
		// RuleA gets a Base override, RuleB a Block override and RuleC none, so under Strict only
		// RuleA survives as RuleA@Strict. RuleB is hidden by its Block override and RuleC by the
		// Block default.
		Save(Perspective("Strict", ViewBehavior.Block, "R1", "RuleA", "Strict", ViewBehavior.Base, "R2", "RuleB", "Strict", ViewBehavior.Block),
			"PR", "Strict", "(Base)", "");
		Ext("R1", "RuleA", "(Base)", "base");
		Ext("R1", "RuleA", "Strict", "strict");
		Ext("R2", "RuleB", "Strict", "strict");
		Ext("R3", "RuleC", "(Base)", "base");
		// Clears the cache so the listings below are built from stored rows and the perspective's
		// rules.
		mdr.InvalidateCache();
		// "(Base)" lists only the base versions
		assertEquals(List.of("RuleA@(Base)", "RuleC@(Base)"), Names(mdr.GetAllDefObjects(EXT, "(Base)"), "Rule"));
		// Block default and Block override hide; the override's version is the one listed
		assertEquals(List.of("RuleA@Strict"), Names(mdr.GetAllDefObjects(EXT, "Strict"), "Rule"));
		// With this role, calls that name no perspective take Strict: the list keeps only RuleA's
		// override, and RuleC, hidden by the Block default, is not found by name.
		mdr.set_RoleManager(Role("Strict"));
		try
		{
			assertEquals(List.of("RuleA@Strict"), Names(mdr.GetAllDefObjects(EXT), "Rule"));
			assertNull(mdr.GetDefinitionObject(EXT, "RuleC"));
		}
		finally
		{
			mdr.set_RoleManager(null);
		}
		// blank means "(Base)", names are trimmed, a type without perspectives ignores the name
		assertEquals("base", mdr.GetDefinitionObject(EXT, "RuleC", "  ").get_Description());
		assertEquals("strict", mdr.GetDefinitionObject(EXT, "RuleA", " Strict ").get_Description());
		assertEquals("PR", mdr.GetDefinitionObject("PerspectiveDef", "Strict", "Nowhere").get_Id());
		// an Inherit default passes the base versions of a type it has no overrides for
		mdr.RegisterFactory(new MdrFactory(new String[] { "TriggerDef" }, false, true));
		// Field Ops overrides only RuleA, so under its Inherit default the TriggerDef Nightly,
		// which has no override there, is answered in its (Base) version.
		Save(Perspective("Field Ops", ViewBehavior.Inherit, "R1", "RuleA", "Strict", ViewBehavior.Base), "PF", "Field Ops", "(Base)", "");
		Save(new TriggerDef(), "T1", "Nightly", "(Base)", "");
		assertEquals(List.of("Nightly@(Base)"), Names(mdr.GetPlaceHolderList("TriggerDef", "Field Ops"), ""));
		mdr.set_RoleManager(Role("Field Ops"));
		try
		{
			assertEquals("T1", mdr.GetDefinitionObject("TriggerDef", "Nightly").get_Id());
		}
		finally
		{
			mdr.set_RoleManager(null);
		}
		// Every lookup that names a perspective the repository does not have must throw the same
		// message.
		for (Executable call : List.<Executable>of(() -> mdr.GetPlaceHolderList(EXT, "Nowhere"), () -> mdr.GetAllDefObjects(EXT, "Nowhere"),
			() -> mdr.GetDefinitionObjectById(EXT, "R1", "Nowhere")))
			assertEquals("The perspective Nowhere was not found.", assertThrows(SiteviewException.class, call).getMessage());
	}

	@Test
	void derivedDefsHonourRetrieveBaseDef()
	{
		Ext("G1", "Ledger", "(Base)", "");
		Ext("G2", "Ledger.2024", "(Base)", "");
		Ext("G3", "Ledger.Archive", "(Base)", "");
		// answered from the cache, as the store answers (MdrJobsTest.Lists)
		assertEquals(List.of("Ledger.2024@(Base)", "Ledger.Archive@(Base)"), Sorted(Names(mdr.GetDerivedDefsFromStore(EXT, "Ledger", false), "Ledger")));
		// Sorted makes the check independent of the order the store returns; the plain base name
		// sorts last because '.' comes before '@'.
		assertEquals(List.of("Ledger.2024@(Base)", "Ledger.Archive@(Base)", "Ledger@(Base)"), Sorted(Names(mdr.GetDerivedDefsFromStore(EXT, "Ledger", true), "Ledger")));
	}

	@Test
	void deleteForgetsOnlyThatVersion()
	{
		Save(Perspective("Trim", ViewBehavior.Inherit, "Z1", "Zed", "Trim", ViewBehavior.Base), "PZ", "Trim", "(Base)", "");
		Ext("Z1", "Zed", "(Base)", "base");
		ExternalDbConnectionDef trim = Ext("Z1", "Zed", "Trim", "trim");
		// "(All)" lists every perspective's version, so both Zed rows appear before the delete.
		assertEquals(List.of("Zed@(Base)", "Zed@Trim"), Names(mdr.GetPlaceHolderList(EXT, "(All)"), "Zed"));
		assertTrue(mdr.DeleteDefinition(trim));
		assertEquals(List.of("Zed@(Base)"), Names(mdr.GetPlaceHolderList(EXT, "(All)"), "Zed"));
		// Reads the cache entry for the GLOBAL scope directly, to show the delete removed the Trim
		// version there and kept the base one.
		MdrDefTypesCache.CacheEntry entry = mdr.GetDefTypeFromCache(16, "GLOBAL", EXT, false);
		assertEquals("base", mdr.GetDefinitionFromCache(entry, EXT, "Zed", "(Base)").get_Description());
		assertNull(mdr.GetDefinitionFromCache(entry, EXT, "Zed", "Trim"));
		// nothing cached for the scope, or a type the MDR does not hold: nothing to forget
		ExternalDbConnectionDef scoped = new ExternalDbConnectionDef();
		scoped.ReconcileScope(4, "Someone");
		assertTrue(mdr.DeleteDefinition(scoped));
		assertTrue(mdr.DeleteDefinition(new AutoTaskDef()));
	}

	@Test
	void unknownTypesNamesAndIds()
	{
		// Each call that needs a factory for an unregistered type throws the same message, while
		// IsMdrType answers false instead of throwing.
		for (Executable call : List.<Executable>of(() -> mdr.GetPlaceHolderList("NoSuchDef"), () -> mdr.CreateNewDefinition("NoSuchDef", "", null),
			() -> mdr.AllowLiveEdit("NoSuchDef"), () -> mdr.GetDefinitionObjectById("NoSuchDef", "x")))
			assertEquals("No factory is registered for the definition type NoSuchDef.", assertThrows(SiteviewException.class, call).getMessage());
		assertFalse(mdr.IsMdrType("NoSuchDef"));
		// unregistering unmaps the factory's types, but not one another factory has taken over since
		MdrFactory first = new MdrFactory(new String[] { "EventDef", "ReferenceDef" }, false, false);
		mdr.RegisterFactory(first);
		mdr.RegisterFactory(new MdrFactory(new String[] { "ReferenceDef" }, false, false));
		mdr.UnregisterFactory(first);
		assertFalse(mdr.IsMdrType("EventDef"));
		assertTrue(mdr.IsMdrType("ReferenceDef"));
		Save(Perspective("Known", ViewBehavior.Base), "PK", "Known", "(Base)", "");
		mdr.InvalidateCache();
		// The read counter, taken after invalidating, shows that unknown names and ids of a type
		// with placeholders are answered without reaching the store.
		int reads = store.reads;
		// no placeholder for it, so the store is not asked
		assertNull(mdr.GetDefinitionObject("PerspectiveDef", "Unknown"));
		assertNull(mdr.GetDefinitionObjectById("PerspectiveDef", "NOID"));
		assertEquals(reads, store.reads);
		assertNull(mdr.GetDefinitionObjectById(EXT, "NOID"));
		assertNull(mdr.GetPlaceHolderForDefinitionById(EXT, "NOID", "(Base)"));
	}
}
