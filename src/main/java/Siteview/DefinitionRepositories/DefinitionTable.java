/*
 * Defines a DataTable with a fixed set of seventeen definition columns, built by InitializeColumns
 * in every constructor, plus a getter for each column object. Rows can be persisted two ways,
 * binary through ISerializable or XML through IXmlSerializable. Both forms store each row as its
 * item array inside an ArrayList, followed by the table name. On restore, each array is copied
 * into a new row by position. Column order in InitializeColumns is therefore part of the stored
 * format, and a subclass that adds columns changes the length of every array.
 */
package Siteview.DefinitionRepositories;

import system.Collections.ArrayList;
import system.Data.DataColumn;
import system.Data.DataRow;
import system.Data.DataTable;
import system.DateTime;
import system.Runtime.Serialization.ISerializable;
import system.Runtime.Serialization.SerializationInfo;
import system.Runtime.Serialization.StreamingContext;
import system.Type;
import system.Xml.Schema.XmlSchema;
import system.Xml.Serialization.IXmlSerializable;
import system.Xml.Serialization.XmlSerializer;
import system.Xml.XmlReader;
import system.Xml.XmlWriter;

// Abstract base class for definition tables 
public abstract class DefinitionTable extends DataTable implements ISerializable, IXmlSerializable 
{
	// Fields
	private String AssociatedImageColumnName = "AssociatedImage";
  /**
   * Each column name string is paired with the DataColumn created for it, so callers reach columns
   * through the getters rather than by name.
   */
  private DataColumn m_AssociatedImageColumn;

  	private String CultureNameColumnName = "CultureName";
  private DataColumn m_CultureNameColumn;
     
    /**
     * Key for the row list in both the binary and the XML form.
     */
    private String DataRowsSerializationName = "DataRows";
	
    private String DefRecIDColumnName = "DefRecID";
    private DataColumn m_DefRecIDColumn;

    private String FDAliasColumnName = "FDAlias";
    private DataColumn m_FDAliasColumn;

    private String FDCategoryColumnName = "FDCategory";
    private DataColumn m_FDCategoryColumn;

    private String FDDescColumnName = "FDDesc";
    private DataColumn m_FDDescColumn;

    private String FDFolderColumnName = "FDFolder";
    private DataColumn m_FDFolderColumn;

    private String FDNameColumnName = "FDName";
    private DataColumn m_FDNameColumn;
    
    private String FDObTypeColumnName = "FDObType";
    private DataColumn m_FDObTypeColumn;

    private String FDRecIDColumnName = "FDRecID";
    private DataColumn m_FDRecIDColumn;

    private String FDVersionColumnName = "FDVersion";
    private DataColumn m_FDVersionColumn;

    private String FlagsColumnName = "Flags";
    private DataColumn m_FlagsColumn;

    private String LastModDateTimeColumnName = "LastModDateTime";
    private DataColumn m_LastModDateTimeColumn;
	
    private String LinkedToColumnName = "LinkedTo";
    private DataColumn m_LinkedToColumn;

    private DataColumn m_PerspectiveColumn; 
    private String PerspectiveColumnName = "Perspective";

    private DataColumn m_ScopeColumn; 
    private String ScopeColumnName = "Scope";

    private DataColumn m_ScopeOwnerColumn; 
    private String ScopeOwnerColumnName = "ScopeOwner";

    /**
     * Key for the table name; in XML it is the element directly after DataRows.
     */
    private String TableNameSerializationName = "TableName";

  // Constructor
  public DefinitionTable() 
  {
    // Columns must exist before any row is added, because NewRow shapes rows from them.
    InitializeColumns();
  }

  
  // Constructor
  public DefinitionTable(String name) 
  {
  	// The name goes to DataTable as its TableName; columns are added afterwards, as in the default
  	// constructor.
  	super(name);	
    InitializeColumns();
  }

   
  // Serialization constructor
  protected DefinitionTable(SerializationInfo si, StreamingContext context) 
  {
  	// Runs before rows are restored so each stored array has columns to map onto.
  	InitializeColumns();

    // Cast array of rows (each serialized as row array) to ArrayList	
	  ArrayList dataRowsArrayList = (ArrayList) si.GetValue(DataRowsSerializationName, Type.GetType(ArrayList.class.getName()));	
	
    for (Integer index = 0; index < dataRowsArrayList.get_Count(); index++) 
    {
    	// New row with the table's schema, filled with the stored values
      DataRow dataRow = super.NewRow();		
      // Element i goes to column i; an array longer than the column count is rejected by
      // set_ItemArray.
      dataRow.set_ItemArray((Object[]) dataRowsArrayList.get_Item(index));			
      super.get_Rows().Add(dataRow);		
    }
    // Marks restored rows Unchanged, so they are not reported as newly Added.
    super.AcceptChanges();
    super.set_TableName((String) si.GetValue(TableNameSerializationName, Type.GetType(String.class.getName())));
  }

  
  // Return new, add column definition to collection
  protected DataColumn AddColumn(String columnName, Type type, Boolean allowNull, Boolean unique)
  {
  	// A maxLength of -1 means no length limit is set.
  	return AddColumn(columnName, type, allowNull, unique, -1);	
	}

  
  // Same as prev but also sets MaxLength when it is positive
  protected DataColumn AddColumn(String columnName, Type type, Boolean allowNull, Boolean unique, Integer maxLength)
  {
		DataColumn column = new DataColumn(columnName, type);	
		column.set_Caption(columnName);	
    column.set_AllowDBNull(allowNull);	
    column.set_Unique(unique);
    // Zero or negative skips the limit, leaving the DataColumn default.
    if (maxLength > 0)
    {
      column.set_MaxLength(maxLength);	
    }
    super.get_Columns().Add(column);	
    return column;
	}

	
  // Fill in serialization info object
	public void GetObjectData(SerializationInfo si, StreamingContext context) 
  {
  	ArrayList dataRowArrayList = new ArrayList();	
    for (Integer index = 0; index < super.get_Rows().get_Count(); index++)
    {
       // Item arrays come out in column order, which is the order the serialization constructor
       // maps them back in.
       dataRowArrayList.Add(super.get_Rows().get_Item(index).get_ItemArray());	
    }
    si.AddValue(DataRowsSerializationName, dataRowArrayList);	

    si.AddValue(TableNameSerializationName, super.get_TableName());	
  }

  
  // Sets up def table column structure
  protected void InitializeColumns()
  { 
  	// FDRecID is the only unique column, so adding a second row with the same FDRecID raises a
  	// constraint error. Lengths cap string values; for example, a 101-character FDName exceeds the
  	// 100 limit and is rejected.
  	m_FDRecIDColumn = AddColumn(FDRecIDColumnName, Type.GetType(String.class.getName()), false, true, 32);	
    m_FDObTypeColumn = AddColumn(FDObTypeColumnName, Type.GetType(String.class.getName()), false, false, 30);	
    m_FDCategoryColumn = AddColumn(FDCategoryColumnName, Type.GetType(String.class.getName()), false, false, 30);	
    m_FDNameColumn = AddColumn(FDNameColumnName, Type.GetType(String.class.getName()), false, false, 100);	
    m_FDAliasColumn = AddColumn(FDAliasColumnName, Type.GetType(String.class.getName()), true, false, 100);	
    m_FDDescColumn = AddColumn(FDDescColumnName, Type.GetType(String.class.getName()), true, false, 255);	
    m_FDFolderColumn = AddColumn(FDFolderColumnName, Type.GetType(String.class.getName()), true, false, 255);	
  	// Integer type makes "FDVersion DESC" sorts numeric, so version 10 sorts above version 9.
  	m_FDVersionColumn = AddColumn(FDVersionColumnName, Type.GetType(Integer.class.getName()), false, false);	
    // Nullable, unlike FDVersion; rows may lack a modification time.
    m_LastModDateTimeColumn = AddColumn(LastModDateTimeColumnName, Type.GetType(DateTime.class.getName()), true, false);
    m_CultureNameColumn = AddColumn(CultureNameColumnName, Type.GetType(String.class.getName()), false, false, 15);

    // Not unique, so one DefRecID can have several rows differing by version or perspective.
    m_DefRecIDColumn    = AddColumn(DefRecIDColumnName, Type.GetType(String.class.getName()), false, false, 32); 
    m_ScopeColumn       = AddColumn(ScopeColumnName, Type.GetType(String.class.getName()), false, false, 30);    
	m_ScopeOwnerColumn  = AddColumn(ScopeOwnerColumnName, Type.GetType(String.class.getName()), false, false, 127); 
    m_PerspectiveColumn = AddColumn(PerspectiveColumnName, Type.GetType(String.class.getName()), false, false, 30);
    m_LinkedToColumn    = AddColumn(LinkedToColumnName, Type.GetType(String.class.getName()), true, false, 50);
    m_FlagsColumn       = AddColumn(FlagsColumnName, Type.GetType(String.class.getName()), true, false, 255);
    m_AssociatedImageColumn = AddColumn(AssociatedImageColumnName, Type.GetType(String.class.getName()), true, false, 255);
  }
  
  // Property retrievals

  public DataColumn get_AssociatedImageColumn()
  {
    // Getters return the columns created in InitializeColumns and are null before it runs.
    return m_AssociatedImageColumn;
  }

  public DataColumn get_CultureNameColumn()
  {
    return m_CultureNameColumn;
  }

  public DataColumn get_DefRecIDColumn()
    {
      return m_DefRecIDColumn;
    }

    public DataColumn get_FDAliasColumn() 
    {
      return m_FDAliasColumn;
    }

    public DataColumn get_FDCategoryColumn() 
    {
      return m_FDCategoryColumn;
    }

    public DataColumn get_FDDescColumn()
    {
      return m_FDDescColumn;
    }

    public DataColumn get_FDFolderColumn()
    {
      return m_FDFolderColumn;
    }

    public DataColumn get_FDNameColumn()
    {	
        return m_FDNameColumn;
    }
	
  public DataColumn get_FDObTypeColumn()
  {
    return m_FDObTypeColumn;
  }

  public DataColumn get_FDRecIDColumn()
  {
	return m_FDRecIDColumn;
  }

  public DataColumn get_FDVersionColumn() 
  {
    return m_FDVersionColumn;
  }

  public DataColumn get_FlagsColumn()
  {
    return m_FlagsColumn;
  }

  public DataColumn get_LastModDateTimeColumn()
  {
    return m_LastModDateTimeColumn;
  }
    

  public DataColumn get_LinkedToColumn()        {
      return m_LinkedToColumn;
  }

  public DataColumn get_PerspectiveColumn() {
      return m_PerspectiveColumn;
  }

  public DataColumn get_ScopeColumn() 
  {
      return m_ScopeColumn;
  }

  public DataColumn get_ScopeOwnerColumn() {
      return m_ScopeOwnerColumn;
  }


  public XmlSchema GetSchema() 
  {
    // No schema is supplied; reading and writing are done entirely by ReadXml and WriteXml.
    return null;
  }

  // Reads the rows and the table name written by WriteXml
  public void ReadXml(XmlReader reader) 
  {
    // Open up ReadStartElement using supplied doc start tag.
    reader.ReadStartElement(DataRowsSerializationName);

    // Cast array of rows (each serialized as row array) to List
    XmlSerializer listSerializer = new XmlSerializer(Type.GetType(ArrayList.class.getName()));
    // The reader must be inside the DataRows element, where WriteXml placed the serialized
    // ArrayList.
    ArrayList dataRowsArrayList = (ArrayList)listSerializer.Deserialize(reader);	

    // Close up ReadEndElement on the doc end tag.
    reader.ReadEndElement();	

    // Fill table w array info:
    for (Integer index = 0; index < dataRowsArrayList.get_Count(); index++) 
    {
    	// New row with the table's schema, filled with the stored values
      DataRow dataRow = super.NewRow();			
      // Same positional mapping as the binary constructor; rows are appended after any already in
      // the table.
      dataRow.set_ItemArray((Object[]) dataRowsArrayList.get_Item(index));			
      super.get_Rows().Add(dataRow);		
    }
    // Marks the loaded rows Unchanged so they do not appear as pending additions.
    super.AcceptChanges();	
    // Needs the reader positioned on the TableName element, so the element order must match
    // WriteXml.
    super.set_TableName(reader.ReadElementString(TableNameSerializationName));
  }

  
  // Writes the rows (as item arrays) followed by the table name
  public void WriteXml(XmlWriter writer) 
  {
    // Write DataRow instances from table as instances of list
    ArrayList dataRows = new ArrayList();

    for (Integer index = 0; index < super.get_Rows().get_Count(); index++) 
    {
      // Captures values in column order for ReadXml to map back by position.
      dataRows.Add(super.get_Rows().get_Item(index).get_ItemArray());		
    }

    XmlSerializer listSerializer = new XmlSerializer(Type.GetType(ArrayList.class.getName()));
    // Wraps the list so ReadXml can bracket it with ReadStartElement and ReadEndElement.
    writer.WriteStartElement(DataRowsSerializationName);	

    // Serialize the row arrays inside the DataRows element
    listSerializer.Serialize(writer, dataRows);	
    writer.WriteEndElement();	
    // Written after DataRows, the order in which ReadXml reads it.
    writer.WriteElementString(TableNameSerializationName, super.get_TableName());		
  }
}
