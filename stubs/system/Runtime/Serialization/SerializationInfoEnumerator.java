package system.Runtime.Serialization;

import java.util.Iterator;

import system.Collections.ArrayList;

/**
 * Stand-in for the .NET class System.Runtime.Serialization.SerializationInfoEnumerator: walks the entries of a
 * SerializationInfo in the order they were added.
 */
public class SerializationInfoEnumerator extends ArrayList.Enumerator
{
	SerializationInfoEnumerator(Iterator<SerializationEntry> iterator)
	{
		super(iterator);
	}

	@Override
	public SerializationEntry get_Current()
	{
		return (SerializationEntry) super.get_Current();
	}
}
