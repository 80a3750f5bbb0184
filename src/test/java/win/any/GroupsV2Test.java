package win.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorRunner;
import com.ibm.jac.client.StubMachine;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class GroupsV2Test
{
	/**
	 * Renders a data row as its List text, so a whole row can be compared as one string.
	 */
	private static String row(Message message, int i)
	{
		return Arrays.asList((Object[]) message.getDataVector().get(i)).toString();
	}

	@Test
	public void reportsTheLocalAndDomainGroupsWithTheirMembers() throws Exception
	{
		Message[] messages = CollectorRunner.run(new String[] {"win.any.GroupsV2"});
		assertEquals("WIN_GROUP_V2", messages[0].getTable());
		assertEquals(10, messages[0].getDataVector().size());
		assertEquals(new Long(544), ((Object[]) messages[0].getDataVector().get(1))[0]);
		assertEquals("[544, 1, Administrators]", row(messages[0], 1));
		assertEquals("[512, 0, Domain Admins]", row(messages[0], 6));
		assertEquals("WIN_GROUPUSERS_V2", messages[1].getTable());
		assertEquals(16, messages[1].getDataVector().size());
		assertEquals("[544, 1, EXAMPLE\\Domain Admins]", row(messages[1], 2));
		// The member name contains ü, which must come through the helper's output unchanged.
		assertEquals("[512, 0, EXAMPLE\\J\u00fcrgen]", row(messages[1], 10));
	}

	@Test
	public void groupsAreKeptOrDroppedByWholeNameIgnoringCase() throws Exception
	{
		Message[] kept = CollectorRunner.run(new String[] {"win.any.GroupsV2", "GROUPS=domain users", "GROUPS=USERS"});
		assertEquals(3, kept[0].getDataVector().size());
		assertEquals("[545, 1, Users]", row(kept[0], 1));
		assertEquals("[513, 0, Domain Users]", row(kept[0], 2));
		// Users and Domain Users are kept, each given in a different case; their members make six
		// rows under the header.
		assertEquals(7, kept[1].getDataVector().size());
		Message[] dropped = CollectorRunner.run(new String[] {"win.any.GroupsV2", "GROUPS=domain users", "GROUPS=USERS", "EXCLUDE=TRUE"});
		assertEquals(8, dropped[0].getDataVector().size());
		// Excluding the same two leaves seven groups and nine member rows, exactly the rest of the
		// 9 groups and 15 members of the full run.
		assertEquals(10, dropped[1].getDataVector().size());
	}

	@Test
	public void anErrorLineOfTheHelperGivesTheErrorMessage() throws Exception
	{
		File machine = StubMachine.copy();
		// Pointing a Guests member at an unknown account makes the helper print an error line.
		StubMachine.edit(machine, "groups.txt", "    WINSRV01\\Guest\n", "    WINSRV01\\Nobody\n");
		String out = StubMachine.run(machine, "win.any.GroupsV2");
		assertTrue(out, out.contains("HCVHC0014E, The Groups executable file returned the following error message: "
				+ "The account WINSRV01\\Nobody of group BUILTIN\\Guests could not be found (1332)."));
		assertTrue(out, !out.contains("WIN_GROUP_V2"));
	}
}
