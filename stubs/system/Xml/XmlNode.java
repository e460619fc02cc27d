package system.Xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Stand-in for the .NET class System.Xml.XmlNode, handing on to an org.w3c.dom.Node. Nodes handed out are wrapped
 * by kind: an XmlElement for an element, an XmlComment for a comment and a plain XmlNode otherwise.
 */
public class XmlNode
{
	private static final TransformerFactory m_transformerFactory = TransformerFactory.newInstance();

	/** The w3c node this one wraps; an XmlDocument replaces it when it loads new text. */
	protected Node m_node;

	protected XmlNode(Node node)
	{
		m_node = node;
	}

	/** The wrapper for a w3c node by its kind; null for null. */
	static XmlNode Wrap(Node node)
	{
		if (node == null)
			return null;
		if (node.getNodeType() == Node.ELEMENT_NODE)
			return new XmlElement((org.w3c.dom.Element) node);
		if (node.getNodeType() == Node.COMMENT_NODE)
			return new XmlComment(node);
		return new XmlNode(node);
	}

	/** The qualified name: the tag name of an element, "#comment", "#text" and so on for other nodes. */
	public String get_Name()
	{
		return m_node.getNodeName();
	}

	/** The first child, or null when there are none. */
	public XmlNode get_FirstChild()
	{
		return Wrap(m_node.getFirstChild());
	}

	/** The node after this one under the same parent, or null when this is the last. */
	public XmlNode get_NextSibling()
	{
		return Wrap(m_node.getNextSibling());
	}

	/** The children, in document order. */
	public XmlNodeList get_ChildNodes()
	{
		java.util.List<XmlNode> nodes = new java.util.ArrayList<XmlNode>();
		for (Node child = m_node.getFirstChild(); child != null; child = child.getNextSibling())
			nodes.add(Wrap(child));
		return new XmlNodeList(nodes);
	}

	/**
	 * Adds child as the last child of this node and returns it. A node of another document is moved into this
	 * node's document first; a child that cannot go here throws system.Exception.
	 */
	public XmlNode AppendChild(XmlNode child)
	{
		org.w3c.dom.Document doc = m_node.getNodeType() == Node.DOCUMENT_NODE ? (org.w3c.dom.Document) m_node : m_node.getOwnerDocument();
		try
		{
			// Unlike .NET, which throws ArgumentException for a node of another document, this
			// adopts it.
			if (child.m_node.getOwnerDocument() != doc)
				doc.adoptNode(child.m_node);
			m_node.appendChild(child.m_node);
		}
		catch (org.w3c.dom.DOMException ex)
		{
			throw new system.Exception("The node cannot be inserted here: " + ex.getMessage(), ex);
		}
		return child;
	}

	/** The markup of this node and everything under it, without an XML declaration. */
	public String get_OuterXml()
	{
		try
		{
			Transformer transformer;
			synchronized (m_transformerFactory)
			{
				transformer = m_transformerFactory.newTransformer();
			}
			// Always left out here; .NET writes a document's declaration when it holds one.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(m_node), new StreamResult(writer));
			return writer.toString();
		}
		catch (TransformerException ex)
		{
			throw new system.Exception("The node cannot be written as XML: " + ex.getMessage(), ex);
		}
	}
}
