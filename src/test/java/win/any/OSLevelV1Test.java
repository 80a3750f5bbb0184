/*
 * Tests the OSLevelV1 collector, which reports the product name, version, service pack and build
 * from the CurrentVersion registry key as one row. Removing the ProductName value must give an
 * ERROR table naming that value and key, and no WIN_OS_LEVEL_V1 table.
 */
package win.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorRunner;
import com.ibm.jac.client.StubMachine;

import java.io.File;

import org.junit.Test;

public class OSLevelV1Test
{
	@Test
	public void reportsTheVersionValuesOfTheRegistry() throws Exception
	{
		Message[] messages = CollectorRunner.run(new String[] {"win.any.OSLevelV1"});
		assertEquals(1, messages.length);
		assertEquals("WIN_OS_LEVEL_V1", messages[0].getTable());
		// Row 0 of the data vector holds the column names, and row 1 holds the values.
		assertArrayEquals(new Object[] {"OS_NAME", "OS_VER", "SERVICE_PACK", "BUILD_LEVEL"},
				(Object[]) messages[0].getDataVector().get(0));
		assertArrayEquals(new Object[] {"Microsoft Windows Server 2003", "5.2", "Service Pack 2", "3790"},
				(Object[]) messages[0].getDataVector().get(1));
	}

	@Test
	public void aMissingProductNameGivesTheErrorMessageAlone() throws Exception
	{
		File machine = StubMachine.copy();
		// The value line is deleted together with its newline, so the key remains but has no
		// ProductName.
		StubMachine.edit(machine, "registry.reg", "\"ProductName\"=\"Microsoft Windows Server 2003\"\n", "");
		String out = StubMachine.run(machine, "win.any.OSLevelV1");
		assertTrue(out, out.contains("Table: ERROR"));
		assertTrue(out, out.contains("HCVHC0101E, The ProductName value of the HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion registry key does not exist."));
		assertTrue(out, !out.contains("WIN_OS_LEVEL_V1"));
	}
}
