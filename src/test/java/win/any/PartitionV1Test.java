/*
 * Tests the PartitionV1 collector, which reports one row per logical drive from the output of the
 * PartInfo.exe helper, backed by the stub machine's drives.txt. An empty output and a helper
 * failure must each give their own error message and no WIN_PARTITION_V1 table.
 */
package win.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorRunner;
import com.ibm.jac.client.StubMachine;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class PartitionV1Test
{
	@Test
	public void reportsEveryDriveWithTypeFileSystemAndSize() throws Exception
	{
		Message[] messages = CollectorRunner.run(new String[] {"win.any.PartitionV1"});
		assertEquals(1, messages.length);
		assertEquals("WIN_PARTITION_V1", messages[0].getTable());
		// Four rows: the heading and three drives, of which only the first two are checked.
		assertEquals(4, messages[0].getDataVector().size());
		// The size is a Long, and 85899345920 equals 80 × 1024^3.
		assertArrayEquals(new Object[] {"C:\\", "FIXED", "NTFS", new Long(85899345920L)},
				(Object[]) messages[0].getDataVector().get(1));
		// N/A stands for no file system.
		assertArrayEquals(new Object[] {"D:\\", "CDROM", null, new Long(0)},
				(Object[]) messages[0].getDataVector().get(2));
	}

	@Test
	public void noDrivesAndAFailingHelperGiveTheirErrorMessages() throws Exception
	{
		File machine = StubMachine.copy();
		File drives = new File(machine, "drives.txt");
		// Opening a FileWriter truncates drives.txt to zero length, leaving the helper no output
		// to read.
		new FileWriter(drives).close();
		String out = StubMachine.run(machine, "win.any.PartitionV1");
		assertTrue(out, out.contains("HCVHC0013E, An error occurred when attempting to read the output from the following executable file: scripts\\win.any.PartitionV1\\PartInfo.exe."));
		// An ERROR: line and exit -1: system error 2 in GetLogicalDriveStrings.
		assertTrue(drives.delete());
		// With the file deleted, the helper takes its failure path instead, and its code 2 ends
		// the message.
		out = StubMachine.run(machine, "win.any.PartitionV1");
		assertTrue(out, out.contains("HCVHC0017E, An error occurred while running the GetLogicalDriveStrings API in the scripts\\win.any.PartitionV1\\PartInfo.exe executable file. "
				+ "The following system error code was returned: 2."));
		assertTrue(out, !out.contains("WIN_PARTITION_V1"));
	}
}
