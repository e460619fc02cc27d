package Siteview.DefinitionRepositories;

import static Siteview.Application.AdrJobsTest.Adr;
import static Siteview.Application.AdrJobsTest.Names;
import static Siteview.Application.AdrJobsTest.Save;
import static Siteview.Application.AdrJobsTest.mdr;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import Siteview.Application.AdrJobsTest.CountingStore;
import Siteview.Application.ApplicationDefinitionRepository;
import Siteview.Application.IAdrLiaison;
import Siteview.BusinessLogic.MetaDataRepository;
import Siteview.BusinessLogic.ServerDefinitionFactory;
import Siteview.ChangeManager.ChangeMonitor;
import Siteview.ConnectionDef;
import Siteview.DefinitionCacheLevel;
import Siteview.ExternalDbConnectionDef;
import Siteview.IBllOrchestrator;
import Siteview.MdrFactory;
import Siteview.PlaceHolder;
import Siteview.SiteviewException;

import system.Collections.IEnumerator;
import system.Collections.Specialized.StringCollection;
import system.Data.DataRow;
import system.DateTime;
import system.Runtime.Serialization.Formatters.Binary.BinaryFormatter;
import system.Xml.XmlReader;
import system.Xml.XmlWriter;

/** One test per disk cache job: the MDR disk cache, the ADR disk cache, the last-cleared record and the definition tables. */
class DiskCacheJobsTest
{
	/**
	 * The cache files of every connection live under this directory, one subdirectory per
	 * connection id.
	 */
	static final String T = "ExternalDbConnectionDef";
	static final String EMPTY = "<Siteview></Siteview>";
	static final File STORE = new File(System.getProperty("user.home"), ".siteview/IsolatedStorage");

	/** A caller's store: the in-memory one, counting the rows it hands to the cache and reporting deletions. */
	static class Store extends InMemoryMdrLiaison
	{
		/**
		 * The row count of the last fetch shows whether UpdateCache took everything or only
		 * changes.
		 */
		int m_iRows;
		StringCollection m_deleted = new StringCollection();

		@Override
		public DefinitionTableWithDef GetAllDefsFromStore(String p)
		{
			DefinitionTableWithDef table = super.GetAllDefsFromStore(p);
			m_iRows = table.get_Rows().get_Count();
			return table;
		}

		@Override
		public DefinitionTableWithDef GetUpdatedDefsFromStore(String p, DateTime since)
		{
			DefinitionTableWithDef table = super.GetUpdatedDefsFromStore(p, since);
			// m_deleted is never cleared, so every later changes fetch reports the same record ids
			// again.
			table.set_DeletedDefs(m_deleted);
			m_iRows = table.get_Rows().get_Count();
			return table;
		}

		/** Reports the record of the definition as deleted, and gives its record id. */
		String Delete(String defId)
		{
			// This assumes a row with that id exists; an unknown id throws
			// ArrayIndexOutOfBoundsException.
			String recId = super.GetAllDefsFromStore("(Base)").Select("DefRecID = '" + defId + "'")[0].get_Item("FDRecID").toString();
			m_deleted.Add(recId);
			return recId;
		}
	}

	@BeforeAll
	static void CleanStore()
	{
		// Files left by an earlier run would otherwise answer the lookups. The tests also use a
		// different connection id each.
		Delete(STORE);
	}

	/**
	 * Children go first because File.delete fails on a non-empty directory. listFiles gives null
	 * for a plain or missing file, so both end here.
	 */
	static void Delete(File f)
	{
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				Delete(c);
		f.delete();
	}

	static DefinitionDiskCacheLiaison Cache(InMemoryMdrLiaison store, String connId)
	{
		return new DefinitionDiskCacheLiaison(store, new ConnectionDef(connId, DefinitionCacheLevel.Disk));
	}

	static ExternalDbConnectionDef Def(String id, String name, String desc)
	{
		ExternalDbConnectionDef def = new ExternalDbConnectionDef();
		def.set_Id(id);
		def.set_Name(name);
		def.set_Description(desc);
		return def;
	}

	static int Count(String xml, String what)
	{
		// The -1 keeps trailing empty parts, so a match at the end still counts. For example,
		// "<a><a" split on "<a" gives three parts, so the count is 2. what is a regular
		// expression; the markers passed hold no special characters.
		return xml.split(what, -1).length - 1;
	}

	@Test
	void MdrDiskCacheFillsServesPersistsAndResets()
	{
		Store store = new Store();
		DefinitionDiskCacheLiaison cache = Cache(store, "conn1");
		cache.UpdateDefinition(Def("A1", "Sales", "v1"), "en-US");
		cache.UpdateDefinition(Def("B1", "Sales.East", "b"), "en-US");
		// Before UpdateCache every call passes through: the store gives "" for a missing definition.
		assertEquals("", cache.GetDefFromStoreAsXml(T, "Nope", "(Base)"));
		assertEquals(2, cache.GetPlaceholderList(T).get_Count());

		cache.UpdateCache("(Base)", "schema1");
		// Both rows, so the first UpdateCache is a full fetch.
		assertEquals(2, store.m_iRows);
		// The store changes behind the cache, which has not been updated since.
		store.UpdateDefinition(Def("A1", "Sales", "v2"), "en-US");
		// Answered from disk, which does not have v2 yet, also for a repository built over the cache.
		assertTrue(cache.GetDefFromStoreAsXml(T, "Sales", "(Base)").contains("Description=\"v1\""));
		MetaDataRepository mdr = new MetaDataRepository(new ServerDefinitionFactory(cache), new ChangeMonitor(), key -> "en-US");
		mdr.RegisterFactory(new MdrFactory(new String[] {"PerspectiveDef", T}, true, false));
		assertEquals("v1", mdr.GetDefinitionObject(T, "Sales").get_Description());
		assertEquals("b", mdr.GetDefinitionObjectById(T, "B1").get_Description());
		assertEquals(2, mdr.GetPlaceHolderList(T).get_Count());

		// The next update takes only the changed row; one that only deletes drops the record's row and file.
		cache.UpdateCache("(Base)", "schema1");
		// Only A1's row changed, so only it is fetched.
		assertEquals(1, store.m_iRows);
		String recB = store.Delete("B1");
		// Each record is kept in a file named by its record id, with the extension .def.
		assertTrue(new File(STORE, "conn1/" + recB + ".def").isFile());
		cache.UpdateCache("(Base)", "schema1");
		// No row changed; the fetch carries only the deleted record id.
		assertEquals(0, store.m_iRows);
		assertFalse(new File(STORE, "conn1/" + recB + ".def").exists());
		assertTrue(cache.GetDefFromStoreAsXml(T, "Sales", "(Base)").contains("Description=\"v2\""));
		assertTrue(cache.GetDefFromStoreByIdAsXml(T, "A1", "(Base)").contains("Description=\"v2\""));
		// A definition missing from disk gives the empty Siteview element, where the pass-through
		// at 267 gave "".
		assertEquals(EMPTY, cache.GetDefFromStoreAsXml(T, "Sales.East", "(Base)"));
		assertEquals(EMPTY, cache.GetDefFromStoreByIdAsXml(T, "B1", "(Base)"));
		String all = cache.GetAllDefsFromStoreAsXml(T);
		assertTrue(all.startsWith("<Siteview><" + T) && Count(all, "<" + T) == 1, all);
		// Without the flag the base name Sales is left out, and Sales.East is gone.
		assertEquals(EMPTY, cache.GetDerivedDefsFromStoreAsXml(T, "Sales", false, "(Base)"));
		assertEquals(1, Count(cache.GetDerivedDefsFromStoreAsXml(T, "Sales", true, "(Base)"), "<" + T));
		IEnumerator e = cache.GetPlaceholderList(T).GetEnumerator();
		assertTrue(e.MoveNext());
		assertEquals("A1", ((PlaceHolder)e.get_Current()).get_Id());
		assertFalse(e.MoveNext());

		// A new cache on the same connection reads the cache back from disk: over an empty store it
		// fetches only changes, and still answers with what is on disk.
		Store empty = new Store();
		DefinitionDiskCacheLiaison again = Cache(empty, "conn1");
		again.UpdateCache("(Base)", "schema1");
		assertTrue(again.GetDefFromStoreAsXml(T, "Sales", "(Base)").contains("Description=\"v2\""));
		assertEquals(EMPTY, again.GetDefFromStoreAsXml(T, "Sales.East", "(Base)"));

		// Another schema id resets the cache: everything is fetched again (here, nothing).
		again.UpdateCache("(Base)", "schema2");
		assertEquals(EMPTY, again.GetDefFromStoreAsXml(T, "Sales", "(Base)"));
		assertEquals(EMPTY, again.GetAllDefsFromStoreAsXml(T));
		assertEquals(0, new File(STORE, "conn1").list((d, n) -> n.endsWith(".def")).length);
	}

	static final String G = "<Scope Scope=\"Global\" Owner=\"GLOBAL\"/>", U = "<Scope Scope=\"User\" Owner=\"bob\"/>";

	static AdrDiskCacheLiaison AdrCache(IAdrLiaison store, String connId)
	{
		// An orchestrator that overrides nothing is enough for these calls.
		return new AdrDiskCacheLiaison(store, new ConnectionDef(connId, DefinitionCacheLevel.Disk), new IBllOrchestrator() {});
	}

	/** The answer to one request, written by hand in the AdrQuery format, with its scopes. */
	static String Ask(IAdrLiaison liaison, String request, String scopes)
	{
		return liaison.ResolveQuery("<AdrQuery><Request " + request + ">" + scopes + "</Request></AdrQuery>");
	}

	@Test
	void AdrDiskCacheFillsAnswersFromDiskAndPassesWritesThrough()
	{
		CountingStore store = new CountingStore();
		AdrDiskCacheLiaison cache = AdrCache(store, "adr1");
		mdr.InvalidateCache();
		ApplicationDefinitionRepository adr = Adr(cache, mdr, "(Base)");
		String idA = Save(adr, "MenuDef", 16, "GLOBAL", "DcA", "", "").get_Id();
		String idB = Save(adr, "MenuDef", 16, "GLOBAL", "DcB", "Incident", "").get_Id();
		// bob's definition shares the name DcA with the global one, which the multi-scope lookups
		// below rely on.
		String idU = Save(adr, "MenuDef", 1, "bob", "DcA", "", "").get_Id();
		String idT = Save(adr, "AutoTaskDef", 16, "GLOBAL", "DcT", "", "").get_Id();
		// Before UpdateCache queries pass through: the store gives no answer to an ItemList.
		String itemList = "Category=\"ItemList\" Class=\"MenuDef\" LinkedTo=\"Incident\"";
		int queries = store.queries;
		// The store stub answers no ItemList, so the answer must come from disk after UpdateCache.
		assertEquals("<AdrResult/>", Ask(cache, itemList, G));
		assertEquals(queries + 1, store.queries);

		// UpdateCache writes each storage table and its definitions to disk.
		cache.UpdateCache("(Base)", "schema1");
		File dir = new File(STORE, "adr1");
		// One .def file per saved definition: DcA, DcB, bob's DcA and DcT.
		assertEquals(4, dir.list((d, n) -> n.endsWith(".def")).length);
		assertTrue(new File(dir, "SITEVIEWAPPDEFS.cache").isFile() && new File(dir, "SITEVIEWQUICKACTIONS.cache").isFile());

		// Then queries are answered from disk, none reaching the store.
		queries = store.queries;
		String found = Ask(cache, "Category=\"SpecifiedItems\" Class=\"MenuDef\" Name=\"DcA\"", G);
		assertTrue(found.contains("Id=\"" + idA + "\"") && Count(found, "<MenuDef ") == 1, found);
		assertTrue(Ask(cache, "Category=\"SpecifiedItems\" Class=\"AutoTaskDef\" Id=\"" + idT + "\"", G).contains("Name=\"DcT\""));
		// Over several scopes the name is found from the id, and each scope gives its definition of that name.
		found = Ask(cache, "Category=\"SpecifiedItems\" Class=\"MenuDef\" Id=\"" + idA + "\"", U + G);
		// Two results: the global DcA and bob's DcA, found by the name taken from the global id.
		assertTrue(found.contains("Id=\"" + idU + "\"") && Count(found, "<MenuDef ") == 2, found);
		found = Ask(cache, "Category=\"PlaceholderList\" Class=\"MenuDef\" LinkedTo=\"Incident\"", G);
		assertTrue(found.contains("Name=\"DcB\"") && Count(found, "<Item ") == 1, found);
		String all = "Category=\"PlaceholderList\" Class=\"MenuDef\" LinkedTo=\"(Alllinked)\"";
		// Both global menus, DcA and DcB; bob's is in a scope not asked for.
		assertEquals(2, Count(Ask(cache, all, G), "<Item "));
		found = Ask(cache, itemList, G);
		assertTrue(found.contains("Id=\"" + idB + "\"") && Count(found, "<MenuDef ") == 1, found);
		// One for each scope holding the name DcA.
		assertTrue(Ask(cache, "Category=\"DupeCheck\" Class=\"MenuDef\" Name=\"DcA\"", U + G).contains("Count=\"2\""));
		// A request with neither name nor id is an error.
		SiteviewException ex = assertThrows(SiteviewException.class, () -> Ask(cache, "Category=\"SpecifiedItems\" Class=\"MenuDef\"", G));
		assertEquals("Error reading the definition .", ex.getMessage());
		assertEquals("A name or an id must be given to look up a definition. (Parameter 'strName,strId')", ex.getCause().getMessage());

		// The repository over the cache fetches, lists and checks duplicates from disk.
		mdr.InvalidateCache();
		assertEquals(idA, adr.GetDefinition(16, "GLOBAL", "MenuDef", "DcA", false).get_Id());
		assertEquals(Set.of("DcA"), Names(adr.GetDefinitionPlaceHolderList(16, "GLOBAL", "MenuDef")));
		assertTrue(adr.IsDuplicateName("MenuDef", "", 16, "DcB"));
		// The count is the one taken at 354, so none of the calls since reached the store.
		assertEquals(queries, store.queries);

		// Writes go to the store and mark the cache, which the next placeholder list brings up to date first.
		Save(adr, "MenuDef", 16, "GLOBAL", "DcC", "", "");
		assertTrue(store.queries > queries && cache.get_NeedUpdate());
		// The list first brings the cache up to date, which clears the mark.
		assertTrue(Ask(cache, all, G).contains("Name=\"DcC\""));
		assertFalse(cache.get_NeedUpdate());
		queries = store.queries;
		assertTrue(adr.DeleteDefinition(adr.GetDefinition(16, "GLOBAL", "MenuDef", "DcB", false)));
		assertTrue(store.queries > queries && cache.get_NeedUpdate());
		assertFalse(Ask(cache, all, G).contains("DcB"));
		// Still four: DcC was added and DcB removed.
		assertEquals(4, dir.list((d, n) -> n.endsWith(".def")).length);
		// The deletion is on disk: a new cache on the connection no longer lists it.
		AdrDiskCacheLiaison again = AdrCache(new InMemoryAdrLiaison(), "adr1");
		again.UpdateCache("(Base)", "schema1");
		assertFalse(Ask(again, all, G).contains("DcB"));
	}

	@Test
	void LastClearedIsKeptForThisMachine()
	{
		assertEquals("", Cache(new InMemoryMdrLiaison(), "conn3").get_LastCleared());
		Cache(new InMemoryMdrLiaison(), "conn3").set_LastCleared("2024-05-01 10:15");
		// It is read back through a cache on another connection id, so the value is not tied to
		// the connection.
		assertEquals("2024-05-01 10:15", Cache(new InMemoryMdrLiaison(), "conn3b").get_LastCleared());
	}

	/** A stream over a byte array, for BinaryFormatter. */
	static class Bytes extends system.IO.Stream
	{
		/**
		 * One side stays null because each instance is used only to write or only to read.
		 */
		Bytes(java.io.InputStream in, java.io.OutputStream out)
		{
			super(in, out);
		}
	}

	@Test
	void DefinitionTablesKeepTheirContentThroughXmlAndBinary()
	{
		InMemoryMdrLiaison store = new InMemoryMdrLiaison();
		store.UpdateDefinition(Def("A1", "Sales", "v1"), "en-US");
		store.UpdateDefinition(Def("B1", "Sales.East", "b"), "en-US");
		DefinitionTableWithDef table = store.GetAllDefsFromStore("(Base)");
		table.get_DeletedDefs().Add("gone1");

		StringWriter sw = new StringWriter();
		XmlWriter writer = XmlWriter.Create(sw);
		writer.WriteStartElement("DefinitionTableWithDef");
		table.WriteXml(writer);
		writer.WriteEndElement();
		writer.Close();
		DefinitionTableWithDef back = new DefinitionTableWithDef();
		back.ReadXml(XmlReader.Create(new StringReader(sw.toString())));
		// The read-back table takes the name of the store's table.
		assertEquals("MDR", back.get_TableName());
		AssertSameRows(table, back);
		IEnumerator deleted = back.get_DeletedDefs().GetEnumerator();
		assertTrue(deleted.MoveNext());
		assertEquals("gone1", deleted.get_Current());
		assertFalse(deleted.MoveNext());

		DefinitionCacheDirectory dir = new DefinitionCacheDirectory("SiteviewDefs");
		for (int i = 0; i < 2; i++)
			dir.get_DefinitionTable().get_Rows().Add(table.get_Rows().get_Item(i).get_ItemArray());
		dir.SetUpdated("Main", new DateTime(1000));
		dir.set_SchemaId("schema1");
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		new BinaryFormatter().Serialize(new Bytes(null, out), dir);
		DefinitionCacheDirectory dirBack = (DefinitionCacheDirectory)new BinaryFormatter().Deserialize(new Bytes(new java.io.ByteArrayInputStream(out.toByteArray()), null));
		assertEquals("schema1", dirBack.get_SchemaId());
		// The perspective was set as Main and is read as MAIN, so the key ignores case.
		assertEquals(new DateTime(1000), dirBack.GetUpdated("MAIN"));
		assertEquals("SiteviewDefs", dirBack.get_DefinitionTable().get_TableName());
		AssertSameRows(dir.get_DefinitionTable(), dirBack.get_DefinitionTable());
		// The cached table keeps its definition text in the FilePath column, at the FDDetails position.
		assertEquals(table.get_Rows().get_Item(0).get_Item("FDDetails"), dirBack.get_DefinitionTable().get_Rows().get_Item(0).get_Item("FilePath"));
	}

	static void AssertSameRows(DefinitionTable expected, DefinitionTable actual)
	{
		assertEquals(expected.get_Rows().get_Count(), actual.get_Rows().get_Count());
		for (int i = 0; i < expected.get_Rows().get_Count(); i++)
		{
			DataRow row = expected.get_Rows().get_Item(i);
			assertArrayEquals(row.get_ItemArray(), actual.get_Rows().get_Item(i).get_ItemArray());
		}
	}
}
