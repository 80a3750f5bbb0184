/*
 * Tests the ScreenSaverV1 collector, which gives a screen saver row for each user profile.
 * StubMachine.collect supplies the Message results, and StubMachine.run gives the printed output
 * of edited copies. The tests cover the SCAN_LOGGED_OFF parameter and both ways a run can fail: in
 * the regtool.exe helper and in the screensaver.vbs script.
 */
package win.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.client.StubMachine;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

public class ScreenSaverV1Test
{
	/**
	 * Builds an expected row. The five flags and the timeout are Short values, so the ints are
	 * cast to short for assertArrayEquals to match.
	 */
	private static Object[] row(String user, int active, int secure, int timeout, int loggedIn, int local, String domain)
	{
		return new Object[] {user, (short) active, (short) secure, (short) timeout, (short) loggedIn, (short) local, domain};
	}

	@Test
	public void reportsTheScreenSaverOfEachUserProfile() throws Exception
	{
		// Message [0] is the screen saver table: the heading plus three profiles.
		Vector rows = StubMachine.collect("win.any.ScreenSaverV1")[0].getDataVector();
		assertEquals(4, rows.size());
		assertArrayEquals(new Object[] {"USER_NAME", "IS_ACTIVE", "IS_SECURE", "TIMEOUT", "LOGGED_IN", "IS_LOCAL", "DOMAIN"},
				(Object[]) rows.get(0));
		// Active through the secure policy although no screen saver is set.
		assertArrayEquals(row("Administrator", 1, 1, 600, 1, 1, "WINSRV01"), (Object[]) rows.get(1));
		// No screen saver: inactive, secure and timeout forced to 0.
		assertArrayEquals(row("backup", 0, 0, 0, 0, 1, "WINSRV01"), (Object[]) rows.get(2));
		// The third profile is in another domain, EXAMPLE, so IS_LOCAL is 0.
		assertArrayEquals(row("alice", 1, 0, 300, 1, 0, "EXAMPLE"), (Object[]) rows.get(3));
	}

	@Test
	public void scanLoggedOffZeroSkipsLoggedOffUsersAndOtherValuesAreRejected() throws Exception
	{
		// SCAN_LOGGED_OFF=0 drops the logged-off profile, leaving the heading and two rows, with
		// the domain profile second.
		Vector rows = StubMachine.collect("win.any.ScreenSaverV1", "SCAN_LOGGED_OFF=0")[0].getDataVector();
		assertEquals(3, rows.size());
		assertEquals("alice", ((Object[]) rows.get(2))[0]);
		// An empty value counts as not given, so all four rows remain.
		assertEquals(4, StubMachine.collect("win.any.ScreenSaverV1", "SCAN_LOGGED_OFF=")[0].getDataVector().size());
		// Any other value gives HCVHC0030E naming that value.
		assertArrayEquals(new Object[] {"HCVHC0030E", "An incorrect value yes for parameter SCAN_LOGGED_OFF was specified."},
				(Object[]) StubMachine.collect("win.any.ScreenSaverV1", "SCAN_LOGGED_OFF=yes")[0].getDataVector().get(1));
		// Giving the parameter twice gives HCVHC0010E, even when both values are valid.
		assertEquals("HCVHC0010E", ((Object[]) StubMachine.collect("win.any.ScreenSaverV1", "SCAN_LOGGED_OFF=0", "SCAN_LOGGED_OFF=1")[0].getDataVector().get(1))[0]);
	}

	@Test
	public void aFailingRegtoolOrScriptGivesTheErrorAlone() throws Exception
	{
		File machine = StubMachine.copy();
		// Changing the SID in one profile's HKEY_USERS sections makes the run fail in regtool.exe,
		// and only HCVHC0012E is reported.
		StubMachine.edit(machine, "registry.reg",
				"[HKEY_USERS\\S-1-5-21-1111111111-2222222222-3333333333-1003\\", "[HKEY_USERS\\S-1-5-21-1111111111-2222222222-3333333333-9999\\");
		String out = StubMachine.run(machine, "win.any.ScreenSaverV1");
		assertTrue(out, out.contains("HCVHC0012E, An error occurred attempting to run the following executable file: regtool.exe."));
		assertTrue(out, !out.contains("WIN_SCREEN_SAVER_V1"));

		machine = StubMachine.copy();
		// Renaming ProfileList makes the script's output unreadable, which gives HCVHC0013E naming
		// the cscript command.
		StubMachine.edit(machine, "registry.reg", "\\ProfileList\\", "\\Profiles\\");
		out = StubMachine.run(machine, "win.any.ScreenSaverV1");
		assertTrue(out, out.contains("HCVHC0013E, An error occurred when attempting to read the output from the following executable file: "
				+ "cscript //nologo ./scripts/win.any.ScreenSaverV1/screensaver.vbs."));
	}
}
