/*
 * Checks the NavV2 collector of the endpoint protection client's settings in two ways. One test
 * runs it through CollectorRunner on the default stub machine. The others copy the stub machine,
 * edit one of its files with StubMachine.edit and search the text printed by StubMachine.run.
 * Those searches look for HEADER, a newline and the expected row, so they depend on the column
 * order and on the comma-and-space layout of the printout.
 */
package win.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorRunner;
import com.ibm.jac.client.StubMachine;

import java.io.File;
import java.sql.Timestamp;

import org.junit.Test;

public class NavV2Test
{
	/**
	 * The column heading line exactly as printed. The edited-machine tests search for it directly
	 * followed by the row, so a renamed or reordered column has to change here too.
	 */
	private static final String HEADER = "NAV_CLIENT_VERSION, LIVE_UPDATE_TIME, LIVE_UPDATE_DAY_OF_WEEK, LIVE_UPDATE_DATE_OF_MONTH, "
			+ "LAST_VIRUS_DEFN_UPDATE, LAST_SCAN_DATE, FILES_AUTOPROTECT_ENABLED, OTHER_MAIL_AUTOPROTECT_ENABLED, "
			+ "LOTUS_AUTOPROTECT_ENABLED, AUTOPROTECTION_RUNNING, VIRUS_DEF_WATCH_RUNNING, PARENT_SERVER, "
			+ "LIVE_UPDATE_CONTINOUSLY, LIVE_UPDATE_EVERY_HOUR, LAST_VIRUS_DEFN_DAT_VERSION, SCAN_ENGINE_VERSION";

	@Test
	public void reportsTheEndpointProtectionClientsSettings() throws Exception
	{
		Message[] messages = CollectorRunner.run(new String[] {"win.any.NavV2"});
		assertEquals(1, messages.length);
		assertEquals(2, messages[0].getDataVector().size());
		// Weekly LiveUpdate on day 3 at 0x51c minutes; Rtvscan.exe runs, DefWatch.exe does not
		// but LUALL.EXE does; the parent server comes from Sylink.xml, the definitions version
		// from definfo.dat.
		assertArrayEquals(new Object[] {"11.0.6005.562", "21:48", 3, null, Timestamp.valueOf("2009-06-15 12:30:00"),
				Timestamp.valueOf("2009-06-16 08:00:00"), "1", "1", "0", "1", "1", "sepm01.example.com", null, null,
				"20090615.017", "81.1.0.7"}, (Object[]) messages[0].getDataVector().get(1));
	}

	@Test
	public void version5ReadsTheSystemTimeDatesAndTheParentValue() throws Exception
	{
		File machine = StubMachine.copy();
		// Changing the reported file version to a 5.x one sends the collector down its version 5
		// path. That path reads the dates from binary SystemTime values and the parent server from
		// the Parent value added below.
		StubMachine.edit(machine, "fileversions.txt", "|11.0.6005.562", "|5.10.0.1");
		// The new keys go right after the first header line of the registry file: the header is
		// replaced with itself plus the new sections.
		StubMachine.edit(machine, "registry.reg", "Windows Registry Editor Version 5.00\n", "Windows Registry Editor Version 5.00\n\n"
				+ "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Symantec\\Norton Antivirus\\Virus Defs\\LastUpdate]\n"
				+ "\"SystemTime\"=hex:d5,07,0a,00,05,00,0f,00,00,00,00,00,00,00,00,00\n\n"
				+ "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Symantec\\Norton Antivirus\\LastScan]\n"
				+ "\"SystemTime\"=hex:d5,07,0c,00,06,00,1f,00,00,00,00,00,00,00,00,00\n\n"
				+ "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion]\n"
				+ "\"Parent\"=\"avserver01\"\n");
		String out = StubMachine.run(machine, "win.any.NavV2");
		// SYSTEMTIME months count from 1: October 15 and December 31 of 2005.
		assertTrue(out, out.contains(HEADER + "\n5.10.0.1, null, null, null, 2005-10-15 00:00:00.0, 2005-12-31 00:00:00.0, "
				+ "0, 0, 0, 1, 0, avserver01, null, null, 20090615.017, null\n"));
	}

	@Test
	public void anEmptyDayOfWeekGivesDayZero() throws Exception
	{
		File machine = StubMachine.copy();
		// An empty string in place of the DWORD must still give the number 0, not null or an
		// error. Only the row up to the day column is checked.
		StubMachine.edit(machine, "registry.reg", "\"DayOfWeek\"=dword:00000003", "\"DayOfWeek\"=\"\"");
		String out = StubMachine.run(machine, "win.any.NavV2");
		assertTrue(out, out.contains(HEADER + "\n11.0.6005.562, 21:48, 0, null, "));
	}

	@Test
	public void noInstallationOrNoClientFileGivesTheHeaderAlone() throws Exception
	{
		File machine = StubMachine.copy();
		// Renaming the Install key hides the installation. Only the heading is printed, then a
		// blank line, and no version appears.
		StubMachine.edit(machine, "registry.reg", "Symantec AntiVirus\\Install\\", "Symantec AntiVirus\\Setup\\");
		String out = StubMachine.run(machine, "win.any.NavV2");
		assertTrue(out, out.contains(HEADER + "\n\n") && !out.contains("11.0.6005.562"));

		machine = StubMachine.copy();
		// Here the installation stays but the scanner executable is renamed in the version list.
		// This must also give the empty table rather than an ERROR table.
		StubMachine.edit(machine, "fileversions.txt", "Endpoint Protection\\Rtvscan.exe|", "Endpoint Protection\\Smc.exe|");
		out = StubMachine.run(machine, "win.any.NavV2");
		assertTrue(out, out.contains(HEADER + "\n\n") && !out.contains("Table: ERROR"));
	}
}
