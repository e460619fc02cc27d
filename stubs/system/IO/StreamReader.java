package system.IO;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the .NET class System.IO.StreamReader: reads the text of a system.IO.Stream. The encoding is taken
 * from a byte order mark (UTF-8, UTF-16 little or big endian) and is UTF-8 when there is none. Errors come out as
 * system.IO.IOException.
 */
public class StreamReader
{
	private final Stream m_stream;

	public StreamReader(Stream s)
	{
		m_stream = s;
	}

	/** All the text from the current position to the end of the stream. */
	public String ReadToEnd()
	{
		byte[] bytes;
		try
		{
			bytes = m_stream.get_InputStream().readAllBytes();
		}
		catch (java.io.IOException ex)
		{
			throw new IOException(ex.getMessage(), ex);
		}
		int skip = 0;
		Charset charset = StandardCharsets.UTF_8;
		// Only UTF-8 and UTF-16 byte order marks are looked for here; .NET also detects UTF-32
		// ones.
		if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF)
			skip = 3;
		else if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE)
		{
			skip = 2;
			charset = StandardCharsets.UTF_16LE;
		}
		else if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF)
		{
			skip = 2;
			charset = StandardCharsets.UTF_16BE;
		}
		return new String(bytes, skip, bytes.length - skip, charset);
	}

	/** Closes the stream read from. */
	public void Close()
	{
		m_stream.Close();
	}
}
