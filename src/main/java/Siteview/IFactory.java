package Siteview;

/**
 * A factory of definitions, as the repositories ask it about the types it serves.
 */
public interface IFactory
{
	/** Whether definitions of the type are kept per perspective; types that do not are seen in "(Base)". */
	Boolean UsesPerspectives(String strType);
}
