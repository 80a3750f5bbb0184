/*
 * Tests the win.any.SnmpActiveV1 collector, which reports in WIN_SNMP_V1 whether the public and
 * private SNMP communities exist. It runs first on the unchanged StubMachine and then with the
 * ValidCommunities registry key renamed.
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

public class SnmpActiveV1Test
{
	@Test
	public void reportsWhichCommunitiesExist() throws Exception
	{
		Message[] messages = CollectorRunner.run(new String[] {"win.any.SnmpActiveV1"});
		assertEquals("WIN_SNMP_V1", messages[0].getTable());
		// Row 1 is the first data row: public present (1), private absent (0).
		assertArrayEquals(new Object[] {new Short((short) 1), new Short((short) 0)}, (Object[]) messages[0].getDataVector().get(1));
	}

	@Test
	public void aMissingKeyGivesTheHeaderAlone() throws Exception
	{
		File machine = StubMachine.copy();
		StubMachine.edit(machine, "registry.reg", "SNMP\\Parameters\\ValidCommunities]", "SNMP\\Parameters\\Other]");
		String out = StubMachine.run(machine, "win.any.SnmpActiveV1");
		// Output that ends with the header and a blank line means the table got no data rows.
		assertTrue(out, out.endsWith("PUBLIC_EXIST, PRIVATE_EXIST\n\n"));
	}
}
