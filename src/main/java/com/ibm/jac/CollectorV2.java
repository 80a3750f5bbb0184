package com.ibm.jac;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A collector the host loads by name: it describes its tables and parameters and returns one
 * Message per table from executeV2. The host hands the parameter values in before the run.
 */
public abstract class CollectorV2 extends Collector
{
	/** Parameter name to Vector of its String values, as the host handed them in. */
	private Hashtable parameterValues = new Hashtable();

	public abstract String[] getCompatibleOS();

	public abstract int getReleaseNumber();

	public abstract String getDescription();

	public abstract CollectorTable[] getTables();

	/** Names of the parameters the collector takes. */
	public abstract Vector getParameters();

	public abstract Message[] executeV2();

	/** A fresh Vector of the values of one parameter, empty when it was not given. */
	public Vector getParameterValues(String name)
	{
		Vector values = (Vector) parameterValues.get(name);
		return values == null ? new Vector() : new Vector(values);
	}

	public void setParameterValues(String name, Vector values)
	{
		parameterValues.put(name, new Vector(values));
	}

	/** A table's name and its columns, in the order that fixes the row indexes. */
	public static class CollectorTable
	{
		private final String tableName;
		private final Vector columns = new Vector();

		public CollectorTable(String tableName)
		{
			this.tableName = tableName;
		}

		public void addColumn(Column column)
		{
			columns.addElement(column);
		}

		public Vector getColumns()
		{
			return columns;
		}

		public String getTableName()
		{
			return tableName;
		}

		/** One column: its name and size; the java.sql.Types code and constraint text are not kept. */
		public static class Column
		{
			private final String name;
			private final int size;

			public Column(String name, int type, int size)
			{
				this(name, type, size, "");
			}

			public Column(String name, int type, int size, String constraint)
			{
				this.name = name;
				this.size = size;
			}

			public static Column createStringColumn(String name, int size)
			{
				return new Column(name, java.sql.Types.VARCHAR, size);
			}

			public String getName()
			{
				return name;
			}

			public int getSize()
			{
				return size;
			}
		}
	}
}
