/*
 * Tests the NetAccountsV1 collector. Its single row joins the account policy values that a helper
 * reads from accountpolicy.txt with the password expiry warning from registry.reg. A missing
 * registry value gives null in the last column only, while a missing policy line turns the whole
 * run into an ERROR table.
 */
package win.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorRunner;
import com.ibm.jac.client.StubMachine;

import java.io.File;

import org.junit.Test;

public class NetAccountsV1Test
{
	@Test
	public void reportsThePolicyOfTheHelperAndTheExpiryWarningOfTheRegistry() throws Exception
	{
		Message[] messages = CollectorRunner.run(new String[] {"win.any.NetAccountsV1"});
		assertEquals(1, messages.length);
		assertEquals("WIN_NET_ACCOUNTS_V1", messages[0].getTable());
		assertEquals(2, messages[0].getDataVector().size());
		// The last column, 14, is the registry DWORD 0000000e. The other eight come from the
		// policy file, for example 7 from MinPasswordLength=7.
		assertArrayEquals(new Object[] {new Integer(-1), new Integer(0), new Integer(42), new Integer(7),
				new Integer(24), new Integer(5), new Integer(30), new Integer(30), new Integer(14)},
				(Object[]) messages[0].getDataVector().get(1));
	}

	@Test
	public void aMissingExpiryWarningLeavesItsColumnEmpty() throws Exception
	{
		File machine = StubMachine.copy();
		StubMachine.edit(machine, "registry.reg", "\"PasswordExpiryWarning\"=dword:0000000e\n", "");
		// Raising MinPasswordLength to 12 shows the policy columns are still read when the
		// registry value is gone.
		StubMachine.edit(machine, "accountpolicy.txt", "MinPasswordLength=7", "MinPasswordLength=12");
		String out = StubMachine.run(machine, "win.any.NetAccountsV1");
		assertTrue(out, out.contains("-1, 0, 42, 12, 24, 5, 30, 30, null"));
	}

	@Test
	public void theHelpersTaggedErrorBecomesTheErrorMessage() throws Exception
	{
		File machine = StubMachine.copy();
		// Without the LockoutDuration line the helper reports its tagged error, and that error
		// replaces the data table altogether.
		StubMachine.edit(machine, "accountpolicy.txt", "LockoutDuration=30\n", "");
		String out = StubMachine.run(machine, "win.any.NetAccountsV1");
		assertTrue(out, out.contains("Table: ERROR"));
		assertTrue(out, out.contains("HCVWA0117E, HCVWA0117E An error occurred while collecting account lockout information."));
		assertTrue(out, !out.contains("WIN_NET_ACCOUNTS_V1"));
	}
}
