package win.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorRunner;
import com.ibm.jac.client.StubMachine;

import java.io.File;
import java.sql.Timestamp;

import org.junit.Test;

public class DhcpClientConfigV2Test
{
	/**
	 * Registry key name of the first network card; on the Windows NT path it labels that card's
	 * row in place of a connection name.
	 */
	private static final String GUID = "{4C7A1B2E-8F3D-4E21-9B6A-2D5E7F0A1C34}";

	/** The XP and 2003 path (any os.name but Windows NT and 2000): WMI, then the registry. */
	@Test
	public void reportsTheHostAndEachIpEnabledConnectionFromWmi() throws Exception
	{
		Message[] messages = CollectorRunner.run(new String[] {"win.any.DhcpClientConfigV2"});
		assertEquals(2, messages.length);
		assertEquals(2, messages[0].getDataVector().size());
		assertArrayEquals(new Object[] {"WINSRV01", "corp.example.com", "Hybrid", new Short((short) 0), new Short((short) 0),
				"corp.example.com, branch.example.com,example.com"}, (Object[]) messages[0].getDataVector().get(1));
		// The 1394 connection is not IP-enabled: no row. AUTOCONFIG_ENABLED comes from the
		// Interfaces key of the SettingID; the leases carry a negative UTC offset.
		assertEquals(3, messages[1].getDataVector().size());
		assertArrayEquals(new Object[] {"Local Area Connection", "branch.example.com", new Short((short) 1), new Short((short) 0),
				"192.168.10.25", "255.255.255.0", "192.168.10.1", "192.168.10.1", "192.168.10.2,192.168.10.3", "192.168.10.5",
				"192.168.10.6,192.168.10.7", Timestamp.valueOf("2026-12-16 08:15:00"), Timestamp.valueOf("2026-12-24 08:15:00")},
				(Object[]) messages[1].getDataVector().get(1));
		// A connection without DHCP data gets empty strings for its DHCP and server fields and
		// null lease times.
		assertArrayEquals(new Object[] {"Local Area Connection 2", "", new Short((short) 0), new Short((short) 0),
				"10.1.2.30", "255.255.0.0", "", "", "", "", "", null, null}, (Object[]) messages[1].getDataVector().get(2));
	}

	/** The Windows NT path: the registry alone, multi-valued DHCP options kept whole. */
	@Test
	public void onWindowsNtReadsEachNetworkCardFromTheRegistry() throws Exception
	{
		// The os.name argument to StubMachine.run selects the registry-only path for this run.
		String out = StubMachine.run(new File("machine"), "os.name=Windows NT", "win.any.DhcpClientConfigV2");
		assertTrue(out, out.contains("\nWINSRV01, corp.example.com, Hybrid, 0, 0, corp.example.com\n"));
		// The expected lease times are built with new Timestamp, so their text follows the JVM's
		// default time zone, just as the collector's printed values do.
		assertTrue(out, out.contains("\n" + GUID + ", branch.example.com, 1, 0, 192.168.10.25, 255.255.255.0, 192.168.10.1,"
				+ " 192.168.10.1, 192.168.10.2,192.168.10.3, 192.168.10.5, null, " + new Timestamp(1797426900000L)
				+ ", " + new Timestamp(1798118100000L) + "\n"));
		// On this path the second card's domain prints as null, where the WMI path gave an empty
		// string.
		assertTrue(out, out.contains("\n{9E2D4F61-3A7B-4C58-8D19-6B0E2F4A7C85}, null, 0, 0, 10.1.2.30, 255.255.0.0, , , null,"));
	}

	@Test
	public void aFailingAdapterQueryGivesTheErrorMessageAlone() throws Exception
	{
		File machine = StubMachine.copy();
		// Removing the class file makes the WMI query for Win32_NetworkAdapterConfiguration fail
		// with an Invalid class error.
		assertTrue(new File(machine, "wmi/root/cimv2/Win32_NetworkAdapterConfiguration.txt").delete());
		String out = StubMachine.run(machine, "win.any.DhcpClientConfigV2");
		assertTrue(out, out.contains("Table: ERROR"));
		assertTrue(out, out.contains("HCVHC0000E, The win.any.DhcpClientConfigV2 collector encountered an exception in the"
				+ " internalExecute() method. The following exception was not handled: WQLException ("));
		assertTrue(out, out.contains("Invalid class"));
		assertTrue(out, !out.contains("WIN_DHCP"));
	}
}
