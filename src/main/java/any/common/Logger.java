package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Vector;

/**
 * The collectors' log: plain lines of level, class and text on standard error, echoed to standard
 * output after setAppendToStdout(true). Debug lines are written only when the system property
 * debug is true.
 */
public class Logger
{
	private static final Logger INSTANCE = new Logger(null);

	private final CollectorV2 collector;
	private boolean appendToStdout = false;

	public Logger(CollectorV2 collector)
	{
		this.collector = collector;
	}

	/** The shared logger of the helper classes. */
	public static Logger getInstance()
	{
		return INSTANCE;
	}

	public void setAppendToStdout(boolean appendToStdout)
	{
		this.appendToStdout = appendToStdout;
	}

	public void debug(Object text)
	{
		if (Boolean.getBoolean("debug")) {
			write("DEBUG", text);
		}
	}

	public void info(Object text)
	{
		write("INFO", text);
	}

	public void warn(Object text)
	{
		write("WARN", text);
	}

	public void error(Object text)
	{
		write("ERROR", text);
	}

	public void fatal(Object text)
	{
		write("FATAL", text);
	}

	/** Logs the collector's class, release and parameter values at the start of a run. */
	public void logCollectorEntryInformation()
	{
		StringBuffer line = new StringBuffer("Collector ").append(collector.getClass().getName())
				.append(" release ").append(collector.getReleaseNumber()).append(" started");
		Vector names = collector.getParameters();
		for (int i = 0; names != null && i < names.size(); i++) {
			line.append(", ").append(names.elementAt(i)).append('=')
					.append(collector.getParameterValues((String) names.elementAt(i)));
		}
		info(line);
	}

	/** Logs the table and row count of each returned Message, and its rows as debug lines. */
	public void logResultMessages(Message[] messages)
	{
		for (int i = 0; messages != null && i < messages.length; i++) {
			info("Result table " + messages[i].getTable() + ": " + messages[i].getDataVector().size() + " rows");
			debug(messages[i]);
		}
	}

	private void write(String level, Object text)
	{
		String line = level + " " + (collector == null ? "common" : collector.getClass().getName()) + " " + text;
		synchronized (Logger.class) {
			System.err.println(line);
			if (appendToStdout) {
				System.out.println(line);
			}
		}
	}
}
