package system.Runtime.Serialization.Formatters.Binary;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import system.Runtime.Serialization.ISerializable;
import system.Runtime.Serialization.SerializationEntry;
import system.Runtime.Serialization.SerializationException;
import system.Runtime.Serialization.SerializationInfo;
import system.Runtime.Serialization.SerializationInfoEnumerator;
import system.Runtime.Serialization.StreamingContext;

/**
 * Stand-in for the .NET class System.Runtime.Serialization.Formatters.Binary.BinaryFormatter, handing on to Java
 * object serialization (java.io.ObjectOutputStream / ObjectInputStream). Every ISerializable object in the graph,
 * at any depth, is written as its own class name and the entries its GetObjectData fills in, and is read back
 * through that class's (SerializationInfo, StreamingContext) constructor, protected or not; inner objects are
 * read back before the constructor of the object holding them runs. Other objects go through plain Java
 * serialization and must be java.io.Serializable. The stream given is never closed. An empty or unreadable stream
 * throws SerializationException.
 */
public class BinaryFormatter
{
	private int m_assemblyFormat;

	public BinaryFormatter()
	{
	}

	/** Stores the assembly naming style; Java class names are always written in full. */
	public void set_AssemblyFormat(int style)
	{
		// The style is kept but never read, while .NET writes simple or full assembly names by it.
		m_assemblyFormat = style;
	}

	/** Writes graph to the stream. An object that cannot be serialized throws SerializationException. */
	public void Serialize(system.IO.Stream s, Object graph)
	{
		try
		{
			// The bytes are Java serialization, not the .NET binary format, so streams written by
			// .NET cannot be read here.
			ObjectOutputStream out = new Output(s.get_OutputStream());
			out.writeObject(graph);
			out.flush();
		}
		catch (java.io.ObjectStreamException ex)
		{
			throw new SerializationException(ex.toString(), ex);
		}
		catch (java.io.IOException ex)
		{
			throw new system.IO.IOException(ex.getMessage(), ex);
		}
	}

	/** Reads one graph from the stream. An empty or unreadable stream throws SerializationException. */
	public Object Deserialize(system.IO.Stream s)
	{
		try
		{
			return new Input(s.get_InputStream()).readObject();
		}
		catch (java.io.IOException | ClassNotFoundException ex)
		{
			throw new SerializationException("The stream holds no readable object: " + ex, ex);
		}
	}

	/** What an ISerializable object is written as: its class name and its named values. */
	private static final class Surrogate implements java.io.Serializable
	{
		private static final long serialVersionUID = 1L;

		private final String m_strClass;
		private final String[] m_names;
		private final Object[] m_values;

		Surrogate(String strClass, String[] names, Object[] values)
		{
			m_strClass = strClass;
			m_names = names;
			m_values = values;
		}
	}

	/** Writes each ISerializable object as a Surrogate. */
	private static final class Output extends ObjectOutputStream
	{
		Output(java.io.OutputStream out) throws java.io.IOException
		{
			super(out);
			enableReplaceObject(true);
		}

		@Override
		protected Object replaceObject(Object obj)
		{
			if (!(obj instanceof ISerializable))
				return obj;
			SerializationInfo info = new SerializationInfo();
			((ISerializable) obj).GetObjectData(info, new StreamingContext());
			java.util.ArrayList<String> names = new java.util.ArrayList<String>();
			java.util.ArrayList<Object> values = new java.util.ArrayList<Object>();
			for (SerializationInfoEnumerator e = info.GetEnumerator(); e.MoveNext(); )
			{
				SerializationEntry entry = e.get_Current();
				names.add(entry.get_Name());
				values.add(entry.get_Value());
			}
			return new Surrogate(obj.getClass().getName(), names.toArray(new String[0]), values.toArray());
		}
	}

	/** Turns each Surrogate back into an object of its class through the serialization constructor. */
	private static final class Input extends ObjectInputStream
	{
		Input(java.io.InputStream in) throws java.io.IOException
		{
			super(in);
			enableResolveObject(true);
		}

		@Override
		protected Object resolveObject(Object obj)
		{
			if (!(obj instanceof Surrogate))
				return obj;
			Surrogate surrogate = (Surrogate) obj;
			SerializationInfo info = new SerializationInfo();
			for (int i = 0; i < surrogate.m_names.length; i++)
				info.AddValue(surrogate.m_names[i], surrogate.m_values[i]);
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			try
			{
				Class<?> cls = Class.forName(surrogate.m_strClass, true, loader != null ? loader : BinaryFormatter.class.getClassLoader());
				Constructor<?> ctor = cls.getDeclaredConstructor(SerializationInfo.class, StreamingContext.class);
				ctor.setAccessible(true);
				return ctor.newInstance(info, new StreamingContext());
			}
			catch (NoSuchMethodException ex)
			{
				throw new SerializationException("The constructor to deserialize an object of type " + surrogate.m_strClass + " was not found.", ex);
			}
			catch (InvocationTargetException ex)
			{
				throw new SerializationException("The serialization constructor of " + surrogate.m_strClass + " failed: " + ex.getCause(), ex.getCause());
			}
			catch (ReflectiveOperationException | RuntimeException ex)
			{
				throw new SerializationException("Cannot create an object of type " + surrogate.m_strClass + ": " + ex, ex);
			}
		}
	}
}
