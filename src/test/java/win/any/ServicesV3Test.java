/*
 * Checks the win.any.ServicesV3 collector's two tables: one row per service, and one row per
 * distinct executable, linked by a file number. The first test runs the collector through
 * CollectorRunner and picks rows by key with row. The second copies the StubMachine, changes one
 * service's path, and reads the printed text output. Columns are addressed by fixed index, so a
 * change in the collector's column order breaks these slices.
 */
package win.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorRunner;
import com.ibm.jac.client.StubMachine;

import java.io.File;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;

public class ServicesV3Test
{
	private static final Short Y = new Short((short) 1);
	private static final Short N = new Short((short) 0);
	private static final String SVCHOST = "C:\\WINDOWS\\system32\\svchost.exe";
	private static final String VMTOOLSD = "C:\\Program Files\\VMware\\VMware Tools\\vmtoolsd.exe";

	/** The row of a table whose column holds the key; none gives null. */
	private static Object[] row(Message message, int column, Object key)
	{
		// Index 0 of the data vector holds the column names, so the search starts at 1. The first
		// matching row wins, and key.equals means a null key throws NullPointerException.
		Vector rows = message.getDataVector();
		for (int i = 1; i < rows.size(); i++) {
			if (key.equals(((Object[]) rows.get(i))[column])) {
				return (Object[]) rows.get(i);
			}
		}
		return null;
	}

	@Test
	public void reportsEachServiceAndEachDistinctExecutable() throws Exception
	{
		Message[] messages = CollectorRunner.run(new String[] {"win.any.ServicesV3"});
		assertEquals(2, messages.length);
		assertEquals("WIN_SERVICES_V3", messages[0].getTable());
		// Column 1 is the service name used as key, and columns 2 to 12 are eleven 1/0 flags.
		// Column 13 is the account, 14 the number of the service's executable in the files table,
		// and 15 its parameters.
		assertArrayEquals(new Object[] {"DHCP Client", "Dhcp", N, N, N, Y, N, N, N, N, Y, N, N, "NT AUTHORITY\\NetworkService",
				new Integer(1), "-k NetworkService", "Registers and updates IP addresses and DNS records for this computer.", N},
				row(messages[0], 1, "Dhcp"));
		// State and start mode flags, the delayed start, a quoted path without parameters.
		assertArrayEquals(new Object[] {N, N, N, N, N, N, Y, N, Y, N, N}, Arrays.copyOfRange(row(messages[0], 1, "lanmanserver"), 2, 13));
		assertArrayEquals(new Object[] {Y, N, N, N, N, N, N, N, N, N, Y}, Arrays.copyOfRange(row(messages[0], 1, "RemoteAccess"), 2, 13));
		assertArrayEquals(new Object[] {new Integer(1), "-k netsvcs", "Enables the download and installation of Windows updates.", Y},
				Arrays.copyOfRange(row(messages[0], 1, "wuauserv"), 14, 18));
		// VMTools refers to executable 4 with empty parameters, which matches the vmtoolsd row
		// checked below.
		assertArrayEquals(new Object[] {new Integer(4), ""}, Arrays.copyOfRange(row(messages[0], 1, "VMTools"), 14, 16));

		assertEquals("WIN_SERVICE_FILES_V3", messages[1].getTable());
		File svchost = new File(SVCHOST);
		// The expected date and size are read here from that path on the host running the test.
		assertArrayEquals(new Object[] {new Integer(1), SVCHOST, new Timestamp(svchost.lastModified()), new Long(svchost.length()),
				"5.2.3790.3959"}, row(messages[1], 1, SVCHOST));
		assertEquals(new Integer(4), row(messages[1], 1, VMTOOLSD)[0]);
		assertEquals("9.4.0.25793", row(messages[1], 1, VMTOOLSD)[4]);
		// One row per distinct executable, numbered from 1.
		Set paths = new HashSet();
		for (int i = 1; i < messages[1].getDataVector().size(); i++) {
			Object[] file = (Object[]) messages[1].getDataVector().get(i);
			assertEquals(new Integer(i), file[0]);
			// toUpperCase makes the uniqueness check case-insensitive; HashSet.add returns false
			// on a repeat and fails the assertion.
			assertTrue(paths.add(((String) file[1]).toUpperCase()));
		}
	}

	@Test
	public void aServiceWhoseFileIsMissingKeepsAFileRowWithoutDateAndVersion() throws Exception
	{
		File machine = StubMachine.copy();
		// Changes the spooler's executable path in the WMI service data; that path must still get
		// a file row.
		StubMachine.edit(machine, "wmi/root/cimv2/Win32_Service.txt", "PathName=C:\\WINDOWS\\system32\\spoolsv.exe",
				"PathName=C:\\WINDOWS\\system32\\spool32.exe");
		String out = StubMachine.run(machine, "win.any.ServicesV3");
		// The leading newline anchors the expected text at the start of a printed row. The spooler
		// still refers to file 3 and has empty parameters.
		assertTrue(out, out.contains("\nPrint Spooler, Spooler, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, LocalSystem, 3, , Loads files"));
		// This file prints a null date, size 0 and a null version.
		assertTrue(out, out.contains("\n3, C:\\WINDOWS\\system32\\spool32.exe, null, 0, null\n"));
		// vmtoolsd keeps number 4, so the changed path does not shift the numbering.
		assertTrue(out, out.contains("\n4, " + VMTOOLSD + ", "));
		assertTrue(out, !out.contains("Table: ERROR"));
	}
}
