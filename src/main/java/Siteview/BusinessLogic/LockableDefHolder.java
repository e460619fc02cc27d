/*
 * Pairs one definition, which may be null, with its own reader-writer lock.
 * DefinitionVersionHolder stores one holder per perspective key, and GetDefinition takes the
 * reader lock while it reads the definition.
 */
package Siteview.BusinessLogic;

import Siteview.IDefinition;

import system.Threading.ReaderWriterLock;

public class LockableDefHolder
{
	private IDefinition m_AssocDef;
	private ReaderWriterLock m_RWLock;


	public LockableDefHolder(IDefinition newDef)
	{
		this.m_AssocDef = newDef;
		this.m_RWLock = new ReaderWriterLock();
	}

	public IDefinition get_Definition()
	{
		return this.m_AssocDef;
	}
	public void set_Definition(IDefinition value)
	{
		this.m_AssocDef = value;
	}


	public ReaderWriterLock get_Lock()
	{
		return this.m_RWLock;
	}
}
