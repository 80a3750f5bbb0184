/*
 * Tests the SavV1 collector of the antivirus product's versions, definitions, scan and update
 * times. It uses the stub machine's version 7 layout, plus version 5 and SweepNT layouts built on
 * a machine copy. write appends, so several calls can build one file, and a call on registry.reg
 * adds sections after the existing ones.
 */
package win.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorRunner;
import com.ibm.jac.client.StubMachine;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Timestamp;

import org.junit.Test;

public class SavV1Test
{
	/**
	 * The opening of the product's registry sections. Renaming it in registry.reg hides the
	 * installed product.
	 */
	private static final String KEY = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Sophos\\";
	private static final String HEADER = "PRODUCT_VERSION, ENGINE_VERSION, VIRUS_DEFN_VERSION, VIRUS_DEFN_DATE, "
			+ "LAST_SCAN_DATE, LAST_UPDATED, AUTOUPDATE_REPEAT_MINUTES";

	@Test
	public void reportsVersion7FromItsScannerAndFiles() throws Exception
	{
		Message[] messages = CollectorRunner.run(new String[] {"win.any.SavV1"});
		assertEquals(1, messages.length);
		assertEquals("WIN_SAV_V1", messages[0].getTable());
		assertEquals(2, messages[0].getDataVector().size());
		// The later scan was interrupted, so the last completed one is reported.
		assertArrayEquals(new Object[] {"7.6.X", "3.10.2", "4.55", null, Timestamp.valueOf("2026-12-16 02:00:05"),
				Timestamp.valueOf("2026-12-17 06:50:12"), new Integer(10)},
				(Object[]) messages[0].getDataVector().get(1));
	}

	@Test
	public void version5ReadsSvfXmlAndSweepNtItsOwnFiles() throws Exception
	{
		File machine = StubMachine.copy();
		String base = machine.getPath() + "/";
		// Removing Path and pointing Installation Path at a folder of the copy steers the
		// collector to the version 5 files under au.
		StubMachine.edit(machine, "registry.reg", "\"Path\"=\"C:\\\\Program Files (x86)\\\\Sophos\\\\Sophos Anti-Virus\\\\\"\n", "");
		StubMachine.edit(machine, "registry.reg", "\"Installation Path\"=\"C:\\\\Program Files (x86)\\\\Sophos\\\\AutoUpdate\"",
				"\"Installation Path\"=\"" + base + "au\"");
		write(machine, "au\\\\Cache\\savxp", "");
		// This svf.xml gives the product, engine and definition versions of the expected row:
		// 5.2.1, 2.35.0 and 4.02.
		write(machine, "au\\\\Cache\\savxp\\svf.xml", "<svf>\n <ProductVersion>5.2.1</ProductVersion>\n"
				+ " <EngineVersion>2.35.0</EngineVersion>\n <VirusDataVersion>4.02</VirusDataVersion>\n</svf>\n");
		// A Config folder without ischedlocal.cfg means the default of 60 minutes.
		write(machine, "au\\Config", "");
		String out = StubMachine.run(machine, "win.any.SavV1");
		// The scan and update times match the version 7 case, while the repeat becomes the default
		// 60.
		assertTrue(out, out.contains(HEADER + "\n5.2.1, 2.35.0, 4.02, null, 2026-12-16 02:00:05.0, 2026-12-17 06:50:12.0, 60\n"));

		machine = StubMachine.copy();
		base = machine.getPath() + "/";
		// Renaming the product sections and appending a SweepNT section with InstallationStatus 1
		// switches to the SweepNT path, which reads readntg.txt and sweep.log.
		StubMachine.edit(machine, "registry.reg", KEY, "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Removed\\");
		write(machine, "registry.reg", KEY + "SweepNT]\n\"InstallationStatus\"=dword:00000001\n\"Version\"=\"3.96\"\n"
				+ "\"Path\"=\"" + base + "sweep\"\n");
		new File(machine, "sweep").mkdir();
		write(machine, "sweep\\readntg.txt", "Virus engine version: 2.40.2\nVirus data version: 4.12, 16 Dec 2026\n");
		// The expected scan, 2026-12-15 23:10:07, is the second line, the last "scheduled job
		// completed" one. The "exit" line after it is not taken.
		write(machine, "sweep\\sweep.log", "Monday, December 14, 2026 23:10 scheduled job completed\n"
				+ "Tuesday, December 15, 2026 23:10:07 scheduled job completed\nTuesday, December 15, 2026 23:11 exit\n");
		out = StubMachine.run(machine, "win.any.SavV1");
		// SweepNT gives the definition date as text, 16 Dec 2026, and leaves the update time and
		// repeat null.
		assertTrue(out, out.contains(HEADER + "\n3.96, 2.40.2, 4.12, 16 Dec 2026, 2026-12-15 23:10:07.0, null, null\n"));
	}

	@Test
	public void noProductKeyOrASweepNtKeyWithoutInstallationStatusIsNotInstalled() throws Exception
	{
		File machine = StubMachine.copy();
		StubMachine.edit(machine, "registry.reg", KEY, "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Removed\\");
		// This SweepNT section has no InstallationStatus, so the product counts as not installed.
		write(machine, "registry.reg", KEY + "SweepNT]\n\"Version\"=\"3.96\"\n");
		String out = StubMachine.run(machine, "win.any.SavV1");
		assertTrue(out, out.contains("Table: WIN_SAV_V1"));
		// Ending with the heading means the table has no data row.
		assertTrue(out, out.trim().endsWith("=\n" + HEADER));
	}

	/** Appends text to a file of the machine copy (creating it). */
	private static void write(File machine, String name, String text) throws Exception
	{
		// CREATE with APPEND makes a missing file and otherwise adds to its end. The text is
		// written as UTF-8.
		Files.write(new File(machine, name).toPath(), text.getBytes("UTF-8"), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
