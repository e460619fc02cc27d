package system.Xml;

/**
 * Stand-in for the .NET exception System.Xml.XmlException, raised for XML that is malformed or not
 * what the reader expects (by the XmlReader, XmlWriter and XmlSerializer stand-ins among others).
 */
public class XmlException extends system.Exception
{
	public XmlException(String message)
	{
		super(message);
	}
}
