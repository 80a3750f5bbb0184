package com.ibm.jacx.db;

import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jacx.util.VaultObfuscator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

public class OraPassMaintainer {

	//constants 
	
	
	final static Logger log = Logger.getInstance();
	
	private VaultObfuscator vaultMntr = null;
	
	/**
	 * Two hours in milliseconds: 2*60*60*1000 = 7200000.
	 */
	private final static long cacheTime = 2*60*60*1000;
	
	/**
	 * MessageFormat treats single quotes as special. The passwords from createPassword are made
	 * only of letters, digits and '#'.
	 */
	private final static String SQL_PASS_RESET_COMMAND = "ALTER USER tscm_user IDENTIFIED BY {0}";
	
	private final static String SEQUENCE_TEMPLATE ="SET TERMOUT ON;" + 
    "\n" +
    "SET LINESIZE 2000;" + 
    "\n" +
    "SET FEEDBACK OFF;" + 
    "\n" +
    "SET TRANSACTION READ ONLY;" + 
    "\n" +
    "SET NULL;" + 
    "\n" +
    "SET SERVEROUTPUT ON SIZE 999999;" + 
    "\n" +
    "SET TIMING ON;" + 
    "\n" +
    "ALTER SESSION SET NLS_LANGUAGE='ENGLISH';" + 
    "\n";

	
	
	private final static String SQL_FILE = "orapassmnt.sql";
    /**
     * {0} is the user, {1} the SID and {2} the script path. No password goes on the command line;
     * ProcessReader writes it to standard input.
     */
    private final static String EXEC_SQL_CMD = "sqlplus \"{0}@{1}\" @{2}";
    private final static String SID = "sid=";
    private final static String USER = "user=";
    private final static String PASS = "passphrase=";
    private final static String TIMESTAMP = "timestamp=";
    private final static String DOT = ".";
	private final static int TIMEOUT = 15000;
	private final static boolean VAULT_CHANGED = true;
	private final static String LOG_RESET_PASS_METHOD = "OraPassMaintainer.resetPassword() - ";
	private final static String LOG_GET_CREDENTIALS = "OraPassMaintainer.getCredentialsFromVault() - ";
	
	private String TSCM_USER = "tscm_user";
	private String TSCM_DEFAULT_PASS = null;
	private String VAULT_PASSWORD = null;
	
	// Attributes
	private String sqlExecDir = "";
	private String sqlExecTempDir = "";
	private String sqlplusPath = "";
    private File oraVaultFile = null;
    private File oraVaultNewFile = null;
    // lock shared with the collector class
    private static Class locker = CollectorV2.class;
    
    
    /**
     * getVaultBytes:
     * Returns decoded (defusked) bytes of the vault file specified as an argument
     * 
     * @param vaultFile
     * @return
     * @throws IOException
     */
    private byte[] getVaultBytes( File vaultFile ) throws IOException
    {
    	// Returns the vault text decoded by defusk, in the layout written by updateCreateVault.
    	DataInputStream inStream = null;
    	ByteArrayOutputStream out = null;
    	try{
    		inStream = new DataInputStream(new FileInputStream(vaultFile));
    		out = new ByteArrayOutputStream(); 
    		DataOutputStream dos = new DataOutputStream( out );
    		vaultMntr.defusk(inStream, dos);
    	} catch (FileNotFoundException e){
    		e.printStackTrace();
    	} finally {
    		try{
	    		if(inStream != null)
	    			inStream.close();
	    		if(out != null){
			    	out.flush();
			    	out.close();
	    		}
	    	} catch(Exception e2){
	    		log.error("OraPassMaintainer.getVaultBytes() - unable to close streams");
	    	}
    	}
    	return out.toByteArray();
    }
    
    /**
     * updateCreateVault:
     * 
     * Writes the "oravault_new" file with the given credentials when the vault file does not exist,
     * when the cache time for the stored credentials has expired or when a SID is not in the vault yet.
     * 
     * @param credentials - map of SID (the DB identifier) to the user and password
     * @return - true if the new vault file has been written
     */
    private boolean updateCreateVault( HashMap credentials ) {
    	File vaultFile = oraVaultFile;
    	File newVaultFile = oraVaultNewFile;
    	HashMap fromVault = null;
    	HashMap credentialsCopy = null;
    	StringBuffer credentialsStr = new StringBuffer();
    	DataInputStream in = null;
    	DataOutputStream out = null;
    
    	boolean update = false;
    	if(vaultFile.exists()){
    		// Read the vault file which exists in the system
    		fromVault = getCredentialsFromVault(vaultFile.getAbsolutePath());
    		credentialsCopy = new HashMap(fromVault);
    	} else{
    		// Create new directory if it does not exist on the disc
    		String dirPath = vaultFile.getAbsolutePath().substring(0,vaultFile.getAbsolutePath().lastIndexOf("\\") );
    		File newDirectory = new File(dirPath);
    		if(!newDirectory.exists() ){
    			log.debug("OraPassMaintainer.updateCreateVault() - New directory will be created: " + newDirectory.getAbsolutePath());
    			newDirectory.mkdir();
    			update=true;
    		} else {
    			update=true;
    		}
    	}
    	String sid;
    	String user;
    	String pass;
    	
    	// Runs only when the vault file already exists. An entry is rewritten only when it is
    	// older than cacheTime or missing. Example: stored 1000000, now 8300000; 1000000 + 7200000
    	// < 8300000, so the entry is expired.
    	if(!update){
    		// Check the validity of the vault entries against the cache time
			for(Object credentialsKey : credentials.keySet() ){
				sid = credentialsKey.toString();
				boolean found = false;
				for(String key : (Set<String>) fromVault.keySet() ){
					if(key.equals(sid)){
						found = true;
						long newTime = new Date().getTime();
						// Index 2 holds the timestamp in milliseconds as text; a non-numeric value
						// throws NumberFormatException.
						long fromVaultTime = new Long(((String[])fromVault.get(key))[2]);
						user = ((String[])fromVault.get(key))[0];
						pass = ((String[])fromVault.get(key))[1];
						// Check if timestamp validity has expired - then update the vault
						if(fromVaultTime + cacheTime < newTime ){
							// Check if the given credentials are changed from the one which have been store in the vault
							if(((String[])credentials.get(key))[0].equals(user) && ((String[])credentials.get(key))[1].equals(pass) ){
								// if the credentials has not been changed keep the stored timestamp
								log.debug("OraPassMaintainer.updateCreateVault() - credentails for " + key + " has not been changed");
								// When the credentials are unchanged, the stored timestamp is
								// kept and the entry alone asks for no update: its password is
								// not changed by this call.
								credentialsCopy.put(key, new String[]{user, pass, new Long(fromVaultTime).toString()});
							} else {
								log.debug("OraPassMaintainer.updateCreateVault() - credentails for "+key+" has been changed");		
								update = true; // only an entry that gets the new password asks for the reset
								credentialsCopy.put(key, new String[]{((String[])credentials.get(key))[0], ((String[])credentials.get(key))[1], new Long(newTime).toString( ) } );
							}
						} else {
							log.debug("OraPassMaintainer.updateCreateVault() - The entry for sid: '"+ key+ "' stored in the vault file is the new one, will not be replaced");
						}
					}
				}
				if(!found){
					update = true;
					log.debug("OraPassMaintainer.updateCreateVault() - The vault is going to be updated with new credentials");
					long newTime = new Date().getTime();
					credentialsCopy.put(sid, new String[]{((String[])credentials.get(sid))[0], ((String[])credentials.get(sid))[1], new Long(newTime).toString( )} );
				}
			}
    	}
		if(update){
			// Write the credentials into the new vault file
			if( credentialsCopy==null ) credentialsCopy = credentials;
			Iterator it = credentialsCopy.keySet().iterator();
			String validTimestamp = null;
			while(it.hasNext() ) {
				sid = (String) it.next();
				user = ((String[])credentialsCopy.get(sid))[0];
				pass = ((String[])credentialsCopy.get(sid))[1];
				if(((String[])credentialsCopy.get(sid)).length == 3){
					validTimestamp = ((String[])credentialsCopy.get(sid))[2];
				} else {
					validTimestamp = new Long(new Date().getTime() ).toString();
				}
				// Each SID is written as one block, e.g. for SID DB1: "sid=DB1", "DB1.user=U",
				// "DB1.passphrase=P", "DB1.timestamp=<ms>", then a blank line.
				// getCredentialsFromVault parses exactly this layout.
				credentialsStr.append( SID + sid + "\n" );
				credentialsStr.append(sid + DOT + USER + user + "\n" );
				credentialsStr.append(sid + DOT + PASS + pass + "\n" );
				credentialsStr.append(sid + DOT + TIMESTAMP + validTimestamp + "\n\n" );		
			}
			log.debug("OraPassMaintainer.updateCreateVault() - Create new vault file with new credentials: " + newVaultFile.getAbsolutePath() );
			try{
				byte[] credentialsBytes = credentialsStr.toString().getBytes();
				ByteArrayInputStream credentialsStream = new ByteArrayInputStream( credentialsBytes );
				in = new DataInputStream(credentialsStream);
				out = new DataOutputStream(new FileOutputStream(newVaultFile ));  
				newVaultFile.createNewFile();
				vaultMntr.fusc( in, out );
			} catch(FileNotFoundException e){
				log.error("OraPassMaintainer.updateCreateVault() - Create new vault " + newVaultFile.getAbsolutePath() + " file failed");
				e.printStackTrace();
				return false;
			} catch(IOException e2){
				log.error("OraPassMaintainer.updateCreateVault() - An error occured while trying encode the file");
				e2.printStackTrace();
				return false;
			} finally {
				try{
					if(in != null)
						in.close();
					if(out != null){
				    	out.flush();
				    	out.close();
					}
		    	} catch(Exception e3){
		    		log.error("OraPassMaintainer.updateCreateVault() - unable to close streams");
		    	}
			}
			// Returns true only when an update was decided and the new vault file was written; a
			// failed write returns false above, so no password is set that the vault does not hold.
			return true;
		} else {
			return false;
		}
    }
    
    /**
     * executeQuery:
     * Executes the given sql query on the given DB
     * 
     * @param sqlFile - absolute path to the sql file
     * @param user
     * @param password
     * @param sid - SID which is the DB identifier
     * @param newPass - the new password
     * @throws IOException
     */
    private void executeQuery(String sqlFile, String user, String password, String sid, String newPass) throws IOException{
    	// Changes the field itself, so the trailing backslash stays for later calls.
    	if(!sqlplusPath.endsWith("\\")) sqlplusPath = sqlplusPath+"\\";
    	String command = MessageFormat.format(sqlplusPath+EXEC_SQL_CMD, new Object[] { user, sid, sqlFile });
    	ArrayList results = new ArrayList();
    	boolean findError = false;
    	String errorMessage = "";
    	Process process = null;
    	Thread reader = null;
    	try {
    		log.debug("ProcessReader.executeQuery() - Executing command '"+command+"'");
    		process = Runtime.getRuntime().exec(command);
    		reader = new ProcessReader(process, results, System.getProperty("file.encoding"), password, newPass);
            reader.start();
            // Waits at most TIMEOUT (15 000 ms). The finally block then destroys the sqlplus
            // process whether or not it has finished; a run that has not finished is an error.
            reader.join(TIMEOUT);
            if (reader.isAlive())
            	errorMessage = "sqlplus did not finish within " + TIMEOUT + " ms";
    	} catch (InterruptedException ie) {
			log.debug("OraPassMaintainer.executeQuery() - InterruptedException caught: " + ie.getMessage() );
			errorMessage = "interrupted while waiting for sqlplus";
		} catch(Exception e) {
			log.debug("OraPassMaintainer.executeQuery() - catched exception: " + e.getMessage() );
			errorMessage = e.getMessage();
			int idx;
			// The message is cut just before the user name, so the user name and everything after
			// it stay out of the thrown IOException. Other exceptions are only logged here; their
			// message is thrown at the end of the method.
			if( (idx = errorMessage.indexOf(TSCM_USER) ) != -1 ){
				String msg = errorMessage.substring(0,idx);
				throw new IOException( msg + " [sid: " + sid + "]" );
			}
		} finally {
	        if (process != null)
	        	process.destroy();
            if (reader != null) {
                // The interrupt is sent while holding the results lock. ProcessReader checks
                // isInterrupted under that same lock before each add, so no line can be added once
                // the loop below starts reading results.
                synchronized (results) {
                    reader.interrupt();
                }
            }
        }
    	Object line;
		// The line after a line containing "ERROR" becomes the error message, and the last such
		// pair wins. A final "ERROR" line with nothing after it sets no message.
		for (Iterator it = results.iterator(); it
				.hasNext();) {
			line = it.next();
			log.debug("OraPassMaintainer.executeQuery() - got element: " + line);
			if (findError) {
				log.error("OraPassMaintainer.executeQuery() - An error occured while processing the sql query: " + line);
				errorMessage = (String) line;
				findError = false;
			} else if (((String) line).indexOf("ERROR") != -1)
				findError = true;
		}

		if (errorMessage.length() > 0)
			throw new IOException(errorMessage + " [sid: " + sid + "]");
    }
    
    /**
     * Creates a random password: "A" followed by 29 chars, one of them is the special character '#'
     * and the last one is an upper case letter
     * @return
     */
    private static String createPassword(){
    	// Example of the result: "A" + 29 characters = 30 characters. '#' appears exactly once, at
    	// one of result positions 1–28 (posSpecChar 0–27). The last character is 'A'–'Y' (65 +
    	// 0..24).
    	char[] pass = new char[29];
    	String letter = "A";
    	Random r = new SecureRandom();
    	// Position of the '#' character in the password
    	int posSpecChar = r.nextInt(28);
    	char ch = (char) (65 + r.nextInt(25));
    	for(int i = 0; i<28; i++){
    		if(i==posSpecChar) {
    			pass[i]='#';
    			continue;
    		}
    		// random is 0–35: 0–25 give 'A'–'Z'; 26–35 give '0'–'9', e.g. 30 → 48 + 4 = '4'.
    		int random = r.nextInt(36);
			if ((random) <= 25) {
			    pass[i] = (char) (65 + random);
    		} else if (random > 25 && random != 36 ){
			    pass[i] = (char) (48 + random - 26);
    		} else if ( random == 36) {
    			pass[i] = '_';
    		}
    	}
    	pass[28] = ch;
    	return letter + new String(pass);
    }
    
    /**
     * getCredentialsFromVault:
     * Creates hashMap which contains the credentials from the vault file "oraVaultFile" 
     * 
     * HashMap has the following structure:
     * 	- key - SID of the DB
     *  - value - Array of String of length 3 which contains the user, the password and the timestamp
     * 
     * @param filePath
     * @return - the Map with contains the credentials to be reset
     */
    public HashMap getCredentialsFromVault(String filePath) {
    	File vaultFile = new File(filePath); 
	    HashMap credentials = new HashMap();
	    if(vaultFile.exists()){
	    	synchronized (locker) {
		    	log.info("OraPassMaintainer.getCredentialsFromVault() - entering synchronized block");
		    	String oraVault = "";
				String sid = null; 
				String user = null;
				String pass = null;
				String validTimestamp = null;
				try{
			    	log.debug( LOG_GET_CREDENTIALS + "vault has been found: " + vaultFile.getAbsolutePath() );
			    	oraVault  = new String(getVaultBytes( vaultFile ) );
			    	int idx;
			    	// Each pass cuts the text at the current SID's timestamp key, so the next
			    	// "sid=" search starts inside the following block.
			    	while( (idx=oraVault.indexOf(SID)) != -1 ) {
			    		int idx2;
			    		int idx3;
			    		int idx4;
			    		// note that it assumes no sid with value '' has been defined
			    		String oneEntry = oraVault.substring(idx+SID.length());
			    		sid = oneEntry.substring(0, oneEntry.indexOf("\n") );
			    		if(((idx2=oneEntry.indexOf(sid+DOT+PASS) ) == -1) || ((idx3 = oneEntry.indexOf(sid+DOT+USER) ) == -1) || (idx4=oneEntry.indexOf(sid+DOT+TIMESTAMP)) == -1) {
			    			log.error(LOG_GET_CREDENTIALS + "the vault file " + vaultFile.getAbsolutePath() + " has incorrect structure");
			    			throw new IOException("Invalid Structure of the vault file: " + vaultFile.getAbsolutePath());
			    		}
			    		int start = oneEntry.substring(idx2).indexOf("=");
			    		// Each value runs from the first '=' after its key up to the next newline,
			    		// so every line must end with "\n".
			    		pass = oneEntry.substring(idx2).substring(start+1, oneEntry.substring(idx2).indexOf("\n" )  );
			    		start = oneEntry.substring(idx3).indexOf("=");
			    		user = oneEntry.substring(idx3).substring(start+1, oneEntry.substring(idx3).indexOf("\n" )  );
			    		start = oneEntry.substring(idx4).indexOf("=");
			    		validTimestamp = oneEntry.substring(idx4).substring(start+1, oneEntry.substring(idx4).indexOf("\n" )  );
			    				    		
			    		// truncate oravault string
			    		oraVault = oneEntry.substring(idx4);
			    		// insert sid into the hashmap
			    		credentials.put(sid, new String[]{user, pass, validTimestamp } );
			    	}
			    	return credentials;
				} catch(FileNotFoundException e){
		    	} catch (IOException e) {
		    		log.error(LOG_GET_CREDENTIALS + "an error occured while trying to read from file: " + vaultFile.getAbsolutePath());
					e.printStackTrace();
				}
	    	}
	    	log.info("OraPassMaintainer.getCredentialsFromVault() - leaving synchronized block");
	    }
    	// A missing file gives an empty map. A malformed block gives only the entries parsed
    	// before it.
    	return credentials;
    }

    /**
     * resetPassword:
     * Resets the password for single DB only
     * 
     * @param sid
     * @throws IOException
     */
    public void resetPassword( String sid ) throws IOException {
    	StringBuffer command = new StringBuffer();
    	String password = createPassword();
    	boolean vaultUpdated = false;
		boolean oraNewFound = false;
		String pass = null;
		String user = null;
    	// The vault is written before the database is changed. A run that stops between the two
    	// leaves oravault_new behind, and the next call logs in with the credentials stored there.
    	// oravault_new is copied over oravault only after sqlplus succeeds. The whole sequence
    	// holds the CollectorV2 class lock, which is shared with the collector and re-entered by
    	// getCredentialsFromVault.
    	synchronized (locker) {
    		log.info("OraPassMaintainer.resetPassword() - entering synchronized block");
    		// Check if the file oravault_new exist in the system, because we will need the credentials from the oravault_new and not the oravault
			HashMap credentialsFromNew = new HashMap(getCredentialsFromVault(oraVaultNewFile.getAbsolutePath() ) );
    		if( credentialsFromNew.keySet().isEmpty() ){    			
    			// get the password based on the credentials from the oraVault file
        		HashMap oraVault = new HashMap(getCredentialsFromVault( oraVaultFile.getAbsolutePath() ) );
        		if( oraVault.keySet().isEmpty() ){
        			// Create the new vault
            		log.debug(LOG_RESET_PASS_METHOD + "credentilas passed via collector parameters will be used");
            		HashMap credentials = new HashMap();
            		user = TSCM_USER;
            		pass = TSCM_DEFAULT_PASS;
            		// The array has two elements on purpose; updateCreateVault adds the current
            		// time as the timestamp.
            		credentials.put(sid, new String[] {TSCM_USER, password });
    	    		vaultUpdated = updateCreateVault( credentials );
        		} else {
        			String[] creds = (String[]) oraVault.get(sid); 
            		if( creds==null ){
            			log.debug(LOG_RESET_PASS_METHOD + "OraVault file exists but does not have a valid entry, will be updated with new entry" );
            			// Set credentials from collectors parameter
            			user = TSCM_USER;
            			pass = TSCM_DEFAULT_PASS;
            		} else {
            			log.debug(LOG_RESET_PASS_METHOD + "Credentials from oravault will be used");
                		user = creds[0];
                		pass = creds[1];
            		}
        			oraVault.put(sid, new String[] {user, password });
        			vaultUpdated = updateCreateVault( oraVault );
        		}
    		} else {
    			log.error("OraPassMaintainer.resetPassword() - The oravault_new file which shouldn't exist was found on the system");
    			String[] creds = (String[]) credentialsFromNew.get(sid); 
    			if( creds==null ){
    				log.debug(LOG_RESET_PASS_METHOD + "OraVaultNew file exists but does not have a valid entry, will be updated with new entry" );
    				// Set credentials from collectors parameter
    				user = TSCM_USER;
    				pass = TSCM_DEFAULT_PASS;
    			} else {
    				log.debug(LOG_RESET_PASS_METHOD + "Credentials from oravault_new will be used");
    				oraNewFound = true;
    				user = creds[0];
    				pass = creds[1];
    			}
    			credentialsFromNew.put(sid, new String[] {user, password } );
    			vaultUpdated = updateCreateVault( credentialsFromNew );
    		}
    		
    		// nothing to reset if the vault has not been updated
    		if(!vaultUpdated){
    			log.debug(LOG_RESET_PASS_METHOD + "Password will not be reset for db=" + sid);
    			return;
    		}
    		log.debug(LOG_RESET_PASS_METHOD + "Password will be reset for db=" + sid);
    		
    		String sql = MessageFormat.format(SQL_PASS_RESET_COMMAND, new Object[] { password });
    		String dir = null;
    		// dir is joined to SQL_FILE with no separator, so both directory settings must end
    		// with one.
    		if(sqlExecTempDir == null)
    			dir = sqlExecDir;
    		else
    			dir = sqlExecTempDir;

    		// The contents of the file that we gonna execute
    		command.append(SEQUENCE_TEMPLATE);
    		command.append( sql + ";" + "\n");
    		command.append( "exit;" + "\n");
    		
    		// Creating the temp sql file
    		File tmp = new File(dir + SQL_FILE);
    		try {	
    			RandomAccessFile out = new RandomAccessFile(tmp, "rw");
    			out.writeBytes(command.toString());
    			out.close();
    			try{
    				// The first attempt uses the credentials chosen above, and any failure gets
    				// exactly one retry with fallback credentials. If the retry fails, the
    				// exception propagates: oravault_new stays on disk and oravault is not
    				// replaced.
    				executeQuery(tmp.getAbsolutePath(), user, pass, sid, password );
    			} catch(IOException e2){
    				log.error("OraPassMaintainer.resetPassword() - credentials used for logging are incorrect");
    				// if the oravault_new file has been previously found we have to check the old oravault file
    	    		if(oraNewFound){
    	    			log.debug(LOG_RESET_PASS_METHOD + "the previous credentials has been gathered from oravault_new file");
    	    			// get the password based on the credentials from the oraVault file
    	        		HashMap oraVault = new HashMap(getCredentialsFromVault( oraVaultFile.getAbsolutePath() ) );
    	        		// An oravault without this entry, or without any, falls back to the collector's parameters
    	        		String[] creds = (String[]) oraVault.get(sid); 
    	        		if( creds==null ){
    	        			log.debug(LOG_RESET_PASS_METHOD + "OraVault file exists but does not have a valid entry, will be updated with new entry" );
    	        			// Set credentials from collectors parameter
    	        			user = TSCM_USER;
    	        			pass = TSCM_DEFAULT_PASS;
    	        		} else {
    	        			log.debug(LOG_RESET_PASS_METHOD + "Credentials from oravault will be used");
    	            		user = creds[0];
    	            		pass = creds[1];
    	        		}
    	    		} else {
    	    			// Use the credentials from collectors parameters
    	    			log.debug(LOG_RESET_PASS_METHOD + "the previous credentials has been gathered from oravault file");
    	    			log.error(LOG_RESET_PASS_METHOD + "credentials from collector parameter will be used");
    	    			// user is kept as chosen above; only the password falls back to the
    	    			// collector's ORACLE_PASSWORD.
    	    			pass = TSCM_DEFAULT_PASS;
    	    		}
    	    		executeQuery(tmp.getAbsolutePath(), user, pass, sid, password );
    			}
    			log.debug(LOG_RESET_PASS_METHOD + "Password for " + sid + " has been successfully reset");	    		
	    		// Replace the oravault file if the oravault_new has been just created
	    		if(oraVaultNewFile.exists()){
	    			log.debug(LOG_RESET_PASS_METHOD + oraVaultFile + " will be replaced with " + oraVaultNewFile);
	    			copyFile(oraVaultNewFile, oraVaultFile);
	    			oraVaultNewFile.delete();
	    		}
	    		
    		} finally {
    			// The script is deleted on success and on failure.
    			if(tmp.exists())
    				tmp.delete();
    		}
    		log.info("OraPassMaintainer.resetPassword() - leaving synchronized block");
		}
    }
    
    private void copyFile(File source, File dest) throws IOException {
	    InputStream in = new FileInputStream(source);
	    OutputStream out = new FileOutputStream(dest);
	    
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0){
	      out.write(buf, 0, len);
	    }
	    out.flush();
	    in.close();
	    out.close();
	  }
    
    
	public OraPassMaintainer( String sqlExecDir, String sqlExecTempDir, File oraVaultFile, File oraVaultNewFile, String command, WinOraCollector coll, String sqlplusPath ){
		this.sqlExecDir = sqlExecDir;
		this.sqlExecTempDir = sqlExecTempDir;
		this.oraVaultFile = oraVaultFile;
		this.oraVaultNewFile = oraVaultNewFile;
		this.sqlplusPath = sqlplusPath;
		TSCM_DEFAULT_PASS = (String)coll.getAttribute("ORACLE_PASSWORD");
		VAULT_PASSWORD = (String)coll.getAttribute("VAULT_PASSWORD");
		vaultMntr = new VaultObfuscator(VAULT_PASSWORD);
	}

}
