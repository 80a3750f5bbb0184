package win.utils.regadapter;

/** A registry value that does not exist under its key. */
public class ValueNotRetrievedException extends Exception
{
	public ValueNotRetrievedException(String message)
	{
		super(message);
	}
}
