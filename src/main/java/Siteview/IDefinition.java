package Siteview;

/**
 * A definition held by the repositories: its common values (id, name, alias, description, folder,
 * category, perspective, scope and scope owner, linked-to, flags), the scope, owner and name it was
 * loaded with, its XML form and the steps of an edit (clone, move to a scope, give an id, apply).
 */
public interface IDefinition
{
	public String get_Id();

	public String get_Name();

	public String get_Alias();

	public String get_Description();

	public String get_Folder();

	public String get_CategoryAsString();

	/**
	 * May be empty; PlaceHolder only turns an empty value read from XML into "(Base)".
	 */
	public String get_Perspective();

	/** A reference type: callers call intValue() on it. */
	public Integer get_Scope();

	/**
	 * Its meaning follows get_Scope: login id for 1, role name for 4, security group for 8.
	 */
	public String get_ScopeOwner();

	public String get_LinkedTo();

	public String get_Flags();

	/** A primitive, so that comparing it with get_Scope() by == compares numbers. */
	public int get_OriginalScope();

	/**
	 * Stays at the loaded owner through ReconcileScope and moves only when ApplyEdits runs.
	 */
	public String get_OriginalScopeOwner();

	/**
	 * A rename shows in get_Name at once but reaches this value only on ApplyEdits.
	 */
	public String get_OriginalName();

	/** The simple class name of the definition, e.g. "AutoTaskDef". */
	public String get_DefinitionType();

	/** The same type name as get_DefinitionType(), used as the cache type key. */
	public String get_InstanceClassName();

	/** One element named after the definition type, with the common values as attributes. */
	public String ToXml();

	/** Returns an editable copy of the same class. */
	public IDefinition CloneForEdit();

	/** Moves the definition to the given scope and owner; the original ones are kept. */
	public void ReconcileScope(int scope, String strScopeOwner);

	/** Gives the definition a new unique id when it has none. */
	public void AssignIdIfRequired();

	/** Makes the current scope, owner and name the original ones, once a save has succeeded. */
	public void ApplyEdits();
}
