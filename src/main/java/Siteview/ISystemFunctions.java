package Siteview;

/**
 * Facts about the current session, handed in by the caller.
 */
public interface ISystemFunctions
{
	/** The current security group; the owner of security-group-scoped (8) definitions. */
	String get_CurrentSecurityGroup();

	/** The current login id; the owner of user-scoped (1) definitions. */
	String get_CurrentLoginId();
}
