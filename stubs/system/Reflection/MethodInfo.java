package system.Reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import system.ArgumentException;
import system.MemberAccessException;

/**
 * Stand-in for the .NET class System.Reflection.MethodInfo, handing on to java.lang.reflect.Method. Reflection
 * failures come out as the .NET exceptions: a null target of an instance method as TargetException, wrong
 * arguments as ArgumentException, an inaccessible method as MemberAccessException and an exception thrown by the
 * method itself as TargetInvocationException (with that exception as its cause).
 */
public class MethodInfo
{
	private final Method m_method;

	public MethodInfo(Method method)
	{
		m_method = method;
	}

	/** Calls the method on target (null for a static method) with these arguments and returns its result. */
	public Object Invoke(Object target, Object[] args)
	{
		try
		{
			return m_method.invoke(target, args);
		}
		catch (InvocationTargetException ex)
		{
			throw new TargetInvocationException("Exception has been thrown by the target of an invocation.", ex.getCause());
		}
		catch (ExceptionInInitializerError ex)
		{
			throw new TargetInvocationException("The type initializer threw an exception.", ex.getCause());
		}
		catch (NullPointerException ex)
		{
			throw new TargetException("Non-static method requires a target.", ex);
		}
		catch (IllegalArgumentException ex)
		{
			// A wrong argument count also lands here as ArgumentException; .NET throws
			// TargetParameterCountException for it.
			throw new ArgumentException(ex.getMessage(), ex);
		}
		catch (IllegalAccessException ex)
		{
			throw new MemberAccessException(ex.getMessage(), ex);
		}
	}
}
