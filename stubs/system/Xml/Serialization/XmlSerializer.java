package system.Xml.Serialization;

import system.Collections.ArrayList;
import system.Collections.IEnumerator;
import system.Collections.Specialized.StringCollection;
import system.DBNull;
import system.DateTime;
import system.Type;
import system.Xml.XmlException;
import system.Xml.XmlReader;
import system.Xml.XmlWriter;

/**
 * Stand-in for the .NET class System.Xml.Serialization.XmlSerializer, for the two types the callers hand it:
 * an ArrayList of table rows (Object[] whose cells are String, Integer, system.DateTime or null) and a
 * StringCollection. Serialize writes one element at the writer's current position and Deserialize reads one
 * back at the reader's, leaving the reader just after it:
 * <pre>
 * &lt;ArrayOfRow&gt;
 *   &lt;Row&gt;&lt;S&gt;text&lt;/S&gt;&lt;I&gt;5&lt;/I&gt;&lt;D&gt;2024-05-01T10:15:30Z&lt;/D&gt;&lt;N&gt;&lt;/N&gt;&lt;/Row&gt;...
 * &lt;/ArrayOfRow&gt;
 * &lt;ArrayOfString&gt;&lt;string&gt;text&lt;/string&gt;&lt;null&gt;&lt;/null&gt;...&lt;/ArrayOfString&gt;
 * </pre>
 * S is a String, I an Integer, D a DateTime (its ISO-8601 text) and N a null (or DBNull) cell; null is a null
 * string. A null list writes nothing, and Deserialize gives null when no start tag comes next.
 */
public class XmlSerializer
{
	private final boolean m_bStrings;

	/** Takes the Type of system.Collections.ArrayList or of StringCollection. */
	public XmlSerializer(Type type)
	{
		Class<?> cls = type.get_ClassObject();
		if (cls != ArrayList.class && cls != StringCollection.class)
			throw new XmlException("XmlSerializer handles ArrayList and StringCollection only, not " + cls.getName() + ".");
		m_bStrings = cls == StringCollection.class;
	}

	public void Serialize(XmlWriter writer, Object o)
	{
		if (o == null)
			return;
		if (m_bStrings)
		{
			writer.WriteStartElement("ArrayOfString");
			IEnumerator strings = ((StringCollection) o).GetEnumerator();
			while (strings.MoveNext())
				writer.WriteElementString(strings.get_Current() == null ? "null" : "string", (String) strings.get_Current());
			writer.WriteEndElement();
			return;
		}
		ArrayList rows = (ArrayList) o;
		// These element names differ from what .NET writes for an ArrayList (ArrayOfAnyType with
		// xsi:type), so its XML cannot be read here.
		writer.WriteStartElement("ArrayOfRow");
		for (int i = 0; i < rows.get_Count(); i++)
		{
			writer.WriteStartElement("Row");
			for (Object cell : (Object[]) rows.get_Item(i))
			{
				if (cell == null || cell == DBNull.Value)
					writer.WriteElementString("N", null);
				else if (cell instanceof String)
					writer.WriteElementString("S", (String) cell);
				else if (cell instanceof Integer || cell instanceof DateTime)
					writer.WriteElementString(cell instanceof Integer ? "I" : "D", cell.toString());
				else
					throw new XmlException("A row value of type " + cell.getClass().getName() + " cannot be serialized.");
			}
			writer.WriteEndElement();
		}
		writer.WriteEndElement();
	}

	public Object Deserialize(XmlReader reader)
	{
		if (!reader.IsStartElement())
			return null;
		if (m_bStrings)
		{
			StringCollection strings = new StringCollection();
			reader.ReadStartElement("ArrayOfString");
			while (reader.IsStartElement())
			{
				boolean bNull = reader.get_Name().equals("null");
				String text = reader.ReadElementString(bNull ? "null" : "string");
				strings.Add(bNull ? null : text);
			}
			reader.ReadEndElement();
			return strings;
		}
		ArrayList rows = new ArrayList();
		reader.ReadStartElement("ArrayOfRow");
		while (reader.IsStartElement())
		{
			java.util.List<Object> cells = new java.util.ArrayList<Object>();
			reader.ReadStartElement("Row");
			while (reader.IsStartElement())
				cells.add(ReadCell(reader));
			reader.ReadEndElement();
			rows.Add(cells.toArray());
		}
		reader.ReadEndElement();
		return rows;
	}

	private static Object ReadCell(XmlReader reader)
	{
		String name = reader.get_Name();
		String text = reader.ReadElementString(name);
		switch (name)
		{
			case "S":
				return text;
			case "N":
				return null;
			case "D":
				return DateTime.Parse(text);
			case "I":
				try
				{
					return Integer.valueOf(text.trim());
				}
				catch (NumberFormatException ex)
				{
					throw new XmlException("<I>" + text + "</I> is not an Integer.");
				}
			default:
				throw new XmlException("Unknown row value element <" + name + ">.");
		}
	}
}
