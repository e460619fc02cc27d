package Siteview;

import system.Collections.ICollection;

/**
 * <p>Proporciona una implementación predeterminada de varios miembros definidos en <see cref="T:Siteview.Api.IMdrFactory"></see>, así como algunos miembros abstractos.</p>
 */
abstract public class BaseMdrFactory implements IMdrFactory, IFactory
{
	protected BaseMdrFactory()
	{
	}

	/**
	 * true indica que se permiten las ediciones para la definición especificada en tiempo real. Excepto en los tipos de 
	 * definición explícitamente expuestas, el valor predeterminado está establecido en false ya que las ediciones en tiempo real 
	 * potencialmente podrían dañar el entorno de tiempo de ejecución.
	 * 
	 * @param strType Type:  <b>System.String</b>
	 * Una cadena que contiene el ID de clase para el tipo de definición.
	 * @return Type:  <b>System.Boolean</b>
	 * true si se han permitido las ediciones en tiempo real.
	 */
	@Override
	public Boolean AllowLiveEdit(String strType)
	{
		// Any type not listed falls through with false, so live edit is refused by default.
		// Overriding classes that add types should keep that default.
		Boolean bEdit = false;

		// Matching is case-insensitive: "ruledef" and "RULEDEF" both allow live edits. A null
		// strType throws a NullPointerException here rather than returning false.
		if (strType.equalsIgnoreCase("RuleDef"))
			return true;
		else if (strType.equalsIgnoreCase(ExternalDbConnectionDef.get_ClassName()))
			return true;
		else if (strType.equalsIgnoreCase("RoleDef"))
			return true;
		else if (strType.equalsIgnoreCase("PerspectiveDef"))
			bEdit = true;

		return bEdit;
	}

	/**
	 * Indica si la fábrica puede crear una definición del tipo especificado.
	 * 
	 * @param strType Type:  <b>System.String</b>
	 * Una cadena que contiene el tipo de definición.
	 * @return Type:  <b>System.Boolean</b>
	 * true si la fábrica puede crear una definición del tipo especificado; false en el caso contrario.
	 */
	public abstract Boolean CanCreateDefinition(String strType);
	/**
	 * Crea un nueva definición del tipo especificado.
	 * 
	 * @param strType Type:  <b>System.String</b>
	 * Una cadena que contiene el tipo de definición.
	 * @param strPerspective Type:  <b>System.String</b>
	 * Una cadena que contiene la perspectiva, si la hay.
	 * @return Type:  <b>Siteview.Api.IDefinition</b>
	 * Una referencia a un objeto de definición.
	 */
	@Override
	public abstract IDefinition CreateDefinition(String strType, String strPerspective);
	/**
	 * Crea una colección de definiciones del tipo especificado.
	 * 
	 * @param strType Type:  <b>System.String</b>
	 * Una cadena que contiene el tipo de definición.
	 * @param strPerspective Type:  <b>System.String</b>
	 * Una cadena que contiene la perspectiva, si la hay.
	 * @return Type:  <b>system.Collections.ICollection</b>
	 * Una referencia a la colección de definiciones.
	 */
	@Override
	public abstract ICollection CreateDefinitions(String strType, String strPerspective);
	/**
	 * Crea una instancia de una definición. Utilizado internamente por <see cref="CreateDefinition"></see> y <see cref="GetDefinition"></see>.
	 * 
	 * @param strType Type:  <b>System.String</b>
	 * Una cadena que contiene el tipo de definición.
	 * @param strPerspective Type:  <b>System.String</b>
	 * Una cadena que contiene el nombre de la perspectiva.
	 * @param oData Type:  <b>System.Object</b>
	 * Una referencia de la definición.
	 * @return Type:  <b>Siteview.Api.IDefinition</b>
	 * Una referencia a un objeto de definición.
	 */
	@Override
	public abstract IDefinition CreateNewInstance(String strType, String strPerspective, Object oData);
	/**
	 * Crea una instancia de un tipo de definición especificado con una iniciación específica de una plantilla específica. Utilizado internamente por <see cref="CreateDefinition"></see>.
	 * 
	 * @param strType Type:  <b>System.String</b>
	 * Una cadena que contiene el tipo de definición.
	 * @param strFrom Type:  <b>System.String</b>
	 * Una cadena que contiene la plantilla a partir de la cual se debe iniciar la nueva definición.
	 * @param strPerspective Type:  <b>System.String</b>
	 * Una cadena que contiene el nombre de la perspectiva.
	 * @return Type:  <b>Siteview.Api.IDefinition</b>
	 * Una referencia a un objeto de definición. 
	 */
	@Override
	public IDefinition CustomCreateDefinition(String strType, String strFrom, String strPerspective)
	{
		// The base class never custom-creates a definition. It returns null, and this matches
		// ShouldCustomCreateDefinition returning false.
		return null;
	}
	/**
	 * Obtiene todos los tipos de definición que la fábrica puede crear.
	 * 
	 * @return Type:  <b>system.Collections.ICollection</b>
	 * Un objeto colección que contiene todos los tipos de definición que la fábrica puede crear.
	 */
	@Override
	public abstract ICollection GetSupportedDefinitionTypes();
	/**
	 * Indica si una definición de un tipo especificado es una que necesita memoria caché inmediatamente después de que se inicie el sistema para minimizar costos asociados con la recuperación de datos de las bases de datos durante el tiempo de ejecución.
	 * 
	 * @param strType Type:  <b>System.String</b>
	 * Una cadena que contiene el tipo de definición.
	 * @return Type:  <b>System.Boolean</b>
	 * true si la fábrica debe cargar todos los datos del tipo de definición especificado; en el caso contrario, es false.
	 */
	@Override
	public abstract Boolean ShouldLoadAllForType(String strType);

	/**
	 * Indica si se debe crear una definición como si se hubiera creado realmente.
	 * 
	 * @param strType Type:  <b>System.String</b>
	 * Una cadena que contiene el tipo de definición.
	 * @return Type:  <b>System.Boolean</b>
	 * true si se debe crear una definición personalizada.
	 */
	@Override
	public Boolean ShouldCustomCreateDefinition(String strType)
	{
		// This is false by default, so callers are not expected to reach CustomCreateDefinition
		// unless a subclass overrides both methods together.
		return false;
	}

	/**
	 * Indica si se debe utilizar una perspectiva para crear una definición del tipo especificado.
	 * 
	 * @param strType Type:  <b>System.String</b>
	 * Una cadena que contiene el tipo de definición.
	 * @return Type:  <b>System.Boolean</b>
	 * true si se debe utilizar una perspectiva para la creación de la definición del tipo especificado; en el caso contrario, es false.
	 */
	@Override
	public abstract Boolean UsesPerspectives(String strType);
}
