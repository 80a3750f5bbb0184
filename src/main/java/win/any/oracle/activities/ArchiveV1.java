/*
 * An activity that reports the database log mode and the automatic archival setting of a SID from
 * the output of "archive log list". execute() takes or creates the data message and has
 * ReadOraArchiveFileTask load the spooled output. It passes that text to KeyParserTask under
 * CTXT_CMD_RESPONSE, together with the label-to-column map. It then writes the SID into any row
 * that lacks one. Each context attribute it sets is removed again before it returns.
 */
package win.any.oracle.activities;

import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jacx.Activity;
import com.ibm.jacx.CollectorContext;
import com.ibm.jacx.db.tasks.ReadOraArchiveFileTask;
import com.ibm.jacx.tasks.InitMessageTask;
import com.ibm.jacx.tasks.KeyParserTask;

import java.sql.Types;
import java.util.Vector;

/* Reports the database log mode and automatic archival setting
 * from the output of "archive log list".
 */
public class ArchiveV1 implements Activity {
    
    private static Logger log = Logger.getInstance();
    private static final String M_INIT = "init() - ";
    
    /**
     * Version prefixes this activity reports as compatible.
     */
    private static final String[] COMPATIBLE_RELEASES = new String[] { "8.0.4", "8.1", "9.2", "10", "11" };

    private static final String EMPTY = "";
    
    private static final String DATABASE_LOGMODE = "DATABASE_LOGMODE";
    private static final String AUTOMATIC_ARCHIVAL = "AUTOMATIC_ARCHIVAL";

    private static final CollectorV2.CollectorTable TABLE = new CollectorV2.CollectorTable("WIN_ORA_ARCHIVE_V1");
    static {
        TABLE.addColumn(new CollectorV2.CollectorTable.Column("SID", Types.VARCHAR, 64, EMPTY));
        TABLE.addColumn(new CollectorV2.CollectorTable.Column(DATABASE_LOGMODE, Types.VARCHAR, 64, EMPTY));
        TABLE.addColumn(new CollectorV2.CollectorTable.Column(AUTOMATIC_ARCHIVAL, Types.VARCHAR, 64, EMPTY));
    };

    /**
     * An SQL*Plus command rather than a query; its labelled "key value" lines are parsed by
     * KEY_TO_COLUMN_NAME.
     */
    private static final String SQL_QUERY = "archive log list";
    
    /**
     * Each pair maps the label text printed by the command to the TABLE column that receives its
     * value.
     */
    private static final String[][] KEY_TO_COLUMN_NAME = {
            { "Database log mode",  DATABASE_LOGMODE },
            { "Automatic archival",  AUTOMATIC_ARCHIVAL }
    };
    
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

        if (dataMsg == null) {
            dataMsg = new Message(TABLE.getTableName());

            collectorContext.setAttribute("CTXT_COLLECTOR_TABLE", TABLE);

            // configure the collector context to create the database message
            InitMessageTask.getInstance().process(dataMsg, collectorContext);
    
            collectorContext.removeAttribute("CTXT_COLLECTOR_TABLE");
        }

        ReadOraArchiveFileTask.getInstance().process(dataMsg , collectorContext);

        // The content is moved under CTXT_CMD_RESPONSE for KeyParserTask, and both attributes are
        // removed once parsing is done.
        collectorContext.setAttribute("CTXT_CMD_RESPONSE", collectorContext.getAttribute("CTXT_FILE_CONTENT"));
        collectorContext.removeAttribute("CTXT_FILE_CONTENT");

        // extract results from the command response
        collectorContext.setAttribute("CTXT_KEY_TO_COLUMN_NAME", KEY_TO_COLUMN_NAME);
        KeyParserTask.getInstance().process(dataMsg, collectorContext);
        collectorContext.removeAttribute("CTXT_KEY_TO_COLUMN_NAME");

        collectorContext.removeAttribute("CTXT_CMD_RESPONSE");

        // the SID is the first SID attribute
        String[] sidAtts = (String[])collectorContext.getAttribute("CTXT_ORA_SID_ATTS");
        // Element 0 of the SID attribute array is the SID; if CTXT_ORA_SID_ATTS is unset, this
        // line throws NullPointerException.
        String sid = sidAtts[0];
                        
        // set the SID on the message
        Vector dataVect = dataMsg.getDataVector();
        String[] row;
        // Only rows whose first cell is null are changed, so a row such as {null, "ARCHIVELOG",
        // "Enabled"} becomes {"ORCL", "ARCHIVELOG", "Enabled"}, while filled rows keep their
        // value.
        for (int i = 0; i < dataVect.size(); i++) {
            row = (String[])dataVect.get(i);
            if (row[0] == null)
                row[0] = sid;
        }

        return dataMsg;
    } // execute()

} // ArchiveV1
