/*
 * Defines an output table of synonyms whose target cannot be found among local objects, the single
 * query that lists them, and the step that fills a message for that table. execute reuses a
 * message already held in the context under CTXT_MESSAGE_DATA, or builds and initialises a new
 * one, and then passes it to ReadOraLstFilesTask.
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
* WIN_ORA_SYNONYM_V1 table implementation:
* EA: DBA_SYNONYMS, DBA_OBJECTS
*/
public class SynonymV1 implements Activity {

	static private Logger log = Logger.getInstance();

	private final static String M_INIT = "init() - ";

	/**
	 * getCompatibleReleases returns this same array instance, so a change made by one caller would
	 * be seen by every later caller.
	 */
	private final static String COMPATIBLE_RELEASES[] = {"8.0.4", "8.1", "9.2", "10", "11"};
	
	private static final String EMPTY = "";

	private static final CollectorV2.CollectorTable TABLE = new CollectorV2.CollectorTable("WIN_ORA_SYNONYM_V1");

	static {
		TABLE.addColumn(new CollectorV2.CollectorTable.Column("SID", Types.VARCHAR, 64, EMPTY));
		TABLE.addColumn(new CollectorV2.CollectorTable.Column("SYNONYM_NAME", Types.VARCHAR, 30, EMPTY));
		TABLE.addColumn(new CollectorV2.CollectorTable.Column("TABLE_OWNER", Types.VARCHAR, 30, EMPTY));
		TABLE.addColumn(new CollectorV2.CollectorTable.Column("TABLE_NAME", Types.VARCHAR, 30, EMPTY));
	}

	/**
	 * In this outer join the (+) marks make dba_objects the optional side, so b.object_type is
	 * NULL keeps only synonyms with no object matching their owner and name, and db_link is NULL
	 * leaves out synonyms that go over a database link.
	 */
	private static final String SQL_QUERY = 
	    "SELECT a.synonym_name, a.table_owner, a.table_name\n"+
	    "FROM dba_synonyms a, dba_objects b\n"+
	    "WHERE a.table_owner = b.owner(+) AND a.table_name = b.object_name(+)\n"+
	    "AND a.db_link is NULL AND b.object_type is NULL";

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

			// The table is placed in the context only around the InitMessageTask call and is
			// removed right after it.
			ctx.setAttribute("CTXT_COLLECTOR_TABLE", TABLE);

			InitMessageTask.getInstance().process(msg, ctx);

			ctx.removeAttribute("CTXT_COLLECTOR_TABLE");
		}

		// read file(s) and create message
		ReadOraLstFilesTask.getInstance().process(msg, ctx);

		return msg;
	}
}
