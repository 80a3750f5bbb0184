package win.utils;

/** One registry value as RegistryKey.getValue reads it. */
public class RegistryValue
{
	private final Object data;
	private final byte[] byteData;

	RegistryValue(Object data, byte[] byteData)
	{
		this.data = data;
		this.byteData = byteData;
	}

	/** String for text values, Integer for DWORD, Long for QWORD, String[] for multi-strings, byte[] for binary. */
	public Object getData()
	{
		return data;
	}

	/** The value's bytes as the registry holds them. */
	public byte[] getByteData()
	{
		return byteData;
	}
}
