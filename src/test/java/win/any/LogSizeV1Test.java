package win.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorRunner;
import com.ibm.jac.client.StubMachine;

import java.io.File;

import org.junit.Test;

public class LogSizeV1Test
{
	@Test
	public void reportsFileSizeInMegabytesAndRetentionInDays() throws Exception
	{
		Message[] messages = CollectorRunner.run(new String[] {"win.any.LogSizeV1"});
		assertEquals(4, messages[0].getDataVector().size());
		assertArrayEquals(new Object[] {"Application", "C:\\WINDOWS\\system32\\config\\AppEvent.Evt", new Long(16), new Long(7)},
				(Object[]) messages[0].getDataVector().get(1));
		// Security's size of 20 matches its MaxSize of dword 01400000, which the next test
		// renames: 0x1400000 bytes is 20971520, or 20 times 1048576, so 20 MB.
		assertArrayEquals(new Object[] {"Security", "C:\\WINDOWS\\system32\\config\\SecEvent.Evt", new Long(20), new Long(0)},
				(Object[]) messages[0].getDataVector().get(2));
		// %windir% comes from the registry's environment, and never overwrite is -1.
		assertArrayEquals(new Object[] {"System", "C:\\WINDOWS\\system32\\config\\SysEvent.Evt", new Long(10), new Long(-1)},
				(Object[]) messages[0].getDataVector().get(3));
	}

	@Test
	public void anUnknownVariableOrAMissingValueGivesTheErrorAlone() throws Exception
	{
		File machine = StubMachine.copy();
		StubMachine.edit(machine, "registry.reg", "\"windir\"=", "\"other\"=");
		String out = StubMachine.run(machine, "win.any.LogSizeV1");
		assertTrue(out, out.contains("HCVWA0090E, HCVWA0090E An unknown environment variable windir was found"));
		assertTrue(out, !out.contains("WIN_LOG_SIZE_V1"));

		machine = StubMachine.copy();
		StubMachine.edit(machine, "registry.reg", "\"MaxSize\"=dword:01400000", "\"Other\"=dword:01400000");
		out = StubMachine.run(machine, "win.any.LogSizeV1");
		assertTrue(out, out.contains("HCVHC0101E, The MaxSize value of the HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\Eventlog\\Security registry key does not exist."));
	}

	@Test(timeout = 60000)
	public void aSystemRootThatCmdDoesNotPrintStaysInThePath() throws Exception
	{
		File machine = StubMachine.copy();
		// With SystemRoot gone from env.txt, the variable stays in the path as written instead of
		// failing the run the way the missing windir did.
		StubMachine.edit(machine, "env.txt", "SystemRoot=C:\\WINDOWS\n", "");
		String out = StubMachine.run(machine, "win.any.LogSizeV1");
		assertTrue(out, out.contains("\nApplication, %SystemRoot%\\system32\\config\\AppEvent.Evt, 16, 7\n"));
	}
}
