/*
 * Checks that ParameterParser rejects a non-numeric value for an integer parameter with error
 * HCVHC0030E.
 */
package any.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.jac.CollectorV2;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import win.any.XserverAclV2;

public class ParameterParserTest
{
	@Test
	public void aValueThatIsNoNumberGivesTheIncorrectValueError() throws Exception
	{
		// No collector test gives an integer parameter a value that is no number.
		CollectorV2 collector = new XserverAclV2();
		// "big" is the only value given, so the parser must reject it.
		collector.setParameterValues("SIZE", new Vector(Arrays.asList(new String[] {"big"})));
		try {
			new ParameterParser(collector).parseParameters(new CollectorParameter[] {new CollectorParameter("SIZE", collector, 0, 1, CollectorParameter.TYPE_INTEGER, null)});
			// Reached only if parseParameters returns without throwing.
			fail();
		} catch (CollectorException e) {
			// Row 1 of the first error message's data holds the message key and its text with the
			// value filled in.
			assertEquals("[HCVHC0030E, An incorrect value big for parameter SIZE was specified.]",
					Arrays.asList((Object[]) e.getErrorMessages(collector)[0].getDataVector().get(1)).toString());
		}
	}
}
