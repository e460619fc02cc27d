package Siteview;

/**
 * The project's own unchecked error: a message, the name of the place that raised it (its source)
 * and the exception that caused it, if any.
 */
public class SiteviewException extends RuntimeException
{
	private String m_strSource;

	public SiteviewException(String message, String source, Exception inner)
	{
		// inner may be null; it becomes the cause returned by getCause.
		super(message, inner);
		m_strSource = source;
	}
}
