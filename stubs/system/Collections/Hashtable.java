package system.Collections;

import java.util.Map;

/**
 * Stand-in for the .NET class System.Collections.Hashtable, handing on to java.util.HashMap. Built with a hash
 * code provider and a comparer, it hashes keys with the provider and matches them with the comparer, so a
 * CaseInsensitiveHashCodeProvider with a CaseInsensitiveComparer gives keys that ignore case; both travel with the
 * table through Java serialization. get_Item of a missing key gives null. Its enumerator yields DictionaryEntry
 * objects and walks the table as it stands; the table must not change during a walk.
 */
public class Hashtable implements IDictionary, java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private final CaseInsensitiveHashCodeProvider m_hcp;
	private final IComparer m_comparer;
	private final java.util.HashMap<Key, Object> m_map = new java.util.HashMap<Key, Object>();

	/** A table whose keys match by equals. */
	public Hashtable()
	{
		this(null, null);
	}

	/** A table whose keys are hashed by hcp and matched by comparer (either may be null for the key's own). */
	public Hashtable(CaseInsensitiveHashCodeProvider hcp, IComparer comparer)
	{
		m_hcp = hcp;
		m_comparer = comparer;
	}

	/** Adds a key that is not yet there; a key already there throws system.ArgumentException. */
	public void Add(Object k, Object v)
	{
		if (Contains(k))
			throw new system.ArgumentException("Item has already been added. Key: " + k, "key");
		m_map.put(new Key(k, m_hcp, m_comparer), v);
	}

	public void Clear()
	{
		m_map.clear();
	}

	public boolean Contains(Object k)
	{
		return m_map.containsKey(new Key(k, m_hcp, m_comparer));
	}

	/** Removes the key and its value; nothing happens when the key is not there. */
	public void Remove(Object k)
	{
		m_map.remove(new Key(k, m_hcp, m_comparer));
	}

	/** The value of the key, or null when the key is not there. */
	public Object get_Item(Object k)
	{
		return m_map.get(new Key(k, m_hcp, m_comparer));
	}

	/** Sets the value of the key, adding the key when it is not there. */
	public void set_Item(Object k, Object v)
	{
		m_map.put(new Key(k, m_hcp, m_comparer), v);
	}

	/** A copy of the values, in the table's (unspecified) order. */
	public ICollection get_Values()
	{
		// A snapshot; .NET's Values is a live view that follows later changes to the table.
		ArrayList values = new ArrayList(m_map.size());
		for (Object v : m_map.values())
			values.Add(v);
		return values;
	}

	public int get_Count()
	{
		return m_map.size();
	}

	/** Enumerates the pairs as DictionaryEntry objects. */
	public IEnumerator GetEnumerator()
	{
		final java.util.Iterator<Map.Entry<Key, Object>> it = m_map.entrySet().iterator();
		return new IEnumerator()
		{
			private DictionaryEntry m_current;

			public boolean MoveNext()
			{
				if (!it.hasNext())
					return false;
				Map.Entry<Key, Object> entry = it.next();
				m_current = new DictionaryEntry(entry.getKey().m_key, entry.getValue());
				return true;
			}

			public Object get_Current()
			{
				// Null before the first MoveNext and the last pair after the end; .NET throws
				// instead.
				return m_current;
			}
		};
	}

	/** A key as stored: hashed and matched through the table's provider and comparer. */
	private static final class Key implements java.io.Serializable
	{
		private static final long serialVersionUID = 1L;

		private final Object m_key;
		private final CaseInsensitiveHashCodeProvider m_hcp;
		private final IComparer m_comparer;

		Key(Object key, CaseInsensitiveHashCodeProvider hcp, IComparer comparer)
		{
			if (key == null)
				throw new system.ArgumentNullException("Key cannot be null.");
			m_key = key;
			m_hcp = hcp;
			m_comparer = comparer;
		}

		@Override
		public int hashCode()
		{
			return m_hcp != null ? m_hcp.GetHashCode(m_key) : m_key.hashCode();
		}

		@Override
		public boolean equals(Object o)
		{
			Object other = ((Key) o).m_key;
			return m_comparer != null ? m_comparer.Compare(m_key, other) == 0 : m_key.equals(other);
		}
	}
}
