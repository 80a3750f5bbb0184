package any.common;

import com.ibm.jac.CollectorV2;

/**
 * The declaration of one collector parameter: how many values it takes (a maximum of 0 means any
 * number), the type its values are converted to and the value used when none is given.
 * Types: 1 integer, 10 string, 11 boolean; the bits above the low byte are flags of the type.
 */
public class CollectorParameter
{
	public static final int TYPE_INTEGER = 1;
	public static final int TYPE_BOOLEAN = 11;

	final String name;
	final int minCount;
	final int maxCount;
	final int type;
	final Object defaultValue;

	public CollectorParameter(String name, CollectorV2 collector, int minCount, int maxCount, int type, Object defaultValue)
	{
		this.name = name;
		this.minCount = minCount;
		this.maxCount = maxCount;
		this.type = type;
		this.defaultValue = defaultValue;
	}

	/** required means at least one value, multiValued any number of them. */
	public CollectorParameter(String name, CollectorV2 collector, boolean required, boolean multiValued, int type, Object defaultValue)
	{
		this(name, collector, required ? 1 : 0, multiValued ? 0 : 1, type, defaultValue);
	}
}
