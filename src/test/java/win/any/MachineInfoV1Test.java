/*
 * Runs the MachineInfoV1 collector through CollectorRunner on the default stub machine. It checks
 * for one message holding a heading row and a single data row of two SIDs.
 */
package win.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorRunner;

import org.junit.Test;

public class MachineInfoV1Test
{
	@Test
	public void reportsTheMachineAndDomainSids() throws Exception
	{
		Message[] messages = CollectorRunner.run(new String[] {"win.any.MachineInfoV1"});
		assertEquals(1, messages.length);
		assertEquals("WIN_MACHINEINFO_V1", messages[0].getTable());
		// Size 2 is the heading row plus one data row, and index 1 is that data row.
		assertEquals(2, messages[0].getDataVector().size());
		assertArrayEquals(new Object[] {"S-1-5-21-1111111111-2222222222-3333333333", "S-1-5-21-4444444444-5555555555-6666666666"},
				(Object[]) messages[0].getDataVector().get(1));
	}
}
