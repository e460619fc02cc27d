package Siteview;

import Siteview.Asd.ModuleSecurityDef;

/**
 * A module's snap-in: code a module registers along with its resources (see ModuleInfo). Its security definitions
 * are held in memory and take precedence over the module's security resources that have no file behind them.
 */
public interface IModule
{
	/**
	 * The module's security definitions, or null when it has none.
	 */
	ModuleSecurityDef get_Security();
}
