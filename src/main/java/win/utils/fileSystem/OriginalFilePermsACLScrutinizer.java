/*
 * Gathers Windows file permission records by running a FilePerms.exe helper over a list of paths
 * and parsing its tagged text output. Paths queued through the first constructor, forFile or
 * forFiles are expanded by getFileNames when scrutinizeACL runs: %NAME% references are filled from
 * the variables getEnvironVars reads from "cmd /C set", paths are made absolute, files on remote
 * partitions are dropped, '*' patterns in the last path component are expanded, and missing files
 * are discarded. obtainFilePermsInformation then packs as many quoted paths as fit under
 * MAX_STRING_LEN into one command line, runs it, and turns each user's permission line into an
 * 18-slot record in outputFilePerm, rerunning itself on the names left out when the limit was hit.
 * Malformed wildcard patterns collect in exceptionTable and are thrown together afterwards, while
 * per-file problems are only logged through logErrorForCode and the caller.
 */
package win.utils.fileSystem;

import any.common.CollectorException;
import any.common.Logger;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

public class OriginalFilePermsACLScrutinizer implements ACLScrutinizer {
	
	/**
	 * Which partition kinds may be scanned; the constructors only accept localScan true with
	 * remoteScan false, so getFileNames drops files on partitions reported as REMOTE.
	 */
	private boolean remoteScan;
	private boolean localScan;
	/**
	 * Raw path strings, possibly holding %NAME% references or a '*' in the last component;
	 * getFileNames works on a clone, so this list keeps the names as given across calls.
	 */
	private Vector filesToScan = new Vector();

	private Logger log = Logger.getInstance();
	
	private String collectorName = null;
	private CollectorV2 caller = null;

	/**
	 * Relative helper path under scripts\<collector class name>\, fixed in the constructor and
	 * also quoted in log messages.
	 */
	private final String FILEPERM_COMMAND; 
	/**
	 * Line prefixes of the helper's output; every non-blank line must start with one of them or
	 * the parse throws HCVHC0018E, and USER: or PERMISSION: lines that come before any FILE: line
	 * throw too, since they need permsVect.
	 */
	private final static String FILE_IND                 = "FILE:";
	private final static String USER_COUNT_IND           = "USER_COUNT:";
	private final static String USER_IND                 = "USER:";
	private final static String PERMISSION_IND           = "PERMISSION:";
	private final static String ERROR_IND                = "ERROR:";
	private final static String EXPLICIT_ERROR_IND       = "EXPLICIT_ERROR:";
	private final static String END_OF_PERMS             = "END_OF_PERMS";

	/**
	 * Codes sent by the helper; an ERROR: value is split by logErrorForCode into family (value %
	 * 100) and detail (value / 100), 2 to 5 being warning families and 7 meaning the ACL lists no
	 * users, while RET_MODE is also the exit status for a failed switch of stdout to binary mode.
	 */
	private final static int RET_MODE         	=1;
	private final static int WARN_MEMERR    	=2;
	private final static int WARN_NODACL   		=3;
	private final static int WARN_INVALIDSID   	=4;
	private final static int WARN_INVALIDACE    =5;

	private final static int WARN_NOUSERS    	=7;

	/**
	 * API families 11 to 19, each paired with the Windows API name that logErrorForCode reports
	 * for it.
	 */
	private final static int API_EFFRIGHTS   	=11;
	private final static String EFFRIGHTS		="GetEffectiveRightsFromAcl";
	private final static int API_ACL			=12;
	private final static String ACL             ="GetAclInformation";
	private final static int API_ACE 			=13;
	private final static String ACE             ="GetAce";
	private final static int API_ACLOOKUP       =14;
	private final static String ACLOOKUP        ="LookupAccount";
	private final static int API_SIDLOOKUP      =15;
	private final static String SIDLOOKUP       ="LookupAccountSid";
	private final static int API_FILESEC        =16;
	private final static String FILESEC         ="GetFileSecurity";
	private final static int API_SECDESDACL     =17;
	private final static String SECDESDACL      ="GetSecurityDescriptorDacl";
	private final static int API_EXPRIGHTS      =18;
	private final static String EXPRIGHTS       ="GetExplicitRightsFromAcl";
	private final static int API_BUILD_TRUSTEE  =19;
	private final static String BUILD_TRUSTEE   ="BuildTrusteeWithSid";

	/**
	 * Cap on the command line length in characters; paths that would push past it are left for a
	 * later run of the helper.
	 */
	private final static int MAX_STRING_LEN=32700;

	private final static String ENV_COMMAND = "cmd /C set";

	/**
	 * IncorrectFileNameException objects for malformed wildcard patterns, thrown together by
	 * scrutinizeACL once the helper runs are done.
	 */
	private ArrayList exceptionTable = new ArrayList();
	/**
	 * Result records, Object[18]: [0] file, [1] user, [2] Integer access mask, [3] to [16] Short
	 * TRUE/FALSE flags, [17] Long error detail; error-only records fill just [0], [1] and [17]. It
	 * is never cleared, so repeated scrutinizeACL calls append to the same collection earlier
	 * calls returned.
	 */
	private Vector outputFilePerm = new Vector();

    /**
     * Flag values stored as Short in record slots 3 to 16.
     */
    private final static short TRUE  = 1;
    private final static short FALSE = 0;

    /**
     * Queues a copy of the given paths, so later forFile calls do not change the caller's Vector.
     */
    public OriginalFilePermsACLScrutinizer(Vector files, CollectorV2 caller) {
    	this(true, false, caller);
    	filesToScan = (Vector)files.clone();
    }
	/**
	 * Any combination other than local-only throws UnsupportedOperationException before a field is
	 * set; a null caller fails with NullPointerException, since its class name builds the helper
	 * path.
	 */
	public OriginalFilePermsACLScrutinizer(boolean local, boolean remote, CollectorV2 caller) {
		if (local == true && remote == false) {
        	remoteScan        = remote;
            localScan         = local;
            this.caller       = caller;
            collectorName     = caller.getClass().getName();
            FILEPERM_COMMAND = "scripts\\"+collectorName+"\\FilePerms.exe";
        }
        else{
        	throw new UnsupportedOperationException(this.getClass().getName()+" supports only local == true and remote == false.");
        }
    }
	
	public void forFile(String file){
		filesToScan.add(file);
	}
	/**
	 * Names added here are expanded only when scrutinizeACL runs, so %NAME% and '*' entries are
	 * accepted as they are.
	 */
	public void forFiles(Collection files){
		filesToScan.addAll(files);
	}
	
	/**
	 * Expands the queued paths, runs the helper and returns outputFilePerm; if any malformed
	 * pattern was found, a CollectorException carrying all of exceptionTable is thrown instead of
	 * returning.
	 */
	public Collection scrutinizeACL() throws CollectorException {
		Vector partitions = null;
        
        // The constructors only leave localScan true, so this block runs on every call.
        if(localScan == true || remoteScan == true){
            // If neither remote nor local is true nothing is set to be scanned.
            partitions = PartitionInfoGetter.getPartitionInfo(caller);

    		obtainFilePermsInformation(getFileNames(partitions));
            if (exceptionTable.size() != 0) {
             	throw new CollectorException (exceptionTable);
            }
        }
        return outputFilePerm;

    }

    // Appends the quoted names of the existing files to the command and returns the last file name examined.
    private String createFilePermCommand(StringBuffer command, Vector filenames){
		int size = filenames.size();
        int strLen=0;
        String file = null;
        strLen = command.length();
        // The loop also stops once strLen passes the cap; a name that would cross it ends the scan
        // earlier through the return below.
        for (int i=0; strLen<=MAX_STRING_LEN && i<size; i++) {
            file = (String)filenames.get(i);
            // A bare drive such as "C:" gets a backslash for the existence check only, so the
            // command still receives "C:".
            File fileObj=null;
            // Check if the file is a drive
            if (file.length() == 2) 
            	{fileObj = new File(file + "\\");}
        	else {fileObj = new File(file);}
            // Check if the file exists
            if(!fileObj.exists()){
            	((Collector)caller).logMessage("HCVHC0011W",null,"File {0} does  not exist.",new Object []{new String(file)});
            	// A missing name is skipped but stays in file, so if it is the last one examined
            	// it becomes the return value.
            	continue;
            }

      		StringBuffer quotedFile = new StringBuffer("");
			quotedFile.append(" \"").append(file).append("\"");
	        int curLen = quotedFile.length();
	        // Cannot append this string to the command, because this string too long
			if(strLen+curLen>MAX_STRING_LEN){
				// For example, with the command at 32690 characters, appending " \"C:\a.txt\"" (11
				// characters) would reach 32701, so "C:\a.txt" is returned as the first name left
				// out.
				return file;
			}
        	command.append(quotedFile.toString());
 			strLen+=curLen;
 		} // end for
		// After a full pass this is the last name in the list, whether or not it was appended.
		return file;
	}

	/**
	 * Runs the helper once for the names that fit on its command line, appends parsed records to
	 * outputFilePerm, then recurses on the rest; createFilePermCommand appends the names and
	 * reports the last one it examined.
	 */
	private void obtainFilePermsInformation(Vector files) throws CollectorException {
		Process process      = null;
		BufferedReader in    = null;
		String line          = new String();
		ArrayList permsVect  = null;
		String curFile       = null;
		String curUser       = null;
		Object [] userPerms;
		// Detail part of the latest error for the current user, copied into each PERMISSION: entry
		// and from there into record slot 17.
		long errorCode       = RET_MODE;
		Object [] record     = new Object[18];
		int i                = 0;
		int permsCount       = 0;
		boolean wasError     = false;
		boolean isEOPReached = false;
		StringBuffer effRightsCommand = new StringBuffer(FILEPERM_COMMAND);

		// strlen is the bare command length; if it is unchanged after the names are appended, no
		// listed file exists and the helper is not started.
		int strlen=effRightsCommand.length();
		String lastname=createFilePermCommand(effRightsCommand,files);
        // If there is no file added to the command, return 
        if(strlen==effRightsCommand.length())
	        {return;}
		try {
			// Running the FilePerms.exe
			log.debug("Running the FilePerms.exe: " + effRightsCommand);
			process         = Runtime.getRuntime().exec(effRightsCommand.toString());
			in              = new BufferedReader(new InputStreamReader(process.getInputStream(), "UNICODE"));
			// Until the first FILE: line arrives, errors are logged against the last name
			// examined.
			curFile         = lastname;
			errorCode           = 0;
			permsVect       = null;
			userPerms       = null;
			permsCount      = 0;
			isEOPReached    = false;
			wasError        = false;
		}
		catch(IOException ex) {
			throw new CollectorException("HCVHC0012E", "com.ibm.jac.msg.CollectorMessages", "An error occurred attempting to run the following executable file: {0}.", new Object []{new String(effRightsCommand.toString())});
		}
		try {
			// Skip the first character of the output
			in.read();
			// Analyse the output from the FilePerms.exe
			log.debug("FilePerms.exe stdout: ");
			while ((line = in.readLine()) != null) {
				if (line.trim().equals(new String(""))) {
					// Do nothing
				}
				else {
					log.debug(line);
	    			// A FILE: line starts a new permission list for that file.
	    			if (line.startsWith(FILE_IND)) {
						String previousFile=curFile;

	    				curFile       = line.substring(FILE_IND.length());
						permsCount    = 0;
						permsVect     = new ArrayList();
	    				
		    			// The END_OF_PERMS was not read before a new file was encountered
		    			// add an appropriate record to the vector.
		    			if (wasError && !isEOPReached) {
		    				// The fallback record carries only file, user and error detail.
		    				if(previousFile!=null && curUser!=null) {
		    					record = new Object[18];
			    				record[0] = new String(previousFile);
			    				record[1] = new String(curUser);
			    				record[17] = new Long(errorCode);
		    					outputFilePerm.add(record);
		    				}
	    				}
		    			
		    			wasError = false;
						isEOPReached = false;
	    			}
	    			else if (line.startsWith(USER_COUNT_IND)) {
	    				// The count after USER_COUNT: is not read; permsCount only tallies
	    				// PERMISSION: lines.
	    				permsCount = 0;
	    			}
	    			else if (line.startsWith(USER_IND) && permsVect!=null) {
	    				// A new user clears the error detail so it does not carry into this user's
	    				// entries.
	    				curUser = line.substring(USER_IND.length());
		   				errorCode = 0;
	    			}
	    			else if (line.startsWith(PERMISSION_IND) && permsVect!=null) {
						// Each entry is {user, "mask:flags" text, error detail} and becomes a
						// record only when END_OF_PERMS arrives.
						userPerms = new Object[3];
						userPerms[0] = curUser;
	    				userPerms[1] = line.substring(PERMISSION_IND.length());
		   				userPerms[2] = new Long(errorCode);
	    				permsVect.add(userPerms);
						++permsCount;
	    			}
	    			else if (line.startsWith(END_OF_PERMS)) {
		    			isEOPReached = true;
	    			}
	    			else if (line.startsWith(ERROR_IND)) {
	    				// A non-numeric value makes Long.parseLong throw NumberFormatException out
	    				// of this method.
	    				long code = Long.parseLong(line.substring(ERROR_IND.length()));
	    				
	    				switch ((int)code) {
		    				// Family 7 means the ACL lists no users: an entry with an empty
		    				// permission string and detail -1 is queued, which later yields a
		    				// record holding just the file and -1 in slot 17.
		    				case WARN_NOUSERS: {
				    				userPerms = new Object[3];
		    						userPerms[0] = curUser; 
		    						userPerms[1] = ""; 
				    				userPerms[2] = new Long("-1");
				    				permsVect.add(userPerms);

		    						break; 
		    				}
			    			default: {
			    				logErrorForCode(code, curFile);
    							// The full code is logged but only the detail is kept, so
    							// ERROR:1512 logs family 12 (GetAclInformation) and stores 15.
    							errorCode = code / 100;
			    				break;
		    				}
		    			}
	    			}
		    		else if (line.startsWith(EXPLICIT_ERROR_IND)) {
		    			// EXPLICIT_ERROR: replaces errorCode outright; any value other than 7 is
		    			// logged and marks the file, so a fallback record is written if
		    			// END_OF_PERMS never comes.
		    			errorCode = Long.parseLong(line.substring(EXPLICIT_ERROR_IND.length())); 

		    			switch ((int)errorCode) {
			    			case WARN_NOUSERS: {
			    				// No explicit permissions: nothing to record
			    				break;
		    				}
			    			default: {
			    				logErrorForCode(errorCode, curFile);
			    				wasError = true;
			    				break;
		    				}
		    			}
		    			
    					// Only the detail part is kept, so a value of 7 becomes 0.
    					errorCode = (int)errorCode / 100;
		    		}
	    			else {
	    				String errorData = (line == null ? "Null" : line);
	    				throw new CollectorException("HCVHC0018E", "com.ibm.jac.msg.CollectorMessages", "Unexpected output was returned by the {0} command. The unexpected data was: {1}.", new Object []{new String(effRightsCommand.toString()), new String(errorData)});
		    		}
	    			
	    			if (isEOPReached) {
	    				// A new record has to be added to the vector after the END_OF_PERMS phrase was encountered
	    				isEOPReached = false;
		    			
	    				for(int k = 0; k < permsVect.size(); k++) {
		    				String permValStr;
		    				
		    				userPerms = (Object [])permsVect.get(k);
		    				permValStr = (String)userPerms[1];
	    					
	    					record = new Object[18];
		    				record[0] = new String(curFile);
	    					
	    					if ((permValStr != null) && (permValStr != "")) {
				    			String mask;
				    			String flags;
				    			
	    						// The permission text is "mask:flags"; the mask goes through
	    						// Integer.decode, so "0x1F" and "31" both parse, and flags needs
	    						// at least 14 characters or charAt throws.
	    						mask = permValStr.substring(0, permValStr.indexOf(":")); 
	    						flags = permValStr.substring((permValStr.indexOf(":")+1)).trim();

	    						record[1] = userPerms[0];
				    			record[2] = Integer.decode(mask);

				    			// Flag character k fills slot k + 3, '1' as TRUE and anything else
				    			// as FALSE.
				    			for (i = 3; i < 17; ++i) {
				    				record[i] = new Short((flags.charAt(i - 3) == '1') ? TRUE : FALSE);
				    			}
			    			}
	    					
	    					// Slot 17 is set for every entry, so entries with an empty permission
	    					// string still produce a record.
	    					record[17] = userPerms[2];
	    					outputFilePerm.add(record);
	    				}
	    			}
				} // end if line...else
    		} // end while
			log.debug("End of FilePerms.exe stdout");

			// The END_OF_PERMS was not read before the end of process output was reached - 
			// add an appropriate record to the vector.
			if (wasError && !isEOPReached) {
				if(curFile!=null){
					record = new Object[18];
					record[0] = new String(curFile);
					if(curUser!=null){
						record[1] = new String(curUser);
					}
    				record[17] = new Long(errorCode);
					outputFilePerm.add(record);
				}
			}
			
	      	// Waiting only after the output is drained keeps the helper from blocking on a full
	      	// pipe.
	      	int exit = process.waitFor();

	        log.debug("FilePerms.exe return code: " + exit);
			
			log.info("Information about specified files obtained");
		
			// A nonzero exit fails the whole call even though records from this run are already in
			// outputFilePerm.
			if (exit != 0) {
	            if (exit == RET_MODE) {
			        throw new CollectorException("HCVHC0016E", "com.ibm.jac.msg.CollectorMessages", "An error occurred while setting the {0} to binary mode in the following executable file: FilePerms.exe.", new Object[]{"stdout"});
	            }
	            else{
			        throw new CollectorException("HCVHC0012E", "com.ibm.jac.msg.CollectorMessages", "An error occurred attempting to run the following executable file: FilePerms.exe.", null);
	            }
			}
	    }
	    catch(IOException ex) {
			throw new CollectorException("HCVHC0013E", "com.ibm.jac.msg.CollectorMessages", "An error occurred when attempting to read the output from the following executable file: FilePerms.exe.", null);
		}
		catch(InterruptedException ex) {
			throw new CollectorException("HCVHC0013E", "com.ibm.jac.msg.CollectorMessages", "An error occurred when attempting to read the output from the following executable file: FilePerms.exe.", null);
		}
		finally {
			try {
				if(in != null) {
					in.close();
				}
			}
			catch (Exception e) {
	            // do nothing
	        }

			if(process != null) {		
				process.destroy();
			}
		}
		// The names left out past MAX_STRING_LEN go to the next run, from the first one left out;
		// a last name that is not in the command for another reason (no such file) ends the runs
		String left = " \"" + lastname + "\"";
		// For example, with files [A, B, C] where A and B fit and C would cross the cap, lastname
		// is C, next is 2 and the rerun gets [C]; next 0 never recurses, as a sublist from 0 would
		// repeat the same list.
		int next = files.indexOf(lastname);
		if (next > 0
				&& effRightsCommand.indexOf(left) < 0
				&& effRightsCommand.length() + left.length() > MAX_STRING_LEN) {
			obtainFilePermsInformation(new Vector(files.subList(next, files.size())));
		}
	}

	/*
	 * To make sure the input files are all right, for example, if the file to be scanned is valid or not.
	 * if it is valid, the vector will contains all the files which should be scanned.
	 */
	private Vector getFileNames(Vector partitions) throws CollectorException {
		// Works on a clone; the stages run in order: variable expansion, absolute paths, partition
		// exclusion, wildcard expansion, existence check.
		Vector retVal = (Vector)filesToScan.clone();

		Hashtable envVars = null;
		boolean envInvoked = false;

		// Get all the environ values and changed the path to the fullpath.
		int i=0;
		while(i<retVal.size()){
			String tempFile=null;
			int posStartVarName = -1;
			int posEndVarName = -1;
			String varName = null;
			String varValue = null;
			StringBuffer temp = null;

			// Each pass of the inner loop replaces the first %NAME% pair, so "%A%\%B%\x" takes two
			// passes, and a lone % ends the loop and stays in the path.
			tempFile = (String)retVal.elementAt(i);
			// In case the variable record was something like this: %TEMP  wwwtemp\\test.txt
			while(true){
				// Check for the variables
				posStartVarName = tempFile.indexOf("%");
				if (posStartVarName >= 0) {
					posEndVarName = tempFile.indexOf("%", posStartVarName+1);
				}
				else {
					break;
				}
				
				if (posEndVarName < 0) {
					break;
				}
				
				// This is for getting the environment variables
				if (!envInvoked) {
					envInvoked = true;
					// The environment is read at most once per call, and only if some path holds a
					// complete %NAME% pair.
					envVars = getEnvironVars();
				}
					
				// Lookup ignores case because getEnvironVars upper-cases its keys: "%temp%\a.txt"
				// with TEMP set to C:\Tmp becomes "C:\Tmp\a.txt".
				varName = tempFile.substring(posStartVarName+1, posEndVarName).toUpperCase();
				varValue = (String)envVars.get(varName);
 
				// if there is case that that unknown environ record is invoked.
				if (varValue == null){
 					((Collector)caller).logMessage("HCVHC0038W",null,"An unknown environment variable, {0}, was found in the path of file {1}.",new Object []{new String(varName),new String(tempFile)});
					// remove(i--) plus the i++ at the bottom revisits this index, which now holds
					// the next name.
					retVal.remove(i--);
					tempFile = null;
 					break;
				}
						
				temp = new StringBuffer("");
				if (posStartVarName > 0) {
					temp.append(tempFile.substring(0, posStartVarName));
				}
				temp.append(varValue);
				temp.append(tempFile.substring(posEndVarName + 1));
				tempFile=temp.toString();
			}
			
			if (tempFile != null) {
				File file = null;
				tempFile=new String(tempFile);
				file = new File(tempFile);
				// A bare drive such as "C:" is kept as given instead of being resolved against a
				// current directory.
				if (file.getPath().endsWith(":")) {
					tempFile = file.getPath();
				}
				else {
					tempFile = file.getAbsolutePath();
				}
				retVal.setElementAt(tempFile, i);
			}
			i++;
		}

		// Drop the files on file systems whose processing is not enabled.
		Vector excludes = null;
		
		// Since only local scans can be built, this block always runs and takes the Remote branch
		// below.
		if (!(localScan && remoteScan)) {
			int k = 0;
			String [] record = null;
			excludes = new Vector();
			String warningType = null;
			
			if (!localScan) {
				warningType = "Local";
				for (k = 0; k < partitions.size(); k++){
					record = (String [])partitions.elementAt(k);

					if (!record[1].equalsIgnoreCase("REMOTE")) {
						excludes.add(new String(record[0]));
					}
				}
			}
			else {
				warningType = "Remote";
				for (k = 0; k < partitions.size(); k++){
					record = (String [])partitions.elementAt(k);

					// record[0] is later matched against the first character of each path,
					// upper-cased.
					if (record[1].equalsIgnoreCase("REMOTE")) {
						excludes.add(new String(record[0]));
					}
				}
				excludes.add("\\"); // in case the "\" is indeed the remote server path.
			}

			for (k = 0; k < retVal.size(); k++) {
					// Only the first character is compared, so "\\server\share\x" matches the "\"
					// entry and drive paths match by letter.
					if (excludes.contains(((String)retVal.elementAt(k)).substring(0, 1).toUpperCase())){
					((Collector)caller).logMessage("HCVHC0049W",null,"Unable to process the specified file: {0}. The file is located on a {1} file system and processing for that type of file system is not enabled.",new Object []{new String((String)retVal.elementAt(k)),new String(warningType)});
					// k-- keeps the loop on the element that shifts into this slot.
					retVal.remove(k);
					k--;
				}
			}
		}
		
		i=0;
		String tempFile = null;
		int len=0;
		int index=-1;
		int filenameLen=0;
		String path = null;
		String [] files = null;
		int j = 0;
		// filesLen tracks retVal.size(): removals decrement it and expansions append at it, so
		// names added by expansion are themselves processed later in this loop.
		int filesLen=retVal.size();
		while(i<filesLen ){
			tempFile=(String)retVal.elementAt(i);
			len=tempFile.length();
			// Check if the "*" exists
			index = tempFile.indexOf("*");
			// Index of the last backslash, or -1 if the name has none.
			filenameLen=tempFile.lastIndexOf("\\");
			
			// FileNames does not contain "*": remove a trailing backslash
			if(index==-1){
				// For example "C:\dir\" becomes "C:\dir".
				if(filenameLen==len-1){
					String removeBackSlash = tempFile.substring(0, len-1);
					retVal.setElementAt(new String(removeBackSlash), i);
				}
				i++;
				continue;
			}
			
			// FileNames contains "*" but it is out of right order
			if (index < filenameLen) {
				((Collector)caller).logMessage("HCVHC0036W",null,"An incorrect value of {0} was specified for the {1} parameter.",new Object []{retVal.elementAt(i),"FILE_NAME"});
				// remove(i--) then i++ leaves i on the next name, which shifted into this slot.
				retVal.remove(i--);
				filesLen--;
				i++;
				continue;
			}

			// Initialized variable
			boolean useFilter = false;
			// useFilter is set only for a single star with text before or after it; "\*.*" sets
			// neither flag, so every entry is listed one level deep and subdirectories are not
			// walked.
			boolean justStar = false;

			// The the filename contains the match all character and * or *.*
			if (tempFile.endsWith("\\*")) {
				// A "\*" pattern walks the whole tree: subdirectories found below are queued as
				// "sub\*" and expanded in turn.
				justStar = true;
			}
			else if (tempFile.endsWith("\\*.*")) {
				// Every entry of the directory matches
			}
			else {
				// FileName contains "*" but not in the right position.
				if (index > (filenameLen+1) && index<len-1) {
					// A star strictly inside the name, such as "a*b.txt", is recorded as an
					// IncorrectFileNameException rather than a warning.
					tempFile = (String)retVal.elementAt(i);
					// Add the exception record
					exceptionTable.add(new IncorrectFileNameException(tempFile));
					retVal.remove(i--);
					filesLen--;
					i++;
					continue;
				}
				else if (index<len-1) {
					// FileName contains not only one "*" in the filename
					if (tempFile.substring(index+1).indexOf("*")>=0){
						// A leading star may not be followed by another one, so "*.l*g" is
						// rejected too.
						tempFile = (String)retVal.elementAt(i);
						// Add the exception record
						exceptionTable.add(new IncorrectFileNameException(tempFile));
						retVal.remove(i--);
						filesLen--;
						i++;
						continue;
					}
				}
				// What remains is a single leading or trailing star, like "*.log" or "log*".
				useFilter = true;
			}
			
			// Directories below a drive root drop the separator ("C:\logs\*.log" gives "C:\logs"),
			// while "C:\*.log" has its backslash at 2 and keeps it, giving "C:\".
			if (filenameLen > 2) {
				path = tempFile.substring(0, filenameLen);
			}
			else{
				path = tempFile.substring(0, filenameLen+1);
			}

			// The pattern's slot becomes the directory itself, so the directory is scanned too
			// and, having no star, is handled on the next pass at the same index.
			if (justStar) {
				// Keep the directory itself in place of the pattern
				retVal.set(i, new String(tempFile.substring(0, filenameLen)));
			}
			else {
				// Other patterns are removed, and only their matches take their place.
				retVal.remove(i);
				filesLen--;
			}
			
			// Get the list of the files in the directory 
			if (!useFilter) {
				// List every entry of the directory
				files = (new File(path)).list();
			}
			else {
				File file = new File(path);
				if (file.exists()) {
					// This is for filtering out the files.
					final File parent  = file;
					// The name pattern is upper-cased so matching ignores case.
					final String fileName = tempFile.substring(filenameLen+1).toUpperCase() ;
					final int loc = fileName.indexOf("*");
					FilenameFilter filter = new FilenameFilter() {
				      	public boolean accept(File dir, String name) {
							boolean retVal = false;

							// Only entries listed directly from the pattern's directory are
							// accepted, by the text before and after the star; "LOG*" accepts
							// "log1.txt", "*.LOG" accepts "a.log".
							if (dir.compareTo(parent) == 0) {
								if (name.toUpperCase().startsWith(fileName.substring(0, loc))
										&& name.toUpperCase().endsWith(fileName.substring(loc + 1))) {
									retVal = true;
								}
								else {
									retVal = false;
								}
							}
							return retVal;
				      	}		
					};
				
					// Get the directories which fits the given filter.
					files = file.list(filter);
				}
				else{
					// A missing directory yields no matches, and the pattern was already removed,
					// so the name disappears without a warning.
					files=null;
				}
			}
			
			if (files != null){
				// Queue the matching entries; subdirectories are expanded further when the pattern was "*"
				if (justStar) {
					j=0;
					while (j < files.length) {
						// Names are rebuilt from the pattern's text up to its last backslash, not
						// from path, so children of "C:\*" read "C:\x".
						String iterFile = tempFile.substring(0, filenameLen+1)+files[j];
						File iterFileObj = new File(iterFile);
 
						if ((iterFileObj != null) && (iterFileObj.exists()) && (iterFileObj.isDirectory())) {
							// Existing subdirectories get "\*" so the loop expands them later.
							retVal.add(filesLen,new String(iterFile+"\\*"));
						}
						else{
							retVal.add(filesLen,new String(iterFile));
						}
						j++;
						filesLen++;
					}
				}
				else{
					j=0;
					while (j < files.length) {
						String iterFile = tempFile.substring(0, filenameLen+1)+files[j];
						// Add to vector
						retVal.add(filesLen,new String(iterFile));
						j++;
						filesLen++;
					}
			   }
			}
		}

		// Every name, whether given, expanded or matched, must exist now; missing ones are logged
		// and dropped.
		Vector list = new Vector(retVal);
		retVal.clear();
		
		// remove the invalid files
		for (String fileName : (Vector<String>)list){
			File fileObj=new File(fileName);
			if(fileObj.exists()){
				retVal.add(fileName);
			}else{
 				((Collector)caller).logMessage("HCVHC0011W",null,"File {0} does not exist.",new Object []{new String(fileObj.getAbsolutePath())});
			}
		}
		return retVal;
	}

	// Return the hastable of the environment variables for the NT system.
	private Hashtable getEnvironVars() throws CollectorException {
		// Maps each upper-cased variable name to the text after its first '='; whole lines are
		// trimmed first, so trailing spaces of a value are lost.
		Hashtable retVal = new Hashtable();
		Process proc = null;
		BufferedReader stdout  = null;
		String line          = null;
		
		try {
			proc = Runtime.getRuntime().exec(ENV_COMMAND);
			stdout = new BufferedReader(new InputStreamReader(proc.getInputStream()));
		}
		catch (IOException ex){
			throw new CollectorException("HCVHC0006E", "com.ibm.jac.msg.CollectorMessages", "An error occurred running the {0} command.", new Object []{new String(ENV_COMMAND)});
		}

		try {
			int loc=0;

			while ((line = stdout.readLine()) != null) {
				line = line.trim();
				if(line.length()==0){
					continue;
				}
				loc = line.indexOf("=");
				// A line with no name before '=' aborts the whole call with HCVHC0018E.
				if (loc > 0) {
					// A later name that upper-cases to the same key overwrites the earlier value.
					retVal.put(new String(line.substring(0, loc).toUpperCase()), new String(line.substring(loc+1)));
				}
				else {
					throw new CollectorException("HCVHC0018E", "com.ibm.jac.msg.CollectorMessages", "Unexpected output was returned by the {0} command. The unexpected data was: {1}.", new Object []{new String(ENV_COMMAND), new String(line)});
				}
			}
		}
		catch (IOException ex) {
			throw new CollectorException("HCVHC0007E", "com.ibm.jac.msg.CollectorMessages", "An error occurred while reading the output from the {0} command.", new Object []{new String(ENV_COMMAND)});
		}
		finally{
			try{
				if(stdout != null)
				stdout.close();
			}catch(Exception e){
				// doing nothing
			}

			if(proc != null)
				proc.destroy();
		}
		return retVal;
	}
	
	/**
	 * Splits a helper code into family (last two decimal digits) and detail (the rest): 1512 gives
	 * family 12 and detail 15, logged as a GetAclInformation error with code 15.
	 */
	private void logErrorForCode(long errorCode, String fileName) {
		int family      = (int)(errorCode % 100);
		int code        = (int)(errorCode / 100);
		String apiName  = null; 
		
		switch (family) {
			// Families 2 to 5 log a fixed warning and ignore the detail.
			case WARN_MEMERR: {
				
				((Collector)caller).logMessage("HCVHC0051W", null, "A memory allocation error occurred in the {0} executable file. The file being processed was: {1}.", new Object []{new String(FILEPERM_COMMAND), new String(fileName)});
				return;
			}
			case WARN_NODACL: {
				
				((Collector)caller).logMessage("HCVHC0046W", null, "A security descriptor without a DACL was found while obtaining the file permissions for file {0}.", new Object []{new String(fileName)});
				return;
			}
			case WARN_INVALIDSID: {
				
				((Collector)caller).logMessage("HCVHC0047W", null, "An incorrect SID was encountered while obtaining the file permissions for file {0}.", new Object []{new String(fileName)});
				return;
			}
			case WARN_INVALIDACE: {
				
				((Collector)caller).logMessage("HCVHC0048W", null, "An unknown ACE type was encountered while obtaining the file permissions for file {0}.", new Object []{new String(fileName)});
				return;
			}
			case API_EFFRIGHTS: {
				apiName = EFFRIGHTS;
				break;
			}
			case API_ACL: {
				apiName = ACL;
				break;
			}
			case API_ACE: {
				apiName = ACE;
				break;
			}
			case API_ACLOOKUP: {
				apiName = ACLOOKUP;
				break;
			}
			case API_SIDLOOKUP: {
				apiName = SIDLOOKUP;
				break;
			}
			case API_FILESEC: {
				apiName = FILESEC;
				break;
			}
			case API_SECDESDACL: {
				apiName = SECDESDACL;
				break;
			}
			case API_EXPRIGHTS: {
				apiName = EXPRIGHTS;
				break;
			}
			case API_BUILD_TRUSTEE: {
				apiName = BUILD_TRUSTEE;
				break;
			}
			// Any other family, including 1 and 7, falls back to a generic failure message.
			default: {
				((Collector)caller).logMessage("HCVHC0050W", null, "An error occurred attempting to run the {0} executable file. The file being processed was: {1} file.", new Object []{new String(FILEPERM_COMMAND), new String(fileName)});
				return;
			}
		}
		((Collector)caller).logMessage("HCVHC0041W", null, "An error occurred during the {0} API call in the {1} executable file. The file being processed was {2}. The error code returned was: {3}.", new Object []{new String(apiName), new String(FILEPERM_COMMAND), new String(fileName), new Integer(code)});
	}
	
}
