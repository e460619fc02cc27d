package system.Collections;

/**
 * Stand-in for the .NET interface System.Collections.IComparer: orders two objects (negative, zero or positive).
 */
public interface IComparer
{
	int Compare(Object x, Object y);
}
