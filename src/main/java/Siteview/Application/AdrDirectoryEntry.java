/*
 * Represents one registered definition kind as an assembly identifier and class name, together
 * with loading, storage, category and scope settings, and builds definition objects of that kind
 * from XML or a parameter string. GetDefType resolves the Type lazily: it loads the assembly,
 * probes several namespace prefixes and caches the result. GetCreateNewMethodInfo caches the
 * static factory found on that Type. CreateFromXml asks DefSerializer by class name first, and
 * CreateNewForEdit calls known factories directly before using the reflective one.
 */
package Siteview.Application;

import Core.Dashboards.DashboardDef;
import Core.Dashboards.DashboardPartDef;
import Core.Presentation.TreeBrowser.TreeDef;
import Core.UI.ITIMNavigatorDef;
import Core.UI.NavigatorDef;

import Siteview.ApplicationTypeDef;
import Siteview.Asd.ModuleSecurityDef;
import Siteview.Asd.SecurityGroup;
import Siteview.AuthenticationProcedureDef;
import Siteview.AuthorizationProcedureDef;
import Siteview.AutoTaskDef;
import Siteview.BusinessLogic.BusinessProcessDef;
import Siteview.BusinessLogic.CriteriaDef;
import Siteview.BusinessLogic.ElementDef;
import Siteview.BusinessLogic.EventDef;
import Siteview.BusinessLogic.HoursOfOperationDef;
import Siteview.BusinessLogic.HoursOfOperationExemptionDef;
import Siteview.BusinessLogic.ReferenceDef;
import Siteview.BusinessLogic.TriggerDef;
import Siteview.BusinessUnitDef;
import Siteview.DefSerializer;
import Siteview.Foundation.VersionDefinition.VersionDef;
import Siteview.IBllOrchestrator;
import Siteview.IDefinition;
import Siteview.MultipleBusObQueryGroupDef;
import Siteview.Presentation.Common.CommandControlDef;
import Siteview.Presentation.Common.CommandControlGroupDef;
import Siteview.Presentation.Common.CommandControlItemDef;
import Siteview.Presentation.Common.DockableControlDef;
import Siteview.Presentation.Common.EnvironmentDef;
import Siteview.Presentation.Common.MenuDef;
import Siteview.Presentation.Common.ToolbarDef;
import Siteview.Presentation.SelfServiceNavigatorDef;
import Siteview.PublishedReportDef;
import Siteview.QueryGroupDef;
import Siteview.ReflectionUtils;
import Siteview.ReportDef;
import Siteview.Res;
import Siteview.SerializableDef;
import Siteview.SiteviewException;
import Siteview.StringUtils;
import Siteview.SystemPromptDef;
import Siteview.TemplateDocDef;
import Siteview.Windows.Forms.ImageDescriptorDef;

import clr.System.StringStaticWrapper;

import system.ArgumentException;
import system.BadImageFormatException;
import system.Diagnostics.Debugger;
import system.IO.FileNotFoundException;
import system.MemberAccessException;
import system.Reflection.AmbiguousMatchException;
import system.Reflection.Assembly;
import system.Reflection.MethodInfo;
import system.Reflection.TargetException;
import system.Reflection.TargetInvocationException;
import system.Security.SecurityException;
import system.Type;
import system.Xml.XmlComment;
import system.Xml.XmlDocument;
import system.Xml.XmlElement;

/**
 * Describes a definition class registered in the ADR directory.
 */
public class AdrDirectoryEntry
{
	/**
	 * Public, non-final instance field that every constructor copies into m_strModuleCategory, so
	 * changing it after construction leaves the entry's category untouched.
	 */
	public String ADRDEF_MODULE_CATEGORY = "Defs";

	private int m_aScopes[] = new int[] {16};
	/**
	 * Read only by InitialLoad; a null Boolean here would throw NullPointerException when it is
	 * unboxed there.
	 */
	private Boolean m_bLoadOnStart = true;
	private Boolean m_bNotifyMdrOfChange = false;
	private Boolean m_bUseStandardStorage = true;
	private Boolean m_bUseSubModuleCategory;
	private Assembly m_ContainingAssembly;
	/**
	 * Cache for the reflective factory; null means either not looked up yet or the last lookup
	 * failed, so a failed lookup repeats on each call.
	 */
	private MethodInfo m_miCreateNew;
	/**
	 * Passed to DefSerializer by the string overload of CreateFromXml and to the SecurityGroup
	 * factory in CreateNewForEdit.
	 */
	private IBllOrchestrator m_orch;
	private String m_strAssembly = "";
	private String m_strClass = "";
	private String m_strDbHintStorage = "";
	private String m_strModuleCategory;
	/**
	 * Filled by GetDefType and never cleared once set, so later changes to the assembly or class
	 * name do not re-resolve it.
	 */
	private Type m_typeClass;

	/**
	 * Constructs a new AdrDirectoryEntry
	 */
	public AdrDirectoryEntry(String strAssembly, String strClass, IBllOrchestrator orch)
	{
		m_strModuleCategory = ADRDEF_MODULE_CATEGORY;
		m_bUseSubModuleCategory = true;

		m_strAssembly = strAssembly;
		m_strClass = strClass;
		m_orch = orch;
	}

	/**
	 * Leaves the module category at "Defs", sub-category use on and change notification off; the
	 * scope array is stored as the same reference, so later caller changes to it show through
	 * get_Scopes.
	 */
	public AdrDirectoryEntry(String strAssembly, String strClass, Boolean bLoadOnStart, Boolean bUseStandardStorage, String strDbHintStorage, int[] aScopes, IBllOrchestrator orch)
	{
		m_strModuleCategory = ADRDEF_MODULE_CATEGORY;
		m_bUseSubModuleCategory = true;

		m_strAssembly = strAssembly;
		m_strClass = strClass;
		m_bLoadOnStart = bLoadOnStart;
		m_bUseStandardStorage = bUseStandardStorage;
		m_strDbHintStorage = strDbHintStorage;
		m_aScopes = aScopes;
		m_orch = orch;
	}
	public AdrDirectoryEntry(String strAssembly, String strClass, Boolean bLoadOnStart, Boolean bUseStandardStorage, String strDbHintStorage, String strModuleCategory, Boolean bUseSubModuleCategory, int[] aScopes, IBllOrchestrator orch)
	{
		m_strModuleCategory = ADRDEF_MODULE_CATEGORY;
		m_bUseSubModuleCategory = true;

		m_strAssembly = strAssembly;
		m_strClass = strClass;
		m_bLoadOnStart = bLoadOnStart;
		m_bUseStandardStorage = bUseStandardStorage;
		m_strDbHintStorage = strDbHintStorage;
		// These two assignments override the defaults set at the top of this constructor, so the
		// caller's category and sub-category flag always win.
		m_strModuleCategory = strModuleCategory;
		m_bUseSubModuleCategory = bUseSubModuleCategory;
		m_aScopes = aScopes;
		m_orch = orch;
	}

	// Create Def from XML
	
	/**
	 * Creates a new definition from the xml passed in
	 */
	public SerializableDef CreateFromXml(String strXml)
	{
		XmlDocument doc = new XmlDocument();
		doc.LoadXml(strXml);
		XmlElement eleDef = doc.get_DocumentElement();

		// A root named exactly "Siteview" is treated as a wrapper, and the definition is taken
		// from its first child, stepping over one leading comment.
		if (StringStaticWrapper.Compare(eleDef.get_Name(), "Siteview") == 0)
		{
			// Only a single comment is skipped, and whatever node follows it is cast to an
			// element. If the wrapper has no children, the first child is null, the instanceof
			// test fails and eleDef becomes null.
			if (eleDef.get_FirstChild() instanceof XmlComment)
				eleDef = (XmlElement)eleDef.get_FirstChild().get_NextSibling();
			else
				eleDef = (XmlElement)eleDef.get_FirstChild();
		}

		// Null here only for an empty "Siteview" wrapper, which yields null rather than an
		// exception.
		if (eleDef != null)
			return CreateFromXml(eleDef, m_orch);

		return null;
	}

	/**
	 * Creates a new definition from the xml passed in
	 */
	public SerializableDef CreateFromXml(XmlElement elm, IBllOrchestrator bllOrch)
	{
		// First look for class by name. If not found, then look by type name.
		SerializableDef def = DefSerializer.CreateFromXml(elm, m_strClass, bllOrch);

		// The fallback goes through GetDefType, which throws SiteviewException when the assembly
		// or class cannot be found, so a failed name lookup can surface as that exception instead
		// of a null return.
		if (def == null)
			def = DefSerializer.CreateFromXml(elm, (GetDefType()), bllOrch);

		return def;
	}




	/**
	 * Each branch resolves DefSerializer.GetType(m_strClass) again and compares its simple Name,
	 * and the first match calls that class's static factory directly. Only SecurityGroup also
	 * receives the orchestrator. Names not listed fall through to the reflective factory on the
	 * Type from GetDefType, which is resolved through the assembly rather than through
	 * DefSerializer.
	 */
	public IDefinition CreateNewForEdit(String strParam)
	{
		IDefinition def = null;

		// Example: m_strClass "ReportDef" resolves to a type named "ReportDef", fails the seven
		// earlier tests and returns ReportDef.DeserializeCreateNewForEditing(strParam). Only the
		// name without its namespace is compared.
		if (DefSerializer.GetType(m_strClass).get_Name().equals("ApplicationTypeDef"))
			return ApplicationTypeDef.DeserializeCreateNewForEditing(strParam);
		else
			if (DefSerializer.GetType(m_strClass).get_Name().equals("AuthenticationProcedureDef"))
				return AuthenticationProcedureDef.DeserializeCreateNewForEditing(strParam);
			else
				if (DefSerializer.GetType(m_strClass).get_Name().equals("AuthorizationProcedureDef"))
					return AuthorizationProcedureDef.DeserializeCreateNewForEditing(strParam);
				else
					if (DefSerializer.GetType(m_strClass).get_Name().equals("AutoTaskDef"))
						return AutoTaskDef.DeserializeCreateNewForEditing(strParam);
					else
						if (DefSerializer.GetType(m_strClass).get_Name().equals("TemplateDocDef"))
							return TemplateDocDef.DeserializeCreateNewForEditing(strParam);
						else
							if (DefSerializer.GetType(m_strClass).get_Name().equals("QueryGroupDef"))
								return QueryGroupDef.DeserializeCreateNewForEditing(strParam);
							else
								if (DefSerializer.GetType(m_strClass).get_Name().equals("MultipleBusObQueryGroupDef"))
									return MultipleBusObQueryGroupDef.DeserializeCreateNewForEditing(strParam);
								else
									if (DefSerializer.GetType(m_strClass).get_Name().equals("ReportDef"))
										return ReportDef.DeserializeCreateNewForEditing(strParam);
									else
										if (DefSerializer.GetType(m_strClass).get_Name().equals("PublishedReportDef"))
											return PublishedReportDef.DeserializeCreateNewForEditing(strParam);
										else
											if (DefSerializer.GetType(m_strClass).get_Name().equals("BusinessUnitDef"))
												return BusinessUnitDef.DeserializeCreateNewForEditing(strParam);
											else
												if (DefSerializer.GetType(m_strClass).get_Name().equals("SystemPromptDef"))
													return SystemPromptDef.DeserializeCreateNewForEditing(strParam);
												else
													if (DefSerializer.GetType(m_strClass).get_Name().equals("VersionDef"))
														return VersionDef.DeserializeCreateNewForEditing(strParam);
													else
														if (DefSerializer.GetType(m_strClass).get_Name().equals("MenuDef"))
															return MenuDef.DeserializeCreateNewForEditing(strParam);
														else
															if (DefSerializer.GetType(m_strClass).get_Name().equals("ToolbarDef"))
																return ToolbarDef.DeserializeCreateNewForEditing(strParam);
															else
																if (DefSerializer.GetType(m_strClass).get_Name().equals("CommandControlDef"))
																	return CommandControlDef.DeserializeCreateNewForEditing(strParam);
																else
																	if (DefSerializer.GetType(m_strClass).get_Name().equals("CommandControlItemDef"))
																		return CommandControlItemDef.DeserializeCreateNewForEditing(strParam);
																	else
																		if (DefSerializer.GetType(m_strClass).get_Name().equals("CommandControlGroupDef"))
																			return CommandControlGroupDef.DeserializeCreateNewForEditing(strParam);
																		else
																			if (DefSerializer.GetType(m_strClass).get_Name().equals("DockableControlDef"))
																				return DockableControlDef.DeserializeCreateNewForEditing(strParam);
																			else
																				if (DefSerializer.GetType(m_strClass).get_Name().equals("DashboardDef"))
																					return DashboardDef.DeserializeCreateNewForEditing(strParam);
																				else
																					if (DefSerializer.GetType(m_strClass).get_Name().equals("DashboardPartDef"))
																						return DashboardPartDef.DeserializeCreateNewForEditing(strParam);
																					else
																						if (DefSerializer.GetType(m_strClass).get_Name().equals("NavigatorDef"))
																							return NavigatorDef.DeserializeCreateNewForEditing(strParam);
																						else
																							if (DefSerializer.GetType(m_strClass).get_Name().equals("SelfServiceNavigatorDef"))
																								return SelfServiceNavigatorDef.DeserializeCreateNewForEditing(strParam);
																							else
																								if (DefSerializer.GetType(m_strClass).get_Name().equals("ITIMNavigatorDef"))
																									return ITIMNavigatorDef.DeserializeCreateNewForEditing(strParam);
																								else
																									if (DefSerializer.GetType(m_strClass).get_Name().equals("ImageDescriptorDef"))
																										return ImageDescriptorDef.DeserializeCreateNewForEditing(strParam);
																									else
																										if (DefSerializer.GetType(m_strClass).get_Name().equals("TreeDef"))
																											return TreeDef.DeserializeCreateNewForEditing(strParam);
																										else
																											if (DefSerializer.GetType(m_strClass).get_Name().equals("EnvironmentDef"))
																												return EnvironmentDef.DeserializeCreateNewForEditing(strParam);
																											else
																												if (DefSerializer.GetType(m_strClass).get_Name().equals("ModuleSecurityDef"))
																													return ModuleSecurityDef.DeserializeCreateNewForEditing(strParam);
																												else
																													if (DefSerializer.GetType(m_strClass).get_Name().equals("TriggerDef"))
																														return TriggerDef.DeserializeCreateNewForEditing(strParam);
																													else
																														if (DefSerializer.GetType(m_strClass).get_Name().equals("EventDef"))
																															return EventDef.DeserializeCreateNewForEditing(strParam);
																														else
																															if (DefSerializer.GetType(m_strClass).get_Name().equals("ReferenceDef"))
																																return ReferenceDef.DeserializeCreateNewForEditing(strParam);
																															else
																																if (DefSerializer.GetType(m_strClass).get_Name().equals("CriteriaDef"))
																																	return CriteriaDef.DeserializeCreateNewForEditing(strParam);
																																else
																																	if (DefSerializer.GetType(m_strClass).get_Name().equals("HoursOfOperationDef"))
																																		return HoursOfOperationDef.DeserializeCreateNewForEditing(strParam);
																																	else
																																		if (DefSerializer.GetType(m_strClass).get_Name().equals("HoursOfOperationExemptionDef"))
																																			return HoursOfOperationExemptionDef.DeserializeCreateNewForEditing(strParam);
																																		else
																																			if (DefSerializer.GetType(m_strClass).get_Name().equals("ElementDef"))
																																				return ElementDef.DeserializeCreateNewForEditing(strParam);
																																			else
																																				if (DefSerializer.GetType(m_strClass).get_Name().equals("BusinessProcessDef"))
																																					return BusinessProcessDef.DeserializeCreateNewForEditing(strParam);
																																				else
																																					if (DefSerializer.GetType(m_strClass).get_Name().equals("SecurityGroup"))
																																						return SecurityGroup.DeserializeCreateNewForEditing(strParam, m_orch);
																																					else
																																					{
																																						// A null MethodInfo means no unique public static
																																						// factory was found, and def stays null.
																																						MethodInfo mi = GetCreateNewMethodInfo();
																																						if (mi != null)
																																						{
																																							try
																																							{
																																								// The method is static, so the target is null and
																																								// strParam is the single argument; a result that is
																																								// not an IDefinition fails the cast, and none of the
																																								// catches below handle that.
																																								def = (IDefinition)mi.Invoke(null, new Object[] {strParam});
																																							}
																																							catch (TargetException te)
																																							{
																																								// Each catch only signals a breakpoint to an
																																								// attached debugger and then falls through, so a
																																								// failed invocation returns null instead of
																																								// throwing. An exception raised inside the factory
																																								// arrives here as TargetInvocationException.
																																								Debugger.Break();
																																							}
																																							catch (ArgumentException ae)
																																							{
																																								Debugger.Break();
																																							}
																																							catch (MemberAccessException mae)
																																							{
																																								Debugger.Break();
																																							}
																																							catch (TargetInvocationException tie)
																																							{
																																								Debugger.Break();
																																							}
																																						}
																																					}

		// Null when the fallback found no method or the invocation failed.
		return def;
	}




	/**
	 * A SiteviewException from GetDefType is not caught here and propagates to the caller.
	 */
	protected MethodInfo GetCreateNewMethodInfo()
	{
		// GetMethod returns null when no such method exists, and both catches store null, so every
		// call after a failed lookup tries again.
		if (m_miCreateNew == null)
			{
			try
			{
				// 24 = Static | Public binding flags
				m_miCreateNew = GetDefType().GetMethod("DeserializeCreateNewForEditing", 24);
			}
			catch (AmbiguousMatchException ame)
			{
				// More than one DeserializeCreateNewForEditing method found
				m_miCreateNew = null;
			}
			catch (SecurityException se)
			{
				// Currently running code cannot access the method
				m_miCreateNew = null;
			}
		}

		return m_miCreateNew;
	}

	/**
	 * Gets the definition type of the class that backs this entry.
	 */
	protected Type GetDefType()
	{
		// Resolved once and cached; until resolution succeeds, each call reloads the assembly and
		// repeats all probes.
		if (m_typeClass == null)
		{
			// Only file-not-found and bad-image failures are translated, each into a
			// SiteviewException whose resource message has the ASSEMBLY token replaced by the
			// assembly identifier. Other exceptions propagate unchanged.
			try
			{
				// Get the assembly.
				m_ContainingAssembly = ReflectionUtils.LoadAssembly(m_strAssembly);
			}
			catch (FileNotFoundException fnfe)
			{
				throw new SiteviewException(StringUtils.SetToken(Res.get_Default().GetString("AdrDirectoryEntry.CouldNotFindAssembly"), "ASSEMBLY", m_strAssembly), "AdrDirectoryEntry.GetDefType", fnfe);
			}
			catch (BadImageFormatException bife)
			{
				throw new SiteviewException(StringUtils.SetToken(Res.get_Default().GetString("AdrDirectoryEntry.CouldNotLoadAssembly"), "ASSEMBLY", m_strAssembly), "AdrDirectoryEntry.GetDefType", bife);
			}

			// Get the class: try the name as given, then under each known namespace in turn.
			m_typeClass = m_ContainingAssembly.GetType(m_strClass, false, true);
			// Each probe passes throwOnError false and ignoreCase true, so a miss returns null and
			// the next prefix is tried, and the first hit wins. For example, class "triggerdef"
			// missed bare is next tried as "Siteview.BusinessLogic.triggerdef", in any letter
			// case.
			if (m_typeClass == null)
				m_typeClass = m_ContainingAssembly.GetType("Siteview.BusinessLogic." + m_strClass, false, true);
			// The prefix here is the assembly identifier itself: assembly "Siteview.Asd" with
			// class "Foo" probes "Siteview.Asd.Foo".
			if (m_typeClass == null)
				m_typeClass = m_ContainingAssembly.GetType(m_strAssembly + '.' + m_strClass, false, true);
			if (m_typeClass == null)
				m_typeClass = m_ContainingAssembly.GetType("Siteview." + m_strClass, false, true);

			if (m_typeClass == null)
				m_typeClass = m_ContainingAssembly.GetType("Core.Dashboards." + m_strClass, false, true);

			if (m_typeClass == null)
				m_typeClass = m_ContainingAssembly.GetType("Siteview.Asd." + m_strClass, false, true);

			// All six probes missed. The error fills both the CLASS and ASSEMBLY tokens, and
			// m_typeClass stays null, so the next call starts over.
			if (m_typeClass == null)
			{
				if (m_typeClass == null)
					throw new SiteviewException(StringUtils.SetToken(StringUtils.SetToken(Res.get_Default().GetString("AdrDirectoryEntry.ClassNotInAssembly"), "CLASS", m_strClass), "ASSEMBLY", m_strAssembly), "AdrDirectoryEntry.GetDefType", null);
			}
		}

		return m_typeClass;
	}

	/**
	 * Unwraps a "Siteview" root exactly as CreateFromXml does, but takes the type from
	 * DefSerializer.GetType, so this path never loads the assembly or touches the cached Type.
	 */
	public String IdFromXml(String strXml)
	{
		XmlDocument doc = new XmlDocument();
		doc.LoadXml(strXml);
		XmlElement eleDef = doc.get_DocumentElement();

		if (StringStaticWrapper.Compare(eleDef.get_Name(), "Siteview") == 0)
		{
			if (eleDef.get_FirstChild() instanceof XmlComment)
				eleDef = (XmlElement)eleDef.get_FirstChild().get_NextSibling();
			else
				eleDef = (XmlElement)eleDef.get_FirstChild();
		}

		if (eleDef != null)
			return DefSerializer.IdFromXml(eleDef, DefSerializer.GetType(m_strClass));

		// Empty string, not null, when the wrapper has no child.
		return "";
	}

	/**
	 * Loads and caches the definition type when this entry is marked to load on start.
	 */
	public void InitialLoad()
	{
		// Resolves the type eagerly, so a missing assembly or class surfaces here as
		// SiteviewException. With the flag off, the same failure waits until the first call that
		// needs GetDefType.
		if (m_bLoadOnStart)
			GetDefType();
	}

	/**
	 * Gets or sets the assembly identifier that contains the class that represents the definition.
	 */
	public String get_AssemblyName()
	{
		return m_strAssembly;
	}
	/**
	 * Does not clear the cached assembly or Type, so the new value only takes effect if the type
	 * has not been resolved yet.
	 */
	public void set_AssemblyName(String value)
	{
		m_strAssembly = value;
	}

	public String get_Class()
	{
		return m_strClass;
	}
	/**
	 * CreateFromXml, CreateNewForEdit and IdFromXml read the class name on every call, but the
	 * cached Type and factory keep the first resolution, so the two can disagree after a change.
	 */
	public void set_Class(String value)
	{
		m_strClass = value;
	}

	public String get_DbHintStorage()
	{
		return m_strDbHintStorage;
	}
	public void set_DbHintStorage(String value)
	{
		m_strDbHintStorage = value;
	}

	public Boolean get_LoadOnStart()
	{
		return m_bLoadOnStart;
	}
	/**
	 * Only affects a later InitialLoad call; a type already cached stays cached.
	 */
	public void set_LoadOnStart(Boolean value)
	{
		m_bLoadOnStart = value;
	}

	public String get_ModuleCategory()
	{
		return m_strModuleCategory;
	}
	public void set_ModuleCategory(String value)
	{
		m_strModuleCategory = value;
	}

	public Boolean get_NotifyMdrOfChange()
	{
		return m_bNotifyMdrOfChange;
	}
	/**
	 * No constructor takes this flag; it stays false until set here, and nothing in this class
	 * reads it.
	 */
	public void set_NotifyMdrOfChange(Boolean value)
	{
		m_bNotifyMdrOfChange = value;
	}

	public int[] get_Scopes()
	{
		return m_aScopes;
	}
	public void set_Scopes(int[] value)
	{
		m_aScopes = value;
	}

	public Boolean get_UseStandardStorage()
	{
		return m_bUseStandardStorage;
	}
	/**
	 * Like the storage hint and the sub-category flag, this value is stored and returned only;
	 * nothing in this class branches on it.
	 */
	public void set_UseStandardStorage(Boolean value)
	{
		m_bUseStandardStorage = value;
	}

	public Boolean get_UseSubModuleCategory()
	{
		return m_bUseSubModuleCategory;
	}
	public void set_UseSubModuleCategory(Boolean value)
	{
		m_bUseSubModuleCategory = value;
	}
}
