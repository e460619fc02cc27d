package system.Collections;

/**
 * Stand-in for the .NET interface System.Collections.IDictionary: a collection of key/value pairs. get_Item gives
 * null for a key that is not there.
 */
public interface IDictionary extends ICollection
{
	boolean Contains(Object key);

	Object get_Item(Object key);
}
