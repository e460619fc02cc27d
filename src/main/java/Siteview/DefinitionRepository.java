package Siteview;

import Siteview.BusinessLogic.IPerspectiveDef;
import Siteview.BusinessLogic.MetaDataRepository;
import Siteview.Xml.ViewBehavior;

import system.Collections.ArrayList;
import system.Collections.ICollection;
import system.Collections.IDictionary;
import system.Collections.IEnumerator;

/**
 * <p>Representa las funcionalidades para todos los mecanismos de almacenamiento de definiciones.</p>
 */
public abstract class DefinitionRepository 
{
	private IRoleManager m_IRoleManager;
	
	private ISettings m_iSettings;
	
	/**
	 * Inicializa un nuevo objeto del <see cref="T:Siteview.Api.DefinitionRepository"></see> utilizando el  <see cref="T:Siteview.Api.ISettings"></see> de atributos de la interfaz de servicio.
	 * 
	 * @param iSettings Type:  <b>Siteview.Api.ISettings</b>
	 * Los valores de configuración de la definición que repositorio debe acceder a para su inicialización.
	 */
	public DefinitionRepository(ISettings iSettings)
	{
		m_iSettings = iSettings;		
	}
	
	/**
	 * Filtra una matriz de definiciones sobre la base de las reglas perspectiva e inheritance (herencia). 
	 * 
	 * @param colPlaceholders Type:  <b>system.Collections.ICollection</b>
	 * Matriz de objetos de definición para reducir su volumen.
	 * @param dictIdToVoi Type:  <b>system.Collections.IDictionary</b>
	 * Una clave hash de las cadenas de información de la vista que se utilizan para contener la definición.
	 * @param behaviorDefault Type:  <b>Siteview.Api.ViewBehavior</b>
	 * El RoleViewDefault con el que debe inicializarse o heredarse su comportamiento.
	 * @return Type:  <b>system.Collections.ICollection</b>
	 * La matriz de definiciones filtrada. 
	 */
	protected ICollection FilterPlaceHolderList(ICollection colPlaceholders, IDictionary dictIdToVoi, ViewBehavior behaviorDefault)
	{  
		ArrayList arr = new ArrayList();
		IViewOverrideInfo voi = null;
		 
		// With no overrides at all, the result depends only on the default behavior: any default but
		// Block passes the "(Base)" placeholders through, as in the branch below.
		if (dictIdToVoi.get_Count() == 0)
		{
			for(IEnumerator enumPlaceholders = colPlaceholders.GetEnumerator(); enumPlaceholders.MoveNext();)
			{
				PlaceHolder phThis= (PlaceHolder)enumPlaceholders.get_Current();
			
				if (behaviorDefault != ViewBehavior.Block)
				{
					if (phThis.get_Perspective().equalsIgnoreCase("(Base)"))
						arr.Add(phThis);
				}
			}
		}
		else
		{
			for(IEnumerator enumPlaceholders = colPlaceholders.GetEnumerator(); enumPlaceholders.MoveNext();)
			{
				PlaceHolder phThis= (PlaceHolder)enumPlaceholders.get_Current();
			
				// The lookup is keyed by placeholder id. Placeholders whose id has no entry drop
				// to the default-behavior branch below.
				voi = (IViewOverrideInfo)dictIdToVoi.get_Item(phThis.get_Id());
				if (voi != null)
				{
					// A Block override hides every version of this definition, including the base
					// one. That is why the override check comes first and does not fall through to
					// the inherit branch.
					if (voi.get_ViewBehavior() != ViewBehavior.Block)
					{
						// Only the copy whose perspective matches the override's perspective is
						// kept, case-insensitively. Other perspectives' copies of the same id are
						// dropped, so at most the overriding version survives for that id.
						if (phThis.get_Perspective().equalsIgnoreCase(voi.get_Perspective()))
						{
							arr.Add(phThis);
						}
					}
				}
					// See if default behavior is inherit, if so then add in the base versions of the definition not overriden
				else if (behaviorDefault != ViewBehavior.Block)
				{
					// This is not override for this perspective, so only pass it if it is base
					if (phThis.get_Perspective().equalsIgnoreCase("(Base)"))
						arr.Add(phThis);
				}
			}
		}
		// The list keeps the input order. An empty input, or a Block default with no overrides,
		// yields an empty list, never null.
		return arr;
	}

	/**
	 * Obtiene el nombre cultural del cliente para la perspectiva de la información de definición específica.
	 * 
	 * @param strPerspective Type:  <b>System.String</b>
	 * Una cadena que contiene el nombre de la perspectiva.
	 * @return Type:  <b>System.String</b>
	 * El nombre cultural del cliente para la perspectiva.
	 */
	public String GetCultureName(String strPerspective)
	{
		// The strPerspective argument is ignored. Every perspective gets the same culture, read
		// from the application language setting.
		return m_iSettings.GetSettingAsString("Siteview.Application.Language");
	}

	/**
	 * Obtiene la fábrica para un tipo de definición.
	 * 
	 * @param strType Type:  <b>System.String</b>
	 * Una cadena que designa el ID de la clase para un tipo de definición.
	 * @return Type:  <b>Siteview.Api.IFactory</b>
	 * Una fábrica de la interfaz.
	 */
	abstract protected IFactory GetFactoryForType(String strType);
	
	/**
	 * Obtiene información desde la definición PerspectiveDef
	 * 
	 * @param strType Type:  <b>System.String</b>
	 * Una cadena que designa el identificador (ID) de la clase para un tipo de definición.
	 * @param strName Type:  <b>System.String[]</b>
	 * Una cadena que designa el nombre de definición.
	 * @param strPerspective Type:  <b>System.String[]</b>
	 * Una cadena que contiene el nombre de la perspectiva.
	 * @param viewBehaviorDefault Type:  <b>Siteview.Api.ViewBehavior[]</b>
	 * Un valor de comportamiento de vista predeterminado.
	 */
	protected void GetInfoFromPerspectiveDef(String strType, String[] strName, String[] strPerspective, ViewBehavior[] viewBehaviorDefault)
	{
		// These copies are passed by one-element arrays so the callee can write into them. Only
		// after the call returns are the results written back to the caller's arrays, so the
		// perspective used for the lookup is read before it is overwritten.
		String[] strname = {strName[0]};
		String[] strperspective = {strPerspective[0]};
		// This starts out null. The caller's viewBehaviorDefault[0] is replaced by whatever
		// GetViewInfoForDefinition leaves here.
		ViewBehavior[] viewbehaviordefault = new ViewBehavior[1];
		
		  GetPerspectiveDef(strPerspective[0]).GetViewInfoForDefinition(strType, strname, strperspective, viewbehaviordefault);
		  
		  strName[0] = strname[0];
		  strPerspective[0] = strperspective[0];
		  viewBehaviorDefault[0] = viewbehaviordefault[0];		  
	}

	/**
	 * Obtiene información desde la definición PerspectiveDef.
	 * 
	 * @param strType Type:  <b>System.String</b>
	 * Una cadena que designa el identificador (ID) de la clase para un tipo de definición.
	 * @param strID Type:  <b>System.String[]</b>
	 * Una cadena que contiene el ID.
	 * @param strPerspective Type:  <b>System.String[]</b>
	 * Una cadena que contiene el nombre de la perspectiva.
	 * @param viewBehaviorDefault Type:  <b>Siteview.Api.ViewBehavior[]</b>
	 * Un valor de comportamiento de la vista predeterminado para el identificador (ID).
	 */
	protected void GetInfoFromPerspectiveDefById(String strType, String[] strID, String[] strPerspective, ViewBehavior[] viewBehaviorDefault)
	{	
			String[] strid = {strID[0]};
			String[] strperspective = {strPerspective[0]};
			ViewBehavior[] viewbehaviorDefault = new ViewBehavior[1];
		
			// This is the same out-parameter pattern as GetInfoFromPerspectiveDef, but the
			// definition is found by id instead of by name.
			GetPerspectiveDef(strPerspective[0]).GetViewInfoForDefinitionById(strType, strid, strperspective, viewbehaviorDefault);
			  
			strID[0] = strid[0];
			strPerspective[0] = strperspective[0];
			viewBehaviorDefault[0] = viewbehaviorDefault[0];
	}

	/**
	 * Recupera un objeto PerspectiveDef específico del proveedor.
	 * 
	 * @param strPerspective Type:  <b>System.String</b>
	 * Una cadena que contiene el nombre de la perspectiva.
	 * @return Type:  <b>Siteview.Api.IPerspectiveDef</b>
	 * El equivalente de la interfaz ILogicalObject de PerspectiveDef.
	 */
	public IPerspectiveDef GetPerspectiveDef(String strPerspective)
	{
		IPerspectiveDef perspective = null;
		// "(Base)" must be built directly because it has no stored PerspectiveDef row to fetch.
		if (strPerspective.equalsIgnoreCase("(Base)"))
		{
			// this will ensure that a real definition object is created,
			// but no attempt at database retrieval will be made.
			perspective = (IPerspectiveDef)(get_Mdr().GetMdrFactoryForType("PerspectiveDef").CreateNewInstance("PerspectiveDef", "(Base)", null));
		
		}
		else
		{
			// Named perspectives are themselves looked up in the base perspective, so a
			// PerspectiveDef is never resolved through another perspective.
			perspective = (IPerspectiveDef)get_Mdr().GetDefinitionObject("PerspectiveDef", strPerspective, "(Base)");
		}
		 
		// A missing perspective is always an error, never a silent fallback to base. The message
		// gets the perspective name substituted for its PERSPECTIVE token.
		if (perspective == null)
		{
			String strError = Res.get_Default().GetString("MetaDataRepository.PerspectiveDefNotFound");
			strError = StringUtils.SetToken(strError, "PERSPECTIVE", strPerspective);
			throw new SiteviewException(strError, "MetaDataRepository.GetPerspectiveDef", null);
		}
		
		return perspective;				 
	}

	/**
	 * Engloba ILogicalObject del proveedor de datos.
	 */
	abstract protected MetaDataRepository get_Mdr();

	/**
	 * Obtiene la perspectiva desde el rol del directorio.
	 * 
	 * @return Type:  <b>System.String</b>
	 * Una cadena que contiene el nombre de la perspectiva del rol.
	 */ 
	public String GetPerspectiveFromRole()
	{
		// With no role manager set, the base perspective is used, so the repository still works
		// before set_RoleManager is called.
		if (get_RoleManager() != null)
		{
			return get_RoleManager().PerspectiveFromRole();
		}
		return "(Base)";
	}
	
	/**
	 * Obtiene información de perspectiva (si procede).
	 * 
	 * @param iFactory Type:  <b>Siteview.Api.IFactory</b>
	 * Un objeto de fábrica existente.
	 * @param strType Type:  <b>System.String</b>
	 * Una cadena que designa el identificador para un tipo de definición.
	 * @param strTentativePerspective Type:  <b>System.String</b>
	 * Una cadena que contiene el nombre de la perspectiva.
	 * @return Type:  <b>System.String</b>
	 * Una cadena que contiene el valor de la perspectiva (si procede).
	 */
	protected String GetPerspectiveIfNeeded(IFactory iFactory, String strType, String strTentativePerspective) 
	{
		// Surrounding blanks are trimmed first, so "  " counts as empty and "(Role) " still
		// matches the role marker. A null argument throws here.
		String strPerspective = strTentativePerspective.trim();
		// Types whose factory does not use perspectives are forced to "(Base)" whatever the caller
		// asked for. For example, "(Role)" for such a type still yields "(Base)".
		if (iFactory.UsesPerspectives(strType))
		{
			// "(Role)" is compared case-insensitively and replaced by the current role's
			// perspective. Any other non-empty name is kept as given, after trimming.
			if (strPerspective.equalsIgnoreCase("(Role)"))
			{
				strPerspective = GetPerspectiveFromRole();
			}
			else
				if (strPerspective.length() == 0)
				{
					strPerspective = "(Base)";
				}
		}
		else
		{
			strPerspective = "(Base)";
		}
		return strPerspective;
	}

	/**
	 * Obtiene el rol de perspectiva del directorio si sí es necesario.
	 * 
	 * @param strType Type:  <b>System.String</b>
	 * Una cadena que designa un tipo de definición.
	 * @return Type:  <b>System.String</b>
	 * El nombre de perspectiva del rol.
	 */
	public String GetRolePerspectiveIfNeeded(String strType)
	{
		
		if (IsPerspectiveUsedForDefinition(strType))
		{
			return GetPerspectiveFromRole();
		}
		return "(Base)"; 
		 
	}

	/**
	 * Obtiene si las definiciones de un tipo específico se manejan a través de una perspectiva
	 * 
	 * @param strType Type:  <b>System.String</b>
	 * Nombre de la clase que designa un tipo de definición.
	 * @return Type:  <b>System.Boolean</b>
	 * true si las definiciones del tipo especificado se manejan con una perspectiva.
	 */
	public  Boolean IsPerspectiveUsedForDefinition(String strType)
	{ 
		 // This delegates to the factory registered for the type. It fails if GetFactoryForType
		 // returns null for an unknown type.
		 return GetFactoryForType(strType).UsesPerspectives(strType);
	}

	/**
	 * Obtiene las reglas administrativas específicas de las funciones de entorno de tiempo de ejecución.
	 * 
	 * @return Type:  <b>Siteview.Api.IRoleManager</b>
	 * La interfaz de las reglas administrativas de IDirectory, si esto constituye una regla, es un component activo bajo el IDirectory.
	 */
	public IRoleManager get_RoleManager()
	{
		return m_IRoleManager;
	}
	/**
	 * Establece las reglas administrativas específicas de las funciones de entorno de tiempo de ejecución.
	 * 
	 * @param value Type:  <b>Siteview.Api.IRoleManager</b>
	 * La interfaz de las reglas administrativas de IDirectory, si esto constituye una regla, es un component activo bajo el IDirectory.
	 */
	public void set_RoleManager(IRoleManager value)
	{
		m_IRoleManager = value;
	}

	/**
	 * Obtiene la interfaz de servicio que proporciona acceso a los valores de configuración siteview.settings.
	 * 
	 * @return Type:  <b>Siteview.Api.ISettings</b>
	 * Una referencia a la interfaz de servicio.
	 */
	public ISettings get_SettingsService()
	{
		return m_iSettings;
	}
	/**
	 * Establece la interfaz de servicio que proporciona acceso a los valores de configuración siteview.settings.
	 * 
	 * @param value Type:  <b>Siteview.Api.ISettings</b>
	 * Una referencia a la interfaz de servicio.
	 */
	public void set_SettingsService(ISettings value)
	{
		m_iSettings = value;
	}
}
