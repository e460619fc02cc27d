package system.Collections;

/**
 * Stand-in for the .NET class System.Collections.CaseInsensitiveHashCodeProvider: hashes strings without regard to
 * case, so that strings equal under CaseInsensitiveComparer hash alike; other objects keep their own hash code.
 */
public class CaseInsensitiveHashCodeProvider implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	public CaseInsensitiveHashCodeProvider()
	{
	}

	/** The hash code of obj (Hashtable hashes its keys with it); a string is hashed over its case-folded chars. */
	public int GetHashCode(Object obj)
	{
		if (!(obj instanceof String))
			return obj.hashCode();
		int hash = 0;
		for (char c : ((String) obj).toCharArray())
			hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(c));
		return hash;
	}
}
