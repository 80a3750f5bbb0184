package win.utils.regadapter;

/** A registry key that holds no subkeys. */
public class SubkeysNotRetrievedException extends Exception
{
	public SubkeysNotRetrievedException(String message)
	{
		super(message);
	}
}
