/*
 * An activity that reports the statement audit options of a SID by running one query against
 * dba_stmt_audit_opts and loading the spooled result into rows. execute() takes the data message
 * from the context or creates one for TABLE, then has ReadOraLstFilesTask fill it.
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
 * Reports the statement audit options (dba_stmt_audit_opts).
 */
public class AuditOptionV1 implements Activity {
    
    private static Logger log = Logger.getInstance();
    private static final String M_INIT = "init() - ";
    
    /**
     * Version prefixes this activity reports as compatible.
     */
    private static final String[] COMPATIBLE_RELEASES = new String[] { "8.0.4", "8.1", "9.2", "10", "11" };

    private static final String EMPTY = "";

    /**
     * After SID, the columns follow the order that SELECT * returns from dba_stmt_audit_opts, so a
     * change to the query must keep this order in step.
     */
    private static final CollectorV2.CollectorTable TABLE = new CollectorV2.CollectorTable("WIN_ORA_AUDIT_OPTION_V1");
    static {
        TABLE.addColumn(new CollectorV2.CollectorTable.Column("SID", Types.VARCHAR, 64, EMPTY));
        TABLE.addColumn(new CollectorV2.CollectorTable.Column("USER_NAME", Types.VARCHAR, 30, EMPTY));
        TABLE.addColumn(new CollectorV2.CollectorTable.Column("PROXY_NAME", Types.VARCHAR, 30, EMPTY));
        TABLE.addColumn(new CollectorV2.CollectorTable.Column("AUDIT_OPTION", Types.VARCHAR, 40, EMPTY));
        TABLE.addColumn(new CollectorV2.CollectorTable.Column("SUCCESS", Types.VARCHAR, 10, EMPTY));
        TABLE.addColumn(new CollectorV2.CollectorTable.Column("FAILURE", Types.VARCHAR, 10, EMPTY));
    };

    /**
     * SELECT * fixes the column order to the view's own, which TABLE mirrors.
     */
    private static final String SQL_QUERY = "SELECT * from dba_stmt_audit_opts";
    
    /* (non-Javadoc)
     * @see com.ibm.jac.Activity#getCompatibleReleases()
     */
    public String[] getCompatibleReleases() {
        return COMPATIBLE_RELEASES;
    }

    /* (non-Javadoc)
     * @see com.ibm.jacx.Activity#getTable()
     */
    public CollectorV2.CollectorTable getTable() {
        return TABLE;
    }

    /* (non-Javadoc)
     * @see com.ibm.jacx.Activity#getCommands()
     */
    public String[] getCommands() {
        return new String[] { SQL_QUERY };
    }

    /*
     * @see com.ibm.jacx.Activity#init(com.ibm.jacx.CollectorContext)
     */
    public void init(final CollectorContext collectorContext) {
    }

    public Message execute(final CollectorContext collectorContext) {
        Message dataMsg = (Message)collectorContext.getAttribute("CTXT_MESSAGE_DATA");

        // CTXT_COLLECTOR_TABLE is set only while InitMessageTask builds the new message, and
        // removed right after.
        if (dataMsg == null) {
            dataMsg = new Message(TABLE.getTableName());

            collectorContext.setAttribute("CTXT_COLLECTOR_TABLE", TABLE);

            // configure the collector context to create the database message
            InitMessageTask.getInstance().process(dataMsg, collectorContext);
    
            collectorContext.removeAttribute("CTXT_COLLECTOR_TABLE");
        }

        // Fills dataMsg from this activity's spooled output; the activity adds no SID-filling step
        // of its own.
        ReadOraLstFilesTask.getInstance().process(dataMsg , collectorContext);

        return dataMsg;
    } // execute()

}
