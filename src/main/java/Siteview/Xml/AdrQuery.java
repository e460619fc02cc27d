package Siteview.Xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import system.Xml.XmlException;

/**
 * A query to the ADR store: one plain XML document. It is written with CreateWriter, the Add*Request calls and
 * AddScope / AddScopeWithDef, turned into text by ToXml, and read with CreateFromQuery and the Read* calls. A writer
 * can also be read directly; reading always starts before the first request.
 * <pre>
 * &lt;AdrQuery&gt;
 *   &lt;Request Category="SpecifiedItems" Class="ReportDef" Name="Open calls" Id="" Perspective="" LinkedTo=""&gt;
 *     &lt;Scope Scope="Global" Owner="GLOBAL"/&gt;
 *     &lt;Scope Scope="User" Owner="bob"/&gt;
 *   &lt;/Request&gt;
 *   &lt;Request Category="Update" Class="ReportDef" Id="8f2c" LinkedTo="" Perspective="(Base)" Culture="en-US"&gt;
 *     &lt;Scope Scope="User" Owner="bob" SrcScope="Global" SrcOwner="GLOBAL" Flags=""&gt;&lt;ReportDef Id="8f2c" .../&gt;&lt;/Scope&gt;
 *   &lt;/Request&gt;
 * &lt;/AdrQuery&gt;
 * </pre>
 * <ul>
 * <li>Category is the name of an AdrQueryCategory constant. A request carries only the attributes its Add*Request
 * call supplies (SpecifiedItems and Delete: Class, Name, Id, Perspective, LinkedTo; PlaceholderList: Class,
 * LinkedTo; DupeCheck: Class, Name, Id; Update: Class, Id, LinkedTo, Perspective, Culture). A missing attribute
 * reads as ""; a null value is written as "". Attribute order carries no meaning.</li>
 * <li>Scope and SrcScope hold the XmlScope name of the scope number (XmlScope.CategoryToXmlCategory: 16 Global,
 * 1 User, ...), read back with XmlScope.XmlCategoryToCategory.</li>
 * <li>Scope elements belong to the request that holds them; AddScope adds to the latest request.</li>
 * <li>A scope written by AddScopeWithDef (update) also has SrcScope, SrcOwner and Flags, and holds the definition's
 * element (the XML given, parsed and imported, not wrapped).</li>
 * </ul>
 * ReadNextQuery moves to the next request, skipping any scope of the current one not yet read; ReadNextScope reads
 * the next scope of the current request. Out-parameters are one-element arrays, all written when the call returns
 * true and left alone when it returns false. CreateFromQuery("") gives an empty query; text that is not well-formed
 * XML throws system.Xml.XmlException.
 */
public class AdrQuery
{
	private Document m_doc;
	private int m_iRequest = -1;
	private int m_iScope = -1;

	private AdrQuery(Document doc)
	{
		m_doc = doc;
	}

	public static AdrQuery CreateWriter()
	{
		return new AdrQuery(NewDocument("AdrQuery"));
	}

	/**
	 * Reads a query written by ToXml. An empty string gives a query without requests.
	 */
	public static AdrQuery CreateFromQuery(String xml)
	{
		return new AdrQuery(xml.trim().length() == 0 ? NewDocument("AdrQuery") : Parse(xml));
	}

	public void AddSpecifiedItemsRequest(String defClass, String name, String id, String perspective, String linkedTo)
	{
		AddRequest(AdrQueryCategory.SpecifiedItems, new String[]{"Class", defClass, "Name", name, "Id", id, "Perspective", perspective, "LinkedTo", linkedTo});
	}

	public void AddPlaceholderListRequest(String defClass, String linkedTo)
	{
		AddRequest(AdrQueryCategory.PlaceholderList, new String[]{"Class", defClass, "LinkedTo", linkedTo});
	}

	public void AddDeleteRequest(String defClass, String name, String id, String perspective, String linkedTo)
	{
		AddRequest(AdrQueryCategory.Delete, new String[]{"Class", defClass, "Name", name, "Id", id, "Perspective", perspective, "LinkedTo", linkedTo});
	}

	public void AddUpdateRequest(String defClass, String id, String linkedTo, String perspective, String cultureName)
	{
		AddRequest(AdrQueryCategory.Update, new String[]{"Class", defClass, "Id", id, "LinkedTo", linkedTo, "Perspective", perspective, "Culture", cultureName});
	}

	public void AddDupeCheckRequest(String defClass, String name, String id)
	{
		AddRequest(AdrQueryCategory.DupeCheck, new String[]{"Class", defClass, "Name", name, "Id", id});
	}

	public void AddScope(int scope, String owner)
	{
		List<Element> requests = Children(m_doc.getDocumentElement(), "Request");
		AppendScope(m_doc, requests.get(requests.size() - 1), scope, owner);
	}

	public void AddScopeWithDef(int scope, String owner, int srcScope, String srcOwner, String flags, String defXml)
	{
		List<Element> requests = Children(m_doc.getDocumentElement(), "Request");
		Element elmScope = AppendScope(m_doc, requests.get(requests.size() - 1), scope, owner);
		elmScope.setAttribute("SrcScope", XmlScope.CategoryToXmlCategory(srcScope));
		elmScope.setAttribute("SrcOwner", Nz(srcOwner));
		elmScope.setAttribute("Flags", Nz(flags));
		AppendXml(elmScope, Nz(defXml));
	}

	public String ToXml()
	{
		return Write(m_doc.getDocumentElement());
	}

	/**
	 * Out order: category, class, name, id, culture, perspective, linked-to.
	 */
	public Boolean ReadNextQuery(AdrQueryCategory[] cat, String[] defClass, String[] name, String[] id, String[] culture, String[] perspective, String[] linkedTo)
	{
		List<Element> requests = Children(m_doc.getDocumentElement(), "Request");
		m_iRequest = Math.min(m_iRequest + 1, requests.size());
		m_iScope = -1;
		if (m_iRequest >= requests.size())
		{
			return false;
		}
		Element elm = requests.get(m_iRequest);
		cat[0] = AdrQueryCategory.valueOf(elm.getAttribute("Category"));
		defClass[0] = elm.getAttribute("Class");
		name[0] = elm.getAttribute("Name");
		id[0] = elm.getAttribute("Id");
		culture[0] = elm.getAttribute("Culture");
		perspective[0] = elm.getAttribute("Perspective");
		linkedTo[0] = elm.getAttribute("LinkedTo");
		return true;
	}

	/**
	 * Reads the next scope of the request last read by ReadNextQuery.
	 */
	public Boolean ReadNextScope(int[] scope, String[] owner)
	{
		Element elm = NextScope();
		if (elm == null)
		{
			return false;
		}
		scope[0] = XmlScope.XmlCategoryToCategory(elm.getAttribute("Scope"));
		owner[0] = elm.getAttribute("Owner");
		return true;
	}

	/**
	 * Reads the source scope, source owner, flags and definition XML of the scope last read by ReadNextScope, as
	 * written by AddScopeWithDef. Returns false when no scope has been read or the scope carries no definition.
	 * This is the only member that no line of the repositories calls: it is there for a store that answers update
	 * requests.
	 */
	public Boolean ReadScopeDef(int[] srcScope, String[] srcOwner, String[] flags, String[] defXml)
	{
		Element elm = CurrentScope();
		if (elm == null || !elm.hasAttribute("SrcScope"))
		{
			return false;
		}
		List<Element> defs = Children(elm, null);
		srcScope[0] = XmlScope.XmlCategoryToCategory(elm.getAttribute("SrcScope"));
		srcOwner[0] = elm.getAttribute("SrcOwner");
		flags[0] = elm.getAttribute("Flags");
		defXml[0] = defs.size() == 0 ? "" : Write(defs.get(0));
		return true;
	}

	private void AddRequest(AdrQueryCategory cat, String[] attributes)
	{
		Element elm = m_doc.createElement("Request");
		elm.setAttribute("Category", cat.name());
		for (int i = 0; i < attributes.length; i += 2)
		{
			elm.setAttribute(attributes[i], Nz(attributes[i + 1]));
		}
		m_doc.getDocumentElement().appendChild(elm);
	}

	private Element CurrentRequest()
	{
		List<Element> requests = Children(m_doc.getDocumentElement(), "Request");
		return (m_iRequest < 0 || m_iRequest >= requests.size()) ? null : requests.get(m_iRequest);
	}

	private Element CurrentScope()
	{
		Element request = CurrentRequest();
		return (request == null || m_iScope < 0) ? null : Children(request, "Scope").get(m_iScope);
	}

	private Element NextScope()
	{
		Element request = CurrentRequest();
		if (request == null)
		{
			return null;
		}
		List<Element> scopes = Children(request, "Scope");
		m_iScope = Math.min(m_iScope + 1, scopes.size());
		return m_iScope >= scopes.size() ? null : scopes.get(m_iScope);
	}

	// ---- XML helpers, shared with AdrResult

	static Document NewDocument(String rootName)
	{
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement(rootName));
			return doc;
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Parses a document; text that is not well-formed XML throws system.Xml.XmlException.
	 */
	static Document Parse(String xml)
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		}
		catch (Exception e)
		{
			throw new XmlException("Not well-formed XML: " + e.getMessage());
		}
	}

	/**
	 * The XML text of one element, without a declaration.
	 */
	static String Write(Node node)
	{
		try
		{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter sw = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(sw));
			return sw.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The element children of parent, all of them when tagName is null, else those with that name.
	 */
	static List<Element> Children(Element parent, String tagName)
	{
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && (tagName == null || n.getNodeName().equals(tagName)))
			{
				list.add((Element) n);
			}
		}
		return list;
	}

	/**
	 * A value not supplied (null) is written as "".
	 */
	static String Nz(String s)
	{
		return s == null ? "" : s;
	}

	static Element AppendScope(Document doc, Element parent, int scope, String owner)
	{
		Element elm = doc.createElement("Scope");
		elm.setAttribute("Scope", XmlScope.CategoryToXmlCategory(scope));
		elm.setAttribute("Owner", Nz(owner));
		parent.appendChild(elm);
		return elm;
	}

	/**
	 * Parses one element's XML and appends a copy of it to parent. Empty text adds nothing.
	 */
	static void AppendXml(Element parent, String xml)
	{
		if (xml.trim().length() > 0)
		{
			parent.appendChild(parent.getOwnerDocument().importNode(Parse(xml).getDocumentElement(), true));
		}
	}
}
