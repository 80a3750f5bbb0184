/*
 * Gathers Windows file permissions for the data files of tablespaces that hold rollback segments,
 * writing rows to WIN_ORA_ROLLBACK_FILES_V1. The query supplies the file paths. execute loads a
 * CollectorV2 by class name, prepares or reuses the shared message, and lets ReadOraLstFilesTask
 * process it. It finally calls WindowsFilePermsActivity.gatherFileInfo with the message and
 * collector. Loading the collector comes first, so a failure there throws before any message work
 * is done.
 */
package win.any.oracle.activities;

import any.common.CollectorException;
import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.CollectorV2.CollectorTable;
import com.ibm.jac.CollectorV2.CollectorTable.Column;
import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorClassLoader;
import com.ibm.jacx.Activity;
import com.ibm.jacx.CollectorContext;
import com.ibm.jacx.WindowsFilePermsActivity;
import com.ibm.jacx.db.tasks.ReadOraLstFilesTask;
import com.ibm.jacx.tasks.InitMessageTask;
import java.sql.Types;

/**
 * Oracle rollback files permissions activity for Oracle databases on Windows platforms.
 */
public class RollbackFilesV1 implements Activity {
    private static Logger log = Logger.getInstance();

    private static final String[] COMPATIBLE_RELEASES = {"8.0.4", "8.1", "9.2", "10", "11"};
    private static final String EMPTY = "";

    private static final CollectorTable TABLE = new CollectorTable("WIN_ORA_ROLLBACK_FILES_V1");

    static {
        // Only SID has an empty-string default. Apart from FILE_NAME, the columns are not selected
        // by the query: the user, the permission type, fourteen access-right flags and an error
        // code.
        TABLE.addColumn(new Column("SID", Types.VARCHAR, 64, EMPTY));
        TABLE.addColumn(new Column("FILE_NAME", Types.VARCHAR, 256));
        TABLE.addColumn(new Column("USER_NAME", Types.VARCHAR, 64));
        TABLE.addColumn(new Column("PERMS_TYPE", Types.SMALLINT, 0));
        TABLE.addColumn(new Column("FILE_READ_DATA", Types.SMALLINT, 0));
        TABLE.addColumn(new Column("FILE_WRITE_DATA", Types.SMALLINT, 0));
        TABLE.addColumn(new Column("FILE_APPEND_DATA", Types.SMALLINT, 0));
        TABLE.addColumn(new Column("FILE_READ_EA", Types.SMALLINT, 0));
        TABLE.addColumn(new Column("FILE_WRITE_EA", Types.SMALLINT, 0));
        TABLE.addColumn(new Column("FILE_EXECUTE", Types.SMALLINT, 0));
        TABLE.addColumn(new Column("FILE_DELETE_CHILD", Types.SMALLINT, 0));
        TABLE.addColumn(new Column("FILE_READ_ATTRIBUTE", Types.SMALLINT, 0));
        TABLE.addColumn(new Column("FILE_WRITE_ATTRIBUTE", Types.SMALLINT, 0));
        TABLE.addColumn(new Column("DELETE", Types.SMALLINT, 0));
        TABLE.addColumn(new Column("READ_CONTROL", Types.SMALLINT, 0));
        TABLE.addColumn(new Column("WRITE_DAC", Types.SMALLINT, 0));
        TABLE.addColumn(new Column("WRITE_OWNER", Types.SMALLINT, 0));
        TABLE.addColumn(new Column("SYNCHRONIZE", Types.SMALLINT, 0));
        TABLE.addColumn(new Column("ERROR_CODE", Types.INTEGER, 0));
    }

    /**
     * The subquery picks tablespaces that contain rollback segments, listing each once. UPPER
     * makes the SYSTEM exclusion case-insensitive. The outer query then returns every data file in
     * those tablespaces. Example: segments in UNDOTBS1 and SYSTEM yield only the files of
     * UNDOTBS1.
     */
    private static final String SQL_QUERY = "" +
            "SELECT file_name, tablespace_name FROM dba_data_files WHERE tablespace_name IN\n" +
            "(SELECT DISTINCT tablespace_name FROM dba_rollback_segs\n" +
            "WHERE UPPER(tablespace_name) <> 'SYSTEM')";

    @Override
    public String[] getCompatibleReleases() {
        return COMPATIBLE_RELEASES;
    }

    @Override
    public CollectorTable getTable() {
        return TABLE;
    }

    @Override
    public String[] getCommands() {
        return new String[]{SQL_QUERY};
    }

    @Override
    public void init(CollectorContext context) {
    }

    @Override
    public Message execute(CollectorContext context)
            throws CollectorException {
        // Fetches a message an earlier step stored under CTXT_MESSAGE_DATA. It stays null if there
        // is none and is created further down.
        Message message = (Message) context.getAttribute("CTXT_MESSAGE_DATA");
        String collectorClassName = "win.any.OracleQueriesV1";
        // Use the collector class named by the collector class loader when available,
        // otherwise fall back to the default collector class.
        CollectorV2 collector = null;
        ClassLoader classLoader = this.getClass().getClassLoader();
        if (classLoader instanceof CollectorClassLoader) {
            collectorClassName = ((CollectorClassLoader) classLoader).getCollectorClassName();
            try {
                // Resolved through this class's own loader. ClassNotFoundException, instantiation
                // errors and a ClassCastException for a class that is not a CollectorV2 are all
                // caught and rethrown as a CollectorException holding just the message text.
                collector = (CollectorV2) Class.forName(collectorClassName).newInstance();
            } catch (Exception ex) {
                throw new CollectorException(ex.getMessage());
            }
        } else {
            try {
                // Outside a CollectorClassLoader the default class name is used, with the same
                // failure handling.
                collector = (CollectorV2) Class.forName(collectorClassName).newInstance();
            } catch (Exception ex) {
                throw new CollectorException(ex.getMessage());
            }
        }

        if (message == null) {
            message = new Message(TABLE.getTableName());
            // TABLE is visible under CTXT_COLLECTOR_TABLE only while InitMessageTask runs on the
            // new message.
            context.setAttribute("CTXT_COLLECTOR_TABLE", TABLE);
            InitMessageTask.getInstance().process(message, context);
            context.removeAttribute("CTXT_COLLECTOR_TABLE");
        }

        ReadOraLstFilesTask.getInstance().process(message, context);
        // Called after ReadOraLstFilesTask, so it works on the message as that task left it.
        WindowsFilePermsActivity.gatherFileInfo(message, collector);

        return message;
    }
}
