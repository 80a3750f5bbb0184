/*
 * Base of NoSuchKeyException and NoSuchValueException; RegistryKey throws it directly when reg
 * query cannot be run or its wait is interrupted.
 */
package win.utils;

import com.ibm.jac.LocalizedException;

/** A failure reading the registry. */
public class RegistryException extends LocalizedException
{
	public RegistryException(String key, String catalog, String text)
	{
		super(key, catalog, text);
	}

	public RegistryException(String key, String catalog, String text, Object[] params)
	{
		super(key, catalog, text, params);
	}
}
