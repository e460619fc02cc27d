package Siteview;

/**
 * An item that NameIdHashtable can hold: it is known by an id key and by a name key.
 */
public interface INameId
{
	/** The key under which the item is found by id. */
	String get_IdKey();

	/** The key under which the item is found by name (trimmed and upper-cased). */
	String get_NameKey();
}
