package Siteview.Xml;

import java.util.ArrayList;
import java.util.List;

import system.Xml.XmlDocument;
import system.Xml.XmlElement;
import system.Xml.XmlNode;
import system.Xml.XmlNodeList;

/**
 * The ADR store's answer to an AdrQuery: one plain XML document. It is written with CreateWriter, the Add*Result
 * calls, AddScope, AddDef and AddPlaceholderListResultItem, turned into text by ToXml, and read with
 * CreateFromResult and the Read* calls. A writer can also be read directly; reading always starts before the first
 * result.
 * <pre>
 * &lt;AdrResult&gt;
 *   &lt;Result Category="SpecifiedItems" Class="ReportDef" Name="Open calls" Id="" Perspective="" LinkedTo=""&gt;
 *     &lt;Scope Scope="Global" Owner="GLOBAL"&gt;&lt;ReportDef Id="8f2c" Name="Open calls" .../&gt;&lt;/Scope&gt;
 *     &lt;Scope Scope="User" Owner="bob"/&gt;
 *   &lt;/Result&gt;
 *   &lt;Result Category="PlaceholderList" Class="ReportDef" LinkedTo=""&gt;
 *     &lt;Scope Scope="Global" Owner="GLOBAL"&gt;
 *       &lt;Item Category="" Id="8f2c" Name="Open calls" Alias="" Description="" Folder="" Perspective="(Base)"
 *             LinkedTo="" Flags="" AssociatedImage=""/&gt;
 *     &lt;/Scope&gt;
 *   &lt;/Result&gt;
 *   &lt;Result Category="DupeCheck" Class="ReportDef" Name="Open calls" Count="1"/&gt;
 * &lt;/AdrResult&gt;
 * </pre>
 * <ul>
 * <li>Category is the name of an AdrQueryCategory constant. A result carries only the attributes its Add*Result
 * call supplies (SpecifiedItems: Class, Name, Id, Perspective, LinkedTo; ItemList and PlaceholderList: Class,
 * LinkedTo; DupeCheck: Class, Name, Count). A missing attribute reads as "" (a missing Count as 0); a null value is
 * written as "". Attribute order carries no meaning.</li>
 * <li>Scope holds the XmlScope name of the scope number (16 Global, 1 User, ...); scopes belong to the result that
 * holds them, AddScope adds to the latest result, and the same scope may appear in several blocks.</li>
 * <li>The items of a scope are its element children: a definition element as given to AddDef (parsed and imported,
 * not wrapped), or an Item element written by AddPlaceholderListResultItem, which
 * {@code new PlaceHolder(XmlElement, scope, owner, class)} reads back. Items go to the latest scope of the latest
 * result.</li>
 * </ul>
 * ReadNextResult (or ReadResultWithCount) moves to the next result, skipping any scope of the current one not yet
 * read; ReadNextScope reads the next scope of the current result and hands out its items as a list of
 * system.Xml.XmlElement (element nodes only, empty when the scope has none). Out-parameters are one-element arrays,
 * all written when the call returns true and left alone when it returns false. CreateFromResult("") gives an empty
 * result; text that is not well-formed XML throws system.Xml.XmlException.
 */
public class AdrResult
{
	private XmlDocument m_doc;
	private int m_iResult = -1;
	private int m_iScope = -1;

	private AdrResult(XmlDocument doc)
	{
		m_doc = doc;
	}

	public static AdrResult CreateWriter()
	{
		return new AdrResult(AdrQuery.NewDocument("AdrResult"));
	}

	/**
	 * Reads a result written by ToXml. An empty string gives a result with nothing in it.
	 */
	public static AdrResult CreateFromResult(String xml)
	{
		// As for queries, whitespace-only text counts as empty.
		return new AdrResult(xml.trim().length() == 0 ? AdrQuery.NewDocument("AdrResult") : AdrQuery.Parse(xml));
	}

	public String ToXml()
	{
		return m_doc.get_DocumentElement().get_OuterXml();
	}

	public void AddSpecifiedItemsResult(String defClass, String name, String id, String perspective, String linkedTo)
	{
		AddResult(AdrQueryCategory.SpecifiedItems, new String[]{"Class", defClass, "Name", name, "Id", id, "Perspective", perspective, "LinkedTo", linkedTo});
	}

	public void AddItemListResult(String defClass, String linkedTo)
	{
		AddResult(AdrQueryCategory.ItemList, new String[]{"Class", defClass, "LinkedTo", linkedTo});
	}

	public void AddPlaceholderListResult(String defClass, String linkedTo)
	{
		AddResult(AdrQueryCategory.PlaceholderList, new String[]{"Class", defClass, "LinkedTo", linkedTo});
	}

	public void AddDupeCheckResult(String defClass, String name, int count)
	{
		// Count is written as decimal text and read back by ReadResultWithCount.
		AddResult(AdrQueryCategory.DupeCheck, new String[]{"Class", defClass, "Name", name, "Count", String.valueOf(count)});
	}

	public void AddScope(int scope, String owner)
	{
		// A result must exist first; with none, Last throws IndexOutOfBoundsException.
		AdrQuery.AppendScope(m_doc, Last(m_doc.get_DocumentElement(), "Result"), scope, owner);
	}

	/**
	 * Adds one definition element, given as its XML, to the latest scope.
	 */
	public void AddDef(String defXml)
	{
		// Goes to the latest scope of the latest result only; if that result has no scope this
		// throws, even when earlier results have scopes.
		AdrQuery.AppendXml(Last(Last(m_doc.get_DocumentElement(), "Result"), "Scope"), AdrQuery.Nz(defXml));
	}

	public void AddPlaceholderListResultItem(String category, String id, String name, String alias, String description, String folder, String perspective, String linkedTo, String flags, String associatedImage)
	{
		// Same target as AddDef; each null value is written as "".
		AdrQuery.AppendElement(m_doc, Last(Last(m_doc.get_DocumentElement(), "Result"), "Scope"), "Item", "Category", category, "Id", id, "Name", name, "Alias", alias,
			"Description", description, "Folder", folder, "Perspective", perspective, "LinkedTo", linkedTo, "Flags", flags, "AssociatedImage", associatedImage);
	}

	/**
	 * Out order: category, class, name, id, perspective, linked-to.
	 */
	public Boolean ReadNextResult(AdrQueryCategory[] cat, String[] defClass, String[] name, String[] id, String[] perspective, String[] linkedTo)
	{
		XmlElement elm = NextResult();
		if (elm == null)
		{
			return false;
		}
		// A missing or unknown Category throws IllegalArgumentException from valueOf.
		cat[0] = AdrQueryCategory.valueOf(elm.GetAttribute("Category"));
		defClass[0] = elm.GetAttribute("Class");
		name[0] = elm.GetAttribute("Name");
		id[0] = elm.GetAttribute("Id");
		perspective[0] = elm.GetAttribute("Perspective");
		linkedTo[0] = elm.GetAttribute("LinkedTo");
		return true;
	}

	/**
	 * Reads the next result like ReadNextResult, giving its count (that of a DupeCheck result) instead of the
	 * perspective. Out order: category, class, name, id, linked-to, count.
	 */
	public Boolean ReadResultWithCount(AdrQueryCategory[] cat, String[] defClass, String[] name, String[] id, String[] linkedTo, Integer[] count)
	{
		// Shares the result cursor with ReadNextResult, so mixing the two calls moves one result
		// per call.
		XmlElement elm = NextResult();
		if (elm == null)
		{
			return false;
		}
		// A missing Count reads as 0; non-numeric text throws NumberFormatException.
		String strCount = elm.GetAttribute("Count");
		cat[0] = AdrQueryCategory.valueOf(elm.GetAttribute("Category"));
		defClass[0] = elm.GetAttribute("Class");
		name[0] = elm.GetAttribute("Name");
		id[0] = elm.GetAttribute("Id");
		linkedTo[0] = elm.GetAttribute("LinkedTo");
		count[0] = strCount.length() == 0 ? 0 : Integer.parseInt(strCount);
		return true;
	}

	/**
	 * Reads the next scope of the result last read. Out order: scope, owner, items.
	 */
	public Boolean ReadNextScope(int[] scope, String[] owner, XmlNodeList[] items)
	{
		List<XmlElement> results = AdrQuery.Children(m_doc.get_DocumentElement(), "Result");
		// Before the first result is read, or after the last, there is no current result.
		if (m_iResult < 0 || m_iResult >= results.size())
		{
			return false;
		}
		List<XmlElement> scopes = AdrQuery.Children(results.get(m_iResult), "Scope");
		// Clamped to the count, so reads past the last scope keep returning false.
		m_iScope = Math.min(m_iScope + 1, scopes.size());
		if (m_iScope >= scopes.size())
		{
			return false;
		}
		// The scope name goes through XmlScope, so an unknown name throws ArgumentException.
		XmlElement elm = scopes.get(m_iScope);
		scope[0] = XmlScope.XmlCategoryToCategory(elm.GetAttribute("Scope"));
		owner[0] = elm.GetAttribute("Owner");
		// Built from a fresh list of element children, so items written later are not added to it.
		items[0] = new XmlNodeList(new ArrayList<XmlNode>(AdrQuery.Children(elm, null)));
		return true;
	}

	private void AddResult(AdrQueryCategory cat, String[] attributes)
	{
		AdrQuery.AppendElement(m_doc, m_doc.get_DocumentElement(), "Result", attributes).SetAttribute("Category", cat.name());
	}

	private XmlElement NextResult()
	{
		List<XmlElement> results = AdrQuery.Children(m_doc.get_DocumentElement(), "Result");
		m_iResult = Math.min(m_iResult + 1, results.size());
		// Moving to a new result restarts scope reading at its first scope.
		m_iScope = -1;
		// Clamped index: past the end it stays at the count and keeps giving null.
		return m_iResult >= results.size() ? null : results.get(m_iResult);
	}

	private static XmlElement Last(XmlNode parent, String tagName)
	{
		List<XmlElement> list = AdrQuery.Children(parent, tagName);
		// An empty list makes get(-1) throw IndexOutOfBoundsException, so callers must add a
		// result and a scope first.
		return list.get(list.size() - 1);
	}
}
