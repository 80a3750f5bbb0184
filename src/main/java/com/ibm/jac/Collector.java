package com.ibm.jac;

import any.common.Logger;

import com.ibm.jac.utils.CommonLog;

import java.util.Vector;

/**
 * Base of every collector: tracing, logging of catalog messages and building of error Messages.
 * An error Message is one table ERROR with the header row {"KEY","MESSAGE"} and one row
 * {key, formatted text}.
 */
public abstract class Collector
{
	public static final String ERROR_TABLE = "ERROR";

	private static final String[] ERROR_HEADER = {"KEY", "MESSAGE"};

	public void entry(Object traced, String method)
	{
		CommonLog.entry(tracedName(traced), method);
	}

	public void exit(Object traced, String method)
	{
		CommonLog.exit(tracedName(traced), method);
	}

	public void entryExit(Object traced, String method)
	{
		CommonLog.entryExit(tracedName(traced), method);
	}

	/** Writes the throwable and its stack trace to the trace (debug lines). */
	public void stackTrace(Throwable t, Object traced, String method)
	{
		java.io.StringWriter trace = new java.io.StringWriter();
		t.printStackTrace(new java.io.PrintWriter(trace));
		Logger.getInstance().debug(tracedName(traced) + " " + method + " " + trace);
	}

	public void logMessage(String key, String catalog, String text, Object[] params)
	{
		Logger.getInstance().info(CommonLog.formatMessage(key, catalog, text, params));
	}

	public void logMessage(String key, String catalog, String text)
	{
		logMessage(key, catalog, text, null);
	}

	public Message errorMessage(String key, String catalog, String text, Object[] params)
	{
		String formatted = CommonLog.formatMessage(key, catalog, text, params);
		Logger.getInstance().error(formatted);
		Message message = new Message(ERROR_TABLE);
		Vector rows = message.getDataVector();
		rows.addElement(ERROR_HEADER);
		rows.addElement(new Object[] {key, formatted});
		return message;
	}

	public Message errorMessage(String key, String catalog, String text)
	{
		return errorMessage(key, catalog, text, null);
	}

	public Message errorMessage(LocalizedException e)
	{
		return errorMessage(e.getMessageKey(), e.getMessageCatalog(), e.getDefaultMessage(),
				e.getMessageParameters());
	}

	public Message errorMessage(String text)
	{
		return errorMessage("", null, text, null);
	}

	private static String tracedName(Object traced)
	{
		if (traced instanceof String) {
			return (String) traced;
		}
		return traced == null ? "null" : traced.getClass().getName();
	}
}
