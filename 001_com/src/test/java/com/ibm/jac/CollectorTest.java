package com.ibm.jac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import win.any.OSLevelV1;
import win.utils.NoSuchKeyException;

public class CollectorTest
{
	private static final String DESCRIPTION = "Description: Returns the operating system name, level, service pack, and build level.";

	private final Collector collector = new OSLevelV1();

	private static Object[] errorRow(Message message)
	{
		assertEquals("ERROR", message.getTable());
		assertArrayEquals(new Object[] {"KEY", "MESSAGE"}, (Object[]) message.getDataVector().get(0));
		return (Object[]) message.getDataVector().get(1);
	}

	@Test
	public void errorMessagesTakeTheCatalogTextWhenTheCatalogHoldsTheKey()
	{
		Object[] fromCatalog = errorRow(collector.errorMessage("description", "win.any.OSLevelV1Messages", "Default {0}.", new Object[] {"K"}));
		assertEquals("description", fromCatalog[0]);
		assertTrue((String) fromCatalog[1], ((String) fromCatalog[1]).startsWith(DESCRIPTION));
		assertArrayEquals(new Object[] {"HCVHC0000E", "Default K."},
				errorRow(collector.errorMessage("HCVHC0000E", "com.ibm.jac.msg.CollectorMessages", "Default {0}.", new Object[] {"K"})));
		assertArrayEquals(new Object[] {"X", "Default {0}."}, errorRow(collector.errorMessage("X", null, "Default {0}.")));
		assertArrayEquals(new Object[] {"HCVHC0100E", "The K registry key does not exist."},
				errorRow(collector.errorMessage(new NoSuchKeyException("HCVHC0100E", "win.utils.WinRegistryMessages",
						"The {0} registry key does not exist.", new Object[] {"K"}))));
	}

	@Test
	public void logMessagesAreFormattedTheSameWay()
	{
		PrintStream err = System.err;
		ByteArrayOutputStream logged = new ByteArrayOutputStream();
		System.setErr(new PrintStream(logged, true));
		try {
			collector.logMessage("description", "win.any.OSLevelV1Messages", "Default {0}.", new Object[] {"K"});
			collector.logMessage("X", null, "Plain {0} text.", new Object[] {"K"});
		} finally {
			System.setErr(err);
		}
		assertTrue(logged.toString(), logged.toString().contains(DESCRIPTION));
		assertTrue(logged.toString(), logged.toString().contains("Plain K text."));
	}
}
