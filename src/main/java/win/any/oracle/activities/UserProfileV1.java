/*
 * Defines an output table that pairs each database user with its profile, the query over dba_users
 * that supplies the pairs, and the step that fills a message for that table. execute reuses a
 * context message under CTXT_MESSAGE_DATA if one exists; otherwise it creates and initialises a
 * new one, and then lets ReadOraLstFilesTask fill it.
 */
package win.any.oracle.activities;

import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jacx.Activity;
import com.ibm.jacx.CollectorContext;
import com.ibm.jacx.db.tasks.ReadOraLstFilesTask;
import com.ibm.jacx.tasks.InitMessageTask;
import java.sql.Types;

/**
* WIN_ORA_USER_PROFILE_V1 table implementation:
* EA: DBA_USERS
*/
public class UserProfileV1 implements Activity {

	static private Logger log = Logger.getInstance();

	private final static String M_INIT = "init() - ";

	private final static String COMPATIBLE_RELEASES[] = {"8.0.4", "8.1", "9.2", "10", "11"};
	
	private static final String EMPTY = "";

	private static final CollectorV2.CollectorTable TABLE = new CollectorV2.CollectorTable("WIN_ORA_USER_PROFILE_V1");

	static {
		TABLE.addColumn(new CollectorV2.CollectorTable.Column("SID", Types.VARCHAR, 64, EMPTY));
		TABLE.addColumn(new CollectorV2.CollectorTable.Column("PROFILE", Types.VARCHAR, 30, EMPTY));
		TABLE.addColumn(new CollectorV2.CollectorTable.Column("USERNAME", Types.VARCHAR, 30, EMPTY));		
	}

	/**
	 * The query has no WHERE clause, so it returns one row for every user in dba_users.
	 */
	private static final String SQL_QUERY = 
	    "SELECT username, profile FROM dba_users";

	public String[] getCompatibleReleases() {
		return COMPATIBLE_RELEASES;
	}

	public CollectorV2.CollectorTable getTable() {
		return TABLE;
	}

	public String[] getCommands() {
		return new String [] {SQL_QUERY};
	}

	/**
	 * There is nothing to prepare here, because the table and query are built once in static
	 * fields.
	 */
	public void init(CollectorContext ctx) {
	}

	public Message execute(CollectorContext ctx) {

		Message msg = (Message)ctx.getAttribute("CTXT_MESSAGE_DATA");

		if (msg == null) {

			msg = new Message(TABLE.getTableName());

			ctx.setAttribute("CTXT_COLLECTOR_TABLE", TABLE);

			InitMessageTask.getInstance().process(msg, ctx);

			ctx.removeAttribute("CTXT_COLLECTOR_TABLE");
		}

		// read file(s) and create message
		ReadOraLstFilesTask.getInstance().process(msg, ctx);

		return msg;
	}
}
