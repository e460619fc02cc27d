package Siteview.Application;

import Siteview.Xml.AdrQuery;

import system.Collections.ICollection;

/**
 * Defines the communication between the ADR cache and its liaison.
 */
public interface IAdrLiaison
{
	/**
	 * Returns every definition held in the store.
	 */
	ICollection GetAllDefsFromStore();
	/**
	 * Returns the definitions changed since the given last-update data.
	 */
	ICollection GetUpdatedDefsFromStore(ICollection lastupdate);
	String ResolveQuery(AdrQuery adrquery);
	String ResolveQuery(String strQuery);
}
