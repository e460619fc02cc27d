package Siteview;

import java.util.HashMap;
import java.util.Locale;

import system.Type;
import system.Xml.XmlElement;

/**
 * The registry of the definition classes by type name: the 36 ADR definition classes,
 * PerspectiveDef and ExternalDbConnectionDef, keyed case-insensitively by simple class name. It
 * builds a definition from the element that DefinitionObject.ToXml() writes: a new instance from
 * the class's public no-arg constructor, then DefinitionObject.ReadFromXml.
 */
public class DefSerializer
{
	/**
	 * This map is filled once by the static block below and never changed after that.
	 */
	private static final HashMap<String, Class<?>> m_Classes = new HashMap<String, Class<?>>();

	static
	{
		// Every class listed here needs a public no-arg constructor, used by CreateInstance, and
		// must extend SerializableDef, because of the cast in CreateFromXml. There are 38 in all.
		Class<?>[] aClasses = new Class<?>[] {
			ApplicationTypeDef.class, AuthenticationProcedureDef.class, AuthorizationProcedureDef.class,
			AutoTaskDef.class, TemplateDocDef.class, QueryGroupDef.class, MultipleBusObQueryGroupDef.class,
			ReportDef.class, PublishedReportDef.class, BusinessUnitDef.class, SystemPromptDef.class,
			Siteview.Foundation.VersionDefinition.VersionDef.class,
			Siteview.Presentation.Common.MenuDef.class, Siteview.Presentation.Common.ToolbarDef.class,
			Siteview.Presentation.Common.CommandControlDef.class, Siteview.Presentation.Common.CommandControlItemDef.class,
			Siteview.Presentation.Common.CommandControlGroupDef.class, Siteview.Presentation.Common.DockableControlDef.class,
			Siteview.Presentation.Common.EnvironmentDef.class,
			Core.Dashboards.DashboardDef.class, Core.Dashboards.DashboardPartDef.class,
			Core.UI.NavigatorDef.class, Core.UI.ITIMNavigatorDef.class,
			Siteview.Presentation.SelfServiceNavigatorDef.class, Siteview.Windows.Forms.ImageDescriptorDef.class,
			Core.Presentation.TreeBrowser.TreeDef.class,
			Siteview.Asd.ModuleSecurityDef.class, Siteview.Asd.SecurityGroup.class,
			Siteview.BusinessLogic.TriggerDef.class, Siteview.BusinessLogic.EventDef.class,
			Siteview.BusinessLogic.ReferenceDef.class, Siteview.BusinessLogic.CriteriaDef.class,
			Siteview.BusinessLogic.HoursOfOperationDef.class, Siteview.BusinessLogic.HoursOfOperationExemptionDef.class,
			Siteview.BusinessLogic.ElementDef.class, Siteview.BusinessLogic.BusinessProcessDef.class,
			Siteview.BusinessLogic.PerspectiveDef.class, ExternalDbConnectionDef.class
		};
		// Keys are lower-cased simple names. Two classes with the same simple name in different
		// packages would share one key, and the later one in the array wins.
		for (Class<?> cls : aClasses)
			m_Classes.put(cls.getSimpleName().toLowerCase(Locale.ROOT), cls);
	}

	private DefSerializer()
	{
	}

	/** The type registered under this simple name (any case), or null for an unknown name. */
	public static Type GetType(String strClassName)
	{
		// Locale.ROOT keeps the lower-casing free of the default locale's rules, e.g. the Turkish
		// dotted and dotless i. Surrounding blanks in the name are ignored.
		Class<?> cls = m_Classes.get(strClassName.trim().toLowerCase(Locale.ROOT));
		if (cls == null)
			return null;
		return Type.GetType(cls.getName());
	}

	/** The definition the element describes, as the class registered under the name; null for an unknown name. */
	public static SerializableDef CreateFromXml(XmlElement elm, String strClassName, IBllOrchestrator orch)
	{
		Type type = GetType(strClassName);
		if (type == null)
			return null;
		return CreateFromXml(elm, type, orch);
	}

	/** The definition the element describes, as the given type (a SerializableDef class). orch is not used. */
	public static SerializableDef CreateFromXml(XmlElement elm, Type type, IBllOrchestrator orch)
	{
		SerializableDef def = (SerializableDef)CreateInstance(type);
		// ReadFromXml is protected in DefinitionObject. It is reachable here because DefSerializer
		// is in package Siteview, and subclass overrides such as PerspectiveDef's still run.
		def.ReadFromXml(elm);
		return def;
	}

	/** The Id attribute of the element ("" when absent); every definition type keeps its id there. */
	public static String IdFromXml(XmlElement elm, Type type)
	{
		// type is not used, because the id is always the Id attribute.
		return elm.GetAttribute("Id");
	}

	/** A blank definition of the type, from its public no-arg constructor (used by MdrFactory). */
	static DefinitionObject CreateInstance(Type type)
	{
		try
		{
			// getConstructor finds only a public no-arg constructor. A missing constructor, or an
			// exception thrown inside one, ends up as an IllegalStateException.
			return (DefinitionObject)type.get_ClassObject().getConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException("Cannot create a " + type.get_Name(), e);
		}
	}
}
