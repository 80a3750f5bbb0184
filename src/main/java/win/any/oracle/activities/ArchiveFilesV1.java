/*
 * An activity that reports Windows file permissions for the files found in the Oracle archive log
 * destinations. Its one command lists the non-null LOG_ARCHIVE_DEST* parameters, leaving out the
 * LOG_ARCHIVE_DEST_STATE_* ones. execute() reads the spooled result into a SID/NAME/VALUE message
 * and has FindOraArchivesTask expand each destination into its archive files. It then copies the
 * SID and file name of each file into a result row. Last, WindowsFilePermsActivity fills in the
 * permission columns, using a collector instance created by reflection.
 */
package win.any.oracle.activities;

import any.common.CollectorException;
import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorClassLoader;
import com.ibm.jacx.Activity;
import com.ibm.jacx.CollectorContext;
import com.ibm.jacx.WindowsFilePermsActivity;
import com.ibm.jacx.db.tasks.FindOraArchivesTask;
import com.ibm.jacx.db.tasks.ReadOraLstFilesTask;
import com.ibm.jacx.tasks.InitMessageTask;
import java.sql.Types;

/**
 * Collects the file permissions of the files in the Oracle archive log
 * destinations (LOG_ARCHIVE_DEST parameters).
 */
public class ArchiveFilesV1 implements Activity {
	
	private static Logger log = Logger.getInstance();
	
	/**
	 * Version prefixes this activity reports as compatible, checked against each SID's release.
	 */
	private static final String[] COMPATIBLE_RELEASES = new String[]  { "8.0.4", "8.1", "9.2", "10", "11" };

	private static final String EMPTY = "";
	
	/**
	 * Column order matters: execute() fills index 0 (SID) and index 1 (FILE_NAME) and leaves the
	 * permission columns to gatherFileInfo.
	 */
	private static final CollectorV2.CollectorTable TABLE = new CollectorV2.CollectorTable("WIN_ORA_ARCHIVE_FILES_V1");
	static {
	    TABLE.addColumn(new CollectorV2.CollectorTable.Column("SID", Types.VARCHAR, 64, EMPTY));
	    // Unlike SID, these columns are built without the fourth default-value argument.
	    TABLE.addColumn(new CollectorV2.CollectorTable.Column("FILE_NAME", Types.VARCHAR, 256));
	    TABLE.addColumn(new CollectorV2.CollectorTable.Column("USER_NAME", Types.VARCHAR, 64));
	    TABLE.addColumn(new CollectorV2.CollectorTable.Column("PERMS_TYPE", Types.SMALLINT, 0));
	    TABLE.addColumn(new CollectorV2.CollectorTable.Column("FILE_READ_DATA", Types.SMALLINT, 0));
	    TABLE.addColumn(new CollectorV2.CollectorTable.Column("FILE_WRITE_DATA", Types.SMALLINT, 0));
	    TABLE.addColumn(new CollectorV2.CollectorTable.Column("FILE_APPEND_DATA", Types.SMALLINT, 0));
	    TABLE.addColumn(new CollectorV2.CollectorTable.Column("FILE_READ_EA", Types.SMALLINT, 0));
	    TABLE.addColumn(new CollectorV2.CollectorTable.Column("FILE_WRITE_EA", Types.SMALLINT, 0));
	    TABLE.addColumn(new CollectorV2.CollectorTable.Column("FILE_EXECUTE", Types.SMALLINT, 0));
	    TABLE.addColumn(new CollectorV2.CollectorTable.Column("FILE_DELETE_CHILD", Types.SMALLINT, 0));
	    TABLE.addColumn(new CollectorV2.CollectorTable.Column("FILE_READ_ATTRIBUTE", Types.SMALLINT, 0));
	    TABLE.addColumn(new CollectorV2.CollectorTable.Column("FILE_WRITE_ATTRIBUTE", Types.SMALLINT, 0));
	    TABLE.addColumn(new CollectorV2.CollectorTable.Column("DELETE", Types.SMALLINT, 0));
	    TABLE.addColumn(new CollectorV2.CollectorTable.Column("READ_CONTROL", Types.SMALLINT, 0));
	    TABLE.addColumn(new CollectorV2.CollectorTable.Column("WRITE_DAC", Types.SMALLINT, 0));
	    TABLE.addColumn(new CollectorV2.CollectorTable.Column("WRITE_OWNER", Types.SMALLINT, 0));
	    TABLE.addColumn(new CollectorV2.CollectorTable.Column("SYNCHRONIZE", Types.SMALLINT, 0));
	    TABLE.addColumn(new CollectorV2.CollectorTable.Column("ERROR_CODE", Types.INTEGER, 0));
	};

	/**
	 * UPPER makes the name match case-insensitive; the NOT LIKE removes the
	 * LOG_ARCHIVE_DEST_STATE_n entries, whose values are states rather than locations, and NULL
	 * values are dropped.
	 */
	private static final String SQL_QUERY = 
        "SELECT name, value\n" + 
        "FROM v$parameter\n" +
        "WHERE (UPPER(name) like 'LOG_ARCHIVE_DEST%' AND UPPER(name) not like 'LOG_ARCHIVE_DEST_STATE_%')\n" + 
        "AND value is not NULL";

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
        // A new one-element array is returned on each call.
        return new String[] { SQL_QUERY };
    }

    /*
     * @see com.ibm.jacx.Activity#init(com.ibm.jacx.CollectorContext)
     */
    public void init(final CollectorContext collectorContext) {
    }

    /**
     * Throws CollectorException when the collector class cannot be created.
     */
    public Message execute(final CollectorContext collectorContext) throws CollectorException {

        Message dataMsg = (Message)collectorContext.getAttribute("CTXT_MESSAGE_DATA");
        CollectorV2 collector = null;

        // Used only when this class was not loaded by a CollectorClassLoader.
        String collectorClassName = "win.any.OracleQueriesV1";

        ClassLoader classLoader = this.getClass().getClassLoader();
        // Under a CollectorClassLoader, the class name comes from the loader. Both branches call
        // the no-argument constructor and wrap any failure in a CollectorException that carries
        // only the message.
        if (classLoader instanceof CollectorClassLoader) {
            collectorClassName = ((CollectorClassLoader)classLoader).getCollectorClassName();
            try {
                collector = (CollectorV2)Class.forName(collectorClassName).newInstance();
            } catch (Exception e) {
                throw new CollectorException(e.getMessage());
            }
        } else {
            try {
                collector = (CollectorV2)Class.forName(collectorClassName).newInstance();
            } catch (Exception e) {
                throw new CollectorException(e.getMessage());
            }
        }

        // When the context holds no data message, one is built for TABLE; the loop below reads its
        // row 0 as the header that sets the row width.
        if (dataMsg == null) {
            dataMsg = new Message(TABLE.getTableName());

            collectorContext.setAttribute("CTXT_COLLECTOR_TABLE", TABLE);

            // first time called, so config this to return a new empty message
            InitMessageTask.getInstance().process(dataMsg, collectorContext);
    
            collectorContext.removeAttribute("CTXT_COLLECTOR_TABLE");
        }

        // grab the log_archive_dests files and spit their perm info to result: the spool has
        // NAME and VALUE columns, read as ParameterV1 reads them (VALUE on a line of its own when
        // it is wider than the line), FindOraArchivesTask turns each destination row into one
        // row per archive file in it, and each file name goes to FILE_NAME
        Message destMsg = new Message(TABLE.getTableName());
        // The header row takes index 0, so the copy loop starts at 1 and the three names give
        // VALUE index 2.
        destMsg.getDataVector().add(new String[] {"SID", "NAME", "VALUE"});
        ReadOraLstFilesTask.getInstance().process(destMsg, collectorContext);
        // Tells FindOraArchivesTask which column holds the destination path; it is removed right
        // after so later tasks do not see it.
        collectorContext.setAttribute(FindOraArchivesTask.CTXT_VPARAM_VALUE, "VALUE");
        FindOraArchivesTask.getInstance().process(destMsg, collectorContext);
        collectorContext.removeAttribute(FindOraArchivesTask.CTXT_VPARAM_VALUE);
        // Every new row gets as many cells as the header of dataMsg, so rows line up with TABLE's
        // columns.
        int width = ((String[]) dataMsg.getDataVector().get(0)).length;
        for (int i = 1; i < destMsg.getDataVector().size(); i++) {
            String[] dest = (String[]) destMsg.getDataVector().get(i);
            String[] row = new String[width];
            // A destination row {"ORCL", "log_archive_dest_1", "C:\arch\ARC001.LOG"} becomes
            // {"ORCL", "C:\arch\ARC001.LOG", null, ...}, with the permission cells left null.
            row[0] = dest[0];
            row[1] = dest[2];
            dataMsg.getDataVector().add(row);
        }
        
        // File permission Collection 
        WindowsFilePermsActivity.gatherFileInfo(dataMsg,collector);

        return  dataMsg;

  } // execute()

}
