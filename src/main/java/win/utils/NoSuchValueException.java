/*
 * Thrown by RegistryKey when no reg query output line names the asked value; RegistryAdapter
 * catches it first.
 */
package win.utils;

public class NoSuchValueException extends RegistryException
{
	public NoSuchValueException(String key, String catalog, String text)
	{
		super(key, catalog, text);
	}

	public NoSuchValueException(String key, String catalog, String text, Object[] params)
	{
		super(key, catalog, text, params);
	}
}
