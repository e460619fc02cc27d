/*
 * Builds a metadata repository and an application definition repository, each over an in-memory
 * store wrapped in a disk cache. It then saves one definition in each, reads both back by name and
 * by id, lists the task placeholders and checks the task name for duplicates. The application
 * repository is given the metadata repository, so the metadata side must be built first. Both
 * caches are reset before any definition is written.
 */
import Siteview.Application.ApplicationDefinitionRepository;
import Siteview.AutoTaskDef;
import Siteview.BusinessLogic.MetaDataRepository;
import Siteview.BusinessLogic.ServerDefinitionFactory;
import Siteview.ChangeManager.ChangeMonitor;
import Siteview.ConnectionDef;
import Siteview.DefinitionCacheLevel;
import Siteview.DefinitionObject;
import Siteview.DefinitionRepositories.AdrDiskCacheLiaison;
import Siteview.DefinitionRepositories.DefinitionDiskCacheLiaison;
import Siteview.DefinitionRepositories.InMemoryAdrLiaison;
import Siteview.DefinitionRepositories.InMemoryMdrLiaison;
import Siteview.ExternalDbConnectionDef;
import Siteview.IBllOrchestrator;
import Siteview.IDefinition;
import Siteview.ISettings;
import Siteview.ISystemFunctions;
import Siteview.MdrFactory;
import Siteview.PlaceHolder;
import system.Collections.IEnumerator;

/** A caller's use of the library: both stacks over the in-memory stores, with the disk caches. */
public class Example
{
	public static void main(String[] args)
	{
		// Every settings key gets the same value, "en-US".
		ISettings settings = key -> "en-US";
		ISystemFunctions session = new ISystemFunctions()
		{
			public String get_CurrentSecurityGroup() { return "Support"; }
			public String get_CurrentLoginId() { return "bob"; }
		};
		IBllOrchestrator orch = new IBllOrchestrator() {};

		// MDR: store -> disk cache -> server factory -> repository, with a factory for its types.
		DefinitionDiskCacheLiaison mdrCache = new DefinitionDiskCacheLiaison(new InMemoryMdrLiaison(), new ConnectionDef("example-mdr", DefinitionCacheLevel.Disk));
		MetaDataRepository mdr = new MetaDataRepository(new ServerDefinitionFactory(mdrCache), new ChangeMonitor(), settings);
		// Both type names given here are registered in DefSerializer, so the repository can
		// resolve them to classes.
		mdr.RegisterFactory(new MdrFactory(new String[] { "PerspectiveDef", "ExternalDbConnectionDef" }, true, false));

		// ADR: store -> disk cache -> repository.
		AdrDiskCacheLiaison adrCache = new AdrDiskCacheLiaison(new InMemoryAdrLiaison(), new ConnectionDef("example-adr", DefinitionCacheLevel.Disk), orch);
		ApplicationDefinitionRepository adr = new ApplicationDefinitionRepository(adrCache, new ChangeMonitor(), session, orch, mdr, settings);
		// The in-memory stores start empty on every run, so a disk cache left by an earlier run is stale.
		mdrCache.ResetCache();
		adrCache.ResetCache();

		DefinitionObject conn = (DefinitionObject)mdr.CreateNewDefinition("ExternalDbConnectionDef", "(Base)", null);
		conn.set_Name("Warehouse");
		// Gives the connection a random UUID only if its id is still empty, so the id lookup below
		// has an id to find.
		conn.AssignIdIfRequired();
		mdr.UpdateDefinition(conn);

		// 16 and "GLOBAL" are the same scope and scope owner that a new DefinitionObject starts
		// with.
		DefinitionObject task = (DefinitionObject)adr.CreateDefinitionForEditing(16, "GLOBAL", "AutoTaskDef");
		task.set_Name("Nightly cleanup");
		System.out.println("AutoTaskDef saved: " + adr.UpdateDefinition(task));

		mdrCache.UpdateCache("(Base)", "schema-1");
		adrCache.UpdateCache("(Base)", "schema-1");
		mdr.InvalidateCache();

		IDefinition byName = mdr.GetDefinitionObject("ExternalDbConnectionDef", "Warehouse");
		// Uses the id that was fixed before the save, so this must find the same definition as the
		// lookup by name.
		IDefinition byId = mdr.GetDefinitionObjectById("ExternalDbConnectionDef", conn.get_Id());
		System.out.println("MDR by name: " + byName.get_Name() + ", by id: " + byId.get_Name());
		IDefinition taskByName = adr.GetDefinition(16, "GLOBAL", "AutoTaskDef", "Nightly cleanup", false);
		IDefinition taskById = adr.GetDefinitionById(16, "GLOBAL", "AutoTaskDef", task.get_Id(), false);
		System.out.println("ADR by name: " + taskByName.get_Name() + ", by id: " + taskById.get_Name());

		// MoveNext must be called before each get_Current; the loop ends when it returns false.
		for (IEnumerator e = adr.GetDefinitionPlaceHolderList(16, "GLOBAL", "AutoTaskDef").GetEnumerator(); e.MoveNext();)
			System.out.println("AutoTaskDef placeholder: " + ((PlaceHolder)e.get_Current()).get_Name());
		System.out.println("Name \"Nightly cleanup\" taken by another task: " + adr.IsDuplicateName("AutoTaskDef", "", 16, "Nightly cleanup"));
	}
}
