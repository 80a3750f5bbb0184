package any.common;

/** Output of a collector's script that could not be read or parsed. */
public class ParseException extends Exception
{
	public ParseException(String message)
	{
		super(message);
	}

	/** The read error HCVHC0013E of the named script, with this failure in brackets. */
	public CollectorException getCollectorException(String scriptName)
	{
		return new CollectorException("HCVHC0013E",
				"An error occurred when attempting to read the output from the following executable file: {0}.",
				new Object[] {scriptName + " [" + getMessage() + "]"}, this);
	}
}
