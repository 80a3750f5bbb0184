package any.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.jac.CollectorV2;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import win.any.XserverAclV2;

public class ParameterParserTest
{
	private final CollectorV2 collector = new XserverAclV2();

	private Hashtable parse(String name, String[] given, CollectorParameter parameter) throws CollectorException
	{
		collector.setParameterValues(name, new Vector(Arrays.asList(given)));
		return new ParameterParser(collector).parseParameters(new CollectorParameter[] {parameter});
	}

	/** The key of the error the parameter's values give. */
	private String errorKey(String name, String[] given, CollectorParameter parameter)
	{
		try {
			parse(name, given, parameter);
		} catch (CollectorException e) {
			return (String) ((Object[]) e.getErrorMessages(collector)[0].getDataVector().get(1))[0];
		}
		fail("no error for " + Arrays.asList(given));
		return null;
	}

	@Test
	public void theDefaultStandsOnlyForMissingValues() throws Exception
	{
		CollectorParameter flag = new CollectorParameter("FLAG", collector, 0, 1, 11, Boolean.FALSE);
		assertEquals(Collections.singletonList(Boolean.FALSE), parse("FLAG", new String[0], flag).get("FLAG"));
		assertEquals(Collections.singletonList(Boolean.TRUE), parse("FLAG", new String[] {"True"}, flag).get("FLAG"));
		CollectorParameter list = new CollectorParameter("LIST", collector, 0, 0, 10, null);
		assertEquals(Collections.EMPTY_LIST, parse("LIST", new String[0], list).get("LIST"));
	}

	@Test
	public void theNumberOfValuesIsChecked() throws Exception
	{
		assertEquals("HCVHC0009E", errorKey("KEY", new String[0], new CollectorParameter("KEY", collector, 1, 0, 10, null)));
		assertEquals("HCVHC0009E", errorKey("KEY", new String[0], new CollectorParameter("KEY", collector, true, true, 10, null)));
		assertEquals("HCVHC0010E", errorKey("ONE", new String[] {"a", "b"}, new CollectorParameter("ONE", collector, 0, 1, 10, null)));
		CollectorParameter many = new CollectorParameter("KEY", collector, 1, 0, 10, null);
		assertEquals(Arrays.asList(new String[] {"a", "b", "c"}), parse("KEY", new String[] {"a", "b", "c"}, many).get("KEY"));
	}

	@Test
	public void valuesTakeTheDeclaredType() throws Exception
	{
		assertEquals(Collections.singletonList(new Integer(2000)),
				parse("SIZE", new String[] {" 2000 "}, new CollectorParameter("SIZE", collector, false, true, 1, new Integer(1))).get("SIZE"));
		assertEquals(Collections.singletonList("C:\\scan"),
				parse("DIR", new String[] {"C:\\scan"}, new CollectorParameter("DIR", collector, 0, 1, 266, null)).get("DIR"));
		assertEquals("HCVHC0030E", errorKey("SIZE", new String[] {"big"}, new CollectorParameter("SIZE", collector, 0, 1, 1, null)));
		assertEquals("HCVHC0030E", errorKey("FLAG", new String[] {"yes"}, new CollectorParameter("FLAG", collector, 0, 1, 11, Boolean.FALSE)));
	}
}
