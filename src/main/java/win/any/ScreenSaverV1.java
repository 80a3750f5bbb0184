/*
 * Collects per-user screen saver settings on Windows by running a VBScript under cscript and
 * turning its text output into rows of one table. internalExecute builds a header row from
 * getTables, reads the SCAN_LOGGED_OFF parameter, runs the script through exec, then walks the
 * captured stdout in eight-line records that parseInfo turns into row arrays. executeV2 wraps
 * internalExecute and converts any exception into error messages. CollectorName, set once in the
 * constructor, selects the script directory.
 */
package win.any;

import any.common.CollectorException;
import any.common.Logger;
import any.common.RuntimeHelper;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;

public class ScreenSaverV1 extends CollectorV2{
		public static final int RELEASE = 14;
	private static final String[] PARAMETERS = {"SCAN_LOGGED_OFF"};
		public static final String[] TABLENAME = {"WIN_SCREEN_SAVER_V1"};
		private static final String DESCRIPTION = "Description: Returns user screen saver details for local user accounts.";
		public static final String[] COMPATIBLE_OS = {"Windows"};
		/**
		 * Column order must match the Object[] built at the end of parseInfo: user, active,
		 * secure, timeout, logged in, local, domain.
		 */
		private static final CollectorTable.Column[][] TABLE_DEFINITION = {
			{ new CollectorTable.Column("USER_NAME",Types.VARCHAR,32),
			  new CollectorTable.Column("IS_ACTIVE",Types.SMALLINT,0),
			  new CollectorTable.Column("IS_SECURE",Types.SMALLINT,0),
			  new CollectorTable.Column("TIMEOUT",Types.SMALLINT,0),
			  new CollectorTable.Column("LOGGED_IN",Types.SMALLINT,0),
			  new CollectorTable.Column("IS_LOCAL",Types.SMALLINT,0),
			  new CollectorTable.Column("DOMAIN",Types.VARCHAR,256) }
		};

		private String CollectorName;
		private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
		private static final String EXECUTE_METHOD_NAME="executeV2()";
		/**
		 * Short flag values stored in the SMALLINT columns; only these two values are ever written
		 * for flag columns.
		 */
		private static final short TRUE=1;
		private static final short FALSE=0;
		private Logger logger = new Logger(this);
		public ScreenSaverV1() {
				ClassLoader cl = getClass().getClassLoader();
				// CollectorName names the folder under ./scripts that holds screensaver.vbs: the
				// collector class name reported by a CollectorClassLoader, otherwise this Java
				// class's name.
				if (cl instanceof com.ibm.jac.client.CollectorClassLoader) CollectorName=((com.ibm.jac.client.CollectorClassLoader)cl).getCollectorClassName();			
				else CollectorName = getClass().getName();
		}
		public String[] getCompatibleOS() { return COMPATIBLE_OS; }
	    public int getReleaseNumber(){return RELEASE;}
	    public String getDescription() {
	    	return DESCRIPTION;
	    }

	    public Vector getParameters(){
			Vector parms = new Vector();
			parms.addAll(Arrays.asList(PARAMETERS));
			return parms;
		}

			/**
			 * Builds one table per TABLENAME entry, taking its columns from the TABLE_DEFINITION
			 * row with the same index; both arrays have one entry, so index 0 is the only table.
			 */
			public CollectorTable[] getTables() {
				CollectorTable[] tables = new CollectorTable[TABLENAME.length];
					for (int i = 0; i < TABLENAME.length; i++) {
						tables[i] = new CollectorTable(TABLENAME[i]);
						for ( int j=0; j < TABLE_DEFINITION[i].length; j++ ) tables[i].addColumn(TABLE_DEFINITION[i][j]);
					}
				return tables;
			}

	public Message[] internalExecute() throws Exception{
			Message[] msgs=null;
			// Logged-off users are included unless the parameter is given as exactly "0".
			boolean inclLoggedOffUsers = true;
			entry(this,EXECUTE_METHOD_NAME);		
			CollectorTable[] tables = getTables();
			Vector[] cols = new Vector[TABLENAME.length];
			msgs = new Message[TABLENAME.length];
					for (int i = 0; i < TABLENAME.length; i++) {
						msgs[i] = new Message(TABLENAME[i]);
						cols[i] = tables[i].getColumns();
						String[] colNames = new String [cols[i].size()];
						for (int j = 0; j < cols[i].size(); j++) colNames[j] = ((CollectorTable.Column)cols[i].elementAt(j)).getName();
						// The first element of each message's data vector is the column-name
						// array; data rows are appended after it.
						msgs[i].getDataVector().addElement(colNames);
					}

			Vector scanLoggedOffValues = getParameterValues(PARAMETERS[0]);

			// An absent or empty value keeps the default; more than one value, or any text other
			// than "1" or "0", throws a CollectorException that executeV2 turns into error
			// messages.
			if ( (scanLoggedOffValues != null) && (scanLoggedOffValues.size() > 0) ) {
				if ( scanLoggedOffValues.size() > 1 ){
				 throw new CollectorException(
						"HCVHC0010E",
						COMMON_MESSAGE_CATALOG,
						"Parameter {0} cannot have more that one value.",
						new Object[]{ PARAMETERS[0]});
				}
				//Retrieve the parameter value
				String val = (String)scanLoggedOffValues.get(0);
				if ( (val != null) && (!val.equals("")) ){
					if( val.equals("1"))
					    inclLoggedOffUsers = true; 						
					else if( val.equals("0"))
					    inclLoggedOffUsers = false;								    
					else
						throw new CollectorException(
								"HCVHC0030E",
								COMMON_MESSAGE_CATALOG,
								"An incorrect value {0} for parameter {1} was specified.",				 												
							new Object[]{val,PARAMETERS[0]});
				}
			}
			
			Vector stdOut = new Vector();
			Vector stdErr = new Vector();
			String[] cmd = new String[5];
			cmd[0]="cscript"; 
			cmd[1]="//nologo";
			cmd[2]="."+ File.separator + "scripts" + File.separator + 
							CollectorName + File.separator + "screensaver.vbs"; 
			cmd[3]="/regtool:." + File.separator +
				RuntimeHelper.getRuntimePath("regtool.exe", this);	
			
		// The last argument tells the script the OS; any other os.name passes an empty string
		// argument.
		if ( System.getProperty("os.name").equals("Windows XP"))
			cmd[4]="/osname:winxp";
		else if ( System.getProperty("os.name").equals("Windows 2000"))
			cmd[4]="/osname:win2k";
		else 
			cmd[4]="";
			int rc = 0;	   
	       int state = 0;
		   Vector outData = new Vector();
	     
				rc = exec(cmd, stdOut, stdErr);       
				// Any non-zero exit code or any non-blank stderr line is treated as failure and
				// handled in the else branch.
				if(rc == 0 && (stdErr.size() <= 0)){			  
				    for (int i=0 ; i <stdOut.size();i++ ){		  			  
					 String line = ((String)stdOut.elementAt(i)).trim();
					 logger.debug("line read= "+line);
					 // state stays 0 until "[END INFO]" is seen; every line after that marker is
					 // ignored.
					 if (!(line.equals("")) && state == 0){
						 if(line.startsWith("[REGTOOL ERROR]")){																								
							// A regtool error line replaces the whole result with a single error
							// message, discarding rows already parsed.
							return new Message[]{ errorMessage("HCVHC0012E",COMMON_MESSAGE_CATALOG,"An error occurred attempting to run the following executable file: {0}.",new Object[]{"regtool.exe"})};																	  					  							
						 }else if(line.equals("[END INFO]")){
							 // stop processing further lines
							 state =1;							 
						}else if(line.equals("[START INFO]")){
							// start marker, nothing to parse
						}else{
							// A record is eight consecutive lines in the order of parseInfo's
							// parameters: user, active, secure, timeout, screen saver name, logged
							// in, local, domain. If output ends in the middle of a record,
							// elementAt throws ArrayIndexOutOfBoundsException, which executeV2's
							// generic handler reports.
							parseInfo(outData,line, ((String)stdOut.elementAt(i+1)).trim(),((String)stdOut.elementAt(i+2)).trim(),((String)stdOut.elementAt(i+3)).trim(),
										  ((String)stdOut.elementAt(i+4)).trim(),((String)stdOut.elementAt(i+5)).trim(),((String)stdOut.elementAt(i+6)).trim(),((String)stdOut.elementAt(i+7)).trim(),
										  inclLoggedOffUsers);
							// Skips the seven lines just consumed; the loop's own increment then
							// lands on the next record's user line.
							i = i + 7;
						}							 
					  }
				    }
					// Parsed rows go into the only message, after its header row.
					Vector rows = msgs[0].getDataVector();
					for (int j=0; j <outData.size();j++ ){
					  rows.addElement((Object[])outData.elementAt(j));
				}
			  
			}else{				
				// Error text is the return code followed by all stderr lines joined without
				// separators, for example "returnCode=1\n" then the first line directly followed
				// by the second.
				String errorData = "returnCode=" +rc+ "\n";							
				for(int j =0 ; j < stdErr.size() ; j++){
					errorData = errorData + (String)stdErr.elementAt(j);
				}
				logMessage("HCVHC0062W",COMMON_MESSAGE_CATALOG,"Unexpected output was returned by the {0} executable. The unexpected data was: {1}.",new Object[]{"cscript //nologo " +cmd[2], errorData});
				throw new CollectorException(
						"HCVHC0013E",
						COMMON_MESSAGE_CATALOG,
						"An error occurred when attempting to read the output from the following executable file: {0}.",
						 new Object[]{"cscript //nologo " +cmd[2]});
			}
			return msgs;
		}
	
		/**
		 * Only on success are the result messages logged; a CollectorException returns its own
		 * messages, any other exception is logged and converted.
		 */
		public Message[] executeV2() {
				logger.setAppendToStdout(true);
				logger.logCollectorEntryInformation();
				Message[] msgs=null;
				
		      try {
		             msgs=internalExecute();
		      } catch(CollectorException ce) {
		            	stackTrace(ce,this,"executeV2");
		            	return ce.getErrorMessages(this);
		      } catch (Exception e) {
		    	  		logger.error("exception: "+e.toString());
		    	  		stackTrace(e,this,"executeV2");
		             	return CollectorException.createErrorMessagesFromException(this,e);
		      } 
		      
		      logger.logResultMessages(msgs);
				return msgs;
		}
	
	
					
		    /**
		     * Runs cmd and fills stdOut and stdErr with trimmed non-blank lines, returning the
		     * exit code, or -1 if starting or waiting for the process fails. Stdout is read to its
		     * end first, and stderr is read then only if it already has data; a read failure is
		     * logged without changing rc.
		     */
		    private int exec(String[]cmd, Vector stdOut, Vector stdErr){
				exit(this, "exec(String[] cmd, Vector, Vector)");
				String line = "";
				String data = "";
				logger.debug("exec CMD=");	
			
				for(int i = 0; i < cmd.length; i++){
				    logger.debug(" "+i+":"+cmd[i]);
				}
				int rc = 0;
				Process process = null;
		        BufferedReader outReader = null;
		        BufferedReader errReader = null;
	
		        try {			        	
			          process = Runtime.getRuntime().exec(cmd);
			          outReader = new BufferedReader (new InputStreamReader(process.getInputStream()));
			          errReader =  new BufferedReader (new InputStreamReader(process.getErrorStream()));
	
			          try {
			            //Read from one stream
			            while ((line = outReader.readLine()) != null) {
			              logger.debug("stdOut line: " + line);
			              data = line.trim();
			              if ((!data.equals(""))) stdOut.add(data);
			              line = "";
			            }
			      
			            if (errReader.ready()) {
				              while ((line = errReader.readLine()) != null) {
				                logger.debug("stdErr line: " + line);
				                data = line.trim();
				                if ((!data.equals(""))) stdErr.add(data);
				                line = "";
				              }
			            }
	
			        } catch ( Exception e ) {
			        	logMessage("HCVHC0007E",
								COMMON_MESSAGE_CATALOG,
								"An error occurred while reading the output from the {0} command.",
								new Object[]{String.join(" ", cmd)});
	
			          stackTrace(e,this,"exec(String[] cmd, Vector,Vector)");
			        }
	
			        // exitValue below needs a finished process, otherwise it throws
			        // IllegalThreadStateException, so the wait must come first.
			        process.waitFor();
	
			        //Read the streams one last time to be sure to read every thing
				     while (errReader.ready() || outReader.ready()) {
				    	 while ((line = errReader.readLine()) != null) {
							logger.debug("stdERR line: " + line);
							data = line.trim();
							if ((!data.equals(""))) stdErr.add(data);
							line = "";
						}
				        while ((line = outReader.readLine()) != null) {
							logger.debug("stdOut line= " + line);
							data = line.trim();
							if ((!data.equals(""))) stdOut.add(data);
							line = "";
				        }
			      	}
	
				    rc = process.exitValue();
	
			      } catch ( Exception e ) {
	
			        logMessage("HCVHC0006E",
							COMMON_MESSAGE_CATALOG,
							"An error occurred running the {0} command.",
							new Object[]{String.join(" ", cmd)});
	
			        stackTrace(e,this,"exec(String[], Vector,Vector)");
			        rc = -1 ;
			      }
			      //Clean up all resources used by this method
			      finally {
			        // Readers are closed and the process destroyed on every path; exceptions
			        // during cleanup are ignored so rc is still returned.
			        try {
			          if (outReader != null) outReader.close();
			          if (errReader != null) errReader.close();
			          if (process != null) process.destroy();
			        } catch ( Exception e ) { }
			      }
			      logger.debug("rc="+rc);
			      exit(this, "exec(String[], Vector,Vector) rc="+rc);
				return(rc);
			}
				
		/**
		 * Each string argument is a key=value line; the value is everything after the first '='.
		 * With no '=', indexOf returns -1 and the whole line is used.
		 */
		private void parseInfo(Vector outList, String user, String screenSaveActive, String screenSaverSecure,String screenSaverTimeout, String screenSaverName,
											String loggedIn, String local, String domain, boolean inclLoggedOff){
			String isLocal = null;
			String domainName = null;
			String isActive = null;
			String policyIsActive = null;
			String isSecure = null;
			String name =null;
			String timeOut = null;
			String isLoggedIn =null;
			String settingSource =  null;
			
			String userName = user.substring(user.indexOf("=")+1);
			logger.debug("userName="+userName);
			policyIsActive = screenSaveActive.substring(screenSaveActive.indexOf("=")+1);
			// settingSource is the text between the first '(' and the character before '='; for a
			// line such as "Active(policy)=1" that is "policy". With no '(' or '=' the bounds are
			// invalid and substring throws.
			settingSource = screenSaveActive.substring(screenSaveActive.indexOf("(")+1,screenSaveActive.indexOf("=") -1);
			isSecure = screenSaverSecure.substring(screenSaverSecure.indexOf("=")+1);
			timeOut= screenSaverTimeout.substring(screenSaverTimeout.indexOf("=")+1);
			isLoggedIn = loggedIn.substring(loggedIn.indexOf("=")+1);
			name = screenSaverName.substring(screenSaverName.indexOf("=")+1);
			isLocal = local.substring(local.indexOf("=")+1);
			domainName = domain.substring(domain.indexOf("=")+1);
			// Active unless disabled; needs a screen saver set, or a secure policy setting
			if ( policyIsActive.equals("0") )   isActive = "0";
         	else 
		 	 if ( !name.equals("NONE")  && !name.startsWith("[ERROR") )  isActive = "1" ;
			 else
         	   if (settingSource.equals("policy") && isSecure.equals("1") )  isActive = "1";
         	   else isActive = "0";
        
			 
			logger.debug("timeOut="+timeOut);
			logger.debug("secure="+isSecure);
			logger.debug("active="+policyIsActive);
			logger.debug("isLoggedIn="+isLoggedIn);
	
			logger.debug("parseScreenSavers user="+userName+ " active="+isActive+ " secure= "+isSecure+
					" timeout="+timeOut+ " isLoggedIn="+isLoggedIn);

			// Only the exact string "1" yields TRUE; any other text, including error markers,
			// becomes FALSE.
			Short activeFlag = new Short((isActive != null && isActive.equals("1"))?TRUE:FALSE);
			Short secureFlag = new Short((isSecure!=null && isSecure.equals("1"))?TRUE:FALSE);
			Short timeoutValue = new Short((short)0);
	    
			// timeOut is never null here, since substring always returns a string; non-numeric
			// text or values above 32767 make the Short constructor throw NumberFormatException,
			// which propagates to executeV2.
			if ( timeOut != null ) timeoutValue = new Short(timeOut);
			// Inactive users always report secure 0 and timeout 0, whatever the script returned.
			if ( !isActive.equals("1")){
				 secureFlag = new Short((short)0);		  
				 timeoutValue = new Short((short)0);		  
			}
			//Check if we need to skip this user
			if ( !(isLoggedIn.equals("1")) && !(inclLoggedOff) ){
			    logger.debug("userName = "+userName + " not logged on");				
				return;
			}
				
		 	// Logged-in and local flags are TRUE only for the exact value "1"; the domain is
		 	// stored as returned.
		 	outList.add(new Object[]{userName, activeFlag ,secureFlag, timeoutValue,new Short(isLoggedIn.equals("1")?TRUE:FALSE),new Short(isLocal.equals("1")?TRUE:FALSE),domainName});	  
	 	}
}
