package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.util.ArrayList;

/**
 * A collector's failure, carried as a catalog key, catalog and default text with parameters, as a
 * plain text, or as a list of such failures. getErrorMessages turns it into the error Messages a
 * collector returns.
 */
public class CollectorException extends Exception
{
	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	private String messageKey;
	private String messageCatalog;
	private Object[] messageParameters;
	private ArrayList collectorMessages;

	public CollectorException(String message)
	{
		super(message);
	}

	public CollectorException(String message, Exception cause)
	{
		super(message, cause);
	}

	/** A list of exceptions, each one error Message. */
	public CollectorException(ArrayList collectorMessages)
	{
		super(String.valueOf(collectorMessages));
		this.collectorMessages = collectorMessages;
	}

	public CollectorException(String key, String text, Object[] params)
	{
		this(key, null, text, params);
	}

	public CollectorException(String key, String text, Object[] params, Exception cause)
	{
		this(key, null, text, params);
		initCause(cause);
	}

	public CollectorException(String key, String catalog, String text, Object[] params)
	{
		super(text);
		messageKey = key;
		messageCatalog = catalog;
		messageParameters = params;
	}

	public Message[] getErrorMessages(CollectorV2 collector)
	{
		if (collectorMessages == null) {
			if (messageKey == null) {
				return new Message[] {collector.errorMessage(getMessage())};
			}
			return new Message[] {collector.errorMessage(messageKey, messageCatalog, getMessage(), messageParameters)};
		}
		ArrayList messages = new ArrayList();
		for (int i = 0; i < collectorMessages.size(); i++) {
			Message[] one = createErrorMessagesFromException(collector, (Exception) collectorMessages.get(i));
			for (int j = 0; j < one.length; j++) {
				messages.add(one[j]);
			}
		}
		return (Message[]) messages.toArray(new Message[messages.size()]);
	}

	/** The error Messages of any exception: its own text when it carries one, else HCVHC0000E. */
	public static Message[] createErrorMessagesFromException(CollectorV2 collector, Exception e)
	{
		if (e instanceof CollectorException) {
			return ((CollectorException) e).getErrorMessages(collector);
		}
		if (e instanceof LocalizedException) {
			return new Message[] {collector.errorMessage((LocalizedException) e)};
		}
		return new Message[] {collector.errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG,
				"The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
				new Object[] {collector.getClass().getName(), "executeV2", e.toString()})};
	}
}
