package system.Xml;

import java.io.Writer;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Stand-in for the .NET class System.Xml.XmlWriter: a forward-only writer handing on to a javax.xml.stream
 * (StAX) XMLStreamWriter. It writes the XML declaration before the first element, as .NET does. Text is
 * escaped, and a carriage return is written as &amp;#13; so that it reads back unchanged. Close() ends any
 * open elements and flushes the java.io.Writer, which it leaves open, as .NET does by default.
 */
public abstract class XmlWriter
{
	private interface Step
	{
		void Run() throws XMLStreamException;
	}

	private final XMLStreamWriter m_Writer;
	private boolean m_bStarted;

	protected XmlWriter(XMLStreamWriter writer)
	{
		m_Writer = writer;
	}

	/** A writer of an XML document into this java.io.Writer. */
	public static XmlWriter Create(Writer output)
	{
		try
		{
			return new XmlWriter(XMLOutputFactory.newInstance().createXMLStreamWriter(output))
			{
			};
		}
		catch (XMLStreamException ex)
		{
			throw new XmlException(ex.getMessage());
		}
	}

	public void WriteStartElement(String name)
	{
		Do(() ->
		{
			if (!m_bStarted)
				m_Writer.writeStartDocument();
			m_bStarted = true;
			m_Writer.writeStartElement(name);
		});
	}

	public void WriteEndElement()
	{
		Do(() -> m_Writer.writeEndElement());
	}

	/** Writes an element holding this text; a null value gives an empty element. */
	public void WriteElementString(String name, String value)
	{
		WriteStartElement(name);
		Do(() ->
		{
			String[] lines = value == null ? new String[0] : value.split("\r", -1);
			for (int i = 0; i < lines.length; i++)
			{
				if (i > 0)
					m_Writer.writeEntityRef("#13");
				m_Writer.writeCharacters(lines[i]);
			}
		});
		WriteEndElement();
	}

	public void Flush()
	{
		Do(() -> m_Writer.flush());
	}

	public void Close()
	{
		Do(() ->
		{
			m_Writer.writeEndDocument();
			m_Writer.flush();
			m_Writer.close();
		});
	}

	private void Do(Step step)
	{
		try
		{
			step.Run();
		}
		catch (XMLStreamException ex)
		{
			throw new XmlException(ex.getMessage());
		}
	}
}
