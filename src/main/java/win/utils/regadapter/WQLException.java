package win.utils.regadapter;

/** A WQL query that WMI could not answer. */
public class WQLException extends Exception
{
	public WQLException(String message)
	{
		super(message);
	}
}
