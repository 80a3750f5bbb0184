package win.utils.regadapter;

import java.util.Enumeration;
import java.util.Vector;

import win.utils.NoSuchValueException;
import win.utils.RegistryException;
import win.utils.RegistryKey;

/**
 * Reads one registry value at a time through win.utils.RegistryKey (reg query): loadData fetches
 * the value, the getDataAs... methods hand it out in the form asked for. Keys are named without
 * the hive, which the root number gives; only HKEY_LOCAL_MACHINE (4) is known.
 */
public class RegistryAdapter
{
	public static final int HKEY_LOCAL_MACHINE = 4;

	/** String, Integer (DWORD), Long (QWORD), String[] (multi-string) or byte[], as RegistryValue holds it. */
	private Object data = null;
	private String keyName = null;
	private String valueName = null;

	/**
	 * No handle stays open between reg query runs, so HandleNotClosedException is never thrown; it
	 * is declared for the callers that catch it.
	 */
	public void loadData(int rootKey, String keyName, String valueName)
			throws KeyNotRetrievedException, ValueNotRetrievedException, HandleNotClosedException
	{
		this.keyName = keyName;
		this.valueName = valueName;
		try {
			data = getKey(rootKey, keyName).getValue(valueName).getData();
		} catch (NoSuchValueException e) {
			throw new ValueNotRetrievedException(e.getMessage());
		} catch (RegistryException e) {
			throw new KeyNotRetrievedException(e.getMessage());
		}
	}

	public String getDataAsString() throws WrongDataTypeException
	{
		if (!(data instanceof String)) {
			throw wrongType("a string");
		}
		return (String) data;
	}

	/** A multi-string, or a string as an array of its one element (none when empty). */
	public String[] getDataAsStringsArray() throws WrongDataTypeException
	{
		if (data instanceof String) {
			return ((String) data).length() == 0 ? new String[0] : new String[] {(String) data};
		}
		if (!(data instanceof String[])) {
			throw wrongType("a string array");
		}
		return (String[]) data;
	}

	/** A DWORD other than 0 is true. */
	public boolean getDataAsBoolean() throws WrongDataTypeException
	{
		return getDataAsInt() != 0;
	}

	public int getDataAsInt() throws WrongDataTypeException
	{
		if (!(data instanceof Integer)) {
			throw wrongType("a DWORD");
		}
		return ((Integer) data).intValue();
	}

	/** The names of the key's direct subkeys. */
	public String[] getRegistrySubKeys(int rootKey, String keyName)
			throws KeyNotRetrievedException, SubkeysNotRetrievedException, HandleNotClosedException
	{
		Vector names = new Vector();
		try {
			for (Enumeration e = getKey(rootKey, keyName).keyElements(); e.hasMoreElements();) {
				names.addElement(e.nextElement());
			}
		} catch (RegistryException e) {
			throw new KeyNotRetrievedException(e.getMessage());
		}
		if (names.isEmpty()) {
			throw new SubkeysNotRetrievedException("The " + keyName + " key has no subkeys.");
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	private static RegistryKey getKey(int rootKey, String keyName) throws KeyNotRetrievedException
	{
		if (rootKey != HKEY_LOCAL_MACHINE) {
			throw new KeyNotRetrievedException("Unknown root key " + rootKey + " for " + keyName + ".");
		}
		return new RegistryKey("HKEY_LOCAL_MACHINE\\" + keyName);
	}

	private WrongDataTypeException wrongType(String wanted)
	{
		return new WrongDataTypeException("The " + valueName + " value of the " + keyName + " key is not " + wanted + ".");
	}
}
