package Siteview;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import system.Resources.MissingManifestResourceException;

/**
 * The strings of one .resx file on the class path
 * (&lt;root&gt;&lt;data name="Key"&gt;&lt;value&gt;text&lt;/value&gt;&lt;/data&gt;...&lt;/root&gt;), read once when made.
 * A missing file gives an empty table.
 */
public class ResxReader
{
	private HashMap<String, String> m_strings = new HashMap<String, String>();

	public ResxReader(String resourcePath)
	{
		// A null resource is allowed here, so a missing file returns with the table empty.
		try (InputStream in = ResxReader.class.getClassLoader().getResourceAsStream(resourcePath))
		{
			if (in == null)
				return;
			// getElementsByTagName finds data elements at any depth, not only the children of the
			// root.
			NodeList data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement().getElementsByTagName("data");
			for (int i = 0; i < data.getLength(); i++)
			{
				Element item = (Element) data.item(i);
				NodeList value = item.getElementsByTagName("value");
				// A repeated name keeps the last value; an absent name attribute gives the key "".
				m_strings.put(item.getAttribute("name"), value.getLength() > 0 ? value.item(0).getTextContent() : "");
			}
		}
		catch (Exception ex)
		{
			throw new SiteviewException("Cannot read the resource " + resourcePath + ": " + ex.getMessage(), "ResxReader", ex);
		}
	}

	/** The string of the key; an unknown key throws system.Resources.MissingManifestResourceException. */
	public String GetString(String resourceId)
	{
		String text = m_strings.get(resourceId);
		if (text == null)
			throw new MissingManifestResourceException("No resource string has the key " + resourceId + ".");
		return text;
	}
}
