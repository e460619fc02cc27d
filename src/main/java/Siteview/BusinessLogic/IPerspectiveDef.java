package Siteview.BusinessLogic;

import Siteview.IDefinition;
import Siteview.IViewOverrideInfo;
import Siteview.Xml.ViewBehavior;

import system.Collections.ICollection;
import system.Collections.IDictionary;

public interface IPerspectiveDef extends IDefinition
{
    public IDictionary GetIdViewListForDefinitionType(/*const*/String defType, Boolean forActionView); // throws

    public IViewOverrideInfo GetViewForDefinition(/*const*/String defType, /*const*/String defName); // throws

    public IViewOverrideInfo GetViewForDefinitionById(/*const*/String defType, /*const*/String defId); // throws

    /**
     * Results come back through the one-element-style array parameters instead of a return value.
     */
    public void GetViewInfoForDefinition(/*const*/String defType, String[] ret_viewTypeId, String[] ret_viewId, ViewBehavior[] ret_viewBehavior); // throws

    /**
     * Takes no definition id, only the type, despite the ById name; results are returned through
     * the arrays.
     */
    public void GetViewInfoForDefinitionById(/*const*/String defType, String[] ret_viewTypeId, String[] ret_viewId, ViewBehavior[] ret_viewBehavior); // throws

    public ICollection GetViewsForDefinitionType(/*const*/String defType); // throws

    public ViewBehavior get_DefaultBehavior(); // throws

    public ICollection get_OverriddenViewCollection(); // throws
}
