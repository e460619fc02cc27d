package Siteview;

/**
 * A definition that DefSerializer builds from its XML: the base class of every registered
 * definition class. Each subclass has a public no-arg constructor, which gives a blank definition
 * ready for editing (scope 16, owner "GLOBAL", perspective "(Base)", no id yet).
 */
public abstract class SerializableDef extends DefinitionObject
{
	/**
	 * Fixed, so recompiling alone does not change the serialized form's version.
	 */
	private static final long serialVersionUID = 1L;

	protected SerializableDef()
	{
	}
}
