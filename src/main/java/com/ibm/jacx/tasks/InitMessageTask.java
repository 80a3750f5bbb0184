package com.ibm.jacx.tasks;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jacx.CollectorContext;

import java.util.Vector;

/**
 * Makes a message a new empty message of a table: its only row holds the
 * table's column names.
 */
public class InitMessageTask extends AbstractTask {

	/**
	 * The collector context attribute key for retrieving the table
	 * whose column names make the header row.
	 */
	public static final String CTXT_COLLECTOR_TABLE = "CTXT_COLLECTOR_TABLE";

	private static InitMessageTask instance;

	/**
	 * Singleton pattern.
	 */
	private InitMessageTask() {
	}

	/**
	 * returns the singleton instance
	 */
	public synchronized static InitMessageTask getInstance() {
		if (instance == null) {
			instance = new InitMessageTask();
		}
		return instance;
	}

	/**
	 * Replaces the message's rows by the header row of the table in the context.
	 * 
	 * @param msg The message to initialise.
	 * @param ctxt The collector context with the table
	 */
	public void process(Message msg, CollectorContext ctxt) {
		CollectorV2.CollectorTable table = (CollectorV2.CollectorTable) ctxt.getAttribute(CTXT_COLLECTOR_TABLE);
		Vector columns = table.getColumns();
		String[] header = new String[columns.size()];
		for (int i = 0; i < header.length; i++) {
			header[i] = ((CollectorV2.CollectorTable.Column) columns.get(i)).getName();
		}
		Vector data = new Vector();
		data.add(header);
		msg.setDataVector(data);
	}
}
