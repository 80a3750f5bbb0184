package win.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorRunner;
import com.ibm.jac.client.StubMachine;

import java.io.File;

import org.junit.Test;

public class IPAddressV1Test
{
	@Test
	public void reportsTheAdaptersAndTheirAddresses() throws Exception
	{
		Message[] messages = CollectorRunner.run(new String[] {"win.any.IPAddressV1"});
		assertEquals(2, messages.length);
		assertEquals("WIN_ADAPTER_INFO_V1", messages[0].getTable());
		// Header plus two rows, one per adapter in the stub data.
		assertEquals(3, messages[0].getDataVector().size());
		assertArrayEquals(new Object[] {"Intel(R) PRO/1000 MT Network Connection", "00-0C-29-3A-5B-7C", "Up"},
				(Object[]) messages[0].getDataVector().get(1));
		assertEquals("WIN_IP_ADDRESS_CONFIG_V1", messages[1].getTable());
		assertEquals(3, messages[1].getDataVector().size());
		assertArrayEquals(new Object[] {"Broadcom NetXtreme Gigabit Ethernet", "10.1.2.30", "255.255.0.0", "10.1.255.255",
				new Short((short) 1), new Short((short) 0), new Short((short) 0)},
				(Object[]) messages[1].getDataVector().get(2));
	}

	@Test
	public void aHelperFailingWithErrorTextGivesTheErrorMessage() throws Exception
	{
		File machine = StubMachine.copy();
		assertTrue(new File(machine, "adapters.txt").delete());
		String out = StubMachine.run(machine, "win.any.IPAddressV1");
		assertTrue(out, out.contains("HCVHC0017E, An error occurred while running the GetAdaptersAddresses API in the GetIPAddresses.exe executable file. "
				+ "The following system error code was returned: 2."));
		assertTrue(out, !out.contains("WIN_ADAPTER_INFO_V1"));
	}
}
