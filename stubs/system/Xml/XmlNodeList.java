package system.Xml;

import system.Collections.ArrayList;
import system.Collections.IEnumerator;

/**
 * Stand-in for the .NET class System.Xml.XmlNodeList: an ordered list of nodes, here a copy of the list it is
 * built from.
 */
public class XmlNodeList
{
	private final java.util.List<XmlNode> m_nodes;

	public XmlNodeList(java.util.List<XmlNode> nodes)
	{
		// A copy, not live as in .NET.
		m_nodes = new java.util.ArrayList<XmlNode>(nodes);
	}

	public int get_Count()
	{
		return m_nodes.size();
	}

	/** The node at index, or null when index is outside the list (as in .NET). */
	public XmlNode get_Item(int index)
	{
		return index >= 0 && index < m_nodes.size() ? m_nodes.get(index) : null;
	}

	/** Enumerates the nodes in order. */
	public IEnumerator GetEnumerator()
	{
		return new ArrayList.Enumerator(m_nodes.iterator());
	}
}
