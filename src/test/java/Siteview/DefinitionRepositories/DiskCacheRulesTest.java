package Siteview.DefinitionRepositories;

import static Siteview.Application.AdrJobsTest.Adr;
import static Siteview.Application.AdrJobsTest.Save;
import static Siteview.Application.AdrJobsTest.mdr;
import static Siteview.DefinitionRepositories.DiskCacheJobsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import Siteview.Application.ApplicationDefinitionRepository;
import Siteview.ExternalDbConnectionDef;
import Siteview.PlaceHolder;
import Siteview.SiteviewException;

import system.Collections.IEnumerator;
import system.Runtime.Serialization.SerializationException;

/** The rules and error paths the disk cache jobs rest on. */
class DiskCacheRulesTest
{
	/**
	 * This class may run without DiskCacheJobsTest, so it cleans the directory itself. Its
	 * connection ids differ from that class's ids.
	 */
	@BeforeAll
	static void CleanStore()
	{
		Delete(STORE);
	}

	static ExternalDbConnectionDef Def(String id, String name, String perspective)
	{
		// The description is the id, so answers can also be told apart by Description.
		ExternalDbConnectionDef def = DiskCacheJobsTest.Def(id, name, id);
		def.set_Perspective(perspective);
		return def;
	}

	@Test
	void DiskLookupsFollowVersionPerspectiveTypeAndNameRules()
	{
		InMemoryMdrLiaison store = new InMemoryMdrLiaison();
		// Two definitions share a name; the one at version 10 is newer than the one at version 9.
		for (int i = 0; i < 10; i++)
		{
			// D2 is saved ten times and D1 nine, giving versions 10 and 9. The lookup by the
			// shared name Dup must give D2.
			store.UpdateDefinition(Def("D2", "Dup", "(Base)"), "en-US");
			if (i < 9)
				store.UpdateDefinition(Def("D1", "Dup", "(Base)"), "en-US");
		}
		store.UpdateDefinition(Def("Q1", "O'Brien", "(Base)"), "en-US");
		store.UpdateDefinition(Def("Q2", "O'Brien.Child", "(Base)"), "en-US");
		store.UpdateDefinition(Def("X1", "O'BrienX", "(Base)"), "en-US");
		// Q1 now has a base row and a Main row.
		store.UpdateDefinition(Def("Q1", "O'Brien", "Main"), "en-US");
		ExternalDbConnectionDef onlyMain = Def("M1", "OnlyMain", "Main");
		onlyMain.set_Folder("Finance");
		store.UpdateDefinition(onlyMain, "en-US");
		// The same name in another type must not answer lookups for T.
		Siteview.BusinessLogic.PerspectiveDef persp = new Siteview.BusinessLogic.PerspectiveDef();
		persp.set_Name("Dup");
		store.UpdateDefinition(persp, "en-US");
		DefinitionDiskCacheLiaison cache = Cache(store, "rules1");
		cache.UpdateCache("(Base)", "s1");

		assertTrue(cache.GetDefFromStoreAsXml(T, "Dup", "(Base)").contains("Id=\"D2\""));
		// Perspective and type are matched, the perspective without regard to case.
		assertEquals(EMPTY, cache.GetDefFromStoreAsXml(T, "OnlyMain", "(Base)"));
		assertTrue(cache.GetDefFromStoreAsXml(T, "OnlyMain", "main").contains("Id=\"M1\""));
		assertTrue(cache.GetDefFromStoreByIdAsXml(T, "Q1", "Main").contains("Perspective=\"Main\""));
		assertTrue(cache.GetDefFromStoreByIdAsXml(T, "Q1", "(Base)").contains("Perspective=\"(Base)\""));
		assertTrue(cache.GetDefFromStoreAsXml("PerspectiveDef", "Dup", "(Base)").startsWith("<PerspectiveDef"));
		// The seven rows are D1, D2, Q1 base, Q2, X1, Q1 Main and M1.
		assertEquals(7, Count(cache.GetAllDefsFromStoreAsXml(T), "<" + T));
		// A quote in a name, and derived names: children only, the base when asked, never "O'BrienX".
		String derived = cache.GetDerivedDefsFromStoreAsXml(T, "O'Brien", false, "(Base)");
		assertTrue(derived.contains("Id=\"Q2\"") && Count(derived, "<" + T) == 1, derived);
		derived = cache.GetDerivedDefsFromStoreAsXml(T, "O'Brien", true, "(Base)");
		assertTrue(derived.contains("Id=\"Q1\"") && Count(derived, "<" + T) == 2, derived);
		// Placeholders of the type come in name order, with the values of their rows.
		StringBuilder names = new StringBuilder();
		for (IEnumerator e = cache.GetPlaceholderList(T).GetEnumerator(); e.MoveNext(); )
		{
			PlaceHolder ph = (PlaceHolder)e.get_Current();
			names.append(ph.get_Name()).append(',');
			if (ph.get_Id().equals("M1"))
				assertEquals("Main|M1|Finance|16|GLOBAL", ph.get_Perspective() + "|" + ph.get_Description() + "|" + ph.get_Folder() + "|" + ph.get_Scope() + "|" + ph.get_ScopeOwner());
		}
		// "." sorts before "X" and "'" before "n", hence O'Brien.Child, O'BrienX, then OnlyMain.
		assertEquals("Dup,Dup,O'Brien,O'Brien,O'Brien.Child,O'BrienX,OnlyMain,", names.toString());
	}

	@Test
	void CacheUpdateErrorPaths()
	{
		// A deleted record that was never cached is passed over.
		Store store = new Store();
		store.UpdateDefinition(Def("A1", "Sales", "(Base)"), "en-US");
		DefinitionDiskCacheLiaison cache = Cache(store, "rules2");
		cache.UpdateCache("(Base)", "s1");
		// A perspective with no rows of its own gets no update time.
		cache.UpdateCache("Mobile", "s1");
		// The unknown record id reaches the cache together with a real change to A1.
		store.m_deleted.Add("neverCached");
		store.UpdateDefinition(Def("A1", "Sales", "(Base)"), "en-US");
		cache.UpdateCache("(Base)", "s1");
		assertTrue(cache.GetDefFromStoreAsXml(T, "Sales", "(Base)").contains("Id=\"A1\""));

		// An unreadable cache directory file stops a new cache on that connection.
		assertTrue(new File(STORE, "rules3").mkdirs());
		// assertDoesNotThrow is here only to take the IOException Files.write may throw.
		assertDoesNotThrow(() -> Files.write(new File(STORE, "rules3/SiteviewDefs.cache").toPath(), "not a directory".getBytes()));
		// The constructor reads the directory file, so the failure comes from the constructor,
		// before any UpdateCache.
		assertThrows(SerializationException.class, () -> Cache(store, "rules3"));
	}

	/**
	 * The ADR disk cache: a new cache on the connection answers from what is on disk, a scope without rows gets an
	 * empty block, an item list comes in one block per scope, an id no row has gives no result over several scopes,
	 * a dupe check passes over the definition's own id, and a lost definition file is an error naming the class.
	 */
	@Test
	void AdrDiskCacheRules()
	{
		AdrDiskCacheLiaison filled = AdrCache(new InMemoryAdrLiaison(), "adr2");
		mdr.InvalidateCache();
		ApplicationDefinitionRepository adr = Adr(filled, mdr, "(Base)");
		String id = Save(adr, "MenuDef", 16, "GLOBAL", "RuA", "", "").get_Id();
		Save(adr, "MenuDef", 1, "bob", "RuU", "", "");
		Save(adr, "MenuDef", 1, "o'neil", "RuQ", "", "");
		filled.UpdateCache("(Base)", "s1");

		// A second cache over an empty store can only answer from the files the first one wrote.
		AdrDiskCacheLiaison cache = AdrCache(new InMemoryAdrLiaison(), "adr2");
		cache.UpdateCache("(Base)", "s1");
		String found = Ask(cache, "Category=\"SpecifiedItems\" Class=\"MenuDef\" Name=\"RuA\"", U + G);
		// bob has no RuA, so his scope comes back as an empty block.
		assertTrue(found.contains("Id=\"" + id + "\"") && found.contains("<Scope Owner=\"bob\" Scope=\"User\"/>"), found);
		found = Ask(cache, "Category=\"ItemList\" Class=\"MenuDef\"", U + G);
		// The Global block comes before the User block.
		assertTrue(found.matches(".*\"Global\"><MenuDef [^>]*Name=\"RuA\"[^>]*/></Scope><Scope [^>]*\"User\"><MenuDef [^>]*Name=\"RuU\".*"), found);
		assertEquals("<AdrResult/>", Ask(cache, "Category=\"SpecifiedItems\" Class=\"MenuDef\" Id=\"nobody\"", U + G));
		// a quote in an owner
		assertTrue(Ask(cache, "Category=\"PlaceholderList\" Class=\"MenuDef\"", "<Scope Scope=\"User\" Owner=\"o'neil\"/>").contains("Name=\"RuQ\""));
		// The definition's own id is passed over, so its name does not count as a duplicate.
		assertTrue(Ask(cache, "Category=\"DupeCheck\" Class=\"MenuDef\" Name=\"RuA\" Id=\"" + id + "\"", G).contains("Count=\"0\""));

		// Only the definition files go; the .cache files stay, so the lookup itself fails.
		for (File f : new File(STORE, "adr2").listFiles((d, n) -> n.endsWith(".def")))
			f.delete();
		SiteviewException ex = assertThrows(SiteviewException.class, () -> Ask(cache, "Category=\"ItemList\" Class=\"MenuDef\"", G));
		assertEquals("Error reading the list of definitions of the type MenuDef.", ex.getMessage());
		assertInstanceOf(system.IO.FileNotFoundException.class, ex.getCause());
	}
}
