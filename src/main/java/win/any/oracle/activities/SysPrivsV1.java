/*
 * Defines an output table of system privileges granted to users and roles, one query over
 * dba_sys_privs that lists them, and the step that fills a message for that table. execute takes
 * the message from CTXT_MESSAGE_DATA in the context when one is there; otherwise it creates one
 * named after the table and initialises it, then lets ReadOraLstFilesTask fill it.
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
* WIN_ORA_SYS_PRIVS_V1 table implementation:
* EA: DBA_SYS_PRIVS
*/
public class SysPrivsV1 implements Activity {

	static private Logger log = Logger.getInstance();

	private final static String M_INIT = "init() - ";

	private final static String COMPATIBLE_RELEASES[] = {"8.0.4", "8.1", "9.2", "10", "11"};
	
	private static final String EMPTY = "";

	private static final CollectorV2.CollectorTable TABLE = new CollectorV2.CollectorTable("WIN_ORA_SYS_PRIVS_V1");

	static {
		TABLE.addColumn(new CollectorV2.CollectorTable.Column("SID", Types.VARCHAR, 64, EMPTY));
		TABLE.addColumn(new CollectorV2.CollectorTable.Column("GRANTEE", Types.VARCHAR, 30, EMPTY));
		TABLE.addColumn(new CollectorV2.CollectorTable.Column("PRIVILEGE", Types.VARCHAR, 40, EMPTY));
		TABLE.addColumn(new CollectorV2.CollectorTable.Column("ADMIN_OPTION", Types.VARCHAR, 3, EMPTY));
	}

	/**
	 * The first line is a COLUMN formatting command for the query client, not a query, and it sets
	 * the display width of admin_option to 12 characters. The selected columns follow the order of
	 * the table columns after SID.
	 */
	private static final String SQL_QUERY = 
	    "COLUMN admin_option FORMAT A12\n"+
	    "SELECT grantee, privilege, admin_option FROM dba_sys_privs";

	public String[] getCompatibleReleases() {
		return COMPATIBLE_RELEASES;
	}

	public CollectorV2.CollectorTable getTable() {
		return TABLE;
	}

	public String[] getCommands() {
		return new String [] {SQL_QUERY};
	}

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
