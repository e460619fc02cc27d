package system.Collections;

import java.util.Iterator;

/**
 * Stand-in for the .NET class System.Collections.ArrayList, handing on to java.util.ArrayList. Its enumerator
 * walks the list as it stands (it is not a copy); the list must not change during a walk.
 */
public class ArrayList implements IList, java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private final java.util.ArrayList<Object> m_list;

	public ArrayList()
	{
		m_list = new java.util.ArrayList<Object>();
	}

	public ArrayList(int capacity)
	{
		m_list = new java.util.ArrayList<Object>(capacity);
	}

	/** A list holding the elements of c, which must be an ICollection, in enumeration order. */
	public ArrayList(Object c)
	{
		this();
		AddRange((ICollection) c);
	}

	/** Appends o and returns its index. */
	public int Add(Object o)
	{
		m_list.add(o);
		return m_list.size() - 1;
	}

	/** Appends the elements of c in enumeration order. */
	public void AddRange(ICollection c)
	{
		for (IEnumerator e = c.GetEnumerator(); e.MoveNext(); )
			m_list.add(e.get_Current());
	}

	public void AddRange(Object[] a)
	{
		m_list.addAll(java.util.Arrays.asList(a));
	}

	public void Clear()
	{
		m_list.clear();
	}

	/** True when an element equals o. */
	public boolean Contains(Object o)
	{
		return m_list.contains(o);
	}

	/** Removes the first element that equals o; nothing happens when there is none. */
	public void Remove(Object o)
	{
		m_list.remove(o);
	}

	public int get_Count()
	{
		return m_list.size();
	}

	/** The element at index; an index outside the list throws system.ArgumentException. */
	public Object get_Item(int index)
	{
		try
		{
			return m_list.get(index);
		}
		catch (IndexOutOfBoundsException ex)
		{
			// .NET throws ArgumentOutOfRangeException; this stub throws its base class.
			throw new system.ArgumentException("Index was out of range: " + index, "index");
		}
	}

	public IEnumerator GetEnumerator()
	{
		return new Enumerator(m_list.iterator());
	}

	/** A new array of the elements whose component type is the class of elementType (e.g. a PlaceHolder[]). */
	public Object ToArray(system.Type elementType)
	{
		Object[] array = (Object[]) java.lang.reflect.Array.newInstance(elementType.get_ClassObject(), m_list.size());
		return m_list.toArray(array);
	}

	/** An IEnumerator over a java.util.Iterator. */
	public static class Enumerator implements IEnumerator
	{
		private final Iterator<?> m_iterator;
		private Object m_current;

		public Enumerator(Iterator<?> iterator)
		{
			m_iterator = iterator;
		}

		public boolean MoveNext()
		{
			if (!m_iterator.hasNext())
				return false;
			m_current = m_iterator.next();
			return true;
		}

		public Object get_Current()
		{
			// Gives null before MoveNext and the last element after the end, where .NET throws.
			return m_current;
		}
	}
}
