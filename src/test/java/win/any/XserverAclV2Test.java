/*
 * Starts one Xvfb process per test on a free display, runs win.any.XserverAclV2 against it with
 * DISPLAY_VALUE parameters, and checks the IPv4 and IPv6 tables. Each row holds whether a server
 * is running, whether access control is on, and the display. The xvfb field holds the process a
 * test starts, and stopXvfb ends it after each test. The tests need Xvfb on the path and free TCP
 * ports from 6057 up on localhost.
 */
package win.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorRunner;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Runs the collector against real Xvfb servers listening on TCP (-noreset: no reset between its connections). */
public class XserverAclV2Test
{
	private Process xvfb;

	/** The first display from the one given on with no lock file and nothing on its port. */
	private static int freeDisplay(int from)
	{
		// The loop has no upper bound and runs until a display passes both checks. Display n uses
		// port 6000+n and lock file /tmp/.Xn-lock; for example, 57 is checked at port 6057.
		for (int n = from;; n++) {
			if (!new File("/tmp/.X" + n + "-lock").exists() && !listening(n)) {
				return n;
			}
		}
	}

	private static boolean listening(int display)
	{
		// A successful connect means something is listening. The socket is closed at once by
		// try-with-resources, and any IOException, including a refused connection, reads as free.
		try (Socket socket = new Socket("127.0.0.1", 6000 + display)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Starts Xvfb on a free display with TCP listening and the options given; returns the display. */
	private int startXvfb(String... options) throws Exception
	{
		int display = freeDisplay(57);
		List<String> command = new ArrayList<String>(Arrays.asList("Xvfb", ":" + display, "-listen", "tcp", "-noreset"));
		command.addAll(Arrays.asList(options));
		xvfb = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
		// Polls at most 100 times at 100 ms, about ten seconds. It returns the display even if the
		// server never started listening.
		for (int i = 0; i < 100 && !listening(display); i++) {
			Thread.sleep(100);
		}
		return display;
	}

	@After
	public void stopXvfb() throws Exception
	{
		if (xvfb != null) {
			xvfb.destroy();
			// waitFor blocks until the process has exited, so the next test starts without this
			// server still running.
			xvfb.waitFor();
		}
	}

	private static void assertRows(Message message, Object[][] rows)
	{
		List data = message.getDataVector();
		assertArrayEquals(new Object[] {"X_SERVER_RUNNING", "ACL_ENABLED", "DISPLAY"}, (Object[]) data.get(0));
		// Row 0 is the header, so k expected rows means k+1 entries; an empty array expects the
		// header alone.
		assertEquals(rows.length + 1, data.size());
		for (int i = 0; i < rows.length; i++) {
			assertArrayEquals(rows[i], (Object[]) data.get(i + 1));
		}
	}

	@Test
	public void accessControlOnReadsEnabledOverIPv4AndOnWindowsServer2008OverIPv6() throws Exception
	{
		int n = startXvfb();
		// Set only now: the JDK has chosen its process launcher and socket options by the real os.name.
		String osName = System.getProperty("os.name");
		// With this os.name the test expects a filled IPv6 table. The value is restored in finally
		// even if the run throws.
		System.setProperty("os.name", "Windows Server 2008 R2");
		Message[] messages;
		try {
			// The same display passed twice yields two identical rows in each table.
			messages = CollectorRunner.run(new String[] {"win.any.XserverAclV2",
					"DISPLAY_VALUE=" + n, "DISPLAY_VALUE=" + n});
		} finally {
			System.setProperty("os.name", osName);
		}
		Short on = Short.valueOf((short) 1);
		assertEquals("WIN_XSERVER_ACL_V2", messages[0].getTable());
		assertRows(messages[0], new Object[][] {{on, on, "127.0.0.1:" + n}, {on, on, "127.0.0.1:" + n}});
		assertEquals("WIN_XSERVER_ACL_IPV6_V2", messages[1].getTable());
		assertRows(messages[1], new Object[][] {{on, on, "::1!" + n}, {on, on, "::1!" + n}});
	}

	@Test
	public void aServerThatRefusesAClientWithoutAuthorizationIsRunningWithAccessControlOn() throws Exception
	{
		// An Xauthority file of one MIT-MAGIC-COOKIE-1 entry for any address and display.
		File cookies = File.createTempFile("xauth", null);
		cookies.deleteOnExit();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(cookies))) {
			out.writeShort(0xffff);
			out.writeInt(0);
			out.writeShort(18);
			out.writeBytes("MIT-MAGIC-COOKIE-1");
			out.writeShort(16);
			out.write(new byte[16]);
		}
		// -auth makes the server check clients against this file. The collector is expected to
		// read that as running with access control on.
		int n = startXvfb("-auth", cookies.getPath());
		Message[] messages = CollectorRunner.run(new String[] {"win.any.XserverAclV2", "DISPLAY_VALUE=" + n});
		Short on = Short.valueOf((short) 1);
		assertRows(messages[0], new Object[][] {{on, on, "127.0.0.1:" + n}});
	}

	@Test
	public void accessControlOffReadsDisabledAndIPVersion4LeavesTheIPv6TableEmpty() throws Exception
	{
		// -ac turns access control off, which is expected as ACL_ENABLED 0.
		int n = startXvfb("-ac");
		Message[] messages = CollectorRunner.run(new String[] {"win.any.XserverAclV2",
				"DISPLAY_VALUE=" + n, "IP_VERSION=4"});
		assertRows(messages[0], new Object[][] {{Short.valueOf((short) 1), Short.valueOf((short) 0), "127.0.0.1:" + n}});
		// IP_VERSION=4 leaves the IPv6 table with its header only.
		assertRows(messages[1], new Object[0][]);
	}

	@Test
	public void aDisplayWithNoServerIsNotRunningAndIPv6IsUnsupportedElsewhere() throws Exception
	{
		int n = freeDisplay(57);
		Message[] messages = CollectorRunner.run(new String[] {"win.any.XserverAclV2", "DISPLAY_VALUE=" + n});
		// With nothing listening, running is 0 and ACL_ENABLED is null.
		assertRows(messages[0], new Object[][] {{Short.valueOf((short) 0), null, "127.0.0.1:" + n}});
		// Under the unchanged os.name the IPv6 table holds a single UNSUPPORTED row.
		assertRows(messages[1], new Object[][] {{null, null, "UNSUPPORTED"}});
	}
}
