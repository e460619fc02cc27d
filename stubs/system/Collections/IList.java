package system.Collections;

/**
 * Stand-in for the .NET interface System.Collections.IList: a collection whose elements are reached by index.
 */
public interface IList extends ICollection
{
	Object get_Item(int index);
}
