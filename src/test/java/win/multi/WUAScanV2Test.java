/*
 * Tests win.multi.WUAScanV2 on the StubMachine. The first table lists missing updates, and the
 * second records the catalog used as its canonical path, modification time and two flags. The
 * catalog is a local wsusscn2.cab, one downloaded from WSUSSCAN_URL to WSUSSCAN_DIR, or none in
 * network mode. error runs the collector with bad input and returns the single ERROR row as a code
 * and a message.
 */
package win.multi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;
import com.ibm.jac.client.StubMachine;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Vector;

import org.junit.Test;

public class WUAScanV2Test
{
	private static Object[] error(String... args) throws Exception
	{
		Message[] messages = StubMachine.collect("win.multi.WUAScanV2", args);
		// A failure must replace both normal tables with one ERROR table; row 1 holds the code and
		// the text.
		assertEquals(1, messages.length);
		assertEquals("ERROR", messages[0].getTable());
		return (Object[]) messages[0].getDataVector().get(1);
	}

	@Test
	public void listsTheMissingUpdatesOfTheOfflineCatalog() throws Exception
	{
		Message[] messages = StubMachine.collect("win.multi.WUAScanV2", "WSUSSCAN_DIR=machine/wsusscn2.cab");
		assertEquals(2, messages.length);
		Vector rows = messages[0].getDataVector();
		// The header plus five update rows.
		assertEquals(1 + 5, rows.size());
		assertArrayEquals(new Object[] {"Windows Server 2003 x64 Edition", "Microsoft", "KB2618444", "Not Found",
				"Cumulative Security Update for Internet Explorer 8 for Windows Server 2003 x64 Edition (KB2618444)", "2", "0"},
				(Object[]) rows.get(1));
		// Columns are product, vendor, KB article, status, title and two numeric strings; the last
		// one is the severity.
		assertArrayEquals(new Object[] {"Windows Server 2003", "Microsoft", "KB2506212", "Not Found",
				"Security Update for Windows Server 2003 x64 Edition (KB2506212)", "1", "1"}, (Object[]) rows.get(2));
		// A Low update keeps its severity, 3.
		assertEquals("3", ((Object[]) rows.get(3))[6]);
		// This row has vendor Not Reported and a null severity.
		assertArrayEquals(new Object[] {"Windows Server 2003 x64 Edition", "Not Reported", "KB2570791", "Not Found",
				"Update for Windows Server 2003 x64 Edition (KB2570791)", "0", null}, (Object[]) rows.get(5));
		File cab = new File("machine/wsusscn2.cab");
		// Both flags are 0 for a scan of a local catalog.
		assertArrayEquals(new Object[] {cab.getCanonicalPath(), new Timestamp(cab.lastModified()), (short) 0, (short) 0},
				(Object[]) messages[1].getDataVector().get(1));
	}

	@Test
	public void downloadsTheCatalogFromTheUrlAndAppliesTheFilter() throws Exception
	{
		// The target file does not exist yet in a fresh temporary directory, so the collector must
		// fetch it from WSUSSCAN_URL, a file: URI to the bundled catalog.
		File cab = new File(Files.createTempDirectory("wua").toFile(), "wsusscn2.cab");
		Message[] messages = StubMachine.collect("win.multi.WUAScanV2", "WSUSSCAN_DIR=" + cab, "WSUSSCAN_URL=" + new File("machine/wsusscn2.cab").toURI(),
				"UPDATES_FILTER=2", "IS_ASSIGNED=1");
		Vector rows = messages[0].getDataVector();
		assertEquals(1 + 2, rows.size());
		assertEquals("KB2296011", ((Object[]) rows.get(2))[2]);
		assertEquals(cab.getCanonicalPath(), ((Object[]) messages[1].getDataVector().get(1))[0]);
		// The downloaded copy stays at WSUSSCAN_DIR, and the catalog table records that path.
		assertTrue(cab.exists());
	}

	@Test
	public void networkModeAsksTheUpdateServiceAndRecordsNoCatalog() throws Exception
	{
		Message[] messages = StubMachine.collect("win.multi.WUAScanV2", "WUA_NETWORK_MODE=true", "UPDATES_FILTER=1");
		assertEquals(1 + 3, messages[0].getDataVector().size());
		// No catalog is used, so path and time are null; the first flag is 1 in network mode.
		assertArrayEquals(new Object[] {null, null, (short) 1, (short) 0}, (Object[]) messages[1].getDataVector().get(1));
	}

	@Test
	public void badParametersCatalogsAndScriptErrorsGiveTheErrorAlone() throws Exception
	{
		// 3 is rejected for UPDATES_FILTER, while 1 and 2 pass in the tests above.
		assertArrayEquals(new Object[] {"HCVHC0030E", "An incorrect value 3 for parameter UPDATES_FILTER was specified."},
				error("UPDATES_FILTER=3"));
		// A non-numeric IS_ASSIGNED gives the same error code.
		assertEquals("HCVHC0030E", error("IS_ASSIGNED=yes")[0]);
		assertArrayEquals(new Object[] {"HCVHC0052W", "The specified file or directory name is not valid: no/such/dir."},
				error("WSUSSCAN_DIR=no/such/dir"));
		// With no parameters, no wsusscn2.cab is found at the default location.
		String missing = (String) error()[1];
		assertTrue(missing, missing.endsWith("wsusscn2.cab' was not found"));
		File cab = new File(Files.createTempDirectory("wua").toFile(), "wsusscn2.cab");
		// A URL that cannot be read gives the incorrect-value code.
		assertEquals("HCVHC0030E", error("WSUSSCAN_DIR=" + cab, "WSUSSCAN_URL=file:/no/such/file")[0]);
		// A readable file that is not a catalog is copied to the target, then the script rejects
		// it and its message is relayed under HCVHC0004E.
		Object[] invalid = error("WSUSSCAN_DIR=" + cab, "WSUSSCAN_URL=" + new File("machine/env.txt").toURI());
		assertArrayEquals(new Object[] {"HCVHC0004E", "The scripts\\win.multi.WUAScanV2\\scm_wua_v2.vbs command returned the "
				+ "following error message:  0x80240021 The catalog file " + cab.getCanonicalPath() + " is not valid."}, invalid);
	}
}
