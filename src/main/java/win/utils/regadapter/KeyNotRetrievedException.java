package win.utils.regadapter;

/** A registry key that does not exist or cannot be read. */
public class KeyNotRetrievedException extends Exception
{
	public KeyNotRetrievedException(String message)
	{
		super(message);
	}
}
