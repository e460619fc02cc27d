/*
 * Keeps one process-wide table of AdrDirectoryEntry registrations, keyed by trimmed, upper-cased
 * class name, and answers which definition types use perspectives. GetDirectory builds the single
 * instance on its first call. The constructor fills the table through AddCoreEntries, where each
 * RegisterFactory overload builds an entry that carries m_orch and stores it under the normalized
 * key. GetFactoryForClass and GetSupportedDefinitionTypes read that table. get_Directory only
 * returns an instance that GetDirectory has already created, so GetDirectory must run first.
 */
package Siteview.Application;

import Siteview.IBllOrchestrator;
import Siteview.IFactory;
import Siteview.RWHashtable;
import Siteview.Res;

import system.ArgumentNullException;
import system.Collections.ArrayList;
import system.Collections.ICollection;
import system.Collections.IEnumerator;
import system.Type;

/**
 * Registry containing static data regarding which factories should be available.
 * Acts as a singleton throughout the application. Primary responsibility is to enclose
 * static registration information (see <see cref="T:Siteview.Application.AdrDirectoryEntry" /> for detailed information).
 */
public final class AdrDirectory implements IFactory
{
    /**
     * Storage hint passed for SecurityGroup and BusinessUnitDef, in place of a literal.
     */
    private String SiteviewAsd = "SiteviewAsd";
    private String SiteviewDefs = "SiteviewDefs";
    /**
     * The one shared instance, set once inside GetDirectory. It is volatile because it is read
     * outside the lock in both static accessors.
     */
    private static volatile AdrDirectory m_Directory = null;
    /**
     * Each key is the entry's class name after trim and toUpperCase, so lookups must normalize the
     * same way to find a registration.
     */
    private RWHashtable m_htEntries = new RWHashtable();
    /**
     * Every entry built by the RegisterFactory overloads receives this value, so it must be
     * assigned before AddCoreEntries runs.
     */
    private IBllOrchestrator m_orch = null;

    private class Tags
    {
        public String AutoTaskDef = "AutoTaskDef";
        public String BusinessProcessDef = "BusinessProcessDef";
        public String DashboardDef = "DashboardDef";
        public String DashboardPartDef = "DashboardPartDef";
        public String MultipleBusObQueryGroupDef = "MultipleBusObQueryGroupDef";
        public String QueryGroupDef = "QueryGroupDef";
        public String TemplateDocDef = "TemplateDocDef";
        public String TreeDef = "TreeDef";
        public String TriggerDef = "TriggerDef";
        public String VersionDef = "VersionDef";
    }

    /**
     * This constructor leaves m_orch null, so every core entry it registers is built with a null
     * orchestrator.
     */
    private AdrDirectory()
    {
        AddCoreEntries();
    } //end constructor

    private AdrDirectory(IBllOrchestrator orch)
    {
        // Assigned before AddCoreEntries because each entry built there copies the orchestrator
        // reference at construction time.
        m_orch = orch;
        AddCoreEntries();
    } //end constructor

    
    /**
     * Registers the built-in definition types, each under a distinct class name. A later
     * RegisterFactory call with the same name, in any letter case, replaces the entry made here.
     * None of these calls passes true for bLoadOnStart.
     */
    private void AddCoreEntries()
    {
        // Item Factories

        RegisterFactory("Siteview.Foundation", "SecurityGroup", false, false, SiteviewAsd, new int[]{16});
        // The eight-argument form adds a module category ("Security" here, "License" or
        // "SiteviewAppDefs" below) and passes false for bUseSubModuleCategory.
        RegisterFactory("Siteview.Foundation", "ModuleSecurityDef", false, true, "", "Security", false,
            new int[]{64});
        RegisterFactory("Siteview.Foundation", "LicenseDef", false, true, "", "License", false, new int[]{64});
        RegisterFactory("Siteview.Foundation", "ApplicationTypeDef", false, true,
            "", "SiteviewAppDefs", false, new int[]{16});
        RegisterFactory("Siteview.Foundation", "AuthenticationProcedureDef", false, true,
            "", "SiteviewAppDefs", false, new int[]{16});
        RegisterFactory("Siteview.Foundation", "AuthorizationProcedureDef", false, true,
            "", "SiteviewAppDefs", false, new int[]{16});
        // The two-argument form sets only assembly and class, so the remaining entry settings come
        // from AdrDirectoryEntry's own constructor.
        RegisterFactory("Siteview.Foundation", "RolePackageDef");
        RegisterFactory("Siteview.Foundation", "SysExtensionDef");
        // The calls follow two patterns. When bUseStandardStorage is false, they name a storage
        // hint such as "SiteviewQuickActions". When it is true, they pass an empty hint, as
        // TemplateDocDef does below.
        RegisterFactory("Siteview.Foundation", "AutoTaskDef", false, false,
            "SiteviewQuickActions", new int[]{16, 1, 128});
        RegisterFactory("Siteview.Foundation", "TemplateDocDef", false, true,
            "", new int[]{16, 1, 128});
        RegisterFactory("Siteview.Foundation", "QueryGroupDef", false, false,
            "SiteviewQueryGroups", new int[]{16, 1, 128});
        RegisterFactory("Siteview.Foundation", "MultipleBusObQueryGroupDef", false, false,
            "SiteviewQueryGroups", new int[]{16, 1, 128});
        RegisterFactory("Siteview.Foundation", "ReportDef", false, false, 
            "SiteviewReports", new int[]{16, 1});
        RegisterFactory("Siteview.Foundation", "PublishedReportDef", false, false,
            "SiteviewReports", new int[]{16});
        RegisterFactory("Siteview.Foundation", "BusinessProcessDef", false, false,
            "SiteviewBusProcs", new int[]{16});
        RegisterFactory("Siteview.Foundation", "HoursOfOperationDef", false, false,
            "SiteviewAppDefs", new int[]{16});
        RegisterFactory("Siteview.Foundation", "HoursOfOperationExemptionDef", false, false,
            "SiteviewAppDefs", new int[]{16});
        RegisterFactory("Siteview.Foundation", "ElementDef", false, false,
            "SiteviewAppDefs", new int[]{16});
        RegisterFactory("Siteview.Foundation", "EventDef", false, false,
            "SiteviewAppDefs", new int[]{16});

        RegisterFactory("Siteview.Foundation", "CriteriaDef", false, false,
            "SiteviewAppDefs", new int[]{16});
        RegisterFactory("Siteview.Foundation", "TriggerDef", false, false,
            "SiteviewAppDefs", new int[]{16});
        RegisterFactory("Siteview.Foundation", "ReferenceDef", false, false,
            "SiteviewAppDefs", new int[]{16});

        // from Siteview.Windows.Forms
        RegisterFactory("Siteview.Windows.Forms", "CommandDef2", false, true,
            "", new int[]{1, 16});
        RegisterFactory("Siteview.Windows.Forms", "CommandCategoryListDef2", false, true,
            "", new int[]{64});
        // from Siteview.Foundation
        RegisterFactory("Siteview.Foundation", "MenuDef", false, true,
            "", new int[]{1, 4, 16});
        RegisterFactory("Siteview.Foundation", "ToolbarDef", false, true,
            "", new int[]{1, 4, 16});
        RegisterFactory("Siteview.Foundation", "CommandControlDef", false, true,
            "", new int[]{1, 4, 16});
        RegisterFactory("Siteview.Foundation", "CommandControlItemDef", false, true,
            "", new int[]{1, 4, 16});
        RegisterFactory("Siteview.Foundation", "CommandControlGroupDef", false, true,
            "", new int[]{1, 4, 16});
        RegisterFactory("Siteview.Foundation", "EnvironmentDef", false, true, "", new int[]{1, 4, 16});
        RegisterFactory("Siteview.Foundation", "ContextDisplayPackageDef", false, true,
            "", new int[]{1, 4, 16});
        RegisterFactory("Siteview.Foundation", "SystemPromptDef", false, true, "", new int[]{1, 16});

        // from Siteview.Web.Forms
        RegisterFactory("Siteview.Web.Forms", "WebMenuDef", false, true, "", new int[]{1, 4, 16});
        RegisterFactory("Siteview.Web.Forms", "WebToolbarDef", false, true, "", new int[]{1, 4, 16});
        RegisterFactory("Siteview.Web.Forms", "WebEnvironmentDef", false, true, "", new int[]{1, 4, 16});
        RegisterFactory("Siteview.Web.Forms", "WebContextDisplayPackageDef", false, true, "", new int[]{1, 4, 16});
        // from Core.CustomControls
        RegisterFactory("Core.CustomControls", "ContainerDef", false, true, "", new int[]{1, 16});
        // from Siteview.Foundation
        RegisterFactory("Siteview.Foundation", "DashboardDef", false, true, "", new int[]{1, 4, 16});
        RegisterFactory("Siteview.Foundation", "DashboardPartDef", false, true, "", new int[]{1, 4, 16});
        // from Core.Components (not custom controls)
        RegisterFactory("Core.Components", "SearchCriteriaDef", false, true, "", new int[]{16, 1});
        // from Siteview.Foundation
        RegisterFactory("Siteview.Foundation", "NavigatorDef", false, true, "", new int[]{1, 16});
        RegisterFactory("Siteview.Foundation", "SelfServiceNavigatorDef", false, true, "", new int[]{1, 16});
        RegisterFactory("Siteview.Foundation", "ITIMNavigatorDef", false, true, "", new int[]{1, 16});
        RegisterFactory("Siteview.Foundation", "TreeDef", false, true, "", new int[]{16, 1});
        // from Siteview.Web.Forms
        RegisterFactory("Siteview.Web.Forms", "WebTreeDef", false, true, "", new int[]{16, 1});
        // from Siteview.Foundation
        RegisterFactory("Siteview.Foundation", "ImageDescriptorDef", false, false,
            "SiteviewImages", new int[]{16, 1});
        // from Siteview.Foundation
        RegisterFactory("Siteview.Foundation", "DockableControlDef", false, true, "", new int[]{16, 1});
        // from Siteview.ApplicationUpdater
        RegisterFactory("Siteview.ApplicationUpdater", "UpdatePackageDef", false, false,
            "SiteviewUpdatePackages", new int[]{16});
        RegisterFactory("Siteview.ApplicationUpdater", "ApplicationDef", false, false,
            "SiteviewApplications", new int[]{16});
        // from Siteview.Foundation
        RegisterFactory("Siteview.Foundation", "BusinessUnitDef", false, false,
            SiteviewAsd, new int[]{16});
        RegisterFactory("Siteview.Foundation", "VersionDef", false, true, "", new int[]{16});

     
     } //end AddCoreEntries

    /**
     * The orch argument only matters on the call that creates the directory. Every later call
     * returns the existing instance and ignores its argument, including null.
     */
    public static AdrDirectory GetDirectory(IBllOrchestrator orch)
    {
        // Fast path: once the instance exists, no lock is taken.
        if(m_Directory == null)
        {
            // The check-lock-check keeps two threads from both constructing it. m_Directory is
            // volatile, so the unlocked first read sees only a fully built directory.
            synchronized(Type.GetType(AdrDirectory.class.getName()))
            {
                // Checked again under the lock, because another thread may have finished
                // construction while this one waited.
                if(m_Directory == null)
                {
                    
                    // The constructor runs AddCoreEntries before the reference is published, so
                    // readers never see an empty table through m_Directory.
                    m_Directory = new AdrDirectory(orch);
                    
                }
            }
        }
        return m_Directory;
    }
    
    /**
     * Obtiene un AdrDirectoryEntry para un código de clase
     * @param strClass código de la clase registrada
     * @return la entrada registrada para la clase
     */
    public AdrDirectoryEntry GetFactoryForClass(String strClass)
    {
        // Uses the same normalization as RegisterFactory, so " menuDef " becomes "MENUDEF" and
        // finds the MenuDef entry. A null strClass throws when trim is called.
        return (AdrDirectoryEntry) m_htEntries.Item(strClass.trim().toUpperCase());
    }

    /**
     * Returns the get_Class value of each registered entry as a new list, in the table's
     * enumeration order. Callers get a snapshot, so later registrations do not change it.
     */
    public ICollection GetSupportedDefinitionTypes()
    {
        ArrayList colTypeNames = new ArrayList();
        try
        {
            // The reader lock is held for the whole enumeration so that a concurrent set cannot
            // change the value collection mid-walk.
            m_htEntries.AcquireReaderLock();
            for(IEnumerator en = m_htEntries.get_Coll().get_Values().GetEnumerator(); en.MoveNext();)
            {
                AdrDirectoryEntry ade = (AdrDirectoryEntry) en.get_Current();
                colTypeNames.Add(ade.get_Class());
            }
        }
        finally
        {
            // Released in finally so the lock is not left held if a cast or Add throws during the
            // loop.
            m_htEntries.ReleaseReaderLock();
        }
        return colTypeNames;
    }

    public AdrDirectoryEntry RegisterFactory( AdrDirectoryEntry ade)
    {
    	// Registering a class name that already exists, in any case or with surrounding spaces,
    	// overwrites the earlier entry. The same entry object is returned to the caller.
    	m_htEntries.set(ade.get_Class().trim().toUpperCase(), ade);
        return ade;
    }

    //Crea un AdrDirectoryEntry a partir de los parámetros
    public AdrDirectoryEntry RegisterFactory(String strAssembly, String strClass)
    {
        // The entry gets the directory's m_orch, which is null when the directory came from the
        // no-argument constructor.
        AdrDirectoryEntry ade = new AdrDirectoryEntry(strAssembly,strClass,m_orch);
        RegisterFactory(ade);
        return ade;
    }  //end RegisterFactory
    
    public AdrDirectoryEntry RegisterFactory(String strAssembly, String strClass, Boolean bLoadOnStart, Boolean bUseStandardStorage, String strDbHintStorage, int[] scopes)
    {
        // Passes m_orch last, the same way the two-argument overload does.
        AdrDirectoryEntry ade = new AdrDirectoryEntry(strAssembly, strClass, bLoadOnStart, bUseStandardStorage, strDbHintStorage, scopes, m_orch);
        return RegisterFactory(ade);
    } //end RegisterFactory

    public AdrDirectoryEntry RegisterFactory(String strAssembly, String strClass, Boolean bLoadOnStart, Boolean bUseStandardStorage, String strDbHintStorage, String strModuleCategory, Boolean bUseSubModuleCategory, int[] scopes)
    {
        // Same as the six-argument form, plus module category and sub-category flag.
        AdrDirectoryEntry ade = new AdrDirectoryEntry(strAssembly, strClass, bLoadOnStart, bUseStandardStorage, strDbHintStorage, strModuleCategory, bUseSubModuleCategory, scopes, m_orch);
        return RegisterFactory(ade);
    }				
		
    @Override
	/**
	 * Indica si se deben utilizar perspectivas para la creación de definiciones del tipo especificado o si se usa siempre la perspectiva base.
	 * 
	 * @param strType El tipo de definición para la creación de instancia.
	 * @return Type: <b>System.Boolean</b>
	 * true si se utilizan instancias de perspectiva.
	 */
	public Boolean UsesPerspectives(String strType)
	{
		// These names use exact, case-sensitive equals, unlike the upper-cased table keys. So
		// "TreeDef" returns true, but "treedef" or "TREEDEF" returns false, and a null strType
		// throws.
		if(strType.equals("NavigatorDef")
				|| strType.equals("MenuDef")
					|| strType.equals("ToolbarDef")
						|| strType.equals("DashboardDef")
						|| strType.equals("TreeDef")
						|| strType.equals("AutoTaskDef")
						|| strType.equals("TemplateDocDef")
						|| strType.equals("BusinessProcessDef")
						|| strType.equals("QueryGroupDef")
						|| strType.equals("MultipleBusObQueryGroupDef")
						|| strType.equals("TriggerDef")
						|| strType.equals("VersionDef")
						|| strType.equals("DashboardPartDef"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}//end UsesPerspectives
    
    /** 
    * <p>Obtains the single available shared instance of the Directory. Note that the Directory
    * must already exist.</p>
    * 
    * @return Type:  <b>Siteview.Application.AdrDirectory</b>
    * The global Directory instance.
    */
    public static AdrDirectory get_Directory () 
    {
        // This accessor never creates the directory. It only reports an instance already built by
        // GetDirectory.
        if (m_Directory == null) {
            synchronized (Type.GetType(AdrDirectory.class.getName())) {
                // Rechecked under the same lock GetDirectory uses, so a creation in progress on
                // another thread completes before the decision.
                if (m_Directory == null ) {
                    // Thrown with the localized "AdrDirectory.DoesNotExist" message when no
                    // directory has been created yet.
                    throw new ArgumentNullException(Res.get_Default().GetString("AdrDirectory.DoesNotExist"));
                }
            }
        }
        return m_Directory;
    } //end Directory

} //end AdrDirectory
