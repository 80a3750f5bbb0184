/*
 * Checks the AdminPassPropV1 collector on the stock stub machine, where it yields one
 * WIN_ADMINPASSPROP_V1 table. On a copy without domainpolicy.txt, its printed output carries only
 * the script's error text.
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

public class AdminPassPropV1Test
{
	@Test
	public void reportsTheDomainPasswordFlags() throws Exception
	{
		Message[] messages = CollectorRunner.run(new String[] {"win.any.AdminPassPropV1"});
		assertEquals(1, messages.length);
		assertEquals("WIN_ADMINPASSPROP_V1", messages[0].getTable());
		// The data vector holds the header row at index 0, so a size of 2 means exactly one data
		// row.
		assertEquals(2, messages[0].getDataVector().size());
		assertArrayEquals(new Object[] {"1", "0"}, (Object[]) messages[0].getDataVector().get(1));
	}

	@Test
	public void aScriptThatExitsNonZeroGivesItsErrorText() throws Exception
	{
		File machine = StubMachine.copy();
		new File(machine, "domainpolicy.txt").delete();
		String out = StubMachine.run(machine, "win.any.AdminPassPropV1");
		assertTrue(out, out.contains("HCVHC0014E, The adminpassprop.vbs executable file returned the following error message: "
				+ "adminpassprop.vbs: The specified domain either does not exist or could not be contacted."));
		// Checking for the table name confirms that the error replaces the result instead of
		// appearing beside it.
		assertTrue(out, !out.contains("WIN_ADMINPASSPROP_V1"));
	}
}
