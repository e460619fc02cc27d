package Siteview;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Objects;

import system.Collections.ArrayList;
import system.Collections.ICollection;

/**
 * A table of INameId items kept by name key; items can also be removed by id key. It takes no lock:
 * its owner (a MdrDefTypesCache entry) does.
 */
public class NameIdHashtable
{
	/**
	 * Keeps insertion order, so get_Values lists items as first added; replacing an item keeps its
	 * old position.
	 */
	private LinkedHashMap<String, INameId> m_byName = new LinkedHashMap<String, INameId>();

	public NameIdHashtable()
	{
	}

	/** The item with the given name key (already trimmed and upper-cased), or null. */
	public Object GetAt(String nameKey)
	{
		return m_byName.get(nameKey);
	}

	/** Stores the item under its name key, replacing an item with the same name key. */
	public void ReplaceOrAdd(INameId item)
	{
		m_byName.put(item.get_NameKey(), item);
	}

	/** Removes every item whose id key equals the id (compared case-sensitively). */
	public void RemoveId(String id)
	{
		Iterator<INameId> it = m_byName.values().iterator();
		while (it.hasNext())
		{
			// Objects.equals lets a null id remove the items whose id key is null.
			if (Objects.equals(it.next().get_IdKey(), id))
				it.remove();
		}
	}

	/** Removes the item with this name; the name is trimmed and upper-cased first, as name keys are. */
	public void RemoveName(String name)
	{
		// Unlike GetAt, this normalizes the argument itself; a null name throws.
		m_byName.remove(name.trim().toUpperCase());
	}

	public void Clear()
	{
		m_byName.clear();
	}

	/** A snapshot of the items. */
	public ICollection get_Values()
	{
		ArrayList values = new ArrayList();
		for (INameId item : m_byName.values())
			values.Add(item);
		return values;
	}
}
