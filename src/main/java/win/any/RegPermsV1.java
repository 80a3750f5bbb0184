/*
 * Collects, for each registry key named in the KEY parameter, the access rights of that key's
 * trustees and returns them as rows of a single table message whose first row holds the column
 * names. internalExecute parses the parameters and normalizes each key; a trailing "*" also visits
 * the key's direct subkeys, one level deep. getSubValues calls getPerms for each key, which runs
 * genregperms, pipes it the hive name and the remaining path, and reads its Unicode stdout and
 * stderr on separate reader threads. handlePermOutput then turns the exit code into a summary row,
 * an exception, or per-trustee rows built from triples of output lines. prepareParameters must run
 * first, because it sets the keys and isForce32Bit fields that every later step reads.
 */
package win.any;

import any.common.CollectorException;
import any.common.CollectorParameter;
import any.common.Logger;
import any.common.ParameterParser;
import any.common.RuntimeHelper;
import any.utils.DB2.StreamManager;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import win.utils.NoSuchKeyException;
import win.utils.NoSuchValueException;
import win.utils.RegistryException;
import win.utils.RegistryKey;

/**
 * This collector obtains registry permissions for the specified registry
 * keys.
 * 
 */
public class RegPermsV1 extends CollectorV2 {

    private final static int RELEASE = 10;

    /**
     * Index i of this array pairs with TABLE_DEFINITION[i] in getTables and createTables, and
     * there is one table.
     */
    private final static String [] TABLENAME = { "WIN_REG_PERMS_V1" };

    private final static String DESCRIPTION = 
        "Description: Collects permissions for the specified registry keys. \n" +
        " Command: genregperms \n";
    
    private final static String PARAMETER_KEY = "KEY";
    private final static String PARAMETER_FORCE_32_BIT = "FORCE_32_BIT";
    
    private final static String [] PARAMETERS = { PARAMETER_KEY, PARAMETER_FORCE_32_BIT }; 
    private final static String [] COMPATIBLE_OS = { "Windows" };

    private final static short TRUE = 1;
    private final static short FALSE = 0;  
    
    private final String COLLECTOR_NAME = getClass().getName();
    private final String RUNNING_COLLECTOR_NAME = RuntimeHelper.getRunningCollectorName(this);
    private final static String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
    private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";
    
    private final static String EXECUTE_METHOD_NAME = "executeV2()";
    private final static String INTERNAL_METHOD_NAME = "internalExecute()";
    
    /**
     * Column order fixes the row array indices used by handlePermOutput and addNewElement: 0 key
     * name, 1 IS_ALLACCESS, 2 IS_TYPE (1 for ALLOW, 0 for DENY), 3 trustee, 4 to 7 read, write,
     * execute and full control.
     */
    private final static CollectorTable.Column [][] TABLE_DEFINITION =
    {
    	{
            new CollectorTable.Column("KEY_NAME", Types.VARCHAR,
                                      255, "not null"),
            new CollectorTable.Column("IS_ALLACCESS", Types.SMALLINT, 0),
            new CollectorTable.Column("IS_TYPE", Types.SMALLINT, 0),
            new CollectorTable.Column("TRUSTEE", Types.VARCHAR, 500),
            new CollectorTable.Column("IS_READ", Types.SMALLINT, 0),
            new CollectorTable.Column("IS_WRITE", Types.SMALLINT, 0),
            new CollectorTable.Column("IS_EXECUTE", Types.SMALLINT, 0),
            new CollectorTable.Column("IS_FULL_CONTROL", Types.SMALLINT, 0) 
    	}
    };

    // error handling flags and constants

    private final static String ERROR_DELIM = "ERROR: ";
    /**
     * Exit codes of genregperms that handlePermOutput maps to summary rows; any other non-zero
     * code ends in an exception.
     */
    private final static int RC_ALLACCESSDENIED = 8;
    private final static int RC_UNRESTRICTEDACCESS = 16;
    private final static int RC_KEYDOESNOTEXIST = 32;
    private final static int RC_ACCESSDENIEDERROR = 64;
    
    // permissions

    private final static String READ_PERM = "r";
    private final static String WRITE_PERM = "w";
    private final static String EXECUTE_PERM = "e";
    /**
     * A permission string equal to exactly "a" sets all four permission columns; any other string
     * is searched for each of "r", "w" and "e".
     */
    private final static String ALL_PERM = "a";

    /**
     * First line of each output triple; any other value leaves IS_TYPE null.
     */
    private final static String TRUSTEE_ACCESS_ALLOW = "ALLOW";
    private final static String TRUSTEE_ACCESS_DENY = "DENY";

    // NATIVE CODE ERROR MESSAGE template:
    // 
    // "ERROR: <excpClass>exceptionClass</excpClass>
    //          <msgKey>msgKey</msgKey>
    //          <msgFile>msgFile</msgFile>
    //          <defMsg>defMsg</defMsg>
    //          <parm>param(optional) repeated as necessary</parm>"
    //
    private final static String CLASS_START_TAG = "<excpClass>";
    /**
     * Tags that parseNativeCodeMessage looks for in the last output line after the "ERROR: "
     * prefix.
     */
    private final static String CLASS_END_TAG = "</excpClass>";
    private final static String MSGKEY_START_TAG = "<msgKey>";
    private final static String MSGKEY_END_TAG = "</msgKey>";
    private final static String MSGFILE_START_TAG = "<msgFile>";
    private final static String MSGFILE_END_TAG = "</msgFile>";
    private final static String DEFMSG_START_TAG = "<defMsg>";
    private final static String DEFMSG_END_TAG = "</defMsg>";
    private final static String PARAM_START_TAG = "<parm>";
    private final static String PARAM_END_TAG = "</parm>";
    
    private boolean DEBUG = false;

    /**
     * The executable name is passed to RuntimeHelper.exec and used as {0} in error messages;
     * GENREGPERMS_ARR wraps it as a message parameter array.
     */
    private String GENREGPERMS = "genregperms.exe";
    private Object [] GENREGPERMS_ARR = {GENREGPERMS};

    // Return codes

    private final static int ERR_RUN = 12;
    private final static int ERR_READ = 13;
    private final static int EXP_ERR = 14;
    private final static int ERR_NOP = 50;
    private final static int ERR_IKEY = 51;
    /**
     * ERR_EXC is 0, so handlePermOutput's test rc != ERR_EXC also serves as the success check on
     * the exit code.
     */
    private final static int ERR_EXC = 0;

    /**
     * Logging utility
     */
    private Logger log = new Logger(this);

    /**
     * Set by prepareParameters and passed to every RegistryKey and to RuntimeHelper.exec.
     */
    boolean isForce32Bit = false;
    // list of registry key strings
    List keys;

    public String [] getCompatibleOS() {
        return COMPATIBLE_OS;
    }

    public int getReleaseNumber() {
        return RELEASE;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * A new Vector is built on each call, so a caller may change it without touching PARAMETERS.
     */
    public java.util.Vector getParameters() {
        Vector vec = new Vector();
        vec.addAll(Arrays.asList(PARAMETERS));
        return vec;
    }

    /**
     * Builds one CollectorTable per name and adds its columns in TABLE_DEFINITION order.
     */
    public CollectorTable [] getTables() {
        CollectorTable [] retval = new CollectorTable[TABLENAME.length];
        for (int i = 0; i < TABLENAME.length; i++) {
            retval[i] = new CollectorTable(TABLENAME[i]);
            for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
                retval[i].addColumn(TABLE_DEFINITION[i][j]);
            }
        }
        return retval;
    }

    /**
     * Executes the user defined code.
     */
    public Message [] executeV2() {
        //Set the log to write to std out.
        log.setAppendToStdout(true);
        Message [] ret = null;
        log.logCollectorEntryInformation();
        entry(this, EXECUTE_METHOD_NAME);
        try {
            ret = internalExecute();
        } catch (LocalizedException e){
            stackTrace(e, this, EXECUTE_METHOD_NAME);
            exit(this, EXECUTE_METHOD_NAME);
            return new Message[] {errorMessage(e) };          
        } catch (CollectorException e){
            stackTrace(e, this, "executeV2");
            return e.getErrorMessages(this);
        } catch (Exception e) {/* Recover from all other exceptions */
            stackTrace(e, this, EXECUTE_METHOD_NAME);
            exit(this, EXECUTE_METHOD_NAME);
            // The same three values fill both the logged message and the returned one.
            Object [] objs = {COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()};
            logErrorForCode(ERR_EXC, objs);
            return new Message[] {
             errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG, "The {0} collector " +
                                "encountered an exception in the {1} method.  The following " +
                                "exception was not handled: {2}", objs)
            };
        }
        exit(this, EXECUTE_METHOD_NAME);
        log.logResultMessages(ret);
        return ret;
    }

    /**
     * Handles retrieving parameters and calling the necessary functions.
     */
    private void prepareParameters() throws CollectorException {

        CollectorParameter [] collParms = { 
            new CollectorParameter(PARAMETER_FORCE_32_BIT, this, 0, 1, CollectorParameter.TYPE_BOOLEAN, new Boolean(false)),
            new CollectorParameter(PARAMETER_KEY, this, 1, 0, 10, null)
        };

        ParameterParser parser = new ParameterParser(this);

        Map parameters = parser.parseParameters(collParms);

        List list = null;

        // The parser returns a List per parameter; the flag is true only if that list holds
        // Boolean.TRUE.
        list = (List)parameters.get(PARAMETER_FORCE_32_BIT);
        isForce32Bit = (!list.isEmpty()) && (list.contains(Boolean.TRUE));
        
        // Each element is cast to String in internalExecute.
        keys = (List)parameters.get(PARAMETER_KEY);
    }

    /**
     * This method contains the user defined collector code.
     *
     * Obtain permissions for the specified registry keys
     */
    public Message [] internalExecute() 
	throws NoSuchKeyException, NoSuchValueException, RegistryException,
	    	Exception {
        
        prepareParameters();
        
        // Messages is returned from this method.
	Message [] messages = createTables();

        int level;
        int currentKeyLength;
        String currentKey;


        for (int i=0; i < keys.size(); i++) {

            // Reset for each key: 0 reads only this key, 1 also reads its direct subkeys.
            level = 0;

            currentKey =  ((String)keys.get(i)).trim();
            // the key as entered, used in error messages
            String enteredKey = currentKey;

	    log.debug("Key is "+currentKey);
	    currentKeyLength = currentKey.length();
            // Example: "HKEY_LOCAL_MACHINE\SOFTWARE\*" loses "*" here and the trailing backslash
            // below, which leaves "HKEY_LOCAL_MACHINE\SOFTWARE" with level 1.
            if (currentKey.endsWith("*")) {
		log.debug("Looking for subkeys");
                // A lone "*" names no key; returning here drops every key, including rows already
                // collected for earlier keys.
                if (currentKeyLength == 1) {
                    exit(this, INTERNAL_METHOD_NAME);
                    Object [] objs = { currentKey };
                    logErrorForCode(ERR_IKEY, objs);
                    return new Message[] {errorMessage("HCVWA0151E", COLLECTOR_MESSAGE_CATALOG, "The registry key specified is not valid. The unrecognized key was: {0}.",  objs)};
                }
                currentKey = currentKey.substring(0, currentKeyLength - 1);
                currentKeyLength = currentKeyLength - 1;
		level = level + 1;
            }

            // A leading backslash leaves no hive name for getPerms to split off, so the error
            // reports the key as the user entered it.
            if (currentKey.startsWith("\\")) {
                exit(this, INTERNAL_METHOD_NAME);
                Object [] objs = { enteredKey };
                logErrorForCode(ERR_IKEY, objs);
                return new Message[] {errorMessage("HCVWA0151E", COLLECTOR_MESSAGE_CATALOG, "The registry key specified is not valid. The unrecognized key was: {0}.",  objs)};
            }

            // Removing trailing \ from key

            if (currentKey.endsWith("\\")) {
		log.debug("truncating trailing \\");
                    
                // Only one trailing backslash is removed; currentKeyLength is kept equal to
                // currentKey's length so this substring is correct.
                currentKey = currentKey.substring(0,currentKeyLength - 1);
                currentKeyLength = currentKeyLength - 1;
            }

	    log.debug("Current key is "+currentKey);

            // Exceptions thrown here propagate to executeV2 and end the run for all remaining
            // keys.
            getSubValues(new RegistryKey(currentKey, isForce32Bit), level, messages[0].getDataVector());
        }


        return messages;
    }

    /**
     * Create the tables with the correct columns.
     */
    private Message [] createTables() {
    	Message [] messages = new Message[TABLENAME.length];
    	CollectorTable [] tables = getTables();
    	
    	Vector [] columns = new Vector[TABLENAME.length];
    	
    	for (int i = 0; i < TABLENAME.length; i++) {
            messages[i] = new Message(TABLENAME[i]);
            columns[i] = tables[i].getColumns();
            String[] colnames = new String[columns[i].size()];
            for (int j = 0; j < columns[i].size(); j++) {
                colnames[j] = ((CollectorTable.Column)(columns[i].elementAt(j))).getName();
            }
            // The column-name row goes in first, ahead of any data row.
            messages[i].getDataVector().addElement(colnames);
        }
    	
    	return messages;
    }
    
    /**
     * Call getPerms on a key and the subkeys if necessary.
     * 
     * @param key The key to get permissions for.
     * @param level The level of subkeys to get permissiona for.  value 0 means do not obtain subkeys.
     * @param data data vector from messageinstance.
     * @throws NoSuchKeyException
     * @throws NoSuchValueException
     * @throws RegistryException
     * @throws Exception
     */
    private void getSubValues(RegistryKey key, int level, Vector data) 
	throws NoSuchKeyException, NoSuchValueException, RegistryException,
        Exception {

	// Process key

        getPerms(key, data);

        // Process subkeys

        if (level > 0) {
            // Subkey names are joined to the parent's full name with a backslash to form each
            // child path.
            Enumeration keysEnum = key.keyElements();
            while (keysEnum.hasMoreElements()) {
                RegistryKey subKey = new RegistryKey(key.getFullName()+"\\"+(String)keysEnum.nextElement(), isForce32Bit);

		log.debug("Subkey is "+subKey.getFullName());
		// A subkey that raises NoSuchKeyException is skipped so its siblings are still read; other
		// exceptions propagate.
		try {
		    getSubValues(subKey, level - 1, data);
		} catch( NoSuchKeyException nsk ) {
		}
            }
        }
    }

    /**
     * Obtain the permissions associated with a key
     *
     * @param key The key to get permissions for
     * @param data The data vector as explained in getSubValues above
     */
    private void getPerms(RegistryKey key, Vector data) 
	throws LocalizedException, Exception {
        
	// Example: "HKEY_LOCAL_MACHINE\SOFTWARE\X" gives topKey "HKEY_LOCAL_MACHINE" and keyPath
	// "SOFTWARE\X"; a key with no backslash is passed whole, with an empty keyPath.
	String key_str = key.getFullName();
	String topKey = key_str;
	String keyPath = "";
	int pos = key_str.indexOf("\\");

	// Split the key into the top level key and the remaining path,
	// which are passed separately to the native exe.
	if (pos > 0) {
	    topKey = key_str.substring(0, pos);
	    // Skips the backslash itself; if it is the last character, keyPath stays empty.
	    pos++;
	    
	    if ( pos < key_str.length() ) {
		keyPath = key_str.substring(pos);
	    }
	}

        int rc;
        InputStream procStdOutStream = null;
	InputStream procStdErrStream = null;
	Process proc = null;
            
	try {
	try {
	    // This path is only written to the debug log; exec is given GENREGPERMS.
	    String command = ".\\scripts\\"+RUNNING_COLLECTOR_NAME+"\\"+GENREGPERMS;

	    log.debug("Command is "+command);
	    proc =  RuntimeHelper.exec(GENREGPERMS, this, isForce32Bit);
	    
	    log.debug("Passing top level key name: "+topKey);
	    // The hive is sent before the path; both are piped to the process's input.
	    RuntimeHelper.procPassStringByPipe(proc, topKey);
	    
	    log.debug("Passing key name: "+keyPath);
	    RuntimeHelper.procPassStringByPipe(proc, keyPath);

	} catch (IOException e) {
            logErrorForCode(ERR_RUN, GENREGPERMS_ARR);
            throw new LocalizedException("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to " + 
            "run the following executable file:  {0}.", GENREGPERMS_ARR); 
	}

	// Both streams are drained on their own threads, so a full pipe cannot block the process.
	StreamManager reader;
	StreamManager errReader;
	
	procStdOutStream = proc.getInputStream();
	procStdErrStream = proc.getErrorStream();
	
	reader = new StreamManager(procStdOutStream, "Unicode", "STDOUT" );
	errReader = new StreamManager(procStdErrStream, "Unicode", "STDERR" );
	
	reader.start();
	errReader.start();
	
	// Joining the stdout reader makes all its lines available before handlePermOutput reads them.
	reader.join();
	
	try {
	    rc = proc.waitFor();
	    log.debug("Process exit status = "+rc);
		List errorLines = errReader.getOutputLines();
		if (errorLines != null && !errorLines.isEmpty()) {
		    log.debug(createErrorOutputMessage( errReader.getOutputLines() ));
		}
	    
	} catch (InterruptedException e) {
	    logErrorForCode( ERR_RUN, GENREGPERMS_ARR);
	    log.fatal(createErrorOutputMessage( errReader.getOutputLines() ));
	    throw new LocalizedException("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to " + 
		    "run the following executable file:  {0}.", GENREGPERMS_ARR); 
	} 
	
	handlePermOutput(key, data, rc, reader.getOutputLines());
	}
	finally {
	    try {
		if (procStdOutStream != null) {
	            procStdOutStream.close();
		}
		if (procStdErrStream != null) {
		    procStdErrStream.close();
		}
		if (proc != null) {
		    proc.destroy();
		}
	    }
	    catch (Exception e) {
	        // ignore cleanup errors
	    }
    	}
    }

    /**
     * Maps the exit code and output lines to rows in data or to an exception; only code 0 parses
     * trustee output.
     */
    private void handlePermOutput(RegistryKey key, Vector data, int rc, List output)
    throws RegistryException, LocalizedException {
	int pos;
        String keyName = key.getFullName();
        // Return code 8 means all access denied for key

        if (output == null) {
            // A null output is replaced with an empty list, so the code 0 branch then adds no
            // rows.
            output = new ArrayList();
        }

        // Codes 8 and 64 give IS_ALLACCESS 0, and 64 also logs a warning; code 16 gives 1; code 32
        // logs a warning and adds a row with IS_ALLACCESS null.
        if (rc == RC_ALLACCESSDENIED) {
            addNewElement(data, keyName, new Short(FALSE));
        }
	else if (rc == RC_ACCESSDENIEDERROR ) {
	    logMessage("HCVHC0054W", COLLECTOR_MESSAGE_CATALOG, "An error occurred while obtaining the information {0} from the registry.", new Object[] { key.getFullName()});
            addNewElement(data, keyName, new Short(FALSE));
        }
        // Return code 16 means unrestricted access
        else if (rc == RC_UNRESTRICTEDACCESS) {
            addNewElement(data, keyName, new Short(TRUE));
        }
        // Return code 32 means that the key doesn't exist
        else if (rc == RC_KEYDOESNOTEXIST) {
            logMessage("HCVHC0019W", COLLECTOR_MESSAGE_CATALOG, "The registry key {0} was not found in the Windows registry.",  new Object[] {key.getFullName()});
            addNewElement(data, keyName,null);
        }
	else if (rc != ERR_EXC) {
            // handle any new exceptions that might have been thrown here  
            // so the user is aware of them and can fix them.

            if ((output != null) && (! output.isEmpty())) {
		// Only the last line is examined for a native error report.
		String lastLine = (String) output.get(output.size() - 1);
		
		
		if (lastLine.startsWith(ERROR_DELIM)) {
		    
		    String excpMsgText = lastLine.substring(ERROR_DELIM.length());
		    
		    // A parsed exception is thrown as is; otherwise a generic RegistryException carries
		    // the raw text and the exit code.
		    RegistryException exception = parseNativeCodeMessage(excpMsgText);
		    
		    if (exception != null)
		    {
		        throw exception;
		    }
		    else
		    {
              		Object [] objs = { GENREGPERMS, excpMsgText, new Integer(rc)};
	      	    	logErrorForCode(EXP_ERR, objs);
	       		throw new RegistryException("HCVHC0014E", COMMON_MESSAGE_CATALOG,  
	                                            "The {0} custom executable returned the following error message: {1}", 
	                                            objs);
		    }
		}
		else {
		    // The line is only logged; control still reaches the LocalizedException below.
		    logErrorForCode(EXP_ERR, new Object [] {GENREGPERMS, lastLine, new Integer(rc)});
		}
	    }
            
            // Any unrecognized non-zero code ends here, and executeV2 turns the exception into an
            // error message.
            throw new LocalizedException("HCVHC0012E", COMMON_MESSAGE_CATALOG, 
                                         "An error occurred attempting to " + 
                                         "run the following executable file:  {0}.", 
                                         GENREGPERMS_ARR);  
        }    
	// Return code 0 means that the output should be parsed
        else {
	    // Keyed by access type and account joined with a backslash, so repeated entries for the
	    // same pair are merged. Example: ALLOW/Users/"r" then ALLOW/Users/"we" gives
	    // combinePerms("we", "r"), which is "rwe".
	    Map usersAndPerms = new Hashtable();
            
            // Initialize fields in Java based on output from C++
            
            Iterator iter = output.iterator();
            
            // Output is read three lines at a time (access type, account name, permissions); a
            // line count that is not a multiple of three makes next() throw
            // NoSuchElementException.
            while (iter.hasNext()) {
                
                String accessType =  (String)iter.next() ;
                String accName = (String) iter.next();
    		String perms = (String) iter.next();
            
    	        String prevPerms = (String)usersAndPerms.put(accessType+"\\"+accName, perms);
    		if (prevPerms != null) {
    		    usersAndPerms.put(accessType+"\\"+accName, combinePerms(perms ,prevPerms));
                }
            }

	    
	    // Hashtable iteration order is not defined, so the trustee rows of a key come out in no
	    // fixed order.
	    Set users = usersAndPerms.keySet();
	    Object [] tempRow = null;
	    
	    Iterator iter2 = users.iterator();
	    
	    while (iter2.hasNext()) {
		String user = (String) iter2.next();
		String perms = (String) usersAndPerms.get(user);
		pos = user.indexOf("\\");
		if (pos == -1 ) {
		    continue;
		}
		tempRow = new Object[TABLE_DEFINITION[0].length];
		tempRow[0] = keyName;
		// IS_ALLACCESS is left null on per-trustee rows; it is set only on summary rows.
		tempRow[1] = null;

		if ( user.substring(0,pos).equals(TRUSTEE_ACCESS_ALLOW)) {
		    tempRow[2] = new Short(TRUE);
		}
		else if (user.substring(0,pos).equals(TRUSTEE_ACCESS_DENY)) {
		    tempRow[2] = new Short(FALSE);
		}
		else {
		    tempRow[2] = null;
		}
	    
		tempRow[3] = user.substring(pos + 1);
		
		if (perms.compareTo(ALL_PERM) == 0) {
		    tempRow[4] = new Short(TRUE);  //R
		    tempRow[5] = new Short(TRUE);  //W
		    tempRow[6] = new Short(TRUE);  //E
		    tempRow[7] = new Short(TRUE);  //a
		}
		else {
		    // Example: "rw" gives read 1, write 1, execute 0 and full control 0.
		    tempRow[4] = (perms.indexOf(READ_PERM) != -1) ? 
		                    new Short(TRUE) : new Short(FALSE);
		    tempRow[5] = (perms.indexOf(WRITE_PERM) != -1) ? 
		                    new Short(TRUE) : new Short(FALSE);
		    tempRow[6] = (perms.indexOf(EXECUTE_PERM) != -1) ?
		                    new Short(TRUE) : new Short(FALSE);
		    tempRow[7] = new Short(FALSE);  //a
		}
		
		data.addElement(tempRow);
            }
	}
    }

    /**
     * Appends a newline after each line; returns an empty string for a null or empty list.
     */
    private String createErrorOutputMessage(List errorLines) {
	    StringBuffer retVal = new StringBuffer();
	    if (errorLines != null && !errorLines.isEmpty()) {
		for (int i = 0; i < errorLines.size(); i++ ) {
		    retVal.append(errorLines.get(i)).append("\n");
		}
	    }
	    return retVal.toString();
	}
        
    /**
     * Helper function to add a row to a data vector
     * 
     * @param data the data vector
     * @param keyName
     * @param is_All
     */
    private void addNewElement(Vector data, String keyName, Short is_All) {
        // Summary row: only the key name and IS_ALLACCESS are set, and all trustee columns are
        // null.
        Object [] tempRow = new Object[TABLE_DEFINITION[0].length];
        tempRow[0] = keyName;
        tempRow[1] = is_All;
        tempRow[2] = null;
        tempRow[3] = null;
        tempRow[4] = null;
        tempRow[5] = null;
        tempRow[6] = null;
        tempRow[7] = null;
        data.addElement(tempRow);
    }

    /**
     * Helper function to combine permission strings.
     * 
     * @param perms1 one permission string
     * @param perms2 the other permission string 
     * @return a permission string that includes all of the permissions granted by both strings.
     */
    private String combinePerms(String perms1, String perms2) {
        // Read is found only as a prefix and execute only as a suffix, while write is found
        // anywhere, so the strings are expected in r, w, e order; the result keeps that order.
        String retval = new String();
	
	if ( !(perms1.equals(ALL_PERM)) && !(perms2.equals(ALL_PERM))) {
	    
	    if (perms1.startsWith(READ_PERM) || perms2.startsWith(READ_PERM)) {
		
		retval += READ_PERM;
	    }
		
	    if (perms1.indexOf(WRITE_PERM) != -1 || perms2.indexOf(WRITE_PERM) != -1) {
		
		retval += WRITE_PERM;
	    }
		
	    if (perms1.endsWith(EXECUTE_PERM) || perms2.endsWith(EXECUTE_PERM)) {
		
		retval += EXECUTE_PERM;
	    }
		
	    return retval;
	}
	else {

	    // If either input is "a", the merged permission is "a".
	    return new String(ALL_PERM);
	}	
     }
    
    /**
     * Parse the native code exception from the error message
     */
    private RegistryException parseNativeCodeMessage(String errorMessage)
    {
        // Returns null if any of the four required tags is missing or unclosed, or if construction
        // fails.
        RegistryException returnValue = null;
		
        int paramCount = 0;
        
        int sIdx = 0;
        int eIdx = 0;
        
        // pull the class name
        
        sIdx = errorMessage.indexOf(CLASS_START_TAG);
        
        // Each tag is searched from the start of the message, so the tags may appear in any order.
        if (sIdx == -1) return returnValue;
        sIdx += CLASS_START_TAG.length();
        
        eIdx = errorMessage.indexOf(CLASS_END_TAG, sIdx);
        
        if (eIdx == -1) return returnValue;
        
        String msgClass = errorMessage.substring(sIdx, eIdx);
        log.debug("class="+msgClass);        
        // pull the msg key
        
        sIdx = errorMessage.indexOf(MSGKEY_START_TAG);
        
        if (sIdx == -1) return returnValue;
        sIdx += MSGKEY_START_TAG.length();
        
        eIdx = errorMessage.indexOf(MSGKEY_END_TAG, sIdx);
        
        if (eIdx == -1) return returnValue;
        
        String msgKey = errorMessage.substring(sIdx, eIdx);
        log.debug("msgKey="+msgKey);
        // pull the msg file
        
        sIdx = errorMessage.indexOf(MSGFILE_START_TAG);
        
        if (sIdx == -1) return returnValue;
        sIdx += MSGFILE_START_TAG.length();
        
        eIdx = errorMessage.indexOf(MSGFILE_END_TAG, sIdx);
        
        if (eIdx == -1) return returnValue;
        
        String msgFile = errorMessage.substring(sIdx, eIdx);
        log.debug("msgFile="+msgFile);
        // pull the def msg
        
        sIdx = errorMessage.indexOf(DEFMSG_START_TAG);
        
        if (sIdx == -1) return returnValue;
        sIdx += DEFMSG_START_TAG.length();
        
        eIdx = errorMessage.indexOf(DEFMSG_END_TAG, sIdx);
        
        if (eIdx == -1) return returnValue;
        
        String defMsg = errorMessage.substring(sIdx, eIdx);
        
        // pull the parms  
          
        Vector params = new Vector();
        
        sIdx = 0;
        eIdx = 0;
        
        // Parameters are collected in order; the scan stops at a <parm> with no closing tag or
        // with empty content, since then sIdx is not less than eIdx.
        while((sIdx = errorMessage.indexOf(PARAM_START_TAG, sIdx)) != -1)
        {

	    sIdx += PARAM_START_TAG.length();
            eIdx = errorMessage.indexOf(PARAM_END_TAG, sIdx);

            if (sIdx >= eIdx) break;
            
            params.addElement(errorMessage.substring(sIdx, eIdx));
            log.debug("param["+paramCount+"]="+params.elementAt(paramCount));
            paramCount++;
            
            sIdx = (eIdx + PARAM_END_TAG.length());      
        }      
                
        Object [] paramArray = params.toArray();
                 
        try
        {
            if (paramCount > 0)
            {	
                // With parameters, the (String, String, String, Object[]) constructor is looked
                // up; without them, the (String, String, String) one.
                java.lang.reflect.Constructor constructor = Class.forName(msgClass).getConstructor(msgKey.getClass(), msgFile.getClass(), defMsg.getClass(), paramArray.getClass());
                returnValue = (RegistryException) constructor.newInstance(msgKey, msgFile, defMsg, paramArray);
            }
            else
            {
                java.lang.reflect.Constructor constructor = Class.forName(msgClass).getConstructor(msgKey.getClass(), msgFile.getClass(), defMsg.getClass());
                returnValue = (RegistryException) constructor.newInstance(msgKey, msgFile, defMsg);
            }
        }
        catch (Exception e)
        {         
            // An unknown class, a missing constructor or a class that is not a RegistryException
            // all end here, and the caller then throws a generic RegistryException.
            returnValue = null;
        }  
        
        return returnValue;
    }
    
    /**
     * Logs an error message based on the given error code.  This method will log the
     * correct error message based on the return code provided to this collector (above).
     *
     * @param errcode Error code to convert into a message
     * @param params The Objects for substitution into the message
     */
    private void logErrorForCode(long errcode, Object[] params)  {
        entryExit(this, "logErrorForCode(long errcode, Object[] params)");
        // Only the last two digits pick the message; for example 151 and 51 both select ERR_IKEY.
        int messageCode = (int)(errcode % 100);

        switch (messageCode) {
          case ERR_IKEY: // Invalid collector property value.
            logMessage("HCVWA0151E", COLLECTOR_MESSAGE_CATALOG, "The registry key specified is not valid. The unrecognized key was: {0}.", params);
            break;
          case ERR_NOP: // No registry key values specified.
            logMessage("HCVWA0150E", COLLECTOR_MESSAGE_CATALOG, "No registry keys were specified.");
            break;

          case ERR_READ: // Error reading output
            logMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG, "An error occurred when attempting to " + 
                        "read the output from the following executable file: {0}.", params);
            break;
          case ERR_RUN: // Error while trying to run genregperms
            logMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error ({1}) occurred attempting to " + 
                        "run the following executable file: {0}.", params);  
            break;
          case EXP_ERR: // Custom executable returned an error
              logMessage("HCVHC0014E", COMMON_MESSAGE_CATALOG, "The {0} custom executable returned error code {2} with the following error message: {1}", params);  
              break;
          case ERR_EXC:
              logMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG, "The {0} collector " +
                         "encountered an exception in the {1} method.  The " +
                         "following exception was not handled: {2}", params);
              break;
            // Codes with no case log nothing.
            default:
          
        }
    }
}
