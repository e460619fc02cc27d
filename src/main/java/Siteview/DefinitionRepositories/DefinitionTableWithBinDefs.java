package Siteview.DefinitionRepositories;

import system.Type;

// Definition table whose FDDetails column holds arbitrary objects
public class DefinitionTableWithBinDefs extends DefinitionTableWithDef
{

  
  // Adds the FDDetails column typed as Object
  @Override
  protected void AddDetailsColumn()
  {
    // Object typing lets the details hold binary or other non-string data. No MaxLength is
    // applied.
    super.m_FDDetailsColumn = AddColumn("FDDetails", Type.GetType(Object.class.getName()), true, false);
  }
}
