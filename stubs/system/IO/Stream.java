package system.IO;

/**
 * Stand-in for the .NET class System.IO.Stream: a byte stream over a java.io input or output stream,
 * which a subclass (such as system.IO.IsolatedStorage.IsolatedStorageFileStream) opens and hands in.
 */
public abstract class Stream
{
	private java.io.InputStream m_input;
	private java.io.OutputStream m_output;

	protected Stream(java.io.InputStream input, java.io.OutputStream output)
	{
		m_input = input;
		m_output = output;
	}

	/** The java.io stream that readers of this stream read from; null when it was opened for writing. */
	public java.io.InputStream get_InputStream()
	{
		return m_input;
	}

	/** The java.io stream that writers of this stream write to; null when it was opened for reading. */
	public java.io.OutputStream get_OutputStream()
	{
		return m_output;
	}

	public void Close()
	{
		try
		{
			if (m_input != null)
				m_input.close();
			if (m_output != null)
				m_output.close();
		}
		catch (java.io.IOException ex)
		{
			throw new IOException(ex.getMessage());
		}
	}

	public void Dispose()
	{
		Close();
	}
}
