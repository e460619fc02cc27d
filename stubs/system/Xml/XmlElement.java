package system.Xml;

import org.w3c.dom.Element;

/**
 * Stand-in for the .NET class System.Xml.XmlElement, handing on to an org.w3c.dom.Element.
 */
public class XmlElement extends XmlNode
{
	XmlElement(Element element)
	{
		super(element);
	}

	/** The value of the attribute, or "" when the element has none of that name. */
	public String GetAttribute(String name)
	{
		return ((Element) m_node).getAttribute(name);
	}

	/** Sets the attribute, adding it when the element has none of that name. */
	public void SetAttribute(String name, String value)
	{
		((Element) m_node).setAttribute(name, value);
	}

	/** The text of all text under the element, joined in document order. */
	public String get_InnerText()
	{
		return m_node.getTextContent();
	}

	/** The elements of this tag name below this one ("*" for all), in document order. */
	public XmlNodeList GetElementsByTagName(String name)
	{
		// A snapshot, unlike the live list .NET returns.
		org.w3c.dom.NodeList found = ((Element) m_node).getElementsByTagName(name);
		java.util.List<XmlNode> nodes = new java.util.ArrayList<XmlNode>();
		for (int i = 0; i < found.getLength(); i++)
			nodes.add(Wrap(found.item(i)));
		return new XmlNodeList(nodes);
	}
}
