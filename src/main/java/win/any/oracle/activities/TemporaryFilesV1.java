/*
 * Lists the files of temporary tablespaces and gathers Windows file permission data for them.
 * getCommands gives two queries: one for release 8.0.4 and one for later releases. execute reads
 * the list file produced for each query and keeps, in the shared message, only the rows of the
 * query that matches the instance's release. It then passes that message, with a collector
 * instance, to WindowsFilePermsActivity.gatherFileInfo. The collector class comes from the
 * CollectorClassLoader when that loader loaded this class; otherwise a fixed default class name is
 * used.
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
import com.ibm.jacx.db.tasks.ReadOraLstFilesTask;
import com.ibm.jacx.tasks.InitMessageTask;
import java.sql.Types;

/**
* WIN_ORA_TEMP_FILES_V1 table implementation:
* EA: DBA_TABLESPACES, DBA_DATA_FILES, DBA_TEMP_FILES
* NTFS Permissions: get NT filename for each temporary file found
*/
public class TemporaryFilesV1 implements Activity {

	static private Logger log = Logger.getInstance();

	private final static String COMPATIBLE_RELEASES[] = {"8.0.4", "8.1", "9.2", "10", "11"};
	
	private static final String EMPTY = "";

	private static final String UNDERSCORE = "_";

	private static final CollectorV2.CollectorTable TABLE = new CollectorV2.CollectorTable("WIN_ORA_TEMP_FILES_V1");

	static {
		TABLE.addColumn(new CollectorV2.CollectorTable.Column("SID", Types.VARCHAR, 64, EMPTY));
		// Unlike SID, FILE_NAME and every column after it are built without a default value.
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
	}

	/**
	 * Covers only data files in tablespaces marked TEMPORARY. It sits at index 0 in getCommands,
	 * and execute keeps its rows only for 8.0.4.
	 */
	private static final String SQL_QUERY_804 = 
	    "SELECT a.TABLESPACE_NAME, file_id, b.file_name, b.bytes\n"+
	    "FROM dba_tablespaces a, dba_data_files b\n"+
	    "WHERE a.TABLESPACE_NAME = b.TABLESPACE_NAME AND a.CONTENTS = 'TEMPORARY'";

        /**
         * UNION adds the files from dba_temp_files to the same data-file rows that the 8.0.4 query
         * returns, and it drops duplicate rows.
         */
        private static final String SQL_QUERY = 
            "SELECT a.TABLESPACE_NAME, b.file_id, b.file_name, b.bytes\n"+
            "FROM dba_tablespaces a, dba_data_files b\n"+
            "WHERE a.TABLESPACE_NAME = b.TABLESPACE_NAME AND a.CONTENTS = 'TEMPORARY'\n"+
            "UNION\n"+
            "SELECT TABLESPACE_NAME, File_id, FILE_NAME, bytes FROM dba_temp_files";

	public String[] getCompatibleReleases() {
		return COMPATIBLE_RELEASES;
	}

	public CollectorV2.CollectorTable getTable() {
		return TABLE;
	}

	/**
	 * Order matters here, because execute uses each index both as the list file suffix
	 * (WIN_ORA_TEMP_FILES_V1_0, WIN_ORA_TEMP_FILES_V1_1) and to decide whose rows are kept.
	 */
	public String[] getCommands() {
		return new String [] {SQL_QUERY_804, SQL_QUERY};
	}

	public void init(CollectorContext ctx) {
	}

	public Message execute(CollectorContext ctx) throws CollectorException {

		Message msg = (Message)ctx.getAttribute("CTXT_MESSAGE_DATA");
		final String defaultCollectorClassName = "win.any.OracleQueriesV1";
		CollectorV2 collector = null;
		// The collector is resolved before any message work. A class that cannot be loaded,
		// instantiated or cast ends the call with a CollectorException that carries only the
		// cause's message.
		ClassLoader loader = this.getClass().getClassLoader();
		if (loader instanceof CollectorClassLoader){
			String collectorClassName = ((CollectorClassLoader)loader).
				getCollectorClassName();
			try{
				collector = (CollectorV2) Class.forName(
						collectorClassName ).newInstance();
			} catch (Exception e) {
				throw new CollectorException(e.getMessage());
			}
		} else {
			try{
				collector = (CollectorV2) Class.forName(
						defaultCollectorClassName ).newInstance();
			} catch (Exception e) {
				throw new CollectorException(e.getMessage());
			}
		}
		if (msg == null) {
			msg = new Message(TABLE.getTableName());

			ctx.setAttribute("CTXT_COLLECTOR_TABLE", TABLE);

			InitMessageTask.getInstance().process(msg, ctx);

			ctx.removeAttribute("CTXT_COLLECTOR_TABLE");
		}

		// read file(s) and create message
		boolean r804 = ((String[]) ctx.getAttribute("CTXT_ORA_SID_ATTS"))[6].startsWith("8.0.4");
		// other collects the rows that are read but not wanted, and it is dropped when execute
		// returns. It is given msg's first data entry, so it relies on msg holding an entry at
		// index 0.
		Message other = new Message(TABLE.getTableName());
		other.getDataVector().add(msg.getDataVector().get(0));
		for (int i=0; i<getCommands().length; i++){
			// The list file name is set for one command at a time and removed after each read, so
			// each pass reads only its own file. Both files are read (and so deleted), but only the
			// rows of the release's own query are kept: 8.0.4 query 0, later releases query 1,
			// whose UNION already holds the rows of query 0.
			ctx.setAttribute("CTXT_LST_FILE_NAME", TABLE.getTableName()+UNDERSCORE+i);

			// Trace: for 8.0.4, i=0 gives true==true and fills msg, and i=1 gives false==true and
			// fills other. For any later release, i=0 fills other and i=1 fills msg.
			ReadOraLstFilesTask.getInstance().process((i == 0) == r804 ? msg : other, ctx);

			ctx.removeAttribute("CTXT_LST_FILE_NAME");
		}

		// Runs after both list files are read, so the kept rows are in msg before permissions
		// are gathered.
		WindowsFilePermsActivity.gatherFileInfo (msg, collector);

		return msg;
	}
}
