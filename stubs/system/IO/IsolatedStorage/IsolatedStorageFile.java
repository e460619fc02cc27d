package system.IO.IsolatedStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import system.IO.FileNotFoundException;
import system.IO.IOException;

/**
 * Stand-in for the .NET class System.IO.IsolatedStorage.IsolatedStorageFile: a per-user file store, the folder
 * &lt;user.home&gt;/.siteview/IsolatedStorage. Paths are relative to it, with '/' or '\' between the parts.
 */
public class IsolatedStorageFile
{
	private File m_root;

	private IsolatedStorageFile(File root)
	{
		m_root = root;
	}

	/** The store of the current user (user.home is read now); its folder is made if absent. */
	public static IsolatedStorageFile GetUserStoreForAssembly()
	{
		// One store per user, shared by all code; .NET keeps a separate store per assembly as well
		// as per user.
		File root = new File(new File(System.getProperty("user.home"), ".siteview"), "IsolatedStorage");
		root.mkdirs();
		return new IsolatedStorageFile(root);
	}

	/** The file or folder at the path in the store. */
	File GetFile(String path)
	{
		return new File(m_root, path.replace('\\', '/'));
	}

	/**
	 * The names of the folders that the path names: its last part is a name or a pattern with * and
	 * ? (e.g. "abc" or "abc/*"). Empty when none match.
	 */
	public String[] GetDirectoryNames(String path)
	{
		return GetNames(path, true);
	}

	/**
	 * The names of the files that the path names: its last part is a name or a pattern with * and ?
	 * (e.g. "abc/Forms.cache" or "abc/*.def"). Empty when none match.
	 */
	public String[] GetFileNames(String path)
	{
		return GetNames(path, false);
	}

	private String[] GetNames(String path, boolean bDirectories)
	{
		File target = GetFile(path);
		File[] entries = target.getParentFile().listFiles();
		ArrayList<String> names = new ArrayList<String>();
		if (entries != null)
		{
			Pattern pattern = Pattern.compile(("\\Q" + target.getName() + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
			for (File entry : entries)
			{
				if (entry.isDirectory() == bDirectories && pattern.matcher(entry.getName()).matches())
					names.add(entry.getName());
			}
		}
		return names.toArray(new String[0]);
	}

	/** Makes the folder, and any folders above it, if absent. */
	public void CreateDirectory(String path)
	{
		File dir = GetFile(path);
		if (!dir.mkdirs() && !dir.isDirectory())
			throw new IOException("Cannot create the folder " + path + ".");
	}

	/** Deletes the file; a missing file throws system.IO.FileNotFoundException. */
	public void DeleteFile(String path)
	{
		File file = GetFile(path);
		if (!file.isFile())
			throw new FileNotFoundException("Could not find the file " + path + ".");
		if (!file.delete())
			throw new IOException("Cannot delete the file " + path + ".");
	}

	/** Deletes the whole store with everything in it. */
	public void Remove()
	{
		Delete(m_root);
	}

	private static void Delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
				Delete(child);
		}
		file.delete();
	}

	/** Nothing is held open by the store itself. */
	public void Dispose()
	{
	}
}
