package system.Xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Stand-in for the .NET class System.Xml.XmlDocument, handing on to an org.w3c.dom.Document parsed with
 * javax.xml.parsers. As with .NET's default (PreserveWhitespace false), text nodes holding only whitespace are
 * dropped when text is loaded; comments are kept. Text that is not well-formed XML throws system.Xml.XmlException.
 */
public class XmlDocument extends XmlNode
{
	private static final DocumentBuilderFactory m_builderFactory = DocumentBuilderFactory.newInstance();

	static
	{
		m_builderFactory.setNamespaceAware(true);
	}

	/** An empty document. */
	public XmlDocument()
	{
		super(NewBuilder().newDocument());
	}

	/** Replaces the content of this document with the parsed text. */
	public void LoadXml(String xml)
	{
		Document doc;
		try
		{
			doc = NewBuilder().parse(new InputSource(new StringReader(xml)));
		}
		catch (SAXException | java.io.IOException ex)
		{
			throw new XmlException("The XML is not well-formed: " + ex.getMessage());
		}
		DropWhitespace(doc);
		m_node = doc;
	}

	/** The root element, or null when the document is empty. */
	public XmlElement get_DocumentElement()
	{
		return (XmlElement) Wrap(((Document) m_node).getDocumentElement());
	}

	/** A new element of this document with this tag name, not yet placed anywhere. */
	public XmlElement CreateElement(String name)
	{
		return new XmlElement(((Document) m_node).createElement(name));
	}

	private static DocumentBuilder NewBuilder()
	{
		DocumentBuilder builder;
		try
		{
			synchronized (m_builderFactory)
			{
				builder = m_builderFactory.newDocumentBuilder();
			}
		}
		catch (ParserConfigurationException ex)
		{
			throw new system.Exception(ex.getMessage(), ex);
		}
		// Errors are thrown rather than printed.
		builder.setErrorHandler(new ErrorHandler()
		{
			public void warning(SAXParseException ex)
			{
			}

			public void error(SAXParseException ex) throws SAXException
			{
				throw ex;
			}

			public void fatalError(SAXParseException ex) throws SAXException
			{
				throw ex;
			}
		});
		return builder;
	}

	private static void DropWhitespace(Node node)
	{
		Node child = node.getFirstChild();
		while (child != null)
		{
			Node next = child.getNextSibling();
			// Whitespace under xml:space="preserve" is dropped too here; .NET keeps it as
			// significant whitespace.
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().chars().allMatch(c -> c == ' ' || c == '\t' || c == '\r' || c == '\n'))
				node.removeChild(child);
			else
				DropWhitespace(child);
			child = next;
		}
	}
}
