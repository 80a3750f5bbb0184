package win.utils.regadapter;

/** A registry key handle that could not be closed. */
public class HandleNotClosedException extends Exception
{
	public HandleNotClosedException(String message)
	{
		super(message);
	}
}
