package win.utils.regadapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs WQL queries through the wmic command: "SELECT ... FROM Class [WHERE condition]" becomes
 * wmic /NAMESPACE:\\namespace PATH Class [WHERE condition] GET props /FORMAT:LIST, and each instance
 * it lists becomes one String[] of the asked properties, in their order. An empty property is null,
 * an array property ({"a","b"}) is joined with ';', any other value is kept as wmic prints it
 * (TRUE/FALSE, yyyyMMddHHmmss.ffffff+UUU datetimes).
 */
public class WMIAdapter
{
	private static final String DEFAULT_NAMESPACE = "root\\cimv2";
	private static final Pattern WQL = Pattern.compile("\\s*SELECT\\s+.+?\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(.+?))?\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern ARRAY = Pattern.compile("\\{(\".*\"|\\s*-?[0-9.]+(\\s*,\\s*-?[0-9.]+)*\\s*)?\\}");

	private ArrayList results = new ArrayList();

	public void executeWQLQuery(String wql, String[] props) throws WQLException
	{
		executeWQLQuery(wql, props, DEFAULT_NAMESPACE);
	}

	public void executeWQLQuery(String wql, String[] props, String namespace) throws WQLException
	{
		results = new ArrayList();
		Matcher query = WQL.matcher(wql);
		if (!query.matches()) {
			throw new WQLException("The query cannot be run through wmic: " + wql);
		}
		Vector command = new Vector();
		command.addElement("wmic");
		command.addElement("/NAMESPACE:\\\\" + namespace);
		command.addElement("PATH");
		command.addElement(query.group(1));
		if (query.group(2) != null) {
			command.addElement("WHERE");
			command.addElement(query.group(2));
		}
		command.addElement("GET");
		StringBuffer get = new StringBuffer();
		for (int i = 0; i < props.length; i++) {
			get.append(i == 0 ? "" : ",").append(props[i]);
		}
		command.addElement(get.toString());
		command.addElement("/FORMAT:LIST");

		String output;
		String errors;
		int exitValue;
		try {
			Process process = Runtime.getRuntime().exec((String[]) command.toArray(new String[command.size()]));
			// wmic waits for its standard input to close before it answers.
			process.getOutputStream().close();
			output = readAll(process.getInputStream());
			errors = readAll(process.getErrorStream()).trim();
			exitValue = process.waitFor();
		} catch (IOException e) {
			throw new WQLException("wmic could not be run: " + e.getMessage());
		} catch (InterruptedException e) {
			throw new WQLException("wmic could not be run: " + e.getMessage());
		}
		if (exitValue != 0) {
			throw new WQLException(wql + ": " + errors.replaceAll("\\s+", " "));
		}

		// Blank lines separate the instances; wmic ends its lines with \r\r\n.
		String[] lines = output.replaceAll("\r", "").split("\n");
		Hashtable instance = new Hashtable();
		for (int i = 0; i <= lines.length; i++) {
			String line = i < lines.length ? lines[i] : "";
			int equals = line.indexOf('=');
			if (equals > 0) {
				instance.put(line.substring(0, equals).toUpperCase(), line.substring(equals + 1).trim());
			} else if (line.trim().length() == 0 && !instance.isEmpty()) {
				String[] row = new String[props.length];
				for (int j = 0; j < props.length; j++) {
					row[j] = toText((String) instance.get(props[j].toUpperCase()));
				}
				results.add(row);
				instance = new Hashtable();
			}
		}
	}

	/** One String[] a row, in the order of the properties asked for; empty when nothing matched. */
	public ArrayList getWQLResults()
	{
		return results;
	}

	private static String toText(String value)
	{
		if (value == null || value.length() == 0) {
			return null;
		}
		// {"a","b"} and {1,2} are arrays; a value such as a {GUID} is not.
		if (ARRAY.matcher(value).matches()) {
			String[] elements = value.substring(1, value.length() - 1).split(",");
			StringBuffer joined = new StringBuffer();
			for (int i = 0; i < elements.length; i++) {
				String element = elements[i].trim();
				if (element.startsWith("\"") && element.endsWith("\"") && element.length() > 1) {
					element = element.substring(1, element.length() - 1);
				}
				joined.append(i == 0 ? "" : ";").append(element);
			}
			return joined.length() == 0 ? null : joined.toString();
		}
		return value;
	}

	private static String readAll(InputStream stream) throws IOException
	{
		Reader reader = new InputStreamReader(stream);
		StringBuffer text = new StringBuffer();
		char[] buffer = new char[4096];
		for (int n; (n = reader.read(buffer)) != -1;) {
			text.append(buffer, 0, n);
		}
		reader.close();
		return text.toString();
	}
}
