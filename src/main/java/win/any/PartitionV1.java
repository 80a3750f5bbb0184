package win.any;

import any.common.RuntimeHelper;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Collects drive partition information on Microsoft Windows systems.
 */
public class PartitionV1 extends CollectorV2 {

    /**
     * The runtime class name is used here, so the scripts path in PARTITION_COMMAND follows the
     * concrete class. It must stay declared above PARTITION_COMMAND, because instance fields are
     * initialized in textual order.
     */
    private final String COLLECTOR_NAME = getClass().getName();
    private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
    private final String EXECUTE_METHOD_NAME = "executeV2()";
    private static final String[] COMPATIBLE_OS = {"Windows"};
    private static final String PARTITION_EXECUTABLE = "PartInfo.exe";
    /**
     * This is only shown in error messages, while the process itself is started by name. For this
     * class it reads scripts\win.any.PartitionV1\PartInfo.exe.
     */
    private final String PARTITION_COMMAND = // used for error messages 
            "scripts\\" + COLLECTOR_NAME + "\\" + PARTITION_EXECUTABLE;
    private static final String EXEC_PARAM = "size";
    private static final int RELEASE = 4;
    
    private static final String[] TABLENAME = {"WIN_PARTITION_V1"};
    
    private static final String[] PARAMETERS = {};
    
    private static final String DESCRIPTION = 
"Description: This collector returns the drive letter, drive type, file system type and drive size in bytes for each drive on the system.\n" +
" Command: PartInfo.exe.";

    // PartInfo.exe indicates N/A when it does not find a filesystem for a drive
    private static final String FILE_SYS_NA = "N/A"; 
    
    // PartInfo.exe indicates an error according to PART_ERROR_IND
    private static final String PART_ERROR_IND = "ERROR:";

    // String errors are represented by the return code -1
    private static final int PART_RET_FAILURE = -1;
    // Return code when stdout could not be set to binary mode
    private static final int PART_RET_MODE = -2;
    
    // When the return code is a String error, the following values indicate what caused the error:
    // The 2nd value of the String error will indicate the Windows API that failed
    private static final int PART_API_ERROR = 1;
    /**
     * The allocation and parameter causes, like PART_API_ERROR, are matched against the last two
     * digits of the error number.
     */
    private static final int PART_ALLOC_BUFFER = 2;
    private static final int PART_INVALID_PARAM = 3;
        
    /**
     * Columns are indexed in parallel with TABLENAME. The not null columns, DRIVE_LETTER and
     * DRIVE_SIZE, are the first and fourth fields of every parsed row.
     */
    private static final CollectorV2.CollectorTable.Column[][] TABLE_DEFINITION = {
        {
            new CollectorV2.CollectorTable.Column("DRIVE_LETTER", Types.VARCHAR, 5, "not null"),
            new CollectorV2.CollectorTable.Column("DRIVE_TYPE", Types.VARCHAR, 30),
            new CollectorV2.CollectorTable.Column("FILE_SYS_TYPE", Types.VARCHAR, 30),
            new CollectorV2.CollectorTable.Column("DRIVE_SIZE", Types.BIGINT, 0, "not null"),
        }
    };

    public String[] getCompatibleOS() {
        return COMPATIBLE_OS;
    }

    public int getReleaseNumber() {
        return RELEASE;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * A new Vector is built on each call, so callers can change it without touching PARAMETERS.
     * Here it is always empty.
     */
    public Vector getParameters() {
        Vector v = new Vector();
        v.addAll(Arrays.asList(PARAMETERS));
        return v;
    }

    /**
     * New table objects are built on every call. TABLE_DEFINITION must have one column set per
     * entry in TABLENAME.
     */
    public CollectorTable[] getTables() {
        CollectorTable[] result =
            new CollectorTable[TABLENAME.length];
        for (int i = 0; i < TABLENAME.length; i++) {
            result[i] = new CollectorTable(TABLENAME[i]);
            for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
                result[i].addColumn(TABLE_DEFINITION[i][j]);
            }
        }
        return result;   
    }
    
    /**
     * On success this returns one message per table, with a header row followed by one row per
     * drive. Any failure returns a single error message instead.
     */
    public Message[] executeV2() 
    {
        entry(this, EXECUTE_METHOD_NAME);
        
        // Get the table definitions
        CollectorTable[] tables = getTables();
        // Need a set of columns per table
        Vector[] columns = new Vector[TABLENAME.length];
        Message[] returnMessages = new Message[TABLENAME.length];

        // Add a header row of column names to each message.
        for (int i = 0; i < TABLENAME.length; i++)
        {
            returnMessages[i] = new Message(TABLENAME[i]);
            columns[i] = tables[i].getColumns();
            String[] columnNames = new String[columns[i].size()];
            for (int j = 0; j < columns[i].size(); j++)
            {
                columnNames[j] = 
                    ((CollectorV2.CollectorTable.Column)(columns[i].elementAt(j))).getName();
            }
            // The header row is always element 0, and data rows are appended after it.
            returnMessages[i].getDataVector().addElement(columnNames);
        }
        
        // Execute the partition command
        Process partProc       = null;
        InputStream is   = null;
        BufferedReader br= null;
        
        try 
        {
            try 
            {       
                // The size argument is passed to PartInfo.exe. Its rejection comes back as
                // PART_INVALID_PARAM.
                partProc = RuntimeHelper.exec(PARTITION_EXECUTABLE, new String[] {EXEC_PARAM}, this);
                is = partProc.getInputStream();
                br = new BufferedReader(new InputStreamReader(is, "UNICODE"));                
            }
            catch(IOException ex)
            {
                // No process was started here, so there is nothing to wait for or read.
                stackTrace(ex, this, EXECUTE_METHOD_NAME); 
                exit(this, EXECUTE_METHOD_NAME);
                return new Message[] { errorMessage("HCVHC0012E", 
                        COMMON_MESSAGE_CATALOG,
                        "An error occurred attempting to run the following executable file: {0}.", 
                        new Object[] {PARTITION_COMMAND} ) };
            }

            // Parse partition command output
            //For partition command, every line is a set of tilde-delimited
            //values. The last row may optionally be an error message.
            String line = null;          
            // This is set only from an ERROR: line. It stays null if the tool never prints one.
            String errorString = null;      
            boolean foundRow = false;
            
            // advance through the Unicode marker
            br.read();

            // loop through each line. There is exactly one row per 
            // drive, and it all gets dumped in the first (only) table.
            while ((line=br.readLine())!=null) {
                // Blank lines are skipped and neither add a row nor set foundRow.
                if (!line.trim().equals("")) {
                    // Check if an error message was found
                    if (line.startsWith(PART_ERROR_IND)) {
                        // For a line such as ERROR:501 Name, this keeps "501 Name".
                        errorString = line.substring(PART_ERROR_IND.length());
                        // Any output after the first error line is left unread.
                        break;
                    }
                    // Tokenize each line
                    StringTokenizer tokens = new StringTokenizer(line.trim(), "~");
                    
                    // StringTokenizer merges adjacent tildes, so an empty field shifts later
                    // values left. A line with fewer than four values throws, and that is reported
                    // by the generic exception handler.
                    if (tokens.hasMoreTokens()) {
                        foundRow = true;
                        // Create a new row of data
                        Object[] rowOfData = new Object[columns[0].size()];
                        // Assign values to column data
                        rowOfData[0] = tokens.nextToken();
                        rowOfData[1] = tokens.nextToken();
                        String fileSystem = tokens.nextToken();
                        // The N/A match ignores case, and the filesystem is stored as null in the
                        // nullable column.
                        rowOfData[2] = fileSystem.equalsIgnoreCase(FILE_SYS_NA) ? null : fileSystem;
                        // A size that is not numeric throws NumberFormatException, which is
                        // reported as an unhandled exception.
                        rowOfData[3] = new Long(tokens.nextToken());                          
                        // Add row to first table of the first message and proceed to next line of output
                        returnMessages[0].getDataVector().addElement(rowOfData);
                    }
                }
             } 

            // Check the return code
            int retCode = partProc.waitFor();
            
            // A nonzero exit code discards every row already parsed.
            if (retCode != 0) {
                exit(this, EXECUTE_METHOD_NAME);                 
                // A return code of -1 with no ERROR: line leaves errorString null. The resulting
                // exception goes to the generic handler.
                if (retCode == PART_RET_FAILURE)
                {
                    // The error string holds an error number, optionally followed
                    // by the name of the Windows API that failed.
                    StringTokenizer tokens = new StringTokenizer(errorString.trim(), " ");
                    // For example, 501 gives the system error code 5 and the cause 1, which is
                    // PART_API_ERROR.
                    int errorNumber = Integer.parseInt(tokens.nextToken());
                    // The hundreds part of the error number is the system error code
                    int systemErrorCode = errorNumber/100;
                    // The remainder indicates what caused the error
                    int errorCause = errorNumber%100;
                    // The Windows API name is returned in the error string
                    String apiName = null;
                    if (tokens.hasMoreTokens()) {
                        apiName = tokens.nextToken();    
                    }
                
                    switch (errorCause)
                    {
                        // This message relies on the API name token being present after the
                        // number.
                        case PART_API_ERROR:
                            return new Message[] { errorMessage("HCVHC0017E", 
                                                   COMMON_MESSAGE_CATALOG,
                                                   "An error occurred while running the {0} API in the {1} executable file. The following system error code was returned: {2}.",
                                                   new Object[] {new String(apiName), 
                                                   PARTITION_COMMAND, 
                                                   new Integer(systemErrorCode)} ) };
                        case PART_ALLOC_BUFFER:
                            return new Message[] { errorMessage("HCVHC0025E", 
                                                   COMMON_MESSAGE_CATALOG,
                                                   "A memory allocation error occurred in the {0} executable file.",
                                                   new Object[] {PARTITION_COMMAND} ) };
                        case PART_INVALID_PARAM:
                            return new Message[] { errorMessage("HCVHC0055E", 
                                                   COMMON_MESSAGE_CATALOG,
                                                   "The {0} parameter on the {1} executable file is not valid.",
                                                   new Object[] {EXEC_PARAM, 
                                                   PARTITION_COMMAND} ) };
                        // Unknown causes fall back to the generic run failure message.
                        default:            
                            return new Message[] { errorMessage("HCVHC0012E", 
                                                   COMMON_MESSAGE_CATALOG,
                                                   "An error occurred attempting to run the following executable file: {0}.", 
                                                   new Object[] {PARTITION_COMMAND} ) };
                    }
                }
                else if (retCode == PART_RET_MODE)
                {
                    return new Message[] { errorMessage("HCVHC0016E", 
                                           COMMON_MESSAGE_CATALOG,
                                           "An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
                                           new Object[] {"stdout", 
                                           PARTITION_COMMAND} ) };       
                }
                else
                {
                    // Common message: An error occurred attempting to run a command.
                    return new Message[] { errorMessage("HCVHC0012E", 
                                           COMMON_MESSAGE_CATALOG,
                                           "An error occurred attempting to run the following executable file: {0}.", 
                                           new Object[] {PARTITION_COMMAND} ) };
                }
            }
            // If no output found
            if (!foundRow) 
            {
                // A zero exit code with no drive rows is reported as unreadable output.
                exit(this, EXECUTE_METHOD_NAME);
                // Common message: An error occurred when attempting to read the output from a command.
                return new Message[] { errorMessage("HCVHC0013E", 
                                       COMMON_MESSAGE_CATALOG,
                                       "An error occurred when attempting to read the output from the following executable file: {0}.",
                                       new Object[] {PARTITION_COMMAND} ) };
            }
        } catch (IOException ex) {
            stackTrace(ex, this, EXECUTE_METHOD_NAME); 
            exit(this, EXECUTE_METHOD_NAME);
            // Common message: An error occurred when attempting to read the output from a command.
            return new Message[] { errorMessage("HCVHC0013E", 
                                   COMMON_MESSAGE_CATALOG,
                                   "An error occurred when attempting to read the output from the following executable file: {0}.",
                                   new Object[] {PARTITION_COMMAND} ) };
        } catch (Exception ex) {
            // This also catches InterruptedException from waitFor, parse errors and missing
            // tokens.
            stackTrace(ex, this, EXECUTE_METHOD_NAME); 
            exit(this, EXECUTE_METHOD_NAME);
            // Common message: Unhandled exception.
            return new Message[] { errorMessage("HCVHC0000E",
                                   COMMON_MESSAGE_CATALOG,
                                   "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
                                   new Object[] {COLLECTOR_NAME, EXECUTE_METHOD_NAME,
                                                 ex.getClass().getName()} ) }; 
        } finally {
            // This runs on every return path. A failed close is ignored so that destroy still
            // stops a process left running after an early break or exception.
            try {if (br!=null) br.close();} catch (Exception ignoreMe) {}            
            if (partProc != null)
                partProc.destroy();
        }

        // Return the filled in tables.
        exit(this, EXECUTE_METHOD_NAME); 
        return returnMessages;
    }    
}
