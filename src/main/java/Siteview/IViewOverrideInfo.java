package Siteview;

import Siteview.Xml.ViewBehavior;

/**
 * One override of a perspective: how a definition is seen, and in which perspective.
 */
public interface IViewOverrideInfo
{
	/**
	 * How the definition is shown within the perspective that get_Perspective names.
	 */
	ViewBehavior get_ViewBehavior();

	String get_Perspective();
}
