/*
 * Definition table that adds a column for the raw definition text and carries a collection of
 * deleted record ids alongside its rows. The delete list travels with the table through binary
 * serialization, using GetObjectData and the serialization constructor under the
 * DeletedDefinitions key, and through XML, where it is written before the base table content. The
 * InitializeColumns override builds the base columns first and then appends the details column.
 */
package Siteview.DefinitionRepositories;

import system.Collections.Specialized.StringCollection;
import system.Data.DataColumn;
import system.Runtime.Serialization.SerializationInfo;
import system.Runtime.Serialization.StreamingContext;
import system.Type;
import system.Xml.Schema.XmlSchema;
import system.Xml.Serialization.IXmlSerializable;
import system.Xml.Serialization.XmlSerializer;
import system.Xml.XmlReader;
import system.Xml.XmlWriter;

public class DefinitionTableWithDef extends DefinitionTable implements IXmlSerializable
{	
	
	/**
	 * Used both as the key in binary serialization data and as the XML element name for the delete
	 * list.
	 */
	private String DeletedDefinitionsName = "DeletedDefinitions";
	protected static String FDDetailsColumnName = "FDDetails";  // field where definition raw is stored
	/* Summary
	  DefinitionTable subclass where relevant columns of FD table are stored
	
	*/
	private StringCollection m_collDeletes;
	/**
	 * Set by AddDetailsColumn. DiskResidentCache.UpdateCacheForDirectory reads this column for the
	 * definition text and uses its ordinal to put a file path in the cached row.
	 */
	protected DataColumn m_FDDetailsColumn;

	public DefinitionTableWithDef()
	{
	}

	public DefinitionTableWithDef(String tableName)
	{
		super(tableName);
	}

	protected DefinitionTableWithDef(SerializationInfo info, StreamingContext context)
	{		
		super(info, context);
		// Restores the delete list saved by GetObjectData under the same key.
		m_collDeletes =(StringCollection)info.GetValue(DeletedDefinitionsName, Type.GetType(StringCollection.class.getName()));
	}

	protected void AddDetailsColumn()
	{
		m_FDDetailsColumn = this.AddColumn(FDDetailsColumnName, Type.GetType(String.class.getName()), true, false);
	}

	@Override 
	public void GetObjectData(SerializationInfo info, StreamingContext context)
	{
		super.GetObjectData(info, context);
		info.AddValue(DeletedDefinitionsName, m_collDeletes);
	}

	@Override
	protected void InitializeColumns()
	{
		super.InitializeColumns();
		AddDetailsColumn();
	}

	public StringCollection get_DeletedDefs()
	{
		return m_collDeletes;
	}

	public void set_DeletedDefs(StringCollection value)
	{
		m_collDeletes = value;
	}

	public DataColumn get_FDDetailsColumn()
	{
		return m_FDDetailsColumn;
	}

	@Override
	public XmlSchema GetSchema() {
		return null;
	}

	/**
	 * Expects a DefinitionTableWithDef element that wraps a DeletedDefinitions element holding the
	 * serialized collection, followed by the base table content.
	 */
	public void ReadXml(XmlReader reader) {
    	reader.ReadStartElement(DefinitionTableWithDef.class.getSimpleName());
        XmlSerializer xmlser = new XmlSerializer(Type.GetType(StringCollection.class.getName()));
        reader.ReadStartElement(DeletedDefinitionsName);
        m_collDeletes = (StringCollection)xmlser.Deserialize(reader);
        reader.ReadEndElement();
        super.ReadXml(reader);
        reader.ReadEndElement();		
	}

	/**
	 * Writes the DeletedDefinitions element first, then the base table content.
	 */
	public void WriteXml(XmlWriter writer) {
        XmlSerializer xmlser = new XmlSerializer(Type.GetType(StringCollection.class.getName()));
        writer.WriteStartElement(DeletedDefinitionsName);
        xmlser.Serialize(writer,m_collDeletes);
        writer.WriteEndElement();		
        super.WriteXml(writer);
	}
}
