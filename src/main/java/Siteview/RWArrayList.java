package Siteview;

import system.Collections.ArrayList;
import system.Threading.ReaderWriterLock;

/**
 * A system.Collections.ArrayList guarded by one reader/writer lock. The lock is reentrant for a
 * writer, and a writer may also take the reader lock. get_Coll does not lock; SafeRemove does.
 */
public class RWArrayList
{
	/**
	 * Callers that work on this list directly must take the lock themselves.
	 */
	private ArrayList m_coll = new ArrayList();
	private ReaderWriterLock m_lock = new ReaderWriterLock();

	public RWArrayList()
	{
	}

	/** The list itself (not a copy). */
	public ArrayList get_Coll()
	{
		return m_coll;
	}

	public void AcquireReaderLock()
	{
		// -1 waits without limit, so a writer that never releases blocks readers forever.
		m_lock.AcquireReaderLock(-1);
	}

	public void ReleaseReaderLock()
	{
		m_lock.ReleaseReaderLock();
	}

	public void AcquireWriterLock()
	{
		m_lock.AcquireWriterLock(-1);
	}

	public void ReleaseWriterLock()
	{
		m_lock.ReleaseWriterLock();
	}

	/** Removes the first element equal to the given one, if any, under the writer lock. */
	public void SafeRemove(Object item)
	{
		// Taken before the try, so a failed acquire never reaches the release in finally.
		AcquireWriterLock();
		try
		{
			m_coll.Remove(item);
		}
		finally
		{
			ReleaseWriterLock();
		}
	}
}
