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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class FileSharingV1Test
{
	/**
	 * Collects every data row after the header as a List, since arrays lack value equality and
	 * would never match inside a HashSet.
	 */
	private static Set rows(Message message)
	{
		Set rows = new HashSet();
		for (int i = 1; i < message.getDataVector().size(); i++) {
			rows.add(Arrays.asList((Object[]) message.getDataVector().get(i)));
		}
		return rows;
	}

	/**
	 * Orders the six permission flags as allow full, change and read, then the same three for
	 * deny, matching the table's columns.
	 */
	private static Short[] flags(int allAllow, int change, int read, int denyAll, int denyChange, int denyRead)
	{
		return new Short[] {new Short((short) allAllow), new Short((short) change), new Short((short) read),
				new Short((short) denyAll), new Short((short) denyChange), new Short((short) denyRead)};
	}

	/**
	 * Puts share and account ahead of the flags, giving the eight-element row the permissions
	 * table holds.
	 */
	private static List row(String share, String account, Short[] flags)
	{
		List row = new ArrayList(Arrays.asList(new Object[] {share, account}));
		row.addAll(Arrays.asList(flags));
		return row;
	}

	@Test
	public void listsTheSharesAndOneRowPerAccountOfTheirPermissions() throws Exception
	{
		PrintStream err = System.err;
		ByteArrayOutputStream logged = new ByteArrayOutputStream();
		// Standard error is redirected so the warnings about ADMIN$ and the DACL-less Drop share
		// can be checked afterwards.
		System.setErr(new PrintStream(logged, true));
		Message[] messages;
		try {
			messages = CollectorRunner.run(new String[] {"win.any.FileSharingV1"});
		} finally {
			System.setErr(err);
		}
		assertEquals(2, messages.length);
		assertEquals("WIN_FILE_SHARING_V1", messages[0].getTable());
		assertEquals(7, messages[0].getDataVector().size());
		// A share without a remark has null in that column.
		assertArrayEquals(new Object[] {"Public", "C:\\Public", null, new Integer(10)}, (Object[]) messages[0].getDataVector().get(3));
		assertArrayEquals(new Object[] {"Docs", "D:\\Docs", "Team documents", new Integer(-1)}, (Object[]) messages[0].getDataVector().get(4));
		assertEquals("WIN_FILE_SHARING_PERMS_V1", messages[1].getTable());
		// An account's allow and deny entries share one row; the empty DACL of Archive gives its name alone.
		Set expected = new HashSet(Arrays.asList(new Object[] {
				row("Public", "Everyone", flags(0, 0, 1, 0, 0, 0)),
				row("Public", "BUILTIN\\Administrators", flags(1, 1, 1, 0, 0, 0)),
				row("Docs", "Everyone", flags(0, 1, 1, 0, 1, 0)),
				row("Docs", "BUILTIN\\Administrators", flags(1, 1, 1, 0, 0, 0)),
				row("Docs", "CORP\\Contractors", flags(0, 0, 0, 1, 1, 1)),
				Arrays.asList(new Object[] {"Archive", null, null, null, null, null, null, null})}));
		// Drop, whose descriptor lacks a DACL, gets no permission row at all; it appears only in
		// the HCVWA0241W warning.
		assertEquals(expected, rows(messages[1]));
		String log = logged.toString();
		assertTrue(log, log.contains("The value ADMIN$ does not exist for the key HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\lanmanserver\\Shares"));
		assertTrue(log, log.contains("HCVWA0241W A security descriptor without a DACL was found in the FileSharing.exe executable file while getting the access permissions for folder Drop."));
	}

	@Test
	public void aMissingOsFlavourGivesTheHelpersParameterError() throws Exception
	{
		// Process start-up reads os.name once: start one process before blanking it.
		Runtime.getRuntime().exec("true").waitFor();
		String osName = System.getProperty("os.name");
		// The empty os.name reaches the helper as an empty OSFlavour, which it rejects with
		// HCVWA0243E.
		System.setProperty("os.name", "");
		Message[] messages;
		try {
			messages = CollectorRunner.run(new String[] {"win.any.FileSharingV1"});
		} finally {
			// Restoring the property in finally keeps later tests in this JVM from seeing the
			// blank value.
			System.setProperty("os.name", osName);
		}
		assertEquals(1, messages.length);
		assertArrayEquals(new Object[] {"HCVWA0243E", "HCVWA0243E Required parameter OSFlavour is either not passed to the executable FileSharing.exe or contains no value."},
				(Object[]) messages[0].getDataVector().get(1));
	}

	@Test
	public void aFailedShareEnumerationGivesItsSystemErrorCode() throws Exception
	{
		File machine = StubMachine.copy();
		// Without shares.txt the NetShareEnum call fails, and its system error code appears in an
		// HCVHC0017E row in place of both tables.
		new File(machine, "shares.txt").delete();
		String out = StubMachine.run(machine, "win.any.FileSharingV1");
		assertTrue(out, out.contains("HCVHC0017E, An error occurred while running the NetShareEnum API in the FileSharing.exe executable file. The following system error code was returned: 2."));
		assertTrue(out, !out.contains("WIN_FILE_SHARING"));
	}

	@Test
	public void aShareWithoutAPathShiftsItsFieldsAndFailsTheWholeRun() throws Exception
	{
		File machine = StubMachine.copy();
		// The inserted IPC$ record has an empty path, so its fields shift and a number parse fails
		// in executeV2, ending the run with HCVHC0000E.
		StubMachine.edit(machine, "shares.txt", "ADMIN$|", "IPC$||-1|Remote IPC|\nADMIN$|");
		String out = StubMachine.run(machine, "win.any.FileSharingV1");
		assertTrue(out, out.contains("HCVHC0000E, The win.any.FileSharingV1 collector encountered an exception in the executeV2() method. The following exception was not handled: java.lang.NumberFormatException."));
		assertTrue(out, !out.contains("WIN_FILE_SHARING"));
	}
}
