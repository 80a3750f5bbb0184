package com.ibm.jacx.db.activities;

import any.common.CollectorException;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jacx.Activity;
import com.ibm.jacx.CollectorContext;
import com.ibm.jacx.tasks.AddIncidentTask;

import java.io.IOException;

/**
 * Specifies methods to be implemented in order to model a Collector activity
 * dealing with Oracle instances
 * 
 */

public abstract class InstanceActivity implements Activity {

	private static final String 
	EMPTY = "",
	DOT = ".",
	B_OPEN = "[",
	B_CLOSE = "]",
	BLANK = " ",
	HYPHEN = " - ",
	NOT_RUNNING = BLANK + BLANK + "not running",
	NOT_MODIFIED = BLANK + BLANK + "not modified";

	public static final String 
	/** in: String */
	CTXT_TABLE_NAME = "CTXT_TABLE_NAME";


	/**
	 * Checks if a given Oracle instance (sid) is stopped in which case
	 * no tables are collected and an INFOrmational incident is reported
	 * 
	 * @param context input parameter - context
	 * @return true if the Oracle instance is unavailable
	 */
	protected boolean isStopped(final CollectorContext context) {

		// The table name is removed whatever the outcome, so a caller must set it again before
		// each call.
		final String tableName = (String) context.getAttribute(CTXT_TABLE_NAME);
		context.removeAttribute(CTXT_TABLE_NAME);

		final String[] sid = (String[])context.getAttribute("CTXT_ORA_SID_ATTS");
		
		// A null SID array means the instance is not stopped; a non-null one needs at least eight
		// entries, and a null eighth entry marks it as not running.
		if (sid != null && sid[7] == null) {
			final String causer = this.getClass().getName();
			// Incident message is the SID followed by the simple class name, e.g.
			// "com.x.TablesActivity" gives "<sid> [TablesActivity]".
			final String message = new StringBuffer().append(
				sid[0]).append(BLANK).append(
				B_OPEN).append(causer.substring(causer.lastIndexOf(DOT) + 1,
					causer.length())).append(
				B_CLOSE).toString();

			// Details are severity, message and text; with a table name the text reads "<sid>  not
			// running - <table>  not modified".
			context.setAttribute(
				"CTXT_INCIDENT_DETAILS",
				new String[] {
					"INFO",
					message,
					new StringBuffer(
						sid[0].trim()).append(
						NOT_RUNNING).append(
						tableName == null? 
								EMPTY:
								new StringBuffer(HYPHEN).append(tableName).append(NOT_MODIFIED).toString()).toString()
			});
			
			
			AddIncidentTask.getInstance().process((Message) context.getAttribute("CTXT_INCIDENTS_MESSAGE"), context);
			
			// Cleared after use so these details cannot be picked up by a later incident.
			context.removeAttribute("CTXT_INCIDENT_DETAILS");

			return true;
		}
		return false;
	}

	/**
	 * Renders a collection data message implementing a table.
	 * 
	 * @param context input parameter - context
	 * @return a collection data message
	 * @throws IOException
	 * @throws CollectorException
	 */
	public abstract Message execute(final CollectorContext context) throws IOException, CollectorException;

	/**
	 * Sets up activity attributes.
	 * 
	 * @param context input parameter
	 */
	public abstract void init(final CollectorContext context);

	/**
	 * Gets supported platforms available for Collector run.
	 * 
	 * @return Array of supported Collector platforms to run on.
	 */
	public abstract String[] getCompatibleReleases();

	/**
	 * Gets supported commands available for Collector run.
	 * 
	 * @return Array of supported Collector commands to run.
	 */
	public abstract String[] getCommands();

	/**
	 * Gets CollectorTable object used to define the data structure of a
	 * collection message
	 *
	 * @return CollectorTable object
	 */
	public abstract CollectorV2.CollectorTable getTable();
}
