package Siteview.Xml;

/**
 * The kind of a request in an AdrQuery, or of a result in an AdrResult.
 */
public enum AdrQueryCategory
{
	/**
	 * Written by name() and read by valueOf, so renaming a constant makes saved text unreadable.
	 */
	ItemList,
	PlaceholderList,
	SpecifiedItems,
	DupeCheck,
	Update,
	Delete
}
