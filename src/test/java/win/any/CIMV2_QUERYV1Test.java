package win.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.jac.client.StubMachine;

import java.util.Vector;

import org.junit.Test;

public class CIMV2_QUERYV1Test
{
	@Test
	public void dumpsTheInstancesOfAClassGroupedByTheKeyProperty() throws Exception
	{
		Vector rows = StubMachine.collect("win.any.CIMV2_QUERYV1", "WMI_CLASS=Win32_QuickFixEngineering:HotFixID")[0].getDataVector();
		assertArrayEquals(new Object[] {"CLASS", "KEY", "NAME", "VALUE"}, (Object[]) rows.get(0));
		// The header plus eight property rows, spread over the KB958644 and KB898461 instances, as
		// rows 1 and 8 show.
		assertEquals(9, rows.size());
		assertArrayEquals(new Object[] {"Win32_QuickFixEngineering", "KB958644", "CSName", "WINSRV01"}, (Object[]) rows.get(1));
		assertArrayEquals(new Object[] {"Win32_QuickFixEngineering", "KB898461", "InstalledOn", "6/14/2005"}, (Object[]) rows.get(8));
	}

	@Test
	public void eachClassIsQueriedAndValueSizeCutsTheValues() throws Exception
	{
		Vector rows = StubMachine.collect("win.any.CIMV2_QUERYV1", "WMI_CLASS=win32_operatingsystem", "WMI_CLASS=Win32_QuickFixEngineering", "VALUE_SIZE=4")[0].getDataVector();
		// Without a key property the KEY column is null. A VALUE_SIZE of 4 keeps the first four
		// characters, so the Caption shrinks to Micr.
		assertEquals(1 + 8 + 8, rows.size());
		assertArrayEquals(new Object[] {"win32_operatingsystem", null, "Caption", "Micr"}, (Object[]) rows.get(2));
		assertArrayEquals(new Object[] {"Win32_QuickFixEngineering", null, "Description", "Upda"}, (Object[]) rows.get(14));
	}

	@Test
	public void anUnknownClassGivesNoRowsAndBadParametersAnError() throws Exception
	{
		assertEquals(1, StubMachine.collect("win.any.CIMV2_QUERYV1", "WMI_CLASS=Win32_NoSuchClass")[0].getDataVector().size());
		// With no WMI_CLASS at all, the collector reports the parameter error instead of an empty
		// table.
		assertArrayEquals(new Object[] {"HCVHC0009E", "Incorrect values for parameter WMI_CLASS were specified."},
				(Object[]) StubMachine.collect("win.any.CIMV2_QUERYV1")[0].getDataVector().get(1));
		assertArrayEquals(new Object[] {"HCVHC0009E", "Incorrect values for parameter VALUE_SIZE were specified."},
				(Object[]) StubMachine.collect("win.any.CIMV2_QUERYV1", "WMI_CLASS=Win32_OperatingSystem", "VALUE_SIZE=-1")[0].getDataVector().get(1));
	}
}
