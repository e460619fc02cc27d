package Siteview;

/**
 * The role of the current session, handed in by the caller.
 */
public interface IRoleManager
{
	/** The name of the perspective that the current role uses. */
	String PerspectiveFromRole();

	/** The name of the current role; the owner of role-scoped (4) definitions. */
	String GetCurrentRoleName();
}
