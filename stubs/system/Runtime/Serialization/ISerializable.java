package system.Runtime.Serialization;

/**
 * Stand-in for the .NET interface System.Runtime.Serialization.ISerializable. A class that implements it is written
 * by BinaryFormatter as the entries GetObjectData puts into a SerializationInfo, and is read back through its own
 * (SerializationInfo, StreamingContext) constructor, which may be protected.
 */
public interface ISerializable
{
	void GetObjectData(SerializationInfo info, StreamingContext context);
}
