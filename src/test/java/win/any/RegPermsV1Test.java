/*
 * Tests the RegPermsV1 collector, which reports the access rights of the registry keys named by
 * KEY parameters. Rows are compared as sets of strings, so the checks do not depend on row order.
 * The cases cover a wildcard key, a trailing backslash, missing and unreadable keys, the 32-bit
 * view and rejected key names.
 */
package win.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class RegPermsV1Test
{
	private static final String SOFTWARE = "HKEY_LOCAL_MACHINE\\SOFTWARE\\";

	/**
	 * Turns each data row after heading row 0 into its List.toString form, such as [KEY, null, 1,
	 * …]. Whole rows then compare as strings, and duplicates collapse.
	 */
	private static Set rows(Message message)
	{
		Set rows = new HashSet();
		for (int i = 1; i < message.getDataVector().size(); i++) {
			rows.add(Arrays.asList((Object[]) message.getDataVector().get(i)).toString());
		}
		return rows;
	}

	@Test
	public void reportsTheRightsOfEachKeyAndASummaryRowForTheExitCodes() throws Exception
	{
		Message[] messages = CollectorRunner.run(new String[] {"win.any.RegPermsV1", "KEY=" + SOFTWARE + "ExampleApp\\*",
				"KEY=" + SOFTWARE + "Microsoft\\Windows NT\\CurrentVersion\\", "KEY=" + SOFTWARE + "NoSuchKey",
				"KEY=HKEY_LOCAL_MACHINE\\SECURITY\\Policy"});
		assertEquals("WIN_REG_PERMS_V1", messages[0].getTable());
		String app = SOFTWARE + "ExampleApp";
		String version = SOFTWARE + "Microsoft\\Windows NT\\CurrentVersion";
		// ExampleApp\* gives the key itself and its subkeys, and CurrentVersion appears without
		// its trailing backslash. A missing key is null in every column. Shared, Vault and
		// SECURITY\Policy give only a summary row with 1 or 0 in the exit-code column and no
		// rights.
		assertEquals(new HashSet(Arrays.asList(new String[] {
				"[" + app + ", null, 1, BUILTIN\\Administrators, 1, 1, 1, 1]",
				"[" + app + ", null, 1, NT AUTHORITY\\SYSTEM, 1, 1, 1, 1]",
				"[" + app + ", null, 1, CREATOR OWNER, 1, 1, 1, 1]",
				"[" + app + ", null, 1, BUILTIN\\Users, 1, 0, 1, 0]",
				"[" + app + "\\Shared, 1, null, null, null, null, null, null]",
				"[" + app + "\\Vault, 0, null, null, null, null, null, null]",
				"[" + version + ", null, 1, BUILTIN\\Administrators, 1, 1, 1, 1]",
				"[" + version + ", null, 1, NT AUTHORITY\\SYSTEM, 1, 1, 1, 1]",
				"[" + version + ", null, 1, BUILTIN\\Users, 1, 0, 1, 0]",
				"[" + version + ", null, 0, Everyone, 0, 1, 0, 0]",
				"[" + SOFTWARE + "NoSuchKey, null, null, null, null, null, null, null]",
				"[HKEY_LOCAL_MACHINE\\SECURITY\\Policy, 0, null, null, null, null, null, null]"})), rows(messages[0]));
	}

	@Test
	public void force32BitReadsTheRightsOfThe32BitView() throws Exception
	{
		// Sophos and Symantec lie under WOW6432Node alone; they have SOFTWARE's list.
		Message[] messages = CollectorRunner.run(new String[] {"win.any.RegPermsV1", "KEY=" + SOFTWARE + "*", "FORCE_32_BIT=true"});
		Set rows = rows(messages[0]);
		assertTrue(rows.toString(), rows.contains("[" + SOFTWARE + "Sophos, null, 1, BUILTIN\\Administrators, 1, 1, 1, 1]"));
		assertTrue(rows.toString(), rows.contains("[" + SOFTWARE + "Symantec, null, 1, BUILTIN\\Users, 1, 0, 1, 0]"));
		// Twelve distinct rows in all. The two checked ones show that keys found only in the
		// 32-bit view are listed.
		assertEquals(12, rows.size());
	}

	@Test
	public void anInvalidKeyGivesTheErrorMessageAlone() throws Exception
	{
		// Each pair holds the KEY parameter and the part of it that the message names: the whole
		// value for a missing hive or a bare wildcard, and only the hive for an unknown one.
		String[][] keys = {{"KEY=\\SOFTWARE", "\\SOFTWARE"}, {"KEY=*", "*"}, {"KEY=HKEY_FOO\\Bar", "HKEY_FOO"}};
		for (int i = 0; i < keys.length; i++) {
			// A valid KEY comes first, yet one invalid KEY is enough to give a single error
			// message instead of any rows.
			Message[] messages = CollectorRunner.run(new String[] {"win.any.RegPermsV1", "KEY=" + SOFTWARE + "ExampleApp", keys[i][0]});
			assertEquals(1, messages.length);
			assertEquals("[HCVWA0151E, The registry key specified is not valid. The unrecognized key was: " + keys[i][1] + ".]",
					Arrays.asList((Object[]) messages[0].getDataVector().get(1)).toString());
		}
	}
}
