package system;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;

import system.Reflection.AmbiguousMatchException;
import system.Reflection.MethodInfo;

/**
 * Stand-in for the .NET class System.Type, handing on to java.lang.Class. There is one Type object per class, so
 * a Type can serve as a lock for its class, as typeof(X) does in .NET.
 */
public final class Type implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private static final ConcurrentHashMap<Class<?>, Type> m_types = new ConcurrentHashMap<Class<?>, Type>();

	private final Class<?> m_class;

	private Type(Class<?> cls)
	{
		m_class = cls;
	}

	/** The Type of the class with this Java name (e.g. "java.lang.String"), or null when there is none. */
	public static Type GetType(String javaClassName)
	{
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try
		{
			return GetType(Class.forName(javaClassName, false, loader != null ? loader : Type.class.getClassLoader()));
		}
		catch (ClassNotFoundException | LinkageError ex)
		{
			return null;
		}
	}

	/** The Type of a Java class: the bridge from java.lang.Class (used by Assembly.GetType). */
	public static Type GetType(Class<?> cls)
	{
		return m_types.computeIfAbsent(cls, Type::new);
	}

	/** The Java class this Type stands for: the bridge back to java.lang.Class. */
	public Class<?> get_ClassObject()
	{
		return m_class;
	}

	/** The simple class name, without the package. */
	public String get_Name()
	{
		return m_class.getSimpleName();
	}

	/**
	 * The public method of this name that the binding flags select (4 Instance, 8 Static, 16 Public, 64
	 * FlattenHierarchy: without it, static methods of superclasses are not seen, as in .NET); null when there is
	 * none, AmbiguousMatchException when there are several.
	 */
	public MethodInfo GetMethod(String name, int bindingAttr)
	{
		Method[] methods;
		try
		{
			// Only public methods are seen, so NonPublic (32) in bindingAttr finds nothing more
			// here, unlike .NET.
			methods = m_class.getMethods();
		}
		catch (java.lang.SecurityException ex)
		{
			throw new system.Security.SecurityException(ex.getMessage(), ex);
		}
		Method found = null;
		for (Method m : methods)
		{
			boolean bStatic = Modifier.isStatic(m.getModifiers());
			boolean bWanted = bStatic
				? (bindingAttr & 8) != 0 && (m.getDeclaringClass() == m_class || (bindingAttr & 64) != 0)
				: (bindingAttr & 4) != 0;
			if ((bindingAttr & 16) == 0 || !bWanted || !m.getName().equals(name))
				continue;
			if (found != null)
				throw new AmbiguousMatchException("Ambiguous match found for " + m_class.getName() + "." + name);
			found = m;
		}
		return found == null ? null : new MethodInfo(found);
	}

	private Object readResolve()
	{
		return GetType(m_class);
	}
}
