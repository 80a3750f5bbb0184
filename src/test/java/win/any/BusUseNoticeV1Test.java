package win.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorRunner;
import com.ibm.jac.client.StubMachine;

import java.io.File;

import org.junit.Test;

public class BusUseNoticeV1Test
{
	/**
	 * Header line of the policy key in registry.reg, which the second test replaces to hide the
	 * key.
	 */
	private static final String POLICIES = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Policies\\system]";

	@Test
	public void reportsTheNoticeOfThePolicyKey() throws Exception
	{
		Message[] messages = CollectorRunner.run(new String[] {"win.any.BusUseNoticeV1"});
		assertArrayEquals(new Object[] {"Notice to users", "This system is for authorized use only. Activity may be monitored.",
				new Short((short) 1)}, (Object[]) messages[0].getDataVector().get(1));
	}

	@Test
	public void fallsBackToWinlogonAndToTheHeaderAlone() throws Exception
	{
		File machine = StubMachine.copy();
		// With legalnoticecaption renamed and DisableCAD set to 1, the caption and text must come
		// from the Winlogon values filled in by the next edit.
		StubMachine.edit(machine, "registry.reg", "\"DisableCAD\"=dword:00000000\n\"legalnoticecaption\"", "\"DisableCAD\"=dword:00000001\n\"other\"");
		StubMachine.edit(machine, "registry.reg", "\"LegalNoticeCaption\"=\"\"\n\"LegalNoticeText\"=\"\"", "\"LegalNoticeCaption\"=\"Hi\"\n\"LegalNoticeText\"=\"Text\"");
		String out = StubMachine.run(machine, "win.any.BusUseNoticeV1");
		assertTrue(out, out.endsWith("ENABLED\nHi, Text, 0\n\n"));

		StubMachine.edit(machine, "registry.reg", POLICIES, "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Other]");
		StubMachine.edit(machine, "registry.reg", "CurrentVersion\\Winlogon]", "CurrentVersion\\Other]");
		out = StubMachine.run(machine, "win.any.BusUseNoticeV1");
		// With neither key present, the output ends right after the header line, so no notice row
		// is reported.
		assertTrue(out, out.endsWith("ENABLED\n\n"));
	}
}
