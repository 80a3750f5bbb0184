/*
 * Runs a helper executable on a Windows host and turns its line-based output into rows of two
 * tables: one for shared folders and one for per-user share permissions. executeV2 first builds
 * one Message per table and puts a header row of column names in each, using getTables. It then
 * launches the process, reads its standard output to the end, and sorts each non-blank line by its
 * prefix. Share lines and permission lines become data rows, and any other line is logged as a
 * warning. Once the output is read, it waits for the process to exit, and a non-zero exit code
 * replaces all collected rows with a single error message. Both error lines and exit codes pack
 * two values into one integer: value % 100 picks the kind of failure and value / 100 carries the
 * system error code.
 */
package win.any;

import any.common.RuntimeHelper;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Collector for Windows shared folders, reporting their names, paths, comments, user limits and
 * allow/deny permissions per user or group.
 */
public class FileSharingV1 extends CollectorV2 {
    private static final int RELEASE = 6;
    /**
     * Order matters: index 0 is the share table and index 1 the permission table, matching the
     * outer index of TABLE_DEFINITION and of the messages built in executeV2.
     */
    private static final String[] TABLENAME = new String[] {"WIN_FILE_SHARING_V1","WIN_FILE_SHARING_PERMS_V1"};
    private static final String DESCRIPTION = "Description: This collector is used to retrieve information about each shared folder on a host " +
            "computer.\nCommand: FileSharing.exe " + "\n";
    private static final String[] COMPATIBLE_OS = new String[] {"Windows"};
    private final String COLLECTOR_NAME = getClass().getName();
    /**
     * Catalog name is the runtime class name plus "Messages", for example
     * "win.any.FileSharingV1Messages".
     */
    private final String COLLECTOR_MESSAGE_CATALOG = new StringBuffer().append(COLLECTOR_NAME).append(
            "Messages").toString();
    private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
    private static final String EXECUTE_METHOD_NAME = "executeV2()";
    private static final String EXECUTABLE = "FileSharing.exe";
    /**
     * The two prefixes below are matched with startsWith against the untrimmed line, so leading
     * spaces make a line fall through to error handling.
     */
    private static final String SHARE_INFO = "SHARE_INFO:";
    private static final String SHARE_PERMS = "SHARE_PERMS:";
    /**
     * Compared with the whole trimmed type token of a permission entry, colon included; any other
     * type token is treated as a deny entry.
     */
    private static final String ALLOW = "ALLOW:";
    /**
     * Codes compared with value % 100. RET_BINARY, RET_OUT_OF_MEMORY, RET_PARAM_REQUIRED and
     * RET_NET_SHARE_ENUM are checked against the exit code. RET_NULL_DACL, RET_UNKNOWN_ACE_TYPE
     * and the two registry codes are checked against error lines.
     */
    private static final int RET_BINARY = 1;
    private static final int RET_OUT_OF_MEMORY = 2;
    private static final int RET_NULL_DACL = 3;
    private static final int RET_UNKNOWN_ACE_TYPE = 4;
    private static final int RET_KEY_NOT_FOUND = 21;
    private static final int RET_KEY_VALUE_NOT_FOUND = 22;
    private static final int RET_PARAM_REQUIRED = 23;
    private static final int RET_NET_SHARE_ENUM = 11;
    private static final String NET_SHARE_ENUM = "NetShareEnum";
    /**
     * API codes also occupy the low two digits; the digits above carry the system error code, so
     * 512 means GetSecurityDescriptorDacl failed with system code 5.
     */
    private static final int API_GET_SECURITY_DESC_DACL = 12;
    private static final String GET_SECURITY_DESC_DACL = "GetSecurityDescriptorDacl";
    private static final int API_GET_ACL_INFO = 13;
    private static final String GET_ACL_INFO = "GetAclInformation";
    private static final int API_LOOKUP_ACCOUNT_SID = 14;
    private static final String LOOKUP_ACCOUNT_SID = "LookupAccountSid";
    private static final int API_GET_ACE = 15;
    private static final String GET_ACE = "GetAce";
    private static final int API_REG_OPEN_KEY_EX = 16;
    private static final String REG_OPEN_KEY_EX = "RegOpenKeyEx";
    private static final int API_REG_QUERY_VALUE_EX = 17;
    private static final String REG_QUERY_VALUE_EX = "RegQueryValueEx";
    /**
     * Used only as text in the registry warnings; the executable reads the registry itself.
     */
    private static final String REG_KEY = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\lanmanserver\\Shares";
    //Platform running the JAC agent
    private static final String OS_NAME = System.getProperty("os.name");
    private static final String EXE_PARAM_NAME = "OSFlavour";
    /**
     * Shorts used for the SMALLINT flag columns of the permission table.
     */
    private static final short TRUE = 1;
    private static final short FALSE = 0;

    /**
     * Column order fixes the array positions used in executeV2: share rows fill indexes 0 to 3,
     * and permission rows use 0 for the share, 1 for the user or group, 2 to 4 for allow flags and
     * 5 to 7 for deny flags.
     */
    private static final CollectorTable.Column[][] TABLE_DEFINITION = {
            {//WIN_FILE_SHARING_V1 table
                    new CollectorTable.Column("SHARE_NAME",          Types.VARCHAR,  128),
                    new CollectorTable.Column("LOCAL_PATH",          Types.VARCHAR, 512),
                    new CollectorTable.Column("COMMENT",             Types.VARCHAR, 512),
                    new CollectorTable.Column("USER_LIMIT",          Types.INTEGER,   0),
            },
            {//WIN_FILE_SHARING_PERMS_V1
                    new CollectorTable.Column("SHARE_NAME",          Types.VARCHAR,  128),
                    new CollectorTable.Column("USER_GROUP_NAME",     Types.VARCHAR, 128),
                    new CollectorTable.Column("ALLOW_ALL",           Types.SMALLINT,  0),
                    new CollectorTable.Column("ALLOW_CHANGE",        Types.SMALLINT,  0),
                    new CollectorTable.Column("ALLOW_READ",          Types.SMALLINT,  0),
                    new CollectorTable.Column("DENY_ALL",            Types.SMALLINT,  0),
                    new CollectorTable.Column("DENY_CHANGE",         Types.SMALLINT,  0),
                    new CollectorTable.Column("DENY_READ",           Types.SMALLINT,  0),
            }
    };

    public FileSharingV1() {
        super();
    }

    public String[] getCompatibleOS() {
        return COMPATIBLE_OS;
    }

    public int getReleaseNumber() {
        return RELEASE;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public Vector getParameters() {
        return new Vector();
    }

    /**
     * Builds new table objects on every call; executeV2 uses them to read column counts and names,
     * so the column order here must match the indexes used when filling rows.
     */
    public CollectorTable[] getTables() {
        CollectorTable[] ct = new CollectorTable[TABLENAME.length];
        for (int i = 0; i < TABLENAME.length; i++) {
            ct[i] = new CollectorTable(TABLENAME[i]);
            for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
                ct[i].addColumn(TABLE_DEFINITION[i][j]);
            }
        }
        return ct;
    }

    public Message[] executeV2() {
        final Message[] messages;
        try {
            entry(this, EXECUTE_METHOD_NAME);
            //Create a vector to hold the messages to be returned
            messages = new Message[TABLENAME.length];

            final Vector columnData[] = new Vector[TABLENAME.length];
            CollectorTable[] ct = getTables();
            //Add column names to each message's data vector
            for(int i = 0; i < TABLENAME.length; i++) {
                messages[i] = new Message(TABLENAME[i]);
                columnData[i] = ct[i].getColumns();
                String[] columnName = new String[columnData[i].size()];
                for(int j = 0; j < columnData[i].size(); j++) {
                    columnName[j] = ((CollectorTable.Column)columnData[i].elementAt(j)).getName();
                }
                // The first element of each data vector is the String[] of column names; every
                // later element is an Object[] row in that column order.
                messages[i].getDataVector().addElement(columnName);
            }

            //Run the executable
            final Process process;
            final BufferedReader in;
            final BufferedReader err;
            StringBuffer cmd = null;

            try {
                // The collector class name is used only to build the command text shown in error
                // messages; the process itself is started by RuntimeHelper.exec.
                ClassLoader cl = getClass().getClassLoader();
                String collectorClassName;
                if (cl instanceof CollectorClassLoader) {
                    collectorClassName = ((CollectorClassLoader) cl).getCollectorClassName();
                } else {
                    collectorClassName = getClass().getName();
                }
                cmd = new StringBuffer(".\\scripts\\").append(collectorClassName).append("\\").append(EXECUTABLE).append(" \"").append(OS_NAME).append("\"");
                process = RuntimeHelper.exec(EXECUTABLE, new String[] {new StringBuffer().append("\"").append(OS_NAME).append("\"").toString()}, this);
                in  = new BufferedReader(new InputStreamReader(process.getInputStream(), "UNICODE"));
            } catch (IOException e) {
                stackTrace(e, this, EXECUTE_METHOD_NAME);
                exit(this, EXECUTE_METHOD_NAME);
                return new Message[]{errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.",
                        new Object[]{cmd.toString()})};
            }
            try {
                //Read the process' output stream
                int shareNamePos = 0;
                int shareLocalPathPos = 1;
                int shareCommentPos = 2;
                int userLimitPos = 3;

                // Holds the code from the most recent error line; it does not affect the exit-code
                // handling below.
                int ret = FALSE;
                String line;
                try {
                    while( (line=in.readLine()) != null ){
                        //If there is no content on this line then parse the next one
                        if(line.trim().length() < 1) {
                            continue;
                        }
                        //Process any output here
                        StringTokenizer bufTok = new StringTokenizer(line.trim(), "|");
                        // process shared folder doc info
                        if (line.startsWith(SHARE_INFO)) {
                            try {
                                bufTok.nextToken();
                                //Create a vector to hold the data for the columns
                                String shareName = bufTok.nextToken().trim();
                                String localPath = bufTok.nextToken().trim();
                                String userLimit = bufTok.nextToken().trim();
                                String remark = null;
                                if(bufTok.hasMoreTokens()) {
                                    remark = bufTok.nextToken().trim();
                                }
                                Object[] data = new Object[columnData[0].size()];
                                data[shareNamePos] = shareName;
                                data[shareLocalPathPos] = localPath;
                                data[shareCommentPos] = remark;
                                // A non-numeric limit throws NumberFormatException, which this
                                // handler does not catch, so it reaches the outer handler and the
                                // whole run returns HCVHC0000E.
                                data[userLimitPos] = new Integer(userLimit);
                                messages[0].getDataVector().addElement(data);
                            } catch (NoSuchElementException e) {
                                logMessage("HCVHC0018E", COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
                                        new Object[]{cmd.toString(),line});
                                stackTrace(e, this, EXECUTE_METHOD_NAME);
                            }
                            continue;
                        }
                        // process shared folder perm info
                        if (line.startsWith(SHARE_PERMS)) {
                            String shareName = null;
                            int shareUserNum = 0;
                            Hashtable perms = null;
                            String group = null;
                            int[] groupPerms = null;
                            int access = 0;
                            int neg = 0;
                            String type = null;
                            try {
                                if (!bufTok.hasMoreTokens()) {
                                    continue;
                                }
                                bufTok.nextToken();
                                shareName = bufTok.nextToken().trim();
                                bufTok.nextToken();
                                shareUserNum = Integer.parseInt(bufTok.nextToken().trim());
                                // Maps each user or group name to int[2] {allow code, deny code}.
                                // An ALLOW entry and a deny entry for the same name merge into one
                                // row; a second entry of the same type overwrites the first.
                                perms = new Hashtable(shareUserNum);
                                // A share with no entries still gets one row holding only its
                                // name; every flag column stays null rather than FALSE.
                                if (shareUserNum == 0) {
                                    Object[] data = new Object[columnData[1].size()];
                                    data[shareNamePos] = shareName;
                                    messages[1].getDataVector().addElement(data);
                                }
                                for (int i = 0; i < shareUserNum; i++) {
                                    // This continue advances the for loop, not the outer line
                                    // loop, so once tokens run out the remaining iterations do
                                    // nothing.
                                    if (!bufTok.hasMoreTokens()) {
                                        continue;
                                    }
                                    bufTok.nextToken();
                                    group = bufTok.nextToken().trim();
                                    if (!bufTok.hasMoreTokens()) {
                                        continue;
                                    }
                                    type = bufTok.nextToken().trim();
                                    // A new array starts as {0, 0}; code 0 matches no case below,
                                    // so a side that was never set gives all-FALSE flags.
                                    groupPerms = new int[2];
                                    if (type.equals(ALLOW)) {
                                        access = Integer.parseInt(bufTok.nextToken().trim());

                                        // The stored array is updated in place, so the remove and
                                        // put only replace the entry with the same array.
                                        if (perms.containsKey(group)) {
                                            groupPerms = (int[])perms.get(group);
                                            perms.remove(group);
                                            groupPerms[0] = access;
                                            perms.put(group, groupPerms);
                                        } else {
                                            groupPerms[0] = access;
                                            perms.put(group, groupPerms);
                                        }
                                    } else {
                                        neg = Integer.parseInt(bufTok.nextToken().trim());
                                        if (perms.containsKey(group)) {
                                            groupPerms = (int[])perms.get(group);
                                            perms.remove(group);
                                            groupPerms[1] = neg;
                                            perms.put(group, groupPerms);
                                        } else {
                                            groupPerms[1] = neg;
                                            perms.put(group, groupPerms);
                                        }
                                    }
                                }
                                // Keys and values are paired by position as the two enumerations
                                // advance together; rows come out in hashtable order, not input
                                // order.
                                Enumeration elements = perms.elements();
                                Enumeration names = perms.keys();
                                while (elements.hasMoreElements()) {
                                    Object[] data = new Object[columnData[1].size()];
                                    data[0] = shareName;
                                    String userName = (String)names.nextElement();
                                    // Strips a single leading backslash, so "\Everyone" becomes
                                    // "Everyone"; a second backslash would remain.
                                    if(userName.startsWith("\\")) {
                                        userName = userName.substring(1);
                                    }
                                    data[1] = userName;
                                    int[] codes = (int[])elements.nextElement();
                                    // Every flag starts FALSE, so unrecognised codes leave the row
                                    // with no access shown.
                                    for (int j = 2; j < 8; j++) {
                                        data[j] = new Short(FALSE);
                                    }
                                    // Allow code to columns: 1 sets ALLOW_ALL, ALLOW_CHANGE and
                                    // ALLOW_READ; 2 sets change and read; 3 sets change only; 4
                                    // sets read only. For example, code 2 gives flags 0,1,1 in
                                    // columns 2 to 4.
                                    switch (codes[0]) {
                                        case 1: // Full access granted
                                            data[2] = new Short(TRUE);
                                            data[3] = new Short(TRUE);
                                            data[4] = new Short(TRUE);
                                            break;
                                        case 2: // Modify access granted
                                            data[3] = new Short(TRUE);
                                            data[4] = new Short(TRUE);
                                            break;
                                        case 3: // Write access granted
                                            data[3] = new Short(TRUE);
                                            break;
                                        case 4: // Read access granted
                                            data[4] = new Short(TRUE);
                                            break;
                                        default:
                                            break;
                                    }
                                    // Deny codes follow the same mapping into columns 5 to 7; for
                                    // example, code 4 sets only DENY_READ.
                                    switch (codes[1]) {
                                        case 1: // Full access denied
                                            data[5] = new Short(TRUE);
                                            data[6] = new Short(TRUE);
                                            data[7] = new Short(TRUE);
                                            break;
                                        case 2: // Modify access denied
                                            data[6] = new Short(TRUE);
                                            data[7] = new Short(TRUE);
                                            break;
                                        case 3: // Write access denied
                                            data[6] = new Short(TRUE);
                                            break;
                                        case 4: // Read access denied
                                            data[7] = new Short(TRUE);
                                            break;
                                        default:
                                            break;
                                    }
                                    messages[1].getDataVector().addElement(data);
                                }
                            } catch (NoSuchElementException e) {
                                logMessage("HCVHC0018E", COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
                                        new Object[]{cmd.toString(),line});
                                stackTrace(e, this, EXECUTE_METHOD_NAME);
                            }
                            continue;
                        }

                        // process error messages
                        String fName = null;
                        try {
                            bufTok.nextToken();
                            fName = bufTok.nextToken().trim();
                            ret = Integer.parseInt(bufTok.nextToken().trim());
                            // The low two digits select the message and the rest is the system
                            // code. For example, 514 gives 14, so the warning names
                            // LookupAccountSid with system code 5. Codes with no case here are
                            // ignored.
                            switch (ret % 100) {
                                case RET_NULL_DACL:
                                    logMessage("HCVWA0241W", COLLECTOR_MESSAGE_CATALOG,
                                            "A security descriptor without a DACL was found in the {0} executable file while getting the access permissions for folder {1}.",
                                            new Object[]{EXECUTABLE, fName});
                                    break;
                                case RET_UNKNOWN_ACE_TYPE:
                                    logMessage("HCVWA0242W", COLLECTOR_MESSAGE_CATALOG,
                                            "Unknown ACE type encountered in the {0} executable file while obtaining the access permissions for folder {1}.",
                                            new Object[]{EXECUTABLE, fName});
                                    break;
                                case API_GET_SECURITY_DESC_DACL:
                                    logWarning(ret / 100, GET_SECURITY_DESC_DACL, fName);
                                    break;
                                case API_GET_ACL_INFO:
                                    logWarning(ret / 100, GET_ACL_INFO, fName);
                                    break;
                                case API_LOOKUP_ACCOUNT_SID:
                                    logWarning(ret / 100, LOOKUP_ACCOUNT_SID, fName);
                                    break;
                                case API_GET_ACE:
                                    logWarning(ret / 100, GET_ACE, fName);
                                    break;
                                case API_REG_OPEN_KEY_EX:
                                    logWarning(ret / 100, REG_OPEN_KEY_EX, fName);
                                    break;
                                case API_REG_QUERY_VALUE_EX:
                                    logWarning(ret / 100, REG_QUERY_VALUE_EX, fName);
                                    break;
                                case RET_KEY_NOT_FOUND:
                                    logMessage("HCVHC0019W", COMMON_MESSAGE_CATALOG, "The registry key {0} was not found in the Windows registry.",
                                            new Object[]{REG_KEY});
                                    break;
                                case RET_KEY_VALUE_NOT_FOUND:
                                    logMessage("HCVHC0020W", COMMON_MESSAGE_CATALOG, "The value {0} does not exist for the key {1} in the Windows registry.",
                                            new Object[]{fName, REG_KEY});
                                    break;
                                default:
                                    break;
                            }
                        } catch (NoSuchElementException e) {
                            logMessage("HCVHC0018E", COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
                                    new Object[]{cmd.toString(),line});
                            stackTrace(e, this, EXECUTE_METHOD_NAME);
                        }

                    }

                    // Standard output has already been read to end of stream, so waiting cannot
                    // stall on a full output pipe; a non-zero exit discards every row collected so
                    // far.
                    final int exitValue = process.waitFor();
                    if (exitValue != 0) {
                        // Same packing as error lines. For example, exit 1511 gives 11, reported
                        // as a NetShareEnum failure with system code 15.
                        switch(exitValue%100){
                            case RET_OUT_OF_MEMORY:
                                return new Message[]{errorMessage("HCVHC0025E", COMMON_MESSAGE_CATALOG, "A memory allocation error occurred in the {0} executable file.",
                                        new Object[]{EXECUTABLE})};
                            case RET_BINARY:
                                return new Message[]{errorMessage("HCVHC0016E", COMMON_MESSAGE_CATALOG, "An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
                                        new Object[]{"stdout",EXECUTABLE})};

                            case RET_PARAM_REQUIRED:
                                return new Message[]{errorMessage("HCVWA0243E", COLLECTOR_MESSAGE_CATALOG, "Required parameter {0} is either not passed to the executable FileSharing.exe or contains no value.",
                                        new Object[]{EXE_PARAM_NAME})};

                            case RET_NET_SHARE_ENUM:    // error occurred during NetShareEnum API
                                return new Message[]{errorMessage("HCVHC0017E", COMMON_MESSAGE_CATALOG, "An error occurred while running the {0} API in the {1} executable file. The following system error code was returned: {2}.",
                                        new Object[]{NET_SHARE_ENUM,EXECUTABLE,""+exitValue/100})};

                            default:
                                //Read the process' error stream
                                err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                                while( (line=err.readLine()) != null ){
                                    //Discard any error output
                                }
                                return new Message[]{errorMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG, "An error occurred when attempting to read the output from the following executable file: {0}.",
                                        new Object[]{EXECUTABLE})};
                        }
                    }

                } catch (IOException e) {
                    stackTrace(e, this, EXECUTE_METHOD_NAME);
                    return new Message[]{errorMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG, "An error occurred when attempting to read the output from the following executable file: {0}.",
                            new Object[]{EXECUTABLE})};
                }
            }
            finally {
                // Runs on every path out of the try, returns included: it records the exit trace,
                // closes the output reader and destroys the process, and ignores any failure while
                // doing so.
                exit(this, EXECUTE_METHOD_NAME);
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (process!=null) {
                        process.destroy();
                    }
                } catch (Exception e2) {}
            }
        } catch (Exception e) {
            exit(this, EXECUTE_METHOD_NAME);
            stackTrace(e, this, EXECUTE_METHOD_NAME);
            return new Message[] {errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG, "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
                    new Object[]{COLLECTOR_NAME,EXECUTE_METHOD_NAME,e.getClass().getName()})};
        }
        exit(this, EXECUTE_METHOD_NAME);
        // Each message holds its header row followed by zero or more data rows.
        return messages;

    }


    /**
     * Logs one collector warning naming the API, the executable, the folder and the system error
     * code, which is passed as a Long; errCode is the value / 100 part of the packed code.
     */
    private void logWarning(int errCode, String apiName, String folderName) {
        entryExit(this, "logWarning(int errCode, String apiName, String folderName");
        logMessage("HCVWA0240W", COLLECTOR_MESSAGE_CATALOG,
                "An error occurred while running the {0} API in the {1} executable file for the folder {2}. The following system error code was returned: {3}.",
                new Object[]{apiName, EXECUTABLE, folderName, new Long(errCode)});
    }

}
