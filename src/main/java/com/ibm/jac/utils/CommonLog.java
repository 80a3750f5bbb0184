package com.ibm.jac.utils;

import any.common.Logger;

import com.ibm.log.Level;

/**
 * Static trace calls of the framework classes. Trace lines are debug lines of the shared Logger,
 * written only when the debug system property is true.
 */
public class CommonLog
{
	public static void entry(String className, String method)
	{
		Logger.getInstance().debug(className + " " + method + " entry");
	}

	public static void exit(String className, String method)
	{
		Logger.getInstance().debug(className + " " + method + " exit");
	}

	public static void entryExit(String className, String method)
	{
		Logger.getInstance().debug(className + " " + method + " entry/exit");
	}

	/**
	 * Traces a catalog message. The catalog text of the key is used when the catalog holds it,
	 * else the key itself, formatted with the parameters.
	 */
	public static void traceMessage(Level level, String className, String method, String msgKey,
			String catalog, Object[] params)
	{
		Logger.getInstance().debug(className + " " + method + " " + level + " "
				+ formatMessage(msgKey, catalog, msgKey, params));
	}

	/**
	 * Looks the key up in the catalog; when the catalog is null, missing or lacks the key the
	 * default text is used. The text is formatted with MessageFormat when parameters are given.
	 */
	public static String formatMessage(String key, String catalog, String defaultText, Object[] params)
	{
		String text = defaultText;
		if (catalog != null && key != null) {
			try {
				text = java.util.ResourceBundle.getBundle(catalog).getString(key);
			} catch (java.util.MissingResourceException e) {
				text = defaultText;
			}
		}
		if (text == null || params == null) {
			return text;
		}
		return java.text.MessageFormat.format(text, params);
	}
}
