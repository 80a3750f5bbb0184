package win.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A registry key named by its full path, hive first ("HKEY_LOCAL_MACHINE\\SOFTWARE\\..."). The key
 * is read through the reg query command each time an accessor is called; the constructor does not
 * look at the registry. DWORD values come back as "0x%08x" text, binary values as two hex digits a
 * byte, separated by commas.
 */
public class RegistryKey
{
	private static final String CATALOG = "win.utils.WinRegistryMessages";
	private static final Pattern VALUE_LINE = Pattern.compile("    (.*?)    (REG_[A-Z_]+)(    (.*))?");

	private final String fullName;
	private final boolean force32Bit;

	public RegistryKey(String fullName)
	{
		this(fullName, false);
	}

	/** force32Bit reads the 32-bit view of the registry. */
	public RegistryKey(String fullName, boolean force32Bit)
	{
		this.fullName = fullName;
		this.force32Bit = force32Bit;
	}

	public String getFullName()
	{
		return fullName;
	}

	public String getName()
	{
		return fullName.substring(fullName.lastIndexOf('\\') + 1);
	}

	public String getStringValue(String valueName) throws RegistryException
	{
		String[] value = queryValue(valueName);
		String type = value[0];
		String data = value[1];
		if (type.equals("REG_DWORD")) {
			return "0x" + toHex(Long.decode(data).longValue(), 8);
		}
		if (type.equals("REG_QWORD")) {
			return "0x" + toHex(Long.decode(data).longValue(), 16);
		}
		if (type.equals("REG_BINARY")) {
			StringBuffer text = new StringBuffer();
			for (int i = 0; i < data.length(); i += 2) {
				text.append(i == 0 ? "" : ",").append(data.substring(i, i + 2).toLowerCase());
			}
			return text.toString();
		}
		return data;
	}

	public RegistryValue getValue(String valueName) throws RegistryException
	{
		String[] value = queryValue(valueName);
		String type = value[0];
		String data = value[1];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (type.equals("REG_DWORD") || type.equals("REG_QWORD")) {
			long number = Long.decode(data).longValue();
			int size = type.equals("REG_DWORD") ? 4 : 8;
			for (int i = 0; i < size; i++) {
				bytes.write((int) (number >> (8 * i)));
			}
			Object boxed = size == 4 ? (Object) new Integer((int) number) : (Object) new Long(number);
			return new RegistryValue(boxed, bytes.toByteArray());
		}
		if (type.equals("REG_BINARY")) {
			for (int i = 0; i < data.length(); i += 2) {
				bytes.write(Integer.parseInt(data.substring(i, i + 2), 16));
			}
			return new RegistryValue(bytes.toByteArray(), bytes.toByteArray());
		}
		if (type.equals("REG_MULTI_SZ")) {
			String[] strings = data.length() == 0 ? new String[0] : data.split("\\\\0");
			for (int i = 0; i < strings.length; i++) {
				writeUnicode(bytes, strings[i]);
			}
			writeUnicode(bytes, "");
			return new RegistryValue(strings, bytes.toByteArray());
		}
		writeUnicode(bytes, data);
		return new RegistryValue(data, bytes.toByteArray());
	}

	/** The names of the key's values. */
	public Enumeration valueElements() throws RegistryException
	{
		Vector names = new Vector();
		Vector lines = query(new String[0]);
		for (int i = 0; i < lines.size(); i++) {
			Matcher value = VALUE_LINE.matcher((String) lines.elementAt(i));
			if (value.matches()) {
				names.addElement(value.group(1));
			}
		}
		return names.elements();
	}

	/** The names of the key's subkeys. */
	public Enumeration keyElements() throws RegistryException
	{
		Vector names = new Vector();
		Vector lines = query(new String[0]);
		// The first line that is not empty names the key as reg query found it; the subkeys
		// follow its values as full paths.
		String header = null;
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			if (header == null && line.length() > 0) {
				header = line + "\\";
			} else if (header != null && line.startsWith(header)) {
				names.addElement(line.substring(header.length()));
			}
		}
		return names.elements();
	}

	/** The key's subkeys as RegistryKey objects. */
	public Enumeration getSubKeys() throws RegistryException
	{
		Vector keys = new Vector();
		for (Enumeration names = keyElements(); names.hasMoreElements();) {
			keys.addElement(getSubKey((String) names.nextElement()));
		}
		return keys.elements();
	}

	public RegistryKey getSubKey(String name) throws RegistryException
	{
		return new RegistryKey(fullName + "\\" + name, force32Bit);
	}

	public int getNumberSubkeys() throws RegistryException
	{
		int count = 0;
		for (Enumeration names = keyElements(); names.hasMoreElements(); names.nextElement()) {
			count++;
		}
		return count;
	}

	/** Type and data text of one value, as reg query prints them. */
	private String[] queryValue(String valueName) throws RegistryException
	{
		Vector lines;
		try {
			lines = query(new String[] {"/v", valueName});
		} catch (NoSuchKeyException e) {
			// reg query answers a missing key and a missing value alike: ask for the key alone.
			lines = query(new String[0]);
		}
		for (int i = 0; i < lines.size(); i++) {
			Matcher value = VALUE_LINE.matcher((String) lines.elementAt(i));
			if (value.matches() && value.group(1).equalsIgnoreCase(valueName)) {
				return new String[] {value.group(2), value.group(4) == null ? "" : value.group(4)};
			}
		}
		throw new NoSuchValueException("HCVHC0101E", CATALOG, "The {0} value of the {1} registry key does not exist.",
				new Object[] {valueName, fullName});
	}

	/** Runs reg query on this key with the given options; a failing query means a missing key. */
	private Vector query(String[] options) throws RegistryException
	{
		Vector command = new Vector();
		command.addElement("reg");
		command.addElement("query");
		command.addElement(fullName);
		for (int i = 0; i < options.length; i++) {
			command.addElement(options[i]);
		}
		if (force32Bit) {
			command.addElement("/reg:32");
		}
		Vector lines = new Vector();
		int exitValue;
		try {
			Process process = Runtime.getRuntime().exec((String[]) command.toArray(new String[command.size()]));
			process.getOutputStream().close();
			process.getErrorStream().close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			for (String line; (line = reader.readLine()) != null;) {
				lines.addElement(line);
			}
			reader.close();
			exitValue = process.waitFor();
		} catch (IOException e) {
			throw new RegistryException("HCVHC0102E", CATALOG, "The registry could not be read: {0}.", new Object[] {e.toString()});
		} catch (InterruptedException e) {
			throw new RegistryException("HCVHC0102E", CATALOG, "The registry could not be read: {0}.", new Object[] {e.toString()});
		}
		if (exitValue != 0) {
			throw new NoSuchKeyException("HCVHC0100E", CATALOG, "The {0} registry key does not exist.", new Object[] {fullName});
		}
		return lines;
	}

	private static String toHex(long number, int digits)
	{
		String hex = Long.toHexString(number);
		while (hex.length() < digits) {
			hex = "0" + hex;
		}
		return hex;
	}

	private static void writeUnicode(ByteArrayOutputStream bytes, String text)
	{
		try {
			bytes.write((text + "\0").getBytes("UTF-16LE"));
		} catch (IOException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
