package system.Collections;

/**
 * Stand-in for the .NET interface System.Collections.IEnumerator. An enumerator starts before the first element;
 * MoveNext advances and returns false past the last one, and get_Current gives the element it stands on.
 */
public interface IEnumerator
{
	boolean MoveNext();

	Object get_Current();
}
