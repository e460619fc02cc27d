package system.IO.IsolatedStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import system.ArgumentException;
import system.IO.FileNotFoundException;
import system.IO.IOException;
import system.IO.Stream;

/**
 * Stand-in for the .NET class System.IO.IsolatedStorage.IsolatedStorageFileStream: a file of an
 * IsolatedStorageFile, opened for reading or for writing.
 * File modes: 2 Create (create or empty it), 3 Open (it must exist), 4 OpenOrCreate.
 * File access: 1 Read, 2 Write.
 */
public class IsolatedStorageFileStream extends Stream
{
	public IsolatedStorageFileStream(String path, int fileMode, int fileAccess, IsolatedStorageFile store)
	{
		super(OpenRead(store.GetFile(path), fileMode, fileAccess), OpenWrite(store.GetFile(path), fileMode, fileAccess));
	}

	private static InputStream OpenRead(File file, int fileMode, int fileAccess)
	{
		if ((fileAccess & 1) == 0)
			return null;
		try
		{
			Prepare(file, fileMode);
			return new FileInputStream(file);
		}
		catch (java.io.IOException ex)
		{
			throw new IOException(ex.getMessage());
		}
	}

	private static OutputStream OpenWrite(File file, int fileMode, int fileAccess)
	{
		if ((fileAccess & 2) == 0)
			return null;
		try
		{
			// With read access too, OpenRead has already prepared the file.
			if ((fileAccess & 1) == 0)
				Prepare(file, fileMode);
			return Files.newOutputStream(file.toPath(), StandardOpenOption.WRITE);
		}
		catch (java.io.IOException ex)
		{
			throw new IOException(ex.getMessage());
		}
	}

	/** Makes the file ready for the mode: Create empties or makes it, Open needs it, OpenOrCreate makes it if absent. */
	private static void Prepare(File file, int fileMode) throws java.io.IOException
	{
		// Modes 1 CreateNew, 5 Truncate and 6 Append, which .NET accepts, throw ArgumentException
		// here.
		if (fileMode == 2)
			new FileOutputStream(file).close();
		else if (fileMode == 3)
		{
			if (!file.isFile())
				throw new FileNotFoundException("Could not find the file " + file.getPath() + ".");
		}
		else if (fileMode == 4)
			file.createNewFile();
		else
			throw new ArgumentException("Unsupported file mode " + fileMode + ".", "fileMode");
	}
}
