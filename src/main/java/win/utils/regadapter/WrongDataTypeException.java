package win.utils.regadapter;

/** A registry value whose type does not fit the getter called. */
public class WrongDataTypeException extends Exception
{
	public WrongDataTypeException(String message)
	{
		super(message);
	}
}
