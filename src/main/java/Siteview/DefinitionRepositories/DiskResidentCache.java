/*
 * Keeps definitions in the user's isolated storage for the assembly, in a folder named by the
 * cache id. Each named cache directory is held in memory as a DefinitionCacheDirectory in a
 * case-insensitive table and saved as a binary-serialized '<name>.cache' file. The raw text of
 * each definition goes to its own '<recid>.def' file, and the cached row keeps that file's path
 * instead of the text. Subclasses supply Deserialize, which the constructor calls once the storage
 * folder exists, and UpdateCache. UpdateCacheForDirectory merges changed and deleted definitions
 * into a loaded directory, and Serialize writes every loaded directory back to disk.
 */
package Siteview.DefinitionRepositories;

import system.IO.IsolatedStorage.IsolatedStorageFile;
import system.IO.IsolatedStorage.IsolatedStorageFileStream;

import clr.System.StringStaticWrapper;

import system.Collections.CaseInsensitiveComparer;
import system.Collections.CaseInsensitiveHashCodeProvider;
import system.Collections.DictionaryEntry;
import system.Collections.Hashtable;
import system.Collections.ICollection;
import system.Collections.IEnumerator;
import system.Collections.Specialized.StringDictionary;
import system.Data.DataRow;
import system.DateTime;
import system.Environment;
import system.IO.Path;
import system.IO.StreamReader;
import system.IO.StreamWriter;
import system.Runtime.Serialization.Formatters.Binary.BinaryFormatter;
import system.Runtime.Serialization.SerializationException;

/* Summary

 Cache of definitions kept in isolated storage: each cache directory is stored as a binary-serialized
 DefinitionCacheDirectory file, and the raw content of each definition is written to its own file.

	*/
public abstract class DiskResidentCache
{
	protected String CacheDirectoryExtension = ".cache";  // extension of the serialized cache directory files
	private static CaseInsensitiveComparer comparer = new CaseInsensitiveComparer();
	private String CriteriaClauseTemplate = "{0} = '{1}'";  // colname/value pair template for comparison
	protected String DefFileExtension = ".def";  // extension of the cached definition files
	private static CaseInsensitiveHashCodeProvider hashProvider = new CaseInsensitiveHashCodeProvider();  // case-insensitive hash codes for the directory keys
	private String LastDiskCacheCleared = "LastDiskCacheCleared";  // filename of a stringdict holding the last-cleared value per machine name



	/**
	 * Maps each directory name to its DefinitionCacheDirectory. DeserializeCacheDirectory fills it
	 * and Serialize writes it out.
	 */
	private Hashtable m_htCacheDirectories;
	private IsolatedStorageFile m_isolatedStorageFile;
	/**
	 * Static, so every instance shares it: once any instance has removed the store, later
	 * ResetCache calls skip the removal.
	 */
	private static Boolean m_bStoreCleared = false;
	/**
	 * Static lock that serializes ResetCache across all instances.
	 */
	private static Object m_objLock = new Object();
	private String m_strCacheId;
	private String m_strCacheName;
	private String MaxExpressionTemplate = "max({0})";


	/**
	 * The storage must exist before Deserialize, which reads through get_StorageArea. Because the
	 * constructor calls Deserialize, the subclass's own field initializers have not yet run when
	 * it executes.
	 */
	public DiskResidentCache(String strCacheId, String strCacheName)
	{
		m_htCacheDirectories = new Hashtable(hashProvider, comparer);  // case-insensitive keys
		m_strCacheId = strCacheId;
		m_strCacheName = strCacheName;
		InitializeCacheStore();
		Deserialize();
	}

	/**
	 * Any failure, such as a missing file, is swallowed, so deleting a record id that was never
	 * cached is harmless.
	 */
	protected void DeleteCacheFile(String strPath)
	{
		try
			{
				get_StorageArea().DeleteFile(strPath);
			}
		catch (system.Exception exc)
			{
			}

	}

	protected abstract void Deserialize();

	/**
	 * Makes sure the cache folder exists, then loads '<name>.cache' if it is present or starts an
	 * empty directory if not. The result is registered under the given name, replacing any earlier
	 * entry. For cache id 'Defs' and name 'Forms' on Windows, the file read is Defs\Forms.cache.
	 * If deserialization throws, the stream is still closed and nothing is registered.
	 */
	protected DefinitionCacheDirectory DeserializeCacheDirectory(String strCacheDirectoryName)
	{
		DefinitionCacheDirectory cacheDirectory = null;
		String cacheDirectoryPath=GetCacheDirectoryPath(strCacheDirectoryName);
		String cacheDirectoryFolderPath=GetCacheDirectoryFolderPath(strCacheDirectoryName);
		if (get_StorageArea().GetDirectoryNames(cacheDirectoryFolderPath).length == 0)
		{
			get_StorageArea().CreateDirectory(cacheDirectoryFolderPath);
		}
		if (get_StorageArea().GetFileNames(cacheDirectoryPath).length > 0)
		{
			IsolatedStorageFileStream fileStream;
			fileStream = null;

			try
			{
				fileStream = new IsolatedStorageFileStream(cacheDirectoryPath, 3 /* Open */, 1 /* Read */, get_StorageArea());
				BinaryFormatter bf = new BinaryFormatter();
				bf.set_AssemblyFormat(0 /* Simple */);
				cacheDirectory = (DefinitionCacheDirectory)bf.Deserialize(fileStream);
			}
			finally
			{
				if (fileStream != null)
					fileStream.Close();

			}
		}
		else
		{
			cacheDirectory = new DefinitionCacheDirectory(strCacheDirectoryName);
		}
		m_htCacheDirectories.set_Item(strCacheDirectoryName, cacheDirectory);
		return cacheDirectory;
	}

	private String GetCacheBasePath()
	{
		return get_CacheId();
	}

	/**
	 * Returns null for a name that DeserializeCacheDirectory has not yet loaded.
	 */
	protected DefinitionCacheDirectory GetCacheDirectory(String strCacheDirectoryName)
	{
		return (DefinitionCacheDirectory)m_htCacheDirectories.get_Item(strCacheDirectoryName);
	}

	/**
	 * The directory name is ignored, so the .def files of every directory share the cache id
	 * folder. A record id cached under two directory names therefore maps to the same file.
	 */
	protected String GetCacheDirectoryFolderPath(String strCacheDirectoryName)
	{

		return GetCacheBasePath();
	}

	/**
	 * For cache id 'Defs' and name 'Forms' on Windows, this gives Defs\Forms.cache.
	 */
	private String GetCacheDirectoryPath(String strCacheDirectoryName)
	{
		return StringStaticWrapper.Concat(new Object[] {
			GetCacheBasePath(),
			Path.DirectorySeparatorChar,
			strCacheDirectoryName,
			CacheDirectoryExtension});
	}

	/**
	 * Reads the whole file as text. If opening fails, the exception propagates after any opened
	 * streams are closed, so the empty initial value is not returned for a missing file.
	 */
	protected String GetCacheFileContents(String strPath)
	{
		IsolatedStorageFileStream fileStream;
		StreamReader streamReader;
		String strContents;
		fileStream = null;
		streamReader = null;
		strContents = "";

		try
		{
			fileStream = new IsolatedStorageFileStream(strPath, 3 /* Open */, 1 /* Read */, get_StorageArea());
			streamReader = new StreamReader(fileStream);
			strContents = streamReader.ReadToEnd();
		}
		finally
		{

			if (streamReader != null)
				streamReader.Close();

			if (fileStream != null)
				fileStream.Close();
		}
		return strContents;
	}

	/**
	 * For cache id 'Defs' and record id '42' on Windows, this gives Defs\42.def.
	 */
	protected String GetCacheFilePath(String strCacheDirectoryName, String strRecId)
	{
		return StringStaticWrapper.Concat(new Object[] {
			GetCacheDirectoryFolderPath(strCacheDirectoryName),
			Path.DirectorySeparatorChar,
			strRecId,
			DefFileExtension});
	}

	private String GetSelectForNewest(String strPerspective, DefinitionTableWithDef definitionTable)
	{
		String strComputedMax;
		String strSelect;
		String strWhere;
		strComputedMax = String.format("%s = max(%s)",
			definitionTable.get_LastModDateTimeColumn().get_ColumnName());
		strWhere = String.format("%s = '%s'",
			definitionTable.get_PerspectiveColumn(),
			strPerspective);
		strSelect =  StringStaticWrapper.Concat(new Object[] {
			strComputedMax,
			strWhere});

		return strSelect;
	}

	/**
	 * Gets the user store only when none is held, so after ResetCache clears the field a fresh
	 * store is obtained. It then creates the cache id folder if that folder is absent.
	 */
	private void InitializeCacheStore()
	{
		if (m_isolatedStorageFile == null)
		{
			m_isolatedStorageFile = IsolatedStorageFile.GetUserStoreForAssembly();
		}
		String strBasePath = GetCacheBasePath();
		if (m_isolatedStorageFile.GetDirectoryNames(strBasePath).length == 0)
		{
			m_isolatedStorageFile.CreateDirectory(strBasePath);
		}
	}

	/**
	 * Only the first reset in the process removes and disposes the store. Later resets, from any
	 * instance, only drop the in-memory directories and reload them. Calling InitializeCacheStore
	 * before Deserialize recreates the folder that Remove deleted.
	 */
	public void ResetCache()
	{
		GetCacheBasePath ();

		synchronized (m_objLock)
		{
			if (m_bStoreCleared == false)
			{
				m_isolatedStorageFile.Remove();
				m_isolatedStorageFile.Dispose();
				m_isolatedStorageFile = null;
				m_bStoreCleared = true;
			}
			m_htCacheDirectories.Clear();
			InitializeCacheStore();
			Deserialize();
		}
	}

	/**
	 * Writes every directory currently in the table to its .cache file.
	 */
	protected void Serialize()
	{
		DictionaryEntry de;
		String strKey;
		DefinitionCacheDirectory defCacheDirectory;

		IEnumerator enumerator = m_htCacheDirectories.GetEnumerator();
		while (enumerator.MoveNext())
		{
			de = (DictionaryEntry)(enumerator.get_Current());
			strKey = (String)(de.get_Key());
			defCacheDirectory = (DefinitionCacheDirectory)de.get_Value();
			SerializeCacheDirectory(strKey, defCacheDirectory);
		}
	}

	/**
	 * Create mode replaces any existing file. The writer is used only for its base stream, which
	 * BinaryFormatter writes to directly.
	 */
	protected void SerializeCacheDirectory(String strCacheDirectoryName, DefinitionCacheDirectory defCacheDirectory)
	{
		IsolatedStorageFileStream serializationStream;
		StreamWriter streamWriter;
		String strCacheDirectoryPath;
		serializationStream = null;
		streamWriter = null;
		strCacheDirectoryPath = GetCacheDirectoryPath(strCacheDirectoryName);

		try
		{
			serializationStream = new IsolatedStorageFileStream(strCacheDirectoryPath, 2 /* Create */, 2 /* Write */, get_StorageArea());
			streamWriter = new StreamWriter(serializationStream);
			BinaryFormatter bf = new BinaryFormatter();
			bf.set_AssemblyFormat(0 /* Simple */);
			bf.Serialize(streamWriter.get_BaseStream(), defCacheDirectory);
		}
		finally
		{

			if (streamWriter != null)
				streamWriter.Close();

			if (serializationStream != null)
				serializationStream.Close();
		}
	}

	/**
	 * Stores under strKey the latest last-modified time across all rows. The row-count check
	 * avoids casting the DBNull that Compute returns for an empty table.
	 */
	protected void SetUpdatedForKey(String strKey, DefinitionCacheDirectory defCacheDirectory)
	{
		DateTime dtmUpdated;
		String strComputedMax = String.format("max(%s)",
			defCacheDirectory.get_DefinitionTable().get_LastModDateTimeColumn());

		if (defCacheDirectory.get_DefinitionTable().get_Rows().get_Count() > 0)
		{
			dtmUpdated = (DateTime)defCacheDirectory.get_DefinitionTable().Compute(strComputedMax, "");
			defCacheDirectory.SetUpdated(strKey, dtmUpdated);
		}
	}

	protected void SetUpdatedForPerspective(String strPerspective, DefinitionCacheDirectory defCacheDirectory)
	{
		DateTime dtmUpdated;
		String strFilter;
		String strComputedMax = String.format("max(%s)",
			defCacheDirectory.get_DefinitionTable().get_LastModDateTimeColumn());
		strFilter = String.format("%s = '%s'",
			defCacheDirectory.get_DefinitionTable().get_PerspectiveColumn(),
			strPerspective);

		// A perspective with no matching rows gives DBNull, so the time is set only when there is one.
		if (defCacheDirectory.get_DefinitionTable().get_Rows().get_Count() > 0)
		{
			// Rows can exist while none belong to this perspective. In that case the result is not
			// a DateTime and the stored time is left unchanged.
			Object objUpdated = defCacheDirectory.get_DefinitionTable().Compute(strComputedMax, strFilter);
			if (objUpdated instanceof DateTime)
			{
				dtmUpdated = (DateTime)objUpdated;
				defCacheDirectory.SetUpdated(strPerspective, dtmUpdated);
			}
		}
	}

	public abstract void UpdateCache(String strSchemaId, String strChangeIdentifier);

	/**
	 * The named directory must already be loaded, or GetCacheDirectory returns null. For each
	 * incoming row, cached rows with the same record id are removed and the text is written to
	 * '<recid>.def'. The row is then added again with that path at the details column's ordinal,
	 * so an update replaces the cached row instead of duplicating it. AcceptChanges at the end
	 * commits every add and remove.
	 */
	protected void UpdateCacheForDirectory(String strCacheDirectoryName, DefinitionTableWithDef definitionTableWithDef, String strSchemaId)
	{
		DefinitionCacheDirectory defCacheDirectory = GetCacheDirectory(strCacheDirectoryName);
		defCacheDirectory.set_SchemaId(strSchemaId);
		DefinitionTableWithPath definitionTableWithPath = defCacheDirectory.get_DefinitionTable();
		String strRecId;

		String strContents;
		IEnumerator definitionTableWithDefEnumerator = definitionTableWithDef.get_Rows().GetEnumerator();
		while (definitionTableWithDefEnumerator.MoveNext())
		{
			DataRow row = (DataRow)(definitionTableWithDefEnumerator.get_Current());
			// This record id string serves both in the select filter and as the .def file name.
			strRecId = row.get_Item(definitionTableWithDef.get_FDRecIDColumn()).toString();
			DataRow[] drs = definitionTableWithPath.Select(String.format("%s = '%s'", definitionTableWithPath.get_FDRecIDColumn().get_ColumnName(), strRecId));

			for (DataRow dr : drs)
			{
				definitionTableWithPath.get_Rows().Remove(dr);
			}
			String strFilePath = GetCacheFilePath(strCacheDirectoryName, strRecId);
			strContents = row.get_Item(definitionTableWithDef.get_FDDetailsColumn()).toString();
			// Empty contents are written too, so the stored path never names a stale or missing file.
			WriteCacheFile(strFilePath, strContents);
			// the cached row keeps the file path in place of the raw definition
			Object[] oValues = row.get_ItemArray();
			oValues[definitionTableWithDef.get_FDDetailsColumn().get_Ordinal()] = strFilePath;
			definitionTableWithPath.get_Rows().Add(oValues);
		}
		// Each deleted id drops its cached row and its .def file. Ids that are not cached match no
		// rows, and DeleteCacheFile ignores the missing file.
		if (definitionTableWithDef.get_DeletedDefs() != null)
		{
			IEnumerator deletedDefsEnumerator = definitionTableWithDef.get_DeletedDefs().GetEnumerator();
			while (deletedDefsEnumerator.MoveNext())
			{
				String strDeletedRecId = (String)(deletedDefsEnumerator.get_Current());
				DataRow[] drs = definitionTableWithPath.Select(String.format("%s = '%s'", definitionTableWithPath.get_FDRecIDColumn().get_ColumnName(), strDeletedRecId));
				for (DataRow dr : drs)
				{
					definitionTableWithPath.get_Rows().Remove(dr);
				}
				String strPath = GetCacheFilePath(strCacheDirectoryName, strDeletedRecId);
				DeleteCacheFile(strPath);
			}
		}
		definitionTableWithPath.AcceptChanges();
	}

	/**
	 * Resets the cache when any loaded directory holds rows under a schema id other than the
	 * current one; empty directories with another schema id do not trigger a reset. The loop stops
	 * after the first reset because ResetCache clears and refills the table being enumerated.
	 */
	protected void ValidateCache(String strCurrentSchemaId)
	{
		IEnumerator enumerator = this.get_CacheDirectories().GetEnumerator();
		while (enumerator.MoveNext())
		{
			DefinitionCacheDirectory defCacheDirectory = (DefinitionCacheDirectory)(enumerator.get_Current());
			if ((!defCacheDirectory.get_SchemaId().equals(strCurrentSchemaId) ) && (defCacheDirectory.get_DefinitionTable().get_Rows().get_Count() > 0))
				{
				ResetCache();
				break;
				}
		}
	}

	/**
	 * Create mode truncates any existing file, so afterwards the file holds exactly strContents.
	 */
	protected void WriteCacheFile(String strCacheFilePath, String strContents)
	{
		IsolatedStorageFileStream serializationStream;
		StreamWriter streamWriter;
		serializationStream = null;
		streamWriter = null;

		try
		{
			serializationStream = new IsolatedStorageFileStream(strCacheFilePath, 2 /* Create */, 2 /* Write */, get_StorageArea());
			streamWriter = new StreamWriter(serializationStream);
			streamWriter.Write(strContents);
		}
		finally
		{

			if (streamWriter != null)
				streamWriter.Close();

			if (serializationStream != null)
				serializationStream.Close();
		}
	}

	public ICollection get_CacheDirectories()
	{
		return m_htCacheDirectories.get_Values();
	}

	public String get_CacheId()
	{
		return m_strCacheId;
	}

	public String get_CacheName()
	{
		return m_strCacheName;
	}

	/**
	 * OpenOrCreate creates an empty file on the first call. Deserializing that empty file raises
	 * SerializationException, so the method returns "". Otherwise it returns the entry for this
	 * machine's name, or "" when the machine name is empty.
	 */
	public String get_LastCleared()
	{

		String dateAndTime = "";

		// deserialize to dictionary if it exists.  if it does not exist then we never cleared the cache
		BinaryFormatter formatter = new BinaryFormatter();
		formatter.set_AssemblyFormat(0 /* Simple */);
		IsolatedStorageFileStream fileStream = new IsolatedStorageFileStream(LastDiskCacheCleared, 4 /* OpenOrCreate */, 1 /* Read */, get_StorageArea());
		try
		{
			StringDictionary sdTimestamps = null;
			try
			{
				sdTimestamps = (StringDictionary)formatter.Deserialize(fileStream);
			}
			catch (SerializationException exc)
			{
				sdTimestamps = null;
			}

			if (sdTimestamps == null)
			{
				return dateAndTime;
			}
			String strName = Environment.get_MachineName();
			if (StringStaticWrapper.IsNullOrEmpty(strName) == false)
			{
				dateAndTime = sdTimestamps.get_Item (strName);
			}
			return dateAndTime;
		}
		finally
		{
			if (fileStream != null)
			{
				fileStream.Close();
				fileStream.Dispose();
				fileStream = null;
			}
		}
	}

	/**
	 * Reads any existing dictionary, deletes the file, then writes a new one with this machine's
	 * entry set and the other machines' entries kept. A null value is stored as "". With an empty
	 * machine name, the dictionary is rewritten unchanged.
	 */
	public void set_LastCleared(String value)
	{
		String strToSet = value;
		if (strToSet == null)
		{
			strToSet = "";
		}

		// deserialize to dictionary if it exists
		BinaryFormatter formatter = new BinaryFormatter();
		formatter.set_AssemblyFormat(0 /* Simple */);
		IsolatedStorageFileStream fileStream = new IsolatedStorageFileStream(LastDiskCacheCleared, 4 /* OpenOrCreate */, 1 /* Read */, get_StorageArea());
		StringDictionary sdTimestamps = null;
		try
		{
			try
			{
				sdTimestamps = (StringDictionary)formatter.Deserialize(fileStream);
			}
			catch (SerializationException exc)
			{
				sdTimestamps = null;
			}
		}
		finally
		{
			if (fileStream != null)
			{
				fileStream.Close();
				fileStream.Dispose();
				fileStream = null;
			}
			// Runs in finally, so the old file is removed whether or not it could be read.
			get_StorageArea().DeleteFile(LastDiskCacheCleared);
		}
		fileStream = new IsolatedStorageFileStream(LastDiskCacheCleared, 2 /* Create */, 2 /* Write */, get_StorageArea());
		try
		{
			if (sdTimestamps == null)
			{
				sdTimestamps = new StringDictionary();
			}
			String strName = Environment.get_MachineName();
			if (StringStaticWrapper.IsNullOrEmpty(strName) == false)
			{
				sdTimestamps.set_Item(strName, strToSet);
			}
			formatter.Serialize(fileStream, sdTimestamps);
		}
		finally
		{
			if (fileStream != null)
			{
				fileStream.Close();
				fileStream.Dispose();
				fileStream = null;
			}

		}
	}

	/**
	 * Null between ResetCache's disposal of the store and InitializeCacheStore, both inside the
	 * same locked block.
	 */
	protected IsolatedStorageFile get_StorageArea()
	{
		return m_isolatedStorageFile;
	}
}
