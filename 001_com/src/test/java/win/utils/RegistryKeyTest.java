package win.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collections;

import org.junit.Test;

public class RegistryKeyTest
{
	private static final String VERSION_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
	private static final String OPTIONS_KEY = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\ProductOptions";

	@Test
	public void valuesComeBackInTheFormOfTheirType() throws Exception
	{
		RegistryKey version = new RegistryKey(VERSION_KEY);
		assertEquals("%SystemRoot%", version.getStringValue("PathName"));
		assertEquals("a4,00,00,00,03,00,00,00,37,36,34,38,37", version.getStringValue("DigitalProductId"));
		assertArrayEquals(new byte[] {(byte) 0xa4, 0, 0, 0, 3, 0, 0, 0, '7', '6', '4', '8', '7'},
				version.getValue("DigitalProductId").getByteData());
		assertEquals("3790", version.getValue("currentbuildnumber").getData());
		assertArrayEquals(new byte[] {'3', 0, '7', 0, '9', 0, '0', 0, 0, 0}, version.getValue("CurrentBuildNumber").getByteData());
		RegistryKey options = new RegistryKey(OPTIONS_KEY);
		assertArrayEquals(new String[] {"Enterprise", "Terminal Server"}, (String[]) options.getValue("ProductSuite").getData());
		assertEquals(Collections.list(options.valueElements()), java.util.Arrays.asList("ProductType", "ProductSuite"));
	}

	@Test
	public void dwordsAreEightHexDigits() throws Exception
	{
		RegistryKey eventlog = new RegistryKey("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\Eventlog\\Security");
		assertEquals("0x00000000", eventlog.getStringValue("Retention"));
		assertEquals(new Integer(0x1400000), eventlog.getValue("MaxSize").getData());
	}

	@Test
	public void subkeysAreListedByName() throws Exception
	{
		RegistryKey control = new RegistryKey("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control");
		assertEquals(true, Collections.list(control.keyElements()).contains("ProductOptions"));
		assertEquals(OPTIONS_KEY, control.getSubKey("ProductOptions").getFullName());
	}

	@Test
	public void aMissingKeyIsToldFromAMissingValue() throws Exception
	{
		try {
			new RegistryKey(VERSION_KEY).getStringValue("NoSuchValue");
			fail();
		} catch (NoSuchValueException e) {
			assertEquals("HCVHC0101E", e.getMessageKey());
		}
		try {
			new RegistryKey(VERSION_KEY + "\\NoSuchKey").getStringValue("ProductName");
			fail();
		} catch (NoSuchKeyException e) {
			assertEquals("HCVHC0100E", e.getMessageKey());
		}
		try {
			new RegistryKey(VERSION_KEY + "\\NoSuchKey").getNumberSubkeys();
			fail();
		} catch (NoSuchKeyException e) {
			assertEquals(VERSION_KEY + "\\NoSuchKey", e.getMessageParameters()[0]);
		}
	}
}
