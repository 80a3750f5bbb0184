package win.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorRunner;
import com.ibm.jac.client.StubMachine;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

public class LogPermsV1Test
{
	private static final String CONFIG = "C:\\WINDOWS\\system32\\config\\";

	private static final String EVENTLOG = "[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\Eventlog\\";

	/**
	 * Builds an expected row from a string of fourteen digits, each becoming a Short in column
	 * order after file and user.
	 */
	private static Object[] row(String file, String user, String flags)
	{
		Object[] row = new Object[16];
		row[0] = file;
		row[1] = user;
		for (int i = 0; i < 14; i++) {
			row[i + 2] = new Short((short) (flags.charAt(i) - '0'));
		}
		return row;
	}

	@Test
	public void reportsTheRightsOfEachAccountOnEachEventLogFile() throws Exception
	{
		Message[] messages = CollectorRunner.run(new String[] {"win.any.LogPermsV1"});
		assertEquals(1, messages.length);
		assertEquals("WIN_LOG_PERMS_V1", messages[0].getTable());
		assertEquals(9, messages[0].getDataVector().size());
		assertArrayEquals(row(CONFIG + "AppEvent.Evt", "Everyone", "10010001001001"), (Object[]) messages[0].getDataVector().get(3));
		// Denied rights are taken off the allowed ones.
		assertArrayEquals(row(CONFIG + "SecEvent.Evt", "BUILTIN\\Administrators", "11111111111001"), (Object[]) messages[0].getDataVector().get(5));
		assertArrayEquals(row(CONFIG + "SysEvent.Evt", "BUILTIN\\Administrators", "11111101111001"), (Object[]) messages[0].getDataVector().get(7));
	}

	@Test
	public void missingFilesGetTheirNameAloneAndNamesThatCannotBeExpandedAreDropped() throws Exception
	{
		File machine = StubMachine.copy();
		// Appends four Eventlog subkeys: Gone points at a file that does not exist, Odd has an
		// unclosed variable, Unknown an undefined one, and NoFile no File value at all.
		Files.write(new File(machine, "registry.reg").toPath(), (EVENTLOG + "Gone]\n\"File\"=\"%SystemRoot%\\\\system32\\\\config\\\\Gone.Evt\"\n"
				+ EVENTLOG + "Odd]\n\"File\"=\"%SystemRoot\\\\Odd.Evt\"\n" + EVENTLOG + "Unknown]\n\"File\"=\"%NoSuchVar%\\\\Unknown.Evt\"\n"
				+ EVENTLOG + "NoFile]\n\"MaxSize\"=dword:00080000\n").getBytes("UTF-8"), StandardOpenOption.APPEND);
		String out = StubMachine.run(machine, "win.any.LogPermsV1");
		// The missing Gone.Evt still gets a name-only row, printed right after the header line
		// that ends in SYNCHRONIZE.
		assertTrue(out, out.contains("SYNCHRONIZE\n" + CONFIG + "Gone.Evt, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null\n"
				+ CONFIG + "AppEvent.Evt, NT AUTHORITY\\SYSTEM, 1, 1,"));
		assertTrue(out, out.contains(CONFIG + "SysEvent.Evt, Everyone, 1, 0, 0, 1, 0, 1, 0, 1, 0, 0, 1, 0, 0, 1\n"));
		assertTrue(out, !out.contains("Odd.Evt") && !out.contains("Unknown.Evt"));
	}

	@Test
	public void aFileWithoutUsersGetsItsNameAloneAndAnUnreadableFileNoRow() throws Exception
	{
		File machine = StubMachine.copy();
		// Renaming the SecEvent entries leaves SecEvent.Evt with no users, so it gets a name-only
		// row.
		StubMachine.edit(machine, "fileacls.txt", CONFIG + "SecEvent.Evt|", CONFIG + "Other.Evt|");
		// An ERROR line ahead of SysEvent's entries marks the file unreadable, so none of its rows
		// are printed.
		StubMachine.edit(machine, "fileacls.txt", CONFIG + "SysEvent.Evt|NT", CONFIG + "SysEvent.Evt||ERROR|516\n" + CONFIG + "SysEvent.Evt|NT");
		String out = StubMachine.run(machine, "win.any.LogPermsV1");
		assertTrue(out, out.contains("\n" + CONFIG + "SecEvent.Evt, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null\n"));
		assertTrue(out, out.contains(CONFIG + "AppEvent.Evt, Everyone, "));
		assertTrue(out, !out.contains("SysEvent.Evt"));
	}

	@Test
	public void aFileWithAnEmptyAclGetsItsNameAloneAndTheNextFilesTheirRows() throws Exception
	{
		File machine = StubMachine.copy();
		String aces = "SecEvent.Evt|NT AUTHORITY\\SYSTEM|ALLOW|0x1f01ff\n" + CONFIG + "SecEvent.Evt|BUILTIN\\Administrators|ALLOW|0x1f01ff\n"
				+ CONFIG + "SecEvent.Evt|BUILTIN\\Administrators|DENY|0xc0000";
		// Replaces SecEvent's three entries with one line that has no account, type or rights,
		// which is an empty ACL.
		StubMachine.edit(machine, "fileacls.txt", aces, "SecEvent.Evt|||0");
		String out = StubMachine.run(machine, "win.any.LogPermsV1");
		// SysEvent's first entry must follow the name-only row, so an empty ACL does not stop the
		// files after it.
		assertTrue(out, out.contains("\n" + CONFIG + "SecEvent.Evt, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null\n"
				+ CONFIG + "SysEvent.Evt, NT AUTHORITY\\SYSTEM, "));
	}

	@Test
	public void aMissingEventlogKeyGivesTheRegistryError() throws Exception
	{
		File machine = StubMachine.copy();
		// Renaming the key path makes the Eventlog key missing, which gives the registry error
		// instead of the table.
		StubMachine.edit(machine, "registry.reg", "Services\\Eventlog\\", "Services\\EventLogs\\");
		String out = StubMachine.run(machine, "win.any.LogPermsV1");
		assertTrue(out, out.contains("HCVHC0100E, The HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\Eventlog registry key does not exist."));
		assertTrue(out, !out.contains("WIN_LOG_PERMS_V1"));
	}
}
