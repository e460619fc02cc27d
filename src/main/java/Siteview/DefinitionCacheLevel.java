package Siteview;

/**
 * How a connection caches definitions: not at all, or on disk.
 */
public enum DefinitionCacheLevel
{
	/**
	 * ConnectionDef carries one of these as its cache level.
	 */
	None,
	Disk
}
