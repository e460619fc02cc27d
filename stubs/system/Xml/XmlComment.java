package system.Xml;

/**
 * Stand-in for the .NET class System.Xml.XmlComment: a comment node, over an org.w3c.dom.Comment.
 */
public class XmlComment extends XmlNode
{
	XmlComment(org.w3c.dom.Node comment)
	{
		super(comment);
	}
}
