/*
 * Builds and runs one SQL*Plus script for each discovered Oracle SID, made from the commands of
 * the activities that are compatible with that SID. The static block sets up the table list: the
 * log table comes first, then the non-null table of each activity in ACTIVITIES order. init()
 * parses the parameters, stores them as context attributes and calls super.init(). It then
 * prepares the incidents message against the log table and fetches the SID-to-activities map. For
 * each SID it writes a script in which every command is spooled to a file named after its table,
 * command index and SID, runs the script through executeQuery and deletes it.
 */
package win.any;

import any.common.CollectorException;
import any.common.CollectorParameter;
import any.common.Logger;
import any.common.ParameterParser;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jacx.Activity;
import com.ibm.jacx.db.WinOraCollector;
import com.ibm.jacx.tasks.InitMessageTask;
import com.ibm.scm.client.sync.SynchronizableCollector;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import win.any.oracle.activities.ArchiveFilesV1;
import win.any.oracle.activities.ArchiveV1;
import win.any.oracle.activities.AuditOptionV1;
import win.any.oracle.activities.BsqFilesV1;
import win.any.oracle.activities.ColPrivsV1;
import win.any.oracle.activities.ConfigFilesV1;
import win.any.oracle.activities.ControlFilesV1;
import win.any.oracle.activities.DataFilesV1;
import win.any.oracle.activities.ParameterV1;
import win.any.oracle.activities.ProfileSettingsV1;
import win.any.oracle.activities.PwFileUsersV1;
import win.any.oracle.activities.RedoFilesV1;
import win.any.oracle.activities.RolePrivsV1;
import win.any.oracle.activities.RolePwdRequiredV1;
import win.any.oracle.activities.RollbackFilesV1;
import win.any.oracle.activities.SqlplusProductProfileV1;
import win.any.oracle.activities.StandardUsersV2;
import win.any.oracle.activities.SynonymV1;
import win.any.oracle.activities.SysPrivsV1;
import win.any.oracle.activities.TabPrivsV1;
import win.any.oracle.activities.TemporaryFilesV1;
import win.any.oracle.activities.UserProfileV1;
import win.any.oracle.activities.UserPwdExternalV2;
import win.any.oracle.activities.UtlPrivsV1;
import win.any.oracle.activities.UtlpwdFilesV1;
import win.any.oracle.activities.VersionV1;

/** This collector executes structured queries for every discovered 
 *  Oracle instance (SID). The commands of all compatible activities
 *  are written to a SQL script which is executed once at init() time.
 */
 
public class OracleQueriesV1 extends WinOraCollector implements SynchronizableCollector {

    /**
     * Value returned by getReleaseNumber().
     */
    private static final int RELEASE = 7;

    private Logger log = new Logger(this);
    private static final String M_INIT = "OracleQueriesV1.init() - ";

    private static final String DESCRIPTION = "HH: The collector sends structured queries to running Oracle instances and checks for keywords in 'listener.ora' and 'sqlnet.ora' files.";

    /**
     * Parameter names reported by getParameters(); init() declares its own local array with the
     * same two names.
     */
    private static final String [] PARAMETERS = { "ORACLE_PASSWORD", "VAULT_PASSWORD" };

    /**
     * Compared as a prefix of sidAtts[6], so a version such as "8.0.4.0.0" also matches.
     */
    private static final String R_8_0_4 = "8.0.4";

    /**
     * Put ahead of SEQUENCE_TEMPLATE only for SIDs whose version starts with R_8_0_4.
     */
    private static final String PREFIX_CONNECT_INTERNAL = "SET TERMOUT OFF;\nCONNECT INTERNAL;\n";
    private static final String EMPTY = "";
    private static final String UNDERSCORE = "_";
    private static final String BLANK = " ";
    private static final String SPOOL = "SPOOL";
    private static final String SEMICOLON_LF = ";\n";
    private static final String EXIT_SEMICOLON = "exit;";
    private static final String INIT_SQL_FILE = "init.sql";
    private static final String RW = "rw";

    /**
     * Shared, stateless instances; their order decides the order of their tables in TABLES after
     * the log table, and getActivities() exposes this same array.
     */
    private static final Activity [] ACTIVITIES = { 
                                                    new ArchiveV1(),
                                                    new ArchiveFilesV1(),
                                                    new AuditOptionV1(),
                                                    new BsqFilesV1(),
                                                    new ColPrivsV1(),
                                                    new ConfigFilesV1(),
                                                    new ControlFilesV1(),
                                                    new DataFilesV1(),
                                                    new ParameterV1(),
                                                    new ProfileSettingsV1(),
                                                    new PwFileUsersV1(),
                                                    new RedoFilesV1(),
                                                    new RolePrivsV1(),
                                                    new RolePwdRequiredV1(),
                                                    new RollbackFilesV1(),
                                                    new StandardUsersV2(),
                                                    new SqlplusProductProfileV1(),
                                                    new SynonymV1(),
                                                    new SysPrivsV1(),
                                                    new TemporaryFilesV1(),
                                                    new TabPrivsV1(),
                                                    new UserProfileV1(),
                                                    new UserPwdExternalV2(),
                                                    new UtlPrivsV1(),
                                                    new UtlpwdFilesV1(),
                                                    new VersionV1(),
                                                                                                        };

    // common template for all sequences of commands
    private static final String SEQUENCE_TEMPLATE = 
        "SET TERMOUT ON;\nSET LINESIZE 2000;\nSET FEEDBACK OFF;\n" + 
        "SET TRANSACTION READ ONLY;\nSET NULL;\nSET SERVEROUTPUT ON SIZE 999999;\nSET TIMING ON;\n" +
        "ALTER SESSION SET NLS_LANGUAGE='ENGLISH';\n";

    /**
     * Index 0 is always WIN_ORA_SQL_LOG_V1, which incidents and init() rely on; activity tables
     * follow, so with n activities that all return a table there are n + 1 entries.
     */
    private static final CollectorV2.CollectorTable[] TABLES;
    static {
        List tabs = new ArrayList();

        CollectorV2.CollectorTable logTable = new CollectorV2.CollectorTable("WIN_ORA_SQL_LOG_V1");
        logTable.addColumn(new CollectorV2.CollectorTable.Column("TIMESTAMP", Types.VARCHAR, 64, EMPTY));
        logTable.addColumn(new CollectorV2.CollectorTable.Column("LEVEL", Types.VARCHAR, 64, EMPTY));
        logTable.addColumn(new CollectorV2.CollectorTable.Column("ACTOR", Types.VARCHAR, 128, EMPTY));
        logTable.addColumn(new CollectorV2.CollectorTable.Column("DETAILS", Types.VARCHAR, 512, EMPTY));
        tabs.add(logTable);

        CollectorV2.CollectorTable aTable = null;
        // Activities whose getTable() returns null add no entry, so an index here need not match
        // an index in ACTIVITIES.
        for (int i = 0; i < ACTIVITIES.length; i++) {
            aTable = ACTIVITIES[i].getTable();
            if (aTable != null)
                tabs.add(aTable);
        }
        
        // The raw List holds Objects, so each element is cast back to CollectorTable while it is
        // copied into the typed array.
        TABLES = new CollectorV2.CollectorTable[tabs.size()];
        for (int i = 0; i < TABLES.length; i++)
            TABLES[i] = (CollectorV2.CollectorTable)tabs.get(i);
    }

    /**
     * Message for the log table; init() prepares it and publishes it as CTXT_INCIDENTS_MESSAGE.
     */
    private Message incidents = new Message(TABLES[0].getTableName());

    /*
     * @see com.ibm.jac.CollectorV2#getTables()
     */
    public CollectorV2.CollectorTable [] getTables() {
        return TABLES;
    }
    
    /*
     * @see com.ibm.jac.CollectorV2#getParameters()
     */
    public Vector getParameters() {
        // A new Vector is built on every call, so a caller that changes it leaves PARAMETERS
        // untouched.
        Vector params = new Vector();
        params.addAll(Arrays.asList(PARAMETERS));
        return params;
    }

    /*
     * @see com.ibm.jac.CollectorV2#getDescription()
     */
    public String getDescription () {
        return DESCRIPTION;
    }
    
    /*
     * @see com.ibm.jac.CollectorV2#getReleaseNumber()
     */
    public int getReleaseNumber() {
        return RELEASE;
    }

    protected List getActivities() {
        // Arrays.asList gives a fixed-size list backed by ACTIVITIES, so add or remove on it
        // throws UnsupportedOperationException.
        return Arrays.asList(ACTIVITIES);
    }
    
    /**
     * Must finish before any activity runs, because the spool files it produces are named after
     * each activity's table and SID.
     */
    protected void init() throws IOException, CollectorException {
        // This local array shadows the PARAMETERS field and supplies the definitions that
        // ParameterParser works from.
        CollectorParameter[] PARAMETERS = {     
                new CollectorParameter("ORACLE_PASSWORD", this, 1, 1, 10, null),
                new CollectorParameter("VAULT_PASSWORD", this, 1, 1, 10, null)
            };

        // parse the parameters
        ParameterParser parser = new ParameterParser(this);
        parser.parseParameters(PARAMETERS);

        // Only element 0 of each parsed value Vector is used; if a name is missing from the parse
        // result, the Vector is null and the toString() chain below fails.
        Vector orPass = (Vector)parser.parseParameters(PARAMETERS).get("ORACLE_PASSWORD");
        Vector vPass = (Vector)parser.parseParameters(PARAMETERS).get("VAULT_PASSWORD");
        log.debug(M_INIT + "Parameters parsed");

        // These attributes are set before super.init() is called, so they are already in place
        // while it runs.
        setAttribute("ORACLE_PASSWORD", orPass.get(0).toString());
        setAttribute("VAULT_PASSWORD", vPass.get(0).toString());

        super.init(); 
                
        // Keys are SIDs and each value is an ArrayList of compatible Activity objects, as the
        // casts in the loop below assume.
        HashMap databases = getCompatibleActivites();
            
        // CTXT_COLLECTOR_TABLE is set only for the InitMessageTask call and removed right after
        // it, the same pattern the activities follow.
        setAttribute("CTXT_COLLECTOR_TABLE", TABLES[0]);

        InitMessageTask.getInstance().process(incidents , this);

        removeAttribute("CTXT_COLLECTOR_TABLE");
        setAttribute("CTXT_INCIDENTS_MESSAGE", incidents);

        String sqlExecDir = (String)this.getAttribute("CTXT_DEFAULT_WORKING_DIR");
        String sqlExecTempDir = (String)this.getAttribute("CTXT_TEMPORARY_WORKING_DIR");
        // The temporary directory wins whenever it is set. The directory is joined directly to
        // file names, so it must end in a separator: "C:\tmp\" + "init.sql" gives
        // "C:\tmp\init.sql".
        String execDir = (sqlExecTempDir == null)? sqlExecDir : sqlExecTempDir;

        log.debug(M_INIT + "sqlExecDir = " + sqlExecDir) ;
        log.debug(M_INIT + "sqlExecTempDir = " + sqlExecTempDir);
        log.debug(M_INIT + "execDir = " + execDir);
    
        // loops through each SID
        StringBuffer sb;
        String[] sidAtts;
        File file;
        RandomAccessFile raf;
        for (Iterator it = databases.keySet().iterator(); it.hasNext();) {
            String sid = (String)it.next();

            log.debug(M_INIT + "sid '" + sid + "'");

            // A SID with no attributes is skipped, so no script is written or run for it.
            sidAtts = getSidAttributes(sid);
            if (sidAtts == null)
                continue;

            sb = new StringBuffer();

            // if 8.0.4 db
            if (sidAtts[6].startsWith(R_8_0_4))
                sb.append(PREFIX_CONNECT_INTERNAL);

            sb.append(SEQUENCE_TEMPLATE);

            Activity activity;
            CollectorV2.CollectorTable table;
            String[] commands;
            // loops through each activity that has a result table
            for (Iterator it2 = ((ArrayList)databases.get(sid)).iterator(); it2.hasNext();) {
                activity = (Activity)it2.next();
                table = activity.getTable();
                if (table == null)
                    continue;

                String name = activity.getClass().getName();
                String activitySuffix;
                // The suffix keeps the leading dot, e.g. ".ArchiveV1", and is only used in the
                // debug log.
                activitySuffix = name.substring(name.lastIndexOf('.'));

                log.debug(M_INIT + "Activity: " + activitySuffix);

                commands = activity.getCommands();
                if (commands == null)
                    continue;
                
                // commands go to the result files
                for (int i = 0; i < commands.length; i++) {
                    // Blank commands are skipped, but i still counts them, so the index in a spool
                    // name always matches the position in the command array.
                    if (commands[i] == null || commands[i].trim().length() <= 0)
                        continue;

                    sb.append(SPOOL);
                    sb.append(BLANK);
                    sb.append(execDir);
                    // With a single command the spool name is execDir + "WIN_ORA_ARCHIVE_V1_ORCL";
                    // with two commands the second one is spooled to execDir +
                    // "WIN_ORA_AUDIT_X_1_ORCL", where "_1" is the index.
                    sb.append(table.getTableName() + ((commands.length > 1)? UNDERSCORE + i : EMPTY));
                    sb.append(UNDERSCORE);
                    sb.append(sid);
                    sb.append(SEMICOLON_LF);
                    sb.append(commands[i]);
                    sb.append(SEMICOLON_LF);
                    // Each command's block ends with a bare SPOOL statement after the command's
                    // own terminator.
                    sb.append(SPOOL);
                    sb.append(SEMICOLON_LF);
                }
            } // next table

            // The script ends with exit, so SQL*Plus stops once the last block has run.
            sb.append(EXIT_SEMICOLON);

            // Every SID reuses the same init.sql path; the file is written, run and deleted within
            // a single loop iteration.
            file = new File(execDir + INIT_SQL_FILE);
            raf = new RandomAccessFile(file, RW);
            try {
                // writeBytes keeps only the low eight bits of each char, so the script is written
                // as single-byte text.
                raf.writeBytes(sb.toString());
            } finally {
                // The finally block closes the file even when the write throws, so the handle is
                // released before the exception propagates.
                raf.close();
            }

            log.debug(M_INIT + "File content: \n" + sb.toString());

            // execute the tmp file
            log.debug(M_INIT + "---the file is being executed:::");
            log.debug(M_INIT + "file: " + file.getAbsolutePath() + ", sidAtts: " + Arrays.asList(sidAtts));
            // Runs the script on disk with this SID's attributes; the spool files it creates are
            // named as built above.
            this.executeQuery(file.getAbsolutePath(), sidAtts);
            log.debug(M_INIT + ":::the file is executed---");

            // The boolean result of delete() is ignored, so a file that cannot be deleted is
            // overwritten on the next SID.
            file.delete();
      
        } // next sid

    } // init()

}
