package system.Runtime.Serialization;

/**
 * Stand-in for the .NET struct System.Runtime.Serialization.StreamingContext: the context a formatter hands to
 * GetObjectData and to the serialization constructor. Nothing reads it, so it carries nothing.
 */
public class StreamingContext
{
	public StreamingContext()
	{
	}
}
