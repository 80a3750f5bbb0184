package any.common;

import any.utils.DB2.StreamManager;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a script and reads what it prints as named nodes with string properties. The output is
 * lines: "[name]" starts a node, "property=value" lines that follow give its properties (the value
 * is everything after the first =); blank lines are skipped. A script that exits non-zero is not
 * parsed: its standard error becomes the error message.
 */
public class PropertiesRuntimeParser
{
	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	private final ScriptRuntime runtime;
	private final ArrayList nodes = new ArrayList();
	private String errorMessage = "";

	public PropertiesRuntimeParser(ScriptRuntime runtime)
	{
		this.runtime = runtime;
	}

	/** Runs the script and parses its output in the platform's encoding. */
	public void runAndParse() throws ParseException, CollectorException
	{
		runAndParse(Charset.defaultCharset().name());
	}

	/** Runs the script and parses its output in the given encoding. */
	public void runAndParse(String encoding) throws ParseException, CollectorException
	{
		List lines;
		try {
			Process process = runtime.start();
			StreamManager out = new StreamManager(process.getInputStream(), encoding, "STDOUT");
			StreamManager err = new StreamManager(process.getErrorStream(), Charset.defaultCharset().name(), "STDERR");
			out.start();
			err.start();
			runtime.waitFor(process);
			lines = out.getOutputLines();
			if (out.getException() != null) {
				throw new ParseException(out.getException().toString());
			}
			StringBuffer text = new StringBuffer();
			List errorLines = err.getOutputLines();
			for (int i = 0; i < errorLines.size(); i++) {
				text.append(i == 0 ? "" : " ").append(((String) errorLines.get(i)).trim());
			}
			errorMessage = text.toString();
		} catch (IOException e) {
			throw new CollectorException("HCVHC0012E", COMMON_MESSAGE_CATALOG,
					"An error occurred attempting to run the following executable file: {0}.",
					new Object[] {runtime.getScriptName()});
		} catch (InterruptedException e) {
			throw new ParseException(e.toString());
		}
		if (runtime.getExitValue() != 0) {
			return;
		}
		Node node = null;
		for (int i = 0; i < lines.size(); i++) {
			String line = ((String) lines.get(i)).trim();
			int equals = line.indexOf('=');
			if (line.length() == 0) {
				continue;
			} else if (line.startsWith("[") && line.endsWith("]")) {
				node = new Node(line.substring(1, line.length() - 1));
				nodes.add(node);
			} else if (node != null && equals > 0) {
				node.properties.put(line.substring(0, equals), line.substring(equals + 1));
			} else {
				throw new ParseException("line " + (i + 1) + " is neither a node nor a property: " + line);
			}
		}
	}

	public ScriptRuntime getScriptRuntime()
	{
		return runtime;
	}

	/** What the script wrote to its standard error, lines joined by spaces. */
	public String getErrorMessage()
	{
		return errorMessage;
	}

	/** The nodes of that name, in output order. */
	public ArrayList getNodesWithName(String name)
	{
		ArrayList found = new ArrayList();
		for (int i = 0; i < nodes.size(); i++) {
			if (((Node) nodes.get(i)).name.equals(name)) {
				found.add(nodes.get(i));
			}
		}
		return found;
	}

	/** One node of the output: its name and its properties in output order. */
	public static class Node
	{
		private final String name;
		private final Map properties = new LinkedHashMap();

		Node(String name)
		{
			this.name = name;
		}

		/** The property's value, null when the node has none of that name. */
		public String getProperty(String name)
		{
			return (String) properties.get(name);
		}

		public Map getProperties()
		{
			return properties;
		}
	}
}
