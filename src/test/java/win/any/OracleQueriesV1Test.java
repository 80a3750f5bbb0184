/*
 * Tests the OracleQueriesV1 collector on copies of the stub machine whose database instances are
 * seeded from oracle/<SID>.sql files. The tests cover the tables it prints, the password vault it
 * keeps, and its parsers for spool files, tnsnames.ora and listener.ora. The vault file lives in
 * the shared working folder, so keepVault and restoreVault bracket every test to keep runs
 * independent. run passes ORACLE_PASSWORD and VAULT_PASSWORD as parameters, and password reads
 * back the login a seed file currently records, which is how the tests see a changed password.
 */
package win.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;
import com.ibm.jac.client.StubMachine;
import com.ibm.jacx.db.tasks.ReadOraLstFilesTask;
import com.ibm.jacx.util.VaultObfuscator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OracleQueriesV1Test
{
	/** The vault of the tests' working folder, stubs/: kept and put back around every test. */
	private static final File VAULT = new File("vault/oravault.enc");
	/**
	 * The vault bytes taken before each test, which restoreVault writes back afterwards.
	 */
	private byte[] vault;

	@Before
	public void keepVault() throws IOException
	{
		vault = Files.readAllBytes(VAULT.toPath());
	}

	@After
	public void restoreVault() throws IOException
	{
		Files.write(VAULT.toPath(), vault);
		// The oravault_new.enc file written during a run is removed as well, so the next test does
		// not start with a never-applied password.
		new File("vault/oravault_new.enc").delete();
	}

	@Test
	public void reportsBothInstancesAndKeepsTheNewPasswordInTheVault() throws Exception
	{
		File machine = StubMachine.copy();
		String oracleDir = machine.getPath() + "/oracle/";
		// Appends /EXPIRED to ORCL2's seeded login. After the run, neither instance's login may
		// remain Welcome1, and ORCL2's may not even begin with it.
		StubMachine.edit(machine, "oracle/ORCL2.sql", "TSCM_USER/Welcome1\n", "TSCM_USER/Welcome1/EXPIRED\n");
		String out = run(machine, "Welcome1", "key");
		// ORCL2 (no SYSOPER) cannot list the archive logs; ORCL's archive destination gives its files; rows
		// without an account stay in place for the next instance; a temporary file is listed once.
		assertTrue(out, out.contains("ORCL, Archive Mode, Enabled\nORCL2, null, null\n"));
		// Rows carry absolute paths under the machine copy, so they are built from oracleDir
		// rather than written out.
		assertTrue(out, out.contains("ORCL, " + oracleDir + "arch/ORCL/ARC00101_0612345678.001, Everyone, 1179785, 1, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0\n"));
		assertTrue(out, out.contains("ORCL, " + oracleDir + "oradata/ORCL/redo02.log, null, null,"));
		assertTrue(out, out.contains("ORCL2, " + oracleDir + "oradata/ORCL2/redo01.log, null, null,"));
		assertTrue(out, out.contains("ORCL2, " + oracleDir + "utl, Everyone, 2032127,"));
		// The prefix must occur exactly twice inside the WIN_ORA_TEMP_FILES_V1 section. section
		// stops at the first blank line, so rows of other tables are not counted.
		assertEquals(2, count(section(out, "WIN_ORA_TEMP_FILES_V1"), "ORCL, " + oracleDir + "oradata/ORCL/temp02.dbf, "));
		assertTrue(out, out.contains("ORCL, log_archive_format, ARC%S_%R.%T\n"));
		assertTrue(out, out.contains("SID, USERNAME\nORCL, DBSNMP\nORCL2, SYSTEM\n"));
		assertTrue(out, out.contains("SID, SYNONYM_NAME, TABLE_OWNER, TABLE_NAME\nORCL, OLD_EMP, SCOTT, OLD_EMP\n\n"));
		assertTrue(out, out.contains("ORCL, DEFAULT, PASSWORD_VERIFY_FUNCTION, NULL\n"));
		assertTrue(out, out.contains("TIMESTAMP, LEVEL, ACTOR, DETAILS\n\n"));
		// 27 is the number of WIN_ORA_ table headings printed. Adding or dropping a table in the
		// collector changes this count.
		assertEquals(27, count(out, "Table: WIN_ORA_"));
		// Kept so it can be compared with the login after the later runs, which must not change it
		// again.
		String orcl = password(machine, "ORCL");
		assertFalse(orcl.equals("Welcome1") || password(machine, "ORCL2").startsWith("Welcome1"));

		// The next run logs in from the vault and keeps the password, which is younger than 2 hours.
		assertTrue(run(machine, "wrong", "key").contains("ORCL, Archive Mode, Enabled\n"));
		assertEquals(orcl, password(machine, "ORCL"));

		// Another vault password reads no vault, and ORACLE_PASSWORD is no longer the password.
		out = run(machine, "Welcome1", "other");
		assertTrue(out, out.contains("Table: ERROR"));
		assertTrue(out, out.contains("ORA-01017: invalid username/password; logon denied [sid: ORCL.EXAMPLE.COM]"));
		assertEquals(orcl, password(machine, "ORCL"));
	}

	@Test
	public void freshEntriesKeepTheirPasswordsWhenAnotherEntryHasExpired() throws Exception
	{
		File machine = StubMachine.copy();
		long now = System.currentTimeMillis();
		// Two entries are stamped now and one is stamped 3 hours back: 3 × 60 × 60 × 1000 =
		// 10800000 ms, beyond 2 hours. ORCL's entry is keyed by its global name.
		String text = entry("ORCL.EXAMPLE.COM", now) + entry("ORCL2", now) + entry("STOPPED", now - 3 * 60 * 60 * 1000);
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(VAULT))) {
			new VaultObfuscator("key").fusc(new DataInputStream(new ByteArrayInputStream(text.getBytes())), out);
		}
		String out = run(machine, "wrong", "key");
		assertTrue(out, out.contains("ORCL, Archive Mode, Enabled\n"));
		// With a wrong ORACLE_PASSWORD the login still succeeds from the vault. The two fresh
		// entries keep Welcome1 even though STOPPED is stale.
		assertEquals("Welcome1", password(machine, "ORCL"));
		assertEquals("Welcome1", password(machine, "ORCL2"));
	}

	@Test
	public void aWrongPasswordGivesTheErrorMessageAloneAndTheRightOneLogsInAfterIt() throws Exception
	{
		File machine = StubMachine.copy();
		// The wrong ORACLE_PASSWORD fails the first login. The run prints only the ERROR table and
		// leaves the login unchanged.
		String out = run(machine, "wrong", "key");
		assertTrue(out, out.contains("Table: ERROR\n=========================================\nKEY, MESSAGE\n"));
		assertTrue(out, out.contains("ORA-01017: invalid username/password; logon denied [sid: ORCL.EXAMPLE.COM]"));
		assertFalse(out, out.contains("WIN_ORA_"));
		assertEquals("Welcome1", password(machine, "ORCL"));

		// The never-applied password left in oravault_new.enc gives way to ORACLE_PASSWORD; the new one is kept.
		assertTrue(run(machine, "Welcome1", "key").contains("ORCL, Archive Mode, Enabled\n"));
		// The successful run changes ORCL's password, and the run after it logs in from the vault
		// despite the wrong ORACLE_PASSWORD.
		assertFalse(password(machine, "ORCL").equals("Welcome1"));
		assertTrue(run(machine, "wrong", "key").contains("ORCL, Archive Mode, Enabled\n"));
	}

	@Test
	public void archiveFilesAreFoundWhenVALUEHasALineOfItsOwnAfterADestinationThatIsNoPath() throws Exception
	{
		File machine = StubMachine.copy();
		// Widening VALUE to 4000 puts it on a line of its own in the spool. The second destination
		// below becomes a service string instead of a path, and the archive files must still be
		// found.
		StubMachine.edit(machine, "oracle/ORCL.sql", "value VARCHAR2(512)", "value VARCHAR2(4000)");
		StubMachine.edit(machine, "oracle/ORCL.sql", "('log_archive_dest_2', NULL)", "('log_archive_dest_2', 'SERVICE=standby LGWR ASYNC')");
		String out = section(run(machine, "Welcome1", "key"), "WIN_ORA_ARCHIVE_FILES_V1");
		assertTrue(out, out.contains("ORCL, " + machine.getPath() + "/oracle/arch/ORCL/ARC00101_0612345678.001, Everyone, "));
	}

	@Test
	public void spoolFilesAreReadInTheLayoutsOfSqlPlus() throws Exception
	{
		// The spool reader is driven directly. The context only needs the working folder, given
		// with a trailing separator, and the SID list, and each file is named <table>_<SID>.lst in
		// that folder.
		File dir = Files.createTempDirectory("spool").toFile();
		OracleQueriesV1 context = new OracleQueriesV1();
		context.setAttribute("CTXT_DEFAULT_WORKING_DIR", dir.getPath() + File.separator);
		context.setAttribute("CTXT_ORA_SID_ATTS", new String[] {"ORCL"});
		// Columns cut by the dash groups, a new page repeats the heading, the spool status line is no row.
		write(dir, "WIN_ORA_ROLE_PRIVS_V1_ORCL.lst", "", "GRANTEE    GRANTED_ROLE ADMIN_OPTION",
				"---------- ------------ ------------", "SYS        DBA          YES", "", "GRANTEE    GRANTED_ROLE ADMIN_OPTION",
				"---------- ------------ ------------", "SCOTT      CONNECT      NO", "", "Elapsed: 00:00:00.01", "currently spooling to x");
		// table() gives a Message whose row 0 is the column names. DEFAULT_ROLE has no heading in
		// the file and comes back null.
		Message roles = table("WIN_ORA_ROLE_PRIVS_V1", "SID", "GRANTEE", "GRANTED_ROLE", "ADMIN_OPTION", "DEFAULT_ROLE");
		ReadOraLstFilesTask.getInstance().process(roles, context);
		assertEquals(3, roles.getDataVector().size());
		assertArrayEquals(new Object[] {"ORCL", "SYS", "DBA", "YES", null}, (Object[]) roles.getDataVector().get(1));
		assertArrayEquals(new Object[] {"ORCL", "SCOTT", "CONNECT", "NO", null}, (Object[]) roles.getDataVector().get(2));
		// v$parameter with a VALUE wider than the line: name and value on lines of their own.
		write(dir, "WIN_ORA_PARAMETER_V1_ORCL.lst", "", "NAME", "--------", "VALUE", "--------", "audit_trail     ",
				"DB              ", "", "NAME", "--------", "VALUE", "--------", "ifile   ", "        ", "", "Elapsed: 00:00:00.01", "");
		Message parameters = table("WIN_ORA_PARAMETER_V1", "SID", "NAME", "VALUE");
		ReadOraLstFilesTask.getInstance().process(parameters, context);
		assertArrayEquals(new Object[] {"ORCL", "audit_trail", "DB"}, (Object[]) parameters.getDataVector().get(1));
		// The blank VALUE line gives an empty string, not null.
		assertArrayEquals(new Object[] {"ORCL", "ifile", ""}, (Object[]) parameters.getDataVector().get(2));
		assertEquals(3, parameters.getDataVector().size());
		// An error in place of the rows gives none; every file read is deleted.
		write(dir, "WIN_ORA_SYNONYM_V1_ORCL.lst", "SELECT a.synonym_name", "ERROR at line 1:", "ORA-00942: table or view does not exist", "");
		Message synonyms = table("WIN_ORA_SYNONYM_V1", "SID", "SYNONYM_NAME");
		ReadOraLstFilesTask.getInstance().process(synonyms, context);
		// Only the heading row remains.
		assertEquals(1, synonyms.getDataVector().size());
		// An empty folder shows that all three spool files were deleted after reading.
		assertEquals(0, dir.list().length);
	}

	@Test
	public void globalNamesComeFromTnsnamesForTheLocalHostElseFromTheListener() throws Exception
	{
		File dir = Files.createTempDirectory("admin").toFile();
		// The local host's address decides which tnsnames.ora entries count.
		String local = InetAddress.getLocalHost().getHostAddress();
		write(dir, "tnsnames.ora", "# comment", "ORCL =", "  (DESCRIPTION =", "    (ADDRESS = (PROTOCOL = TCP)(HOST = " + local + ")(PORT = 1521))",
				"    (CONNECT_DATA = (SID = orcl)(GLOBAL_NAME = ORCL.LOCAL.COM)))", "", "REMOTE =", "  (DESCRIPTION =",
				"    (ADDRESS = (PROTOCOL = TCP)(HOST = 192.0.2.10)(PORT = 1521))", "    (CONNECT_DATA = (SID = ORCL2)(GLOBAL_NAME = ORCL2.HQ.COM)))",
				"", "TEST = (DESCRIPTION = (ADDRESS = (HOST = " + local + "))(CONNECT_DATA = (SID = TEST)(GLOBAL_NAME = TEST.COM)))");
		write(dir, "listener.ora", "SID_LIST_LISTENER =", "  (SID_LIST =", "    (SID_DESC =", "      (GLOBAL_DBNAME = ORCL.EXAMPLE.COM)",
				"      (SID_NAME = ORCL)", "    )", "    (SID_DESC = (SID_NAME = ORCL2))", "    (SID_DESC = (GLOBAL_DBNAME = X.COM)(SID_NAME = OTHER))", "  )");
		Probe probe = new Probe();
		// Only ORCL qualifies. REMOTE names an active SID on another host, and TEST is local but
		// its SID is not active. The key keeps the file's lower-case spelling, orcl.
		HashMap tns = probe.tns(dir + "/tnsnames.ora", "ORCL", "ORCL2");
		assertEquals(1, tns.size());
		assertEquals("ORCL.LOCAL.COM", tns.get("orcl"));
		// ORCL gets its GLOBAL_DBNAME, ORCL2 has none and maps to null, and OTHER is not an active
		// SID so it is left out.
		HashMap listener = probe.listener(dir + "/listener.ora", "ORCL", "ORCL2");
		assertEquals(2, listener.size());
		assertEquals("ORCL.EXAMPLE.COM", listener.get("ORCL"));
		assertTrue(listener.containsKey("ORCL2") && listener.get("ORCL2") == null);
	}

	/** Reaches the parsers of the files in ORACLE_HOME\network\admin for some active instances. */
	static class Probe extends OracleQueriesV1
	{
		HashMap tns(String file, String... sids) throws IOException
		{
			// activate has to run first, because the parsers take the active SIDs from activeSID.
			activate(sids);
			return getTNSGlobalNames(file);
		}

		HashMap listener(String file, String... sids) throws IOException
		{
			activate(sids);
			return getListenerGlobalNames(file);
		}

		private void activate(String[] sids)
		{
			// Each row is SID_ATTS_DIM wide with the SID in column 0. The other attributes stay
			// null.
			activeSID = new String[sids.length][SID_ATTS_DIM];
			for (int i = 0; i < sids.length; i++) {
				activeSID[i][0] = sids[i];
			}
		}
	}

	private static String run(File machine, String oraclePassword, String vaultPassword) throws Exception
	{
		// Both passwords reach the collector as NAME=value parameters.
		return StubMachine.run(machine, "win.any.OracleQueriesV1", "ORACLE_PASSWORD=" + oraclePassword, "VAULT_PASSWORD=" + vaultPassword);
	}

	/** The plain text of one vault entry. */
	private static String entry(String id, long timestamp)
	{
		// An entry is a block of key=value lines whose keys are prefixed with the entry ID, closed
		// by a blank line. The timestamp is in milliseconds, as from System.currentTimeMillis.
		return "sid=" + id + "\n" + id + ".user=tscm_user\n" + id + ".passphrase=Welcome1\n" + id + ".timestamp=" + timestamp + "\n\n";
	}

	/** The password of TSCM_USER that the stand-in instance holds. */
	private static String password(File machine, String sid) throws IOException
	{
		String seed = new String(Files.readAllBytes(new File(machine, "oracle/" + sid + ".sql").toPath()), "UTF-8");
		// Group 1 takes the rest of the login line after the slash, so a marker such as /EXPIRED
		// is included in it.
		Matcher login = Pattern.compile("-- login=TSCM_USER/(.*)").matcher(seed);
		// The test fails if the seed file has no login line.
		assertTrue(login.find());
		return login.group(1);
	}

	/** The rows of one table in the printed messages. */
	private static String section(String out, String table)
	{
		// The section runs from its Table: heading to the first blank line after it. For an absent
		// table, start is -1 and substring throws.
		int start = out.indexOf("Table: " + table + "\n");
		return out.substring(start, out.indexOf("\n\n", start));
	}

	private static int count(String text, String part)
	{
		// Limit -1 keeps trailing empty pieces, so n matches always give n + 1 pieces, and
		// Pattern.quote makes the part literal. For example, "a,b," split on "," gives 3 pieces,
		// so the count is 2.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	private static Message table(String name, String... columns)
	{
		Message message = new Message(name);
		message.getDataVector().add(columns);
		return message;
	}

	private static void write(File dir, String name, String... lines) throws IOException
	{
		// Each line is written followed by the platform line separator, the last one included.
		Files.write(new File(dir, name).toPath(), Arrays.asList(lines));
	}

	@Test
	public void aListenerWithTheSidNameCloseOnTheNextLineAndADescWithoutSidNameIsRead() throws Exception
	{
		// This edits a listener.ora outside the machine copy, so the finally block puts the kept
		// bytes back even if the run fails.
		File listener = new File("c:\\oracle\\product\\10.2.0\\db_1\\network\\admin\\listener.ora");
		byte[] kept = Files.readAllBytes(listener.toPath());
		// The first replace moves ORCL's closing parenthesis to the next line. The second adds a
		// SID_DESC with a GLOBAL_DBNAME but no SID_NAME. The run must still log in to ORCL.
		String text = new String(kept, "UTF-8").replace("(SID_NAME = ORCL)\n", "(SID_NAME = ORCL\n      )\n").replace("(SID_NAME = ORCL2))\n",
				"(SID_NAME = ORCL2))\n    (SID_DESC = (GLOBAL_DBNAME = EXT.EXAMPLE.COM)(PROGRAM = extproc))\n");
		try {
			Files.write(listener.toPath(), text.getBytes("UTF-8"));
			String out = run(StubMachine.copy(), "Welcome1", "key");
			assertTrue(out, out.contains("ORCL, Archive Mode, Enabled\n"));
		} finally {
			Files.write(listener.toPath(), kept);
		}
	}

	@Test
	public void aUtlFileDirOfStarLeavesTheLaterActivitiesOfItsInstanceInPlace() throws Exception
	{
		File machine = StubMachine.copy();
		// With utl_file_dir set to '*', the output must hold no [UtlpwdFilesV1] text, and ORCL's
		// later row must still appear.
		StubMachine.edit(machine, "oracle/ORCL.sql", "('utl_file_dir', NULL)", "('utl_file_dir', '*')");
		String out = run(machine, "Welcome1", "key");
		assertFalse(out, out.contains("[UtlpwdFilesV1]"));
		assertTrue(out, out.contains("ORCL, 10, 2, 0, 4, 0, false\n"));
	}
}
