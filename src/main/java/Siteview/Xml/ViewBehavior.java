package Siteview.Xml;

/**
 * How a perspective shows a definition: the base version, inherited, or blocked (hidden).
 */
public enum ViewBehavior
{
	Base,
	Inherit,
	/**
	 * A perspective whose default is Block hides definitions: GetDefinition then returns null.
	 */
	Block
}
