package win.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorRunner;

import java.util.Vector;

import org.junit.Test;

public class CIMV2_QUERYV1Test
{
	private static Vector run(String... args) throws Exception
	{
		String[] all = new String[args.length + 1];
		all[0] = "win.any.CIMV2_QUERYV1";
		System.arraycopy(args, 0, all, 1, args.length);
		Message[] messages = CollectorRunner.run(all);
		assertEquals(1, messages.length);
		return messages[0].getDataVector();
	}

	@Test
	public void dumpsTheInstancesOfAClassGroupedByTheKeyProperty() throws Exception
	{
		Vector rows = run("WMI_CLASS=Win32_QuickFixEngineering:HotFixID");
		assertArrayEquals(new Object[] {"CLASS", "KEY", "NAME", "VALUE"}, (Object[]) rows.get(0));
		assertEquals(9, rows.size());
		assertArrayEquals(new Object[] {"Win32_QuickFixEngineering", "KB958644", "CSName", "WINSRV01"}, (Object[]) rows.get(1));
		assertArrayEquals(new Object[] {"Win32_QuickFixEngineering", "KB898461", "InstalledOn", "6/14/2005"}, (Object[]) rows.get(8));
	}

	@Test
	public void eachClassIsQueriedAndValueSizeCutsTheValues() throws Exception
	{
		Vector rows = run("WMI_CLASS=win32_operatingsystem", "WMI_CLASS=Win32_QuickFixEngineering", "VALUE_SIZE=4");
		assertEquals(1 + 8 + 8, rows.size());
		assertArrayEquals(new Object[] {"win32_operatingsystem", null, "Caption", "Micr"}, (Object[]) rows.get(2));
		assertArrayEquals(new Object[] {"Win32_QuickFixEngineering", null, "Description", "Upda"}, (Object[]) rows.get(14));
	}

	@Test
	public void anUnknownClassGivesNoRowsAndBadParametersAnError() throws Exception
	{
		assertEquals(1, run("WMI_CLASS=Win32_NoSuchClass").size());
		assertArrayEquals(new Object[] {"HCVHC0009E", "Incorrect values for parameter WMI_CLASS were specified."},
				(Object[]) run().get(1));
		assertArrayEquals(new Object[] {"HCVHC0009E", "Incorrect values for parameter VALUE_SIZE were specified."},
				(Object[]) run("WMI_CLASS=Win32_OperatingSystem", "VALUE_SIZE=-1").get(1));
	}
}
