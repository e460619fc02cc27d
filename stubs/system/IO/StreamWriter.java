package system.IO;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the .NET class System.IO.StreamWriter: writes text to a system.IO.Stream as UTF-8 without a byte
 * order mark. Text is buffered until Close, which flushes it and then closes the stream; a writer that wrote
 * nothing adds no bytes, so get_BaseStream can be written to directly. Errors come out as system.IO.IOException.
 */
public class StreamWriter
{
	private final Stream m_stream;
	private final java.io.Writer m_writer;

	public StreamWriter(Stream s)
	{
		m_stream = s;
		m_writer = new java.io.OutputStreamWriter(s.get_OutputStream(), StandardCharsets.UTF_8);
	}

	/** Writes s; null writes nothing. */
	public void Write(String s)
	{
		try
		{
			if (s != null)
				m_writer.write(s);
		}
		catch (java.io.IOException ex)
		{
			throw new IOException(ex.getMessage(), ex);
		}
	}

	/** Flushes the text written, then closes the stream. */
	public void Close()
	{
		try
		{
			m_writer.flush();
		}
		catch (java.io.IOException ex)
		{
			throw new IOException(ex.getMessage(), ex);
		}
		m_stream.Close();
	}

	/** The stream written to. */
	public Stream get_BaseStream()
	{
		return m_stream;
	}
}
