package system.Data;

/**
 * Stand-in for the .NET exception System.Data.EvaluateException, raised for a filter, sort or Compute
 * expression that cannot be read or evaluated.
 */
public class EvaluateException extends DataException
{
	public EvaluateException(String message)
	{
		super(message);
	}
}
