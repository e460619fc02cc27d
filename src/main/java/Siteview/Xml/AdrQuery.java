package Siteview.Xml;

import java.util.ArrayList;
import java.util.List;

import system.Xml.XmlDocument;
import system.Xml.XmlElement;
import system.Xml.XmlNode;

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
	private XmlDocument m_doc;
	/**
	 * -1 means before the first request or scope; each reading call advances first, then reads.
	 */
	private int m_iRequest = -1;
	private int m_iScope = -1;

	private AdrQuery(XmlDocument doc)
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
		// Whitespace-only text also counts as empty, so "  " gives a query without requests.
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
		// An Add*Request call must come first: with no request, get(-1) throws
		// IndexOutOfBoundsException.
		List<XmlElement> requests = Children(m_doc.get_DocumentElement(), "Request");
		AppendScope(m_doc, requests.get(requests.size() - 1), scope, owner);
	}

	public void AddScopeWithDef(int scope, String owner, int srcScope, String srcOwner, String flags, String defXml)
	{
		List<XmlElement> requests = Children(m_doc.get_DocumentElement(), "Request");
		XmlElement elmScope = AppendScope(m_doc, requests.get(requests.size() - 1), scope, owner);
		// Only this method writes SrcScope, so its presence marks a scope that carries a
		// definition.
		elmScope.SetAttribute("SrcScope", XmlScope.CategoryToXmlCategory(srcScope));
		elmScope.SetAttribute("SrcOwner", Nz(srcOwner));
		elmScope.SetAttribute("Flags", Nz(flags));
		// Null or blank XML leaves the scope without a child, and ReadScopeDef then gives "" as
		// the XML.
		AppendXml(elmScope, Nz(defXml));
	}

	public String ToXml()
	{
		return m_doc.get_DocumentElement().get_OuterXml();
	}

	/**
	 * Out order: category, class, name, id, culture, perspective, linked-to.
	 */
	public Boolean ReadNextQuery(AdrQueryCategory[] cat, String[] defClass, String[] name, String[] id, String[] culture, String[] perspective, String[] linkedTo)
	{
		List<XmlElement> requests = Children(m_doc.get_DocumentElement(), "Request");
		// Clamped to the count, so calls past the end keep returning false and the index stops
		// growing.
		m_iRequest = Math.min(m_iRequest + 1, requests.size());
		// Scope reading restarts at this request's first scope; any unread scopes of the previous
		// request are skipped.
		m_iScope = -1;
		if (m_iRequest >= requests.size())
		{
			return false;
		}
		XmlElement elm = requests.get(m_iRequest);
		// valueOf throws IllegalArgumentException for a missing or unknown Category name.
		cat[0] = AdrQueryCategory.valueOf(elm.GetAttribute("Category"));
		defClass[0] = elm.GetAttribute("Class");
		name[0] = elm.GetAttribute("Name");
		id[0] = elm.GetAttribute("Id");
		// Only Update requests write Culture; the other kinds read "".
		culture[0] = elm.GetAttribute("Culture");
		perspective[0] = elm.GetAttribute("Perspective");
		linkedTo[0] = elm.GetAttribute("LinkedTo");
		return true;
	}

	/**
	 * Reads the next scope of the request last read by ReadNextQuery.
	 */
	public Boolean ReadNextScope(int[] scope, String[] owner)
	{
		XmlElement elm = NextScope();
		if (elm == null)
		{
			return false;
		}
		scope[0] = XmlScope.XmlCategoryToCategory(elm.GetAttribute("Scope"));
		owner[0] = elm.GetAttribute("Owner");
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
		XmlElement elm = CurrentScope();
		// A scope added by AddScope has no SrcScope, so it reports no definition.
		if (elm == null || elm.GetAttribute("SrcScope").length() == 0)
		{
			return false;
		}
		// The definition's tag varies with its class, so any element child counts; the first one
		// is used.
		List<XmlElement> defs = Children(elm, null);
		srcScope[0] = XmlScope.XmlCategoryToCategory(elm.GetAttribute("SrcScope"));
		srcOwner[0] = elm.GetAttribute("SrcOwner");
		flags[0] = elm.GetAttribute("Flags");
		defXml[0] = defs.size() == 0 ? "" : defs.get(0).get_OuterXml();
		return true;
	}

	private void AddRequest(AdrQueryCategory cat, String[] attributes)
	{
		AppendElement(m_doc, m_doc.get_DocumentElement(), "Request", attributes).SetAttribute("Category", cat.name());
	}

	private XmlElement CurrentRequest()
	{
		List<XmlElement> requests = Children(m_doc.get_DocumentElement(), "Request");
		// Out of range either way (before the first read or past the end) means there is no
		// current request.
		return (m_iRequest < 0 || m_iRequest >= requests.size()) ? null : requests.get(m_iRequest);
	}

	private XmlElement CurrentScope()
	{
		XmlElement request = CurrentRequest();
		return (request == null || m_iScope < 0) ? null : Children(request, "Scope").get(m_iScope);
	}

	private XmlElement NextScope()
	{
		XmlElement request = CurrentRequest();
		if (request == null)
		{
			return null;
		}
		List<XmlElement> scopes = Children(request, "Scope");
		// Clamped as in ReadNextQuery, so reading past the last scope keeps returning null.
		m_iScope = Math.min(m_iScope + 1, scopes.size());
		return m_iScope >= scopes.size() ? null : scopes.get(m_iScope);
	}

	// ---- XML helpers, shared with AdrResult

	/**
	 * A document holding only an empty root element of that name.
	 */
	static XmlDocument NewDocument(String rootName)
	{
		XmlDocument doc = new XmlDocument();
		doc.AppendChild(doc.CreateElement(rootName));
		return doc;
	}

	/**
	 * Parses a document; text that is not well-formed XML throws system.Xml.XmlException.
	 */
	static XmlDocument Parse(String xml)
	{
		XmlDocument doc = new XmlDocument();
		doc.LoadXml(xml);
		return doc;
	}

	/**
	 * The element children of parent, all of them when tagName is null, else those with that name.
	 */
	static List<XmlElement> Children(XmlNode parent, String tagName)
	{
		List<XmlElement> list = new ArrayList<XmlElement>();
		// The list is rebuilt on each call, so elements added while reading are seen by later
		// reads.
		for (XmlNode n = parent.get_FirstChild(); n != null; n = n.get_NextSibling())
		{
			// Only element nodes count; text, whitespace and comment nodes between elements are
			// skipped.
			if (n instanceof XmlElement && (tagName == null || n.get_Name().equals(tagName)))
			{
				list.add((XmlElement) n);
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

	/**
	 * Appends an element with the attributes, given as name and value pairs.
	 */
	static XmlElement AppendElement(XmlDocument doc, XmlNode parent, String tagName, String... attributes)
	{
		XmlElement elm = doc.CreateElement(tagName);
		// Attributes come in pairs: an odd-length array throws ArrayIndexOutOfBoundsException on
		// its last name.
		for (int i = 0; i < attributes.length; i += 2)
		{
			elm.SetAttribute(attributes[i], Nz(attributes[i + 1]));
		}
		parent.AppendChild(elm);
		return elm;
	}

	static XmlElement AppendScope(XmlDocument doc, XmlNode parent, int scope, String owner)
	{
		// An unknown scope number throws ArgumentException before the element is appended.
		return AppendElement(doc, parent, "Scope", "Scope", XmlScope.CategoryToXmlCategory(scope), "Owner", owner);
	}

	/**
	 * Parses one element's XML and appends it to parent. Empty text adds nothing.
	 */
	static void AppendXml(XmlNode parent, String xml)
	{
		// Whitespace-only text also adds nothing; any other text must hold one well-formed root
		// element.
		if (xml.trim().length() > 0)
		{
			parent.AppendChild(Parse(xml).get_DocumentElement());
		}
	}
}
