package system.Collections;

/**
 * Stand-in for the .NET interface System.Collections.ICollection: a counted collection that can be enumerated.
 */
public interface ICollection
{
	int get_Count();

	IEnumerator GetEnumerator();
}
