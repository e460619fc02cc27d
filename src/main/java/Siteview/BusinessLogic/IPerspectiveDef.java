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
     * ret_name holds the definition name; results come back through the one-element-style array
     * parameters instead of a return value.
     */
    public void GetViewInfoForDefinition(/*const*/String defType, String[] ret_name, String[] ret_perspective, ViewBehavior[] ret_behavior); // throws

    /**
     * ret_id holds the definition id; results are returned through the other arrays.
     */
    public void GetViewInfoForDefinitionById(/*const*/String defType, String[] ret_id, String[] ret_perspective, ViewBehavior[] ret_behavior); // throws

    public ICollection GetViewsForDefinitionType(/*const*/String defType); // throws

    public ViewBehavior get_DefaultBehavior(); // throws

    public ICollection get_OverriddenViewCollection(); // throws
}
