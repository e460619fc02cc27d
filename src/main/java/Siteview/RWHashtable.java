package Siteview;

import system.Collections.Hashtable;
import system.Threading.ReaderWriterLock;

/**
 * A system.Collections.Hashtable guarded by one reader/writer lock. The lock is reentrant for a
 * writer, and a writer may also take the reader lock.
 * <p>Item, set, get_Coll and get_Count do not lock: callers take the lock around them as they need.
 * The Safe* members take the lock themselves.</p>
 */
public class RWHashtable
{
	private Hashtable m_coll = new Hashtable();
	private ReaderWriterLock m_lock = new ReaderWriterLock();

	public RWHashtable()
	{
	}

	/** The value stored under the key, or null when there is none. */
	public Object Item(Object key)
	{
		return m_coll.get_Item(key);
	}

	/** Stores the value under the key, replacing any earlier value. */
	public void set(Object key, Object value)
	{
		m_coll.set_Item(key, value);
	}

	/** The table itself (not a copy). */
	public Hashtable get_Coll()
	{
		// Changes made through this reference go around the locking that the Safe members do.
		return m_coll;
	}

	/**
	 * Not locked; the count may change as soon as it has been read.
	 */
	public int get_Count()
	{
		return m_coll.get_Count();
	}

	public void AcquireReaderLock()
	{
		// The same as AcquireReaderLock(-1).
		m_lock.AcquireReaderLock(-1);
	}

	/** Waits at most timeout milliseconds; -1 waits without limit. */
	public void AcquireReaderLock(int timeout)
	{
		m_lock.AcquireReaderLock(timeout);
	}

	public void ReleaseReaderLock()
	{
		m_lock.ReleaseReaderLock();
	}

	public void AcquireWriterLock()
	{
		m_lock.AcquireWriterLock(-1);
	}

	/** Waits at most timeout milliseconds; -1 waits without limit. */
	public void AcquireWriterLock(int timeout)
	{
		m_lock.AcquireWriterLock(timeout);
	}

	public void ReleaseWriterLock()
	{
		m_lock.ReleaseWriterLock();
	}

	/** Empties the table under the writer lock. */
	public void SafeClear()
	{
		// Taken before the try, so a failed acquire never runs the release in finally.
		AcquireWriterLock();
		try
		{
			m_coll.Clear();
		}
		finally
		{
			ReleaseWriterLock();
		}
	}

	/** Whether the key is present, read under the reader lock. */
	public Boolean SafeContains(Object key)
	{
		// A reader lock: many SafeContains calls may run together while writers are kept out.
		AcquireReaderLock();
		try
		{
			// Returns from inside the try; finally still releases the lock first.
			return m_coll.Contains(key);
		}
		finally
		{
			ReleaseReaderLock();
		}
	}

	/** Removes the key, if present, under the writer lock. */
	public void SafeRemove(Object key)
	{
		AcquireWriterLock();
		try
		{
			m_coll.Remove(key);
		}
		finally
		{
			ReleaseWriterLock();
		}
	}
}
