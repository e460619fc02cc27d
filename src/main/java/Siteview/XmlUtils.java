package Siteview;

/**
 * XML text helpers.
 */
public final class XmlUtils
{
	private XmlUtils()
	{
	}

	/** The start tag of the named element, e.g. "&lt;Siteview&gt;". */
	public static String GetStartTag(String name)
	{
		// The name is used as given, with no escaping or check.
		return "<" + name + ">";
	}

	/** The end tag of the named element, e.g. "&lt;/Siteview&gt;". */
	public static String GetEndTag(String name)
	{
		return "</" + name + ">";
	}
}
