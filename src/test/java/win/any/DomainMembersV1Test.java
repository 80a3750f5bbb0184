package win.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorRunner;
import com.ibm.jac.client.StubMachine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;

import org.junit.Test;

public class DomainMembersV1Test
{
	@Test
	public void reportsTheRecordOfThisMachineAlone() throws Exception
	{
		Message[] messages = CollectorRunner.run(new String[] {"win.any.DomainMembersV1"});
		assertEquals(1, messages.length);
		assertEquals("WIN_DOMAIN_MEMBERS_V1", messages[0].getTable());
		assertArrayEquals(new Object[] {"DOMAIN_NAME", "SERVER_NAME", "SERVER_TYPE", "SERVER_PLATFORM_TYPE", "SERVER_PLATFORM_VERSION", "SERVER_REMARK"},
				(Object[]) messages[0].getDataVector().get(0));
		assertEquals(2, messages[0].getDataVector().size());
		// The expected server name comes from InetAddress at run time instead of being fixed in
		// the test.
		assertArrayEquals(new Object[] {"CORP", InetAddress.getLocalHost().getHostName(), "WIN_NT,NT_SERVER_NO_DOMAIN_CTRL,POTENTIAL_BROWSER", "500", "5.2", "Application server"},
				(Object[]) messages[0].getDataVector().get(1));
	}

	@Test
	public void givenDomainsAndServerTypesSelectTheServersReported() throws Exception
	{
		// A domain name over 15 characters and an unknown server type are left out.
		Message[] messages = CollectorRunner.run(new String[] {"win.any.DomainMembersV1", "DOMAIN_NAME=corp",
				"DOMAIN_NAME=AVeryLongDomainName", "SERVER_TYPE=backup_browser", "SERVER_TYPE=PRIM_DOMAIN_CTRL", "SERVER_TYPE=NO_SUCH_TYPE"});
		// DOMAIN_NAME and SERVER_TYPE match regardless of case (corp finds CORP, backup_browser
		// finds BACKUP_BROWSER), giving a header and two rows: DC01 and FILES02.
		assertEquals(3, messages[0].getDataVector().size());
		assertEquals("DC01", ((Object[]) messages[0].getDataVector().get(1))[1]);
		assertArrayEquals(new Object[] {"CORP", "FILES02", "WIN_NT,NT_SERVER_NO_DOMAIN_CTRL,BACKUP_BROWSER,PRINTQ_SERVER", "500", "5.2", "File and print server"},
				(Object[]) messages[0].getDataVector().get(2));

		// An unknown server type given alone still yields the one table, holding only its header
		// row.
		messages = CollectorRunner.run(new String[] {"win.any.DomainMembersV1", "SERVER_TYPE=NO_SUCH_TYPE"});
		assertEquals(1, messages.length);
		assertEquals(1, messages[0].getDataVector().size());
	}

	@Test
	public void aPrimaryDomainControllerReportsEveryWellFormedRecord() throws Exception
	{
		File machine = StubMachine.copy();
		// Adding PRIM_DOMAIN_CTRL to this machine's own record makes the collector report all
		// records, not just its own.
		StubMachine.edit(machine, "domainmembers.txt", "|WINSRV01|WIN_NT,", "|WINSRV01|PRIM_DOMAIN_CTRL,WIN_NT,");
		// The DC01 record carries this remark; after the edit it is expected to be left out as
		// malformed.
		StubMachine.edit(machine, "domainmembers.txt", "|Domain controller", "|Domain~controller");
		String out = StubMachine.run(machine, "win.any.DomainMembersV1");
		assertTrue(out, out.contains("CORP, FILES02, "));
		assertTrue(out, out.contains("CORP, WS0117, WIN_NT,POTENTIAL_BROWSER, 500, 5.1, \n"));
		assertTrue(out, out.contains("LAB, LABDC, PRIM_DOMAIN_CTRL,WIN_NT,SQL_SERVER, 500, 5.0, Lab controller"));
		// A record of seven fields is skipped.
		assertTrue(out, !out.contains("DC01,"));
	}

	@Test
	public void theHelpersNegativeExitCodesGiveTheirWarningOrError() throws Exception
	{
		// DomainMembers.exe ends with -4 for an unknown domain and -3 for a failed NetServerEnum.
		PrintStream err = System.err;
		ByteArrayOutputStream logged = new ByteArrayOutputStream();
		// Standard error is captured because the HCVWA0250W warning appears only in the log. The
		// finally block restores the stream even if the run throws.
		System.setErr(new PrintStream(logged, true));
		Message[] messages;
		try {
			messages = CollectorRunner.run(new String[] {"win.any.DomainMembersV1", "DOMAIN_NAME=NOPE"});
		} finally {
			System.setErr(err);
		}
		// The unknown domain gives a header-only table, not an error table.
		assertEquals(1, messages[0].getDataVector().size());
		assertTrue(logged.toString(), logged.toString().contains("HCVWA0250W  NOPE domain not found."));

		File machine = StubMachine.copy();
		// Without domainmembers.txt the helper reports the NetServerEnum failure, which shows up
		// as HCVHC0017E.
		new File(machine, "domainmembers.txt").delete();
		String out = StubMachine.run(machine, "win.any.DomainMembersV1");
		assertTrue(out, out.contains("HCVHC0017E, An error occurred while running the NetServerEnum API"));
	}
}
