/*
 * Holds the cache's definition table (with file paths), a schema id, and the last update time of
 * each perspective in a case-insensitive map, and saves and restores all three through
 * ISerializable. GetObjectData writes three named entries, and the serialization constructor reads
 * them back by name. GetUpdated returns DateTimeUtil.MinValue() for a perspective that has never
 * been recorded. DefinitionDiskCacheLiaison.UpdateCache relies on that value to choose a full load
 * over a delta load.
 */
package Siteview.DefinitionRepositories;

import Siteview.DateTimeUtil;

import system.Collections.CaseInsensitiveComparer;
import system.Collections.CaseInsensitiveHashCodeProvider;
import system.Collections.Hashtable;
import system.DateTime;
import system.Runtime.Serialization.ISerializable;
import system.Runtime.Serialization.SerializationEntry;
import system.Runtime.Serialization.SerializationInfo;
import system.Runtime.Serialization.SerializationInfoEnumerator;
import system.Runtime.Serialization.StreamingContext;
import system.Type;

// Tracks file location and mdr update times by specifying date Updated
// Needs to be serializable, so that it can be written to disk
public class DefinitionCacheDirectory implements ISerializable
{

  // Fields
  private static CaseInsensitiveComparer comparer = new CaseInsensitiveComparer();
	/**
	 * Entry names below must match those written in GetObjectData, since the constructor compares
	 * them with case-sensitive equals.
	 */
	private String DefinitionTableSerializationName = "DefinitionTable";
	/**
	 * Used with comparer so that "Finance" and "finance" hit the same update-time entry.
	 */
	private static CaseInsensitiveHashCodeProvider hashProvider = new CaseInsensitiveHashCodeProvider();
	
	// Contains def info and file location
	private DefinitionTableWithPath m_definitionTable;

  // Track last updated time for each perspective in here
  private Hashtable m_htUpdateList;

	private String m_strSchemaId;
	private String SchemaIdSerializationName = "SchemaId";

  private String UpdateListSerializationName = "UpdateList";


  // Constructor from scratch
  public DefinitionCacheDirectory(String strName)
  {
    // Stays empty until set_SchemaId is called.
    m_strSchemaId = "";
  	m_definitionTable = new DefinitionTableWithPath(strName);
    m_htUpdateList = new Hashtable(hashProvider, comparer);
  }

 
  // Serialization constructor
	protected DefinitionCacheDirectory(SerializationInfo si, StreamingContext context)
	{
    // Kept if the stream carries no SchemaId entry.
    m_strSchemaId = "";

		// Entries are matched by name in any order; null or unknown names are skipped, and a
		// missing table or update-list entry leaves that field null.
		SerializationInfoEnumerator enumerator = si.GetEnumerator();
		
		while (enumerator.MoveNext()) 
    {
			SerializationEntry current = enumerator.get_Current();
			
      // Rtns entry name
			String name = current.get_Name();	
			
			if (name != null) 
      {
				if ((!name.equals(this.DefinitionTableSerializationName)))
        {
					if ((name.equals(this.UpdateListSerializationName)))
          {
            // Replaces the map wholesale with the deserialized one.
            this.m_htUpdateList = (Hashtable) current.get_Value();
          } 
          else
          {
				  if ((name.equals(this.SchemaIdSerializationName)))
				  {
					  this.m_strSchemaId = (String) current.get_Value();
				  } 
			  }
	    }
		  else
      {
			  this.m_definitionTable = (DefinitionTableWithPath) current.get_Value();
		  }
    }
	}	
	}

  
  // Fill in serialization info object
	public void GetObjectData(SerializationInfo si, StreamingContext context) 
  {
	  si.AddValue("DefinitionTable", m_definitionTable, Type.GetType(DefinitionTableWithDef.class.getName()));
    si.AddValue("UpdateList", m_htUpdateList, Type.GetType(Hashtable.class.getName()));
	  si.AddValue("SchemaId",this.m_strSchemaId);
	}

  
  // Rtns update time of the perspective
	public DateTime GetUpdated(String strName)
  {
  	// MinValue marks "never updated"; UpdateCache compares against it and then fetches all
  	// definitions instead of only changed ones.
  	DateTime dtmUpdated = DateTimeUtil.MinValue();
    if (m_htUpdateList.Contains(strName))
    {
      dtmUpdated = (DateTime) m_htUpdateList.get_Item(strName);
    }
    return dtmUpdated;
	}


  // Sets the last mdr update time for perspective
	public void SetUpdated (String strName, DateTime dtmUpdated)
  {
  	// Overwrites any earlier time for the same name, matched case-insensitively.
  	m_htUpdateList.set_Item(strName, dtmUpdated);
	}


	public DefinitionTableWithPath get_DefinitionTable() 
  {
	  return this.m_definitionTable;
	}
	
	public void set_DefinitionTable(DefinitionTableWithPath value) 
  {
	  this.m_definitionTable = value;
	}
	
	public String get_SchemaId() {
		
		return this.m_strSchemaId;
	}
	
	public void set_SchemaId(String value) {
		
		this.m_strSchemaId = value;
	}
}
