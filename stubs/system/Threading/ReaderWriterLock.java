package system.Threading;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Stand-in for the .NET class System.Threading.ReaderWriterLock, handing on to
 * java.util.concurrent.locks.ReentrantReadWriteLock: both locks are reentrant, and the thread holding the writer
 * lock may also take the reader lock. A timeout of -1 waits without limit; another timeout waits that many
 * milliseconds and then throws system.Exception. Each acquisition must be released by the thread that made it.
 */
public class ReaderWriterLock
{
	private final ReentrantReadWriteLock m_lock = new ReentrantReadWriteLock();

	public ReaderWriterLock()
	{
	}

	public void AcquireReaderLock(int millisecondsTimeout)
	{
		Acquire(m_lock.readLock(), millisecondsTimeout);
	}

	public void AcquireWriterLock(int millisecondsTimeout)
	{
		Acquire(m_lock.writeLock(), millisecondsTimeout);
	}

	/** Releases one reader acquisition; a thread that holds none gets system.Exception. */
	public void ReleaseReaderLock()
	{
		Release(m_lock.readLock());
	}

	/** Releases one writer acquisition; a thread that holds none gets system.Exception. */
	public void ReleaseWriterLock()
	{
		Release(m_lock.writeLock());
	}

	private static void Release(Lock lock)
	{
		try
		{
			lock.unlock();
		}
		catch (IllegalMonitorStateException ex)
		{
			throw new system.Exception("Attempt to release a lock that is not held.", ex);
		}
	}

	private static void Acquire(Lock lock, int millisecondsTimeout)
	{
		if (millisecondsTimeout == -1)
		{
			lock.lock();
			return;
		}
		try
		{
			// Timeouts here, and releases without a hold, throw system.Exception; .NET throws
			// ApplicationException.
			if (!lock.tryLock(millisecondsTimeout, TimeUnit.MILLISECONDS))
				throw new system.Exception("The lock was not granted within " + millisecondsTimeout + " ms.");
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();
			throw new system.Exception("Interrupted while waiting for a lock.", ex);
		}
	}
}
