/*
 * Thrown by RegistryKey when reg query exits with a nonzero status, which it takes as a missing
 * key.
 */
package win.utils;

public class NoSuchKeyException extends RegistryException
{
	public NoSuchKeyException(String key, String catalog, String text)
	{
		super(key, catalog, text);
	}

	public NoSuchKeyException(String key, String catalog, String text, Object[] params)
	{
		super(key, catalog, text, params);
	}
}
