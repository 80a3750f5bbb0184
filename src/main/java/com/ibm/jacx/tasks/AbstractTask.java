package com.ibm.jacx.tasks;

import com.ibm.jac.Message;

/**
 * A superclass for tasks that work on the rows of a message whose first row
 * holds the column names.
 */
public abstract class AbstractTask {

	protected AbstractTask() {
	}

	/**
	 * Returns the index of a column in the message's header row.
	 * 
	 * @param columnName the column name
	 * @param msg the message
	 * @return the index, or -1 when the header has no such column
	 */
	protected int getColumnIndex(String columnName, Message msg) {
		String[] header = (String[]) msg.getDataVector().get(0);
		for (int j = 0; j < header.length; j++) {
			if (header[j].equals(columnName)) {
				return j;
			}
		}
		return -1;
	}
}
