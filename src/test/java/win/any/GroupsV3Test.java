package win.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorRunner;
import com.ibm.jac.client.StubMachine;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class GroupsV3Test
{
	private static String row(Message message, int i)
	{
		return Arrays.asList((Object[]) message.getDataVector().get(i)).toString();
	}

	@Test
	public void reportsTheLocalGroupsAndTheirMembers() throws Exception
	{
		Message[] messages = CollectorRunner.run(new String[] {"win.any.GroupsV3"});
		assertEquals("WIN_GROUPS_V3", messages[0].getTable());
		assertEquals(6, messages[0].getDataVector().size());
		assertEquals("[BUILTIN\\Administrators, 1, 0, 0, 1, 0, BUILTIN, S-1-5-32-544, "
				+ "Administrators have complete and unrestricted access to the computer/domain, Administrators]", row(messages[0], 1));
		assertEquals("WIN_GROUPMEMBERS_V3", messages[1].getTable());
		assertEquals(9, messages[1].getDataVector().size());
		assertEquals("[WINSRV01\\Administrator, user, 1, S-1-5-21-1111111111-2222222222-3333333333-500, S-1-5-32-544, Administrator]",
				row(messages[1], 1));
		assertEquals("[EXAMPLE\\Domain Admins, group, 0, S-1-5-21-4444444444-5555555555-6666666666-512, S-1-5-32-544, Domain Admins]",
				row(messages[1], 2));
		// Well-known accounts such as INTERACTIVE get the type wellknown, beside user and group.
		assertEquals("[NT AUTHORITY\\INTERACTIVE, wellknown, 1, S-1-5-4, S-1-5-32-545, INTERACTIVE]", row(messages[1], 3));
		// A group defined on the machine itself also appears, with its own SID in the group
		// column; the ø must survive the helper's output.
		assertEquals("[WINSRV01\\S\u00f8ren, user, 1, S-1-5-21-1111111111-2222222222-3333333333-1005, "
				+ "S-1-5-21-1111111111-2222222222-3333333333-1004, S\u00f8ren]", row(messages[1], 8));
	}

	@Test
	public void excludedGroupsLoseTheirMembersToo() throws Exception
	{
		Message[] messages = CollectorRunner.run(new String[] {"win.any.GroupsV3", "GROUPS=administrators", "GROUPS= S-1-5-32-546 ",
				"GROUPS=WINSRV01\\weboperators", "EXCLUDE=true"});
		assertEquals(3, messages[0].getDataVector().size());
		assertTrue(row(messages[0], 1), row(messages[0], 1).startsWith("[BUILTIN\\Users,"));
		assertTrue(row(messages[0], 2), row(messages[0], 2).startsWith("[BUILTIN\\Backup Operators,"));
		// Four member rows remain, all from the two groups kept.
		assertEquals(5, messages[1].getDataVector().size());
		assertTrue(row(messages[1], 4), row(messages[1], 4).startsWith("[WINSRV01\\backup,"));
	}

	@Test
	public void aDomainControllerReportsTheDomainGroupsUnlessLocalOnBdc() throws Exception
	{
		File machine = StubMachine.copy();
		// Changing ProductType to LanmanNT makes the stub machine a domain controller, so the
		// domain groups appear alongside the builtin ones.
		StubMachine.edit(machine, "registry.reg", "\"ProductType\"=\"ServerNT\"", "\"ProductType\"=\"LanmanNT\"");
		String all = StubMachine.run(machine, "win.any.GroupsV3");
		assertTrue(all, all.contains("EXAMPLE\\Domain Users, 0, 1, 0, 1, 0, EXAMPLE, S-1-5-21-4444444444-5555555555-6666666666-513, All domain users"));
		assertTrue(all, all.contains("EXAMPLE\\Mail Recipients, 0, 0, 1, 0, 1, EXAMPLE,"));
		// LOCAL_ON_BDC=true keeps the builtin groups but leaves the domain groups out on this
		// machine.
		String local = StubMachine.run(machine, "win.any.GroupsV3", "LOCAL_ON_BDC=true");
		assertTrue(local, local.contains("BUILTIN\\Administrators, 1, 0, 0,"));
		assertTrue(local, !local.contains("EXAMPLE\\Domain Users, 0"));
	}
}
