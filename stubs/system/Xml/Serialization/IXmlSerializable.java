package system.Xml.Serialization;

import system.Xml.Schema.XmlSchema;
import system.Xml.XmlReader;
import system.Xml.XmlWriter;

/**
 * Stand-in for the .NET interface System.Xml.Serialization.IXmlSerializable: a class that reads and writes
 * its own XML at the current position of an XmlReader or XmlWriter.
 */
public interface IXmlSerializable
{
	XmlSchema GetSchema();

	void ReadXml(XmlReader reader);

	void WriteXml(XmlWriter writer);
}
