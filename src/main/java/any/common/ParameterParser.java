/*
 * Reads a collector's handed-in String values against its parameter declarations and returns a
 * Hashtable from each parameter name to a Vector of converted values. Each declaration is handled
 * in array order, and the first count or conversion error stops the whole parse with a
 * CollectorException.
 */
package any.common;

import com.ibm.jac.CollectorV2;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads a collector's parameter values as its declarations say: fills in the default where no
 * value is given, checks the number of values and converts each one to the declared type.
 */
public class ParameterParser
{
	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	private final CollectorV2 collector;

	public ParameterParser(CollectorV2 collector)
	{
		this.collector = collector;
	}

	/** Parameter name to the Vector of its converted values. */
	public Hashtable parseParameters(CollectorParameter[] parameters) throws CollectorException
	{
		Hashtable parsed = new Hashtable();
		for (int i = 0; i < parameters.length; i++) {
			CollectorParameter parameter = parameters[i];
			// getParameterValues gives a fresh Vector, so removing an entry here leaves the
			// collector's own values untouched; only the first null entry is dropped.
			Vector given = collector.getParameterValues(parameter.name);
			given.removeElement(null);
			Vector values = new Vector();
			// The default is used only when no value is given, and it is stored as is, without
			// conversion.
			if (given.isEmpty() && parameter.defaultValue != null) {
				values.addElement(parameter.defaultValue);
			}
			// A single-valued parameter with two or more values gets the more specific error
			// HCVHC0010E before the general count check.
			if (parameter.maxCount == 1 && given.size() > 1) {
				throw new CollectorException("HCVHC0010E", COMMON_MESSAGE_CATALOG,
						"Parameter {0} cannot have more than one value.", new Object[] {parameter.name});
			}
			// The default counts toward the minimum. For example, minCount 1 with no values and a
			// default passes (0 + 1 >= 1), but without a default it fails. A maxCount of 0 means
			// no upper limit.
			if (given.size() + values.size() < parameter.minCount
					|| (parameter.maxCount > 0 && given.size() > parameter.maxCount)) {
				throw new CollectorException("HCVHC0009E", COMMON_MESSAGE_CATALOG,
						"Incorrect values for parameter {0} were specified.", new Object[] {parameter.name});
			}
			for (int j = 0; j < given.size(); j++) {
				values.addElement(convert(parameter, (String) given.elementAt(j)));
			}
			parsed.put(parameter.name, values);
		}
		return parsed;
	}

	private static Object convert(CollectorParameter parameter, String value) throws CollectorException
	{
		// Only the low byte is the type. For example, 0x101 reads as 1 (integer) and its flag bits
		// are ignored.
		int type = parameter.type & 0xff;
		if (type == CollectorParameter.TYPE_INTEGER) {
			try {
				// Trimming lets " 42 " parse as 42.
				return Integer.valueOf(value.trim());
			} catch (NumberFormatException e) {
				throw incorrectValue(parameter, value);
			}
		}
		if (type == CollectorParameter.TYPE_BOOLEAN) {
			if (value.trim().equalsIgnoreCase("true")) {
				return Boolean.TRUE;
			}
			if (value.trim().equalsIgnoreCase("false")) {
				return Boolean.FALSE;
			}
			throw incorrectValue(parameter, value);
		}
		// Any other type, string included, keeps the value untrimmed.
		return value;
	}

	private static CollectorException incorrectValue(CollectorParameter parameter, String value)
	{
		return new CollectorException("HCVHC0030E", COMMON_MESSAGE_CATALOG,
				"An incorrect value {0} for parameter {1} was specified.", new Object[] {value, parameter.name});
	}
}
