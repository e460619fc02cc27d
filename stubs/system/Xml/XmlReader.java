package system.Xml;

import java.io.Reader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Stand-in for the .NET class System.Xml.XmlReader: a forward-only reader handing on to a javax.xml.stream
 * (StAX) XMLStreamReader. Each Read method first moves to content, skipping the XML declaration, white
 * space, comments and processing instructions, then checks and consumes the node it expects, throwing
 * XmlException otherwise. An empty element &lt;x/&gt; reads as a start and an end tag.
 */
public abstract class XmlReader
{
	private final XMLStreamReader m_Reader;

	protected XmlReader(XMLStreamReader reader)
	{
		m_Reader = reader;
	}

	/** A reader of the XML document that this java.io.Reader gives. */
	public static XmlReader Create(Reader input)
	{
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_COALESCING, true);
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		try
		{
			return new XmlReader(factory.createXMLStreamReader(input))
			{
			};
		}
		catch (XMLStreamException ex)
		{
			throw new XmlException(ex.getMessage());
		}
	}

	/** Moves to content and tells whether it is a start tag. */
	public boolean IsStartElement()
	{
		return MoveToContent() == XMLStreamConstants.START_ELEMENT;
	}

	/** The qualified name of the current start or end tag; "" on any other node. */
	public String get_Name()
	{
		if (!m_Reader.isStartElement() && !m_Reader.isEndElement())
			return "";
		String prefix = m_Reader.getPrefix();
		return prefix == null || prefix.isEmpty() ? m_Reader.getLocalName() : prefix + ":" + m_Reader.getLocalName();
	}

	/** Consumes the start tag of this name. */
	public void ReadStartElement(String name)
	{
		CheckStartElement(name);
		Next();
	}

	/** Consumes an end tag. */
	public void ReadEndElement()
	{
		if (MoveToContent() != XMLStreamConstants.END_ELEMENT)
			throw new XmlException("An end tag was expected, but " + Describe() + " was found.");
		Next();
	}

	/** Consumes an element of this name that holds text only, and returns the text ("" when empty). */
	public String ReadElementString(String name)
	{
		CheckStartElement(name);
		String text;
		try
		{
			text = m_Reader.getElementText();
		}
		catch (XMLStreamException ex)
		{
			throw new XmlException(ex.getMessage());
		}
		Next();
		return text;
	}

	private void CheckStartElement(String name)
	{
		if (MoveToContent() != XMLStreamConstants.START_ELEMENT || !get_Name().equals(name))
			throw new XmlException("Element '" + name + "' was expected, but " + Describe() + " was found.");
	}

	private int MoveToContent()
	{
		int type = m_Reader.getEventType();
		while (type == XMLStreamConstants.START_DOCUMENT || type == XMLStreamConstants.COMMENT
			|| type == XMLStreamConstants.PROCESSING_INSTRUCTION || type == XMLStreamConstants.SPACE
			|| type == XMLStreamConstants.DTD || (type == XMLStreamConstants.CHARACTERS && m_Reader.isWhiteSpace()))
			type = Next();
		return type;
	}

	private int Next()
	{
		try
		{
			return m_Reader.next();
		}
		catch (XMLStreamException ex)
		{
			throw new XmlException(ex.getMessage());
		}
	}

	private String Describe()
	{
		switch (m_Reader.getEventType())
		{
			case XMLStreamConstants.START_ELEMENT:
				return "the start tag <" + get_Name() + ">";
			case XMLStreamConstants.END_ELEMENT:
				return "the end tag </" + get_Name() + ">";
			case XMLStreamConstants.END_DOCUMENT:
				return "the end of the document";
			default:
				return "text";
		}
	}
}
