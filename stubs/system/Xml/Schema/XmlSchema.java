package system.Xml.Schema;

/**
 * Stand-in for the .NET class System.Xml.Schema.XmlSchema. It is only named, as the return type of
 * IXmlSerializable.GetSchema(), which the callers implement by returning null.
 */
public class XmlSchema
{
}
