package win.any;

import any.common.RuntimeHelper;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.CollectorV2.CollectorTable.Column;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import win.utils.RegistryException;
import win.utils.RegistryKey;

public class LogPermsV1 extends CollectorV2
{

	// Name of collector class
	private final String COLLECTOR_NAME = this.getClass().getName();

	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	// Name of this collector's message bundle
	private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";

	// Name of collector's execute() method
	private final String EXECUTE_METHOD_NAME = "executeV2()";

	private static final String COMPATIBLE_OS[] =
	{ "Windows" };

	private static final int RELEASE = 8;

	private static final String TABLENAME[] =
	{ "WIN_LOG_PERMS_V1" };

	private static final String REGISTRY_KEY = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\Eventlog";
	private static final String EXECUTABLE = "FilePerms.exe";

	private final String
		FILEPERM_COMMAND = "scripts\\" + COLLECTOR_NAME + "\\" + EXECUTABLE;

	private static final String DESCRIPTION = "Description: Returns the name of the file and the file permissions. \n Registry Key: " + REGISTRY_KEY + "\n Command : " + EXECUTABLE;

	/**
	 * FILE_NAME and USER_NAME receive strings. The other 14 columns receive TRUE/FALSE shorts
	 * taken from the permission text in the order listed here, so reordering them changes which
	 * character feeds which column.
	 */
	private static final Column TABLE_DEFINITION[][] =
	{
		{

			new Column("FILE_NAME",       Types.VARCHAR,  256),
			new Column("USER_NAME",       Types.VARCHAR,   64),
			new Column("FILE_READ_DATA",  Types.SMALLINT,      0),
			new Column("FILE_WRITE_DATA", Types.SMALLINT,      0),
			new Column("FILE_APPEND_DATA",Types.SMALLINT,      0),
			new Column("FILE_READ_EA",    Types.SMALLINT,      0),
			new Column("FILE_WRITE_EA",   Types.SMALLINT,      0),
			new Column("FILE_EXECUTE",    Types.SMALLINT,      0),
			new Column("FILE_DELETE_CHILD",Types.SMALLINT,     0),
			new Column("FILE_READ_ATTRIBUTE", Types.SMALLINT,  0),
			new Column("FILE_WRITE_ATTRIBUTE", Types.SMALLINT, 0),
			new Column("DELETE",          Types.SMALLINT,      0),
			new Column("READ_CONTROL",    Types.SMALLINT,      0),
			new Column("WRITE_DAC",       Types.SMALLINT,      0),
			new Column("WRITE_OWNER",     Types.SMALLINT,      0),
			new Column("SYNCHRONIZE",     Types.SMALLINT,      0),
		}
	};



	/**
	 * These values fill the permission columns.
	 */
	private static final short TRUE  = 0x01;     // Short that indicates TRUE
	private static final short FALSE = 0x00;     // Short that indicates FALSE

	private static final String ENV_COMMAND = "cmd /C set";

	/**
	 * Each output line of FilePerms.exe is classified only by these prefixes.
	 */
	private static final String FILE_IND = "FILE:";
	private static final String USER_COUNT_IND = "USER_COUNT:";
	private static final String USER_IND = "USER:";
	private static final String PERMISSION_IND = "PERMISSION:";
	private static final String ERROR_IND = "ERROR:";
	private static final String END_OF_PERMS_IND = "END_OF_PERMS";


	private static final int RET_MODE = 0x01;
	private static final int WARN_MEMERR = 0x02;
	private static final int WARN_NODACL = 0x03;
	private static final int WARN_INVALIDSID = 0x04;
	private static final int WARN_INVALIDACE = 0x05;
	private static final int WARN_NOUSERS = 0x07;
	private static final int API_EFFRIGHTS = 0X0b;
	private static final String EFFRIGHTS = "GetEffectiveRightsFromAcl";
	private static final int API_ACL = 0x0c;
	private static final String ACL = "GetAclInformation";
	private static final int API_ACE = 0x0d;
	private static final String ACE = "GetAce";
	private static final int API_ACLOOKUP = 0x0e;
	private static final String ACLOOKUP = "LookupAccount";
	private static final int API_SIDLOOKUP = 0x0f;
	private static final String SIDLOOKUP = "LookupAccountSid";
	private static final int API_FILESEC = 0x10;
	private static final String FILESEC = "GetFileSecurity";
	private static final int API_SECDESDACL = 0x11;
	private static final String SECDESDACL = "GetSecurityDescriptorDacl";
    

	/**
	 * These are the parser states. prevState holds the state of the last classified line so the
	 * order of lines can be checked.
	 */
	private static final int GET_FILENAME = 0;
	private static final int GET_USERCOUNT = 1;
	private static final int GET_USERNAME = 2;
	private static final int GET_PERMISSIONS = 3;
	private static final int GET_ERROR = 4;

	public String[] getCompatibleOS() { return COMPATIBLE_OS; }

	public int getReleaseNumber() { return RELEASE; }

	public String getDescription() { return DESCRIPTION; }

	/**
	 * This collector takes no parameters.
	 */
	public Vector getParameters()
	{
		return new Vector();
	}

	public CollectorTable[] getTables()
	{
		// TABLE_DEFINITION must have one row per entry of TABLENAME, and row i gives the columns
		// of table i.
		CollectorTable tables[] = new CollectorTable[TABLENAME.length];

		for (int i = 0; i < TABLENAME.length; i++)
		{
			tables[i] = new CollectorTable(TABLENAME[i]);

			for (int j = 0; j < TABLE_DEFINITION[i].length; j++)
			{
				tables[i].addColumn(TABLE_DEFINITION[i][j]);
			}
		}
		return tables;
	}

	// Overide the executeV2() method
	public Message[] executeV2()
	{
		// executeV2 reads the log file names from the registry, expands them, runs FilePerms.exe
		// on the files that exist, and turns its prefixed output into one row per file and user.
		// Any failure returns a single error message in place of the rows.
		Vector colinfo[] = null;
		RegistryKey eventlogKey = null;
		RegistryKey logKey = null;
		String keyname = null;
		Process process = null;
		BufferedReader stdoutbr = null;
		String line = null;
		Vector fileNameVector = null;
		Message[] messages = null;

		try
		{
			// Log entry to executeV2() method
			entry(this, EXECUTE_METHOD_NAME);

			// Get the columns for the collector tables
			CollectorTable[] tables = getTables();

			// Initialize colinfo
			colinfo = new Vector[TABLENAME.length];

			// Initialize messages
			messages = new Message[TABLENAME.length];

			// Process the table(s)
			for(int i = 0; i < TABLENAME.length; i++)
			{
				// Reset the message data
				messages[i] = new Message( TABLENAME[i] );

				// Get the column information
				colinfo[i] = tables[i].getColumns();

				// Build the column headings
				String cinfo[] = new String[colinfo[i].size()];

				for(int j = 0; j < colinfo[i].size(); j++)
				{
					cinfo[j] = ((Column)colinfo[i].elementAt(j)).getName();
				}

				// The header row of column names is always the first element of each data vector.
				messages[i].getDataVector().addElement(cinfo);
			}

			String fname = "";

			eventlogKey = new RegistryKey(REGISTRY_KEY);

			
			keyname = null;
			Enumeration keys = null;
			keys = eventlogKey.keyElements();

			// Get the log file names from the registry
			Vector lognames = new Vector();
			Vector logfilenames = new Vector();
			while(keys.hasMoreElements())
			{
				try
				{
					keyname = (String)keys.nextElement();
					logKey = eventlogKey.getSubKey(keyname);
					// Every Eventlog subkey is expected to have a "File" value. A subkey without
					// one is logged and skipped, and the remaining keys are still read.
					String logValue = logKey.getStringValue("File");
					lognames.add(new String(keyname.toLowerCase()));
					logfilenames.add(new String(logValue));
				}
				catch(RegistryException e)
				{
					stackTrace(e, this, EXECUTE_METHOD_NAME);
					logMessage(
						"HCVWA0089W",
						COLLECTOR_MESSAGE_CATALOG,
						"Error occurred while processing Registry to get the file name for {0} log.",
						new Object[]{new String(keyname)}
						);
				}

			}
			int vectorSize = 0;

			fileNameVector = getFileNames( logfilenames );
			vectorSize = fileNameVector.size();

            String logFileName = null;
            Vector logfiles = new Vector();

			// This text only appears in error messages. The process itself is started from
			// EXECUTABLE and argstr.
			StringBuffer execString = new StringBuffer(FILEPERM_COMMAND);

			// Loop through each file name
			for (int i = 0; i < vectorSize; i++)
			{
				fname = (String)fileNameVector.elementAt(i);
				logFileName = fname;


				// Check to see if the file exists
				File file = new File(fname);

				if(file.exists())
				{
					// Append the file name to the command string and have
					// to wrap up in quotes for file names that contain spaces.
					StringBuffer fnamesb=new StringBuffer("");
					fnamesb.append("\"").append(fname).append("\"");

					// A four-character name is reduced to its first two characters
					if(fnamesb.length()==6)
					{
						fnamesb=new StringBuffer("");
						fnamesb.append("\"").append(fname.substring(0,2)).append("\"");
					}

					execString.append(fnamesb);
					// Each argument keeps its surrounding quotes so names with spaces stay whole.
					logfiles.add(fnamesb.toString());
				}
				else
				{
					// Skip to next file, this file does not exists
					Object[] data = new Object[colinfo[0].size() ];
					data[0] = new String(logFileName);

					messages[0].getDataVector().addElement( data );
					logMessage(
							"HCVWA0088W",
							COLLECTOR_MESSAGE_CATALOG,
							"Invalid log file name : {0}.",
							new Object[]{new String(logFileName)}
							);
					continue;
				}
			} // end for() loop

				String[] argstr=null;
			// Convert the String Vector to a String array
			argstr = new String[logfiles.size()];
			System.arraycopy(logfiles.toArray(), 0, argstr, 0, logfiles.size());

			// Run the command to collect permissions information
			try
			{
				process = RuntimeHelper.exec(
					EXECUTABLE,
					argstr,
					this
					);


				// Get stdout from the process
				stdoutbr = new BufferedReader(
					new InputStreamReader(process.getInputStream(), "UNICODE")
					);
			}
			catch(IOException ioe)
			{
				stackTrace(ioe, this, EXECUTE_METHOD_NAME);
				exit(this, EXECUTE_METHOD_NAME);
				// On failure only this one message is returned, and rows already built for missing
				// files are dropped.
				messages = new Message[1];
				messages[0] = errorMessage(
					"HCVHC0012E",
					COMMON_MESSAGE_CATALOG,
					"An error occurred attempting to run the following executable file: {0}.",
					new Object[]{new String(execString.toString())}
					);
				return messages;
			}

			try
			{
				// Process stdout from the process line by line
				int userCount = 0;
				long errorCode = 0;
				String[][] users = null;
                int curUser = 0;
				int state = GET_FILENAME;
				// The first line must be a file line
				int prevState = GET_PERMISSIONS;
				Object[] data = null;
				boolean skipRow = false;
				// Set once all users of the current file are read
				boolean permsComplete = false;

				stdoutbr.read();    // Read to get the unicode signature


				while((line = stdoutbr.readLine()) != null)
				{
					skipRow = false;

					// Skip blank lines
					if(line.trim().equals(""))
					{
						// Blank lines and END_OF_PERMS leave prevState unchanged, so they may
						// appear anywhere.
						continue;
					}

					// Check to see what type of line this is
					if(line.startsWith(FILE_IND))
					{
						state = GET_FILENAME;
					}
					else if(line.startsWith(USER_COUNT_IND))
					{
						state = GET_USERCOUNT;
					}
					else if(line.startsWith(USER_IND))
					{
						state = GET_USERNAME;
					}
					else if(line.startsWith(PERMISSION_IND))
					{
						state = GET_PERMISSIONS;
					}
					else if(line.startsWith(ERROR_IND))
					{
						state = GET_ERROR;
					}
					else if(line.startsWith(END_OF_PERMS_IND))
					{
						// Do nothing
						continue;
					}
					else
					{
						// Invalid Output
						exit(this, EXECUTE_METHOD_NAME);
						// Any line without a known prefix aborts the whole collection.
						messages = new Message[1];
						messages[0] = errorMessage(
							"HCVHC0018E",
							COMMON_MESSAGE_CATALOG,
							"Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
							new Object[] {new String(execString.toString()), new String(line)}
							);
						return messages;
					}

					// Process the current state
					switch(state)
					{
						case GET_FILENAME:
						{
							// A FILE line is accepted only after an ERROR or PERMISSION line, or a
							// zero user count, which closes the previous file's block. The initial
							// prevState lets the first FILE line through.
							if((prevState != GET_ERROR) && (prevState != GET_PERMISSIONS) && !(prevState == GET_USERCOUNT && userCount == 0))
							{
								// We shouldn't be at this state
								messages = new Message[1];
								messages[0] = errorMessage(
									"HCVHC0018E",
									COMMON_MESSAGE_CATALOG,
									"Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
									new Object[] {new String(execString.toString()), new String(line)}
									);
								return messages;
							}
							// Initialize permission data
							fname = line.substring(FILE_IND.length());
							userCount = 0;
							errorCode = 0;
							skipRow = false;
							permsComplete = false;
							prevState = GET_FILENAME;
						}
						break;
						case GET_USERCOUNT:
						{
							if(prevState != GET_FILENAME)
							{
								// We shouldn't be at this state
								messages = new Message[1];
								messages[0] = errorMessage(
									"HCVHC0018E",
									COMMON_MESSAGE_CATALOG,
									"Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
									new Object[] {new String(execString.toString()), new String(line)}
									);
								return messages;
							}

							userCount = Integer.parseInt(line.substring(USER_COUNT_IND.length()));
							// The count sizes the users array. A non-numeric count throws
							// NumberFormatException, and more USER lines than counted overrun the
							// array. Both end in the catch for Exception below.
							users = new String[userCount][2];
							curUser = 0;
							if (userCount == 0)
							{
								// With zero users the block is complete at once, and a row holding
								// only the file name is added.
								permsComplete = true;
							}
						}
						break;
						case GET_USERNAME:
						{
							// USER and PERMISSION lines must alternate. curUser advances only on
							// PERMISSION, so each user name pairs with the next permission text.
							if((prevState != GET_USERCOUNT) && (prevState != GET_PERMISSIONS))
							{
								// We shouldn't be at this state
								messages = new Message[1];
								messages[0] = errorMessage(
									"HCVHC0018E",
									COMMON_MESSAGE_CATALOG,
									"Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
									new Object[] {new String(execString.toString()), new String(line)}
									);
								return messages;
							}

							users[curUser][0] = line.substring((USER_IND.length()));
						}
						break;
						case GET_PERMISSIONS:
						{
							if(prevState != GET_USERNAME)
							{
								// We shouldn't be at this state
								messages = new Message[1];
								messages[0] = errorMessage(
									"HCVHC0018E",
									COMMON_MESSAGE_CATALOG,
									"Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
									new Object[] {new String(execString.toString()), new String(line)}
									);
								return messages;
							}

							users[curUser][1] = line.substring(PERMISSION_IND.length());
							curUser++;

							if(curUser == userCount)
							{
								// Done processing user and permission information
								permsComplete = true;
							}
						}
						break;
						case GET_ERROR:
						{
							// The error code from FilePerms.exe combines several values;
							// only "no users" is handled here, the rest is logged.
							errorCode = Long.parseLong(line.substring(ERROR_IND.length()));

							switch((int)errorCode)
							{
								// This matches the whole code, so only exactly 7 counts as "no
								// users". For example, 1207 goes to logErrorForCode, where 1207 %
								// 100 = 7 has no case and falls to the default message.
								case WARN_NOUSERS:
									userCount = 0;
									permsComplete = true;
									break;
								default:
									// Log an appropriate error message
									logErrorForCode(errorCode, fname);
									skipRow = true;
									break;
							} // end switch(fileerror)

							// This drops any partial user list, so a later PERMISSION line cannot
							// add to it.
							users = null;
							curUser = 0;
						}
						break;
					} // end switch(state)

					prevState = state;

					// Continue processing if not at the end of perm line
					if(skipRow == true || permsComplete == false)
					{
						continue;
					}

					// We processed a set of permissions, prcoess the permissions

					// Add permissions
					for(int user = 0; user < userCount; user++)
					{
						data = new Object[ colinfo[0].size() ];
						int idx = 0; // track the index in data[]

						data[idx++] = new String(fname);
						data[idx++] = users[user][0];


						// The bound 16 is the column count of TABLE_DEFINITION, so it must change
						// when columns are added or removed.
						for(int column = idx; column < 16; column++, idx++)
						{
							// The permission text is "mask:flags". idx and column advance together from 2,
							// so column k reads flag k-1, the character k-1 places after the ':'. For
							// example, FILE_READ_DATA (column 2) reads the first flag and SYNCHRONIZE
							// (column 15) the fourteenth. Only the character '1' gives TRUE. Fewer
							// than 14 flags throw, and the catch for Exception below reports it.
							data[column] = new Short( ( users[user][1].charAt((users[user][1].indexOf(':') + idx - 1)) == '1' ) ? TRUE : FALSE);
						}

						messages[0].getDataVector().addElement( data );
					}

					// Add the entry if it is empty - Nullify all columns except the first
					if (userCount == 0)
					{
							data = new Object[ colinfo[0].size()];
							data[0] = new String( fname );
							messages[0].getDataVector().addElement( data );
					}
				}// end while() loop
			}
			catch(IOException ioe)
			{
				stackTrace(ioe, this, EXECUTE_METHOD_NAME);
				exit(this, EXECUTE_METHOD_NAME);
				messages = new Message[1];
				messages[0] = errorMessage(
					"HCVHC0013E",
					COMMON_MESSAGE_CATALOG,
					"An error occurred when attempting to read the output from the following executable file: {0}.",
					new Object[]{new String(execString)}
					);
				return messages;
			}

			// Stdout is read to the end before waiting, so the process does not block on a full
			// output pipe.
			int rc = process.waitFor();
			if(rc != 0)
			{
				// Exit code 1 is reported as the failure to set stdout to binary mode, and any
				// other non-zero code as a failure to run. Either way all collected rows are
				// replaced by the single error message.
				if(rc != 1)
				{
					exit(this, EXECUTE_METHOD_NAME);
					messages = new Message[1];
					messages[0] = errorMessage(
						"HCVHC0012E",
						COMMON_MESSAGE_CATALOG,
						"An error occurred attempting to run the following executable file: {0}.",
						new Object[]{new String(FILEPERM_COMMAND)}
						);
					return messages;
				}

				exit(this, EXECUTE_METHOD_NAME);
				messages = new Message[1];
				messages[0] = errorMessage(
					"HCVHC0016E",
					COMMON_MESSAGE_CATALOG,
					"An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
					new Object[]{new String("stdout"),
								new String(execString)}
					);
				return messages;

			}

		} // end try
		catch(RegistryException re)
		{
			stackTrace(re, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);

			messages = new Message[1];
			messages[0] = errorMessage(re);
			return messages;
		}
		catch(LocalizedException le)
		{
			stackTrace(le, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);

			messages = new Message[1];
			messages[0] = errorMessage(le);
			return messages;
		}
		catch(Exception e)
		{
			stackTrace(e, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);

			messages = new Message[1];
			messages[0] = errorMessage(
				"HCVHC0000E",
				COMMON_MESSAGE_CATALOG,
				"The {0} collector encountered an exception in the {1} method.  The following exception was not handled: {2}.",
				new Object[] {COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()}
				);
			return messages;
		}
		catch(Throwable t)
		{
			stackTrace(t, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);

			messages = new Message[1];
			messages[0] = errorMessage(
				"HCVHC0000E",
				COMMON_MESSAGE_CATALOG,
				"The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}",
				new Object[] {COLLECTOR_NAME, EXECUTE_METHOD_NAME, t.getClass().getName()}
				);
			return messages;
		}
		finally
		{
			// Every return above passes here, so the reader is closed and FilePerms.exe destroyed.
			try
			{
				if(stdoutbr != null) stdoutbr.close();
			}
			catch(Exception e) // ignore
			{
			}
			if(process != null) process.destroy();
		}

		exit(this, EXECUTE_METHOD_NAME);
		return messages;
	}

	// getFileNames()
	// Expands the environment variables in the given log file names.
	// Names that cannot be expanded are logged and dropped.
	private Vector getFileNames(Vector vecfilenames) throws LocalizedException
	{
		entry(this, "getFileNames(Vector vecfilenames)");

		// The clone lets names be rewritten or removed without changing the caller's vector.
		Vector vecfinalfilenames = (Vector) vecfilenames.clone();
		String filename = null;
        boolean filenameOK = true;
		boolean scanenv = false;
		Hashtable envvars = getEnvironVars();

		int startpctindex = 0;
		int endpctindex = 0;
		String envname = null;
		String envval = null;
		StringBuffer filenameSB = null;

		for(int i = 0; i < vecfinalfilenames.size(); i++) // Loop thru each filename
		{
			// These are reset for each name so the check after the loop sees only this name's
			// state.
			startpctindex = -1;
			endpctindex = -1;
			envname = null;
			envval = null;
			filenameSB = null;

			// Get the filename
			filename = (String)vecfinalfilenames.elementAt(i);

			// Replace an environment variable was found
			while(filename.indexOf("%") >= 0)
			{
                
				startpctindex = filename.indexOf("%");
				endpctindex=filename.indexOf("%",(startpctindex + 1));

                // Check for invalid filenames, log a warning message if filename
                // contains an odd number of % characters.
                if(endpctindex < 0)
                {
                    logMessage(
                        "HCVWA0088W",
                        COLLECTOR_MESSAGE_CATALOG,
                        "Invalid log file name : {0}.",
                        new Object[]{(String)vecfinalfilenames.elementAt(i)}
                        );
                    filenameOK = false;
                    break;
                }
                
				// If we haven't read the environment variables yet, read them
				if(scanenv == false)
				{
					scanenv = true;
					envvars = getEnvironVars();
				}

				// Variables should be enclosed between two % characters.
				envname = filename.substring((startpctindex + 1), endpctindex).toUpperCase();
				envval = (String)envvars.get( envname );

				if(envval == null) // Environment variable does not exist
				{
					logMessage(
						"HCVHC0038W",
						COMMON_MESSAGE_CATALOG,
						"An unknown environment variable, {0}, was found in the path of file {1}.",
						new Object[]{new String(envname),
									new String(filename)}
						);
                    filenameOK = false;
					break;
				}

				if(startpctindex > 0)
				{
					filenameSB = new StringBuffer(filename.substring(0,startpctindex) );
				}
				else 
				{
					filenameSB = new StringBuffer();
				}

				// Merge the values
				filenameSB.append( envval );

				// When the closing % is the last character, the appended tail is empty.
				if(endpctindex < filename.length())
				{
					filenameSB.append(filename.substring(endpctindex+1)); //append
					                 // the substring from endpct+1 to length
				}

				// Set the variable with the environment variables value
				filename = filenameSB.toString();
			}

            // If the filename was rejected, then remove this entry from the 
            // vector.
            if(filenameOK == false)
            {
                // Remove filename because it is not OK
                vecfinalfilenames.remove(i);
                // Stepping back keeps the element that shifted into slot i from being skipped.
                i--;
                
                // Reset goodfile flag for next loop
                filenameOK = true;
            }            
            else if(startpctindex >= 0)
			{
				vecfinalfilenames.setElementAt( new String(filename), i);
			}
		}

		exit(this, "getFileNames(Vector vecfilenames)");
		return vecfinalfilenames;
	}


	// logErrorForCode()
	// Looks at the error code that was returned from the executable that
	// collects permissions.  The error code is made up of several component
	// pieces.  This function will log an apporpriate errors mssage based on
	// the values of the error code.
	private void logErrorForCode(long errcode, String filename)
	{
		entryExit(this, "logErrorForCode(long errcode, String fileName)");

		// The last two digits select the error, the rest is the API error code
		int retmode = (int)(errcode % 100);
		int fileerror = (int)(errcode / 100);

		String whichapi = null;

		// The hex constants are compared with a decimal remainder, so 0x0b..0x11 match remainders
		// 11..17.
		switch(retmode)
		{
		  case API_EFFRIGHTS:
			whichapi = new String(EFFRIGHTS);
			break;
		  case API_ACL:
			whichapi = new String(ACL);
			break;
		  case API_ACE:
			whichapi = new String(ACE);
			break;
		  case API_ACLOOKUP:
			whichapi = new String(ACLOOKUP);
			break;
		  case API_SIDLOOKUP:
			whichapi = new String(SIDLOOKUP);
			break;
		  case API_FILESEC:
			whichapi = new String(FILESEC);
			break;
		  case API_SECDESDACL:
			whichapi = new String(SECDESDACL);
			break;
		  case WARN_MEMERR:
            logMessage(
				"HCVHC0051W",
				COMMON_MESSAGE_CATALOG,
				"A memory allocation error occurred in the {0} executable file. The file being processed was: {1}.",
				new Object[]{new String(FILEPERM_COMMAND),
							 new String(filename)}
			);
			// The warning codes return early, so only the API codes reach the message that carries
			// fileerror.
			return;
		  case WARN_NODACL:
			logMessage(
				"HCVHC0046W",
				COMMON_MESSAGE_CATALOG,
				"A security descriptor without a DACL was found while obtaining the file permissions for file {0}.",
				new Object[]{new String(filename)}
			);
			return;
		  case WARN_INVALIDSID:
			logMessage(
				"HCVHC0047W",
				COMMON_MESSAGE_CATALOG,
				"An incorrect SID was encountered while obtaining the file permissions for file {0}.",
				new Object[]{new String(filename)}
			);
			return;
		  case WARN_INVALIDACE:
			logMessage(
				"HCVHC0048W",
				COMMON_MESSAGE_CATALOG,
				"An unknown ACE type was encountered while obtaining the file permissions for file {0}.",
				new Object[]{new String(filename)}
			);
			return;
		  // RET_MODE and any unlisted remainder end up here.
		  default:
			logMessage(
				"HCVHC0050W",
				COMMON_MESSAGE_CATALOG,
				"An error occurred attempting to run the {0} executable file. The file being processed was: {1} file.",
				new Object[]{new String(FILEPERM_COMMAND),
							 new String(filename)}
			);
			return;
		}

		logMessage(
			"HCVHC0041W",
			COMMON_MESSAGE_CATALOG,
			"An error occurred during the {0} API call in the {1} executable file. The file being processed was {2}. The error code returned was: {3}.",
			new Object[]{new String(whichapi),
						 new String(FILEPERM_COMMAND),
						 new String(filename),
						 new Integer(fileerror)}
		);

		return;
	}

    // getEnvironVars()
    // Runs the "cmd /C set" command and parses the output to obtain the current
    // environment variables and their respective values.  The output
    // will be returned in a Hashtable with the key being the environment variable
    // and the value being the value set in the environment.
	private Hashtable getEnvironVars() throws LocalizedException
	{
		entry(this, "getEnvironVars()");

		Hashtable envvars = new Hashtable();
		String line = null;
		Process process = null;
		BufferedReader stdoutbr = null;

		// Run command to get environment information
		try
		{
			// Execute the command that lists the environment variables
			process = Runtime.getRuntime().exec(ENV_COMMAND);

			// Get stdout from the process
			stdoutbr = new BufferedReader( new InputStreamReader( process.getInputStream() ));
		}
		catch(IOException ioe)
		{
			stackTrace(ioe, this, "getEnvironVars()");
			exit(this, "getEnvironVars()");
			throw new LocalizedException(
				"HCVHC0006E",
				COMMON_MESSAGE_CATALOG,
				"An error occurred running the {0} command.",
				new Object[]{new String(ENV_COMMAND)}
				);
		}

		// Process stdout from the process
		try
		{
			String key = null;
			String value = "";

			int indexeq = -1;

			// Process stdout line by line
			while ((line = stdoutbr.readLine()) != null)
			{
				// Skip blank lines
				line = line.trim();
				if(line.length() == 0) 
				{
					continue;
				}

				// Parse line to obtain the environment variable and its value
				indexeq = line.indexOf("=");

				// A non-empty line without '=' aborts the whole scan with an exception.
				if(indexeq >= 0)
				{
					// Do we have a key to store?
					if(key != null)
					{
						envvars.put(key, value);
					}

					// Keys are stored upper-case so lookups ignore case.
					key = new String( line.substring(0,indexeq).toUpperCase() );
					value = new String( line.substring(indexeq + 1) );
				}
				else
				{
					// Invalid Output
					exit(this, "getEnvironVars()");
					throw new LocalizedException(
						"HCVHC0018E",
						COMMON_MESSAGE_CATALOG,
						"Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
						new Object[] {new String(ENV_COMMAND),
									new String(line)}
						);
				}
			}

			// Add last read key and value pair
			envvars.put(key, value);

		}
		catch(IOException ioe)
		{
			stackTrace(ioe, this, "getEnvironVars()");
			exit(this, "getEnvironVars()");
			throw new LocalizedException(
				"HCVHC0007E",
				COMMON_MESSAGE_CATALOG,
				"An error occurred while reading the output from the {0} command.",
				new Object[]{new String(ENV_COMMAND)}
				);
		}
		finally
		{
			// A failure to close is ignored so it does not replace the result or the exception
			// being thrown.
			try
			{
				if ( stdoutbr != null )
				{
					stdoutbr.close();
				}
			}
			catch( Exception e ) // ignore
			{
			}

			if(process != null)
			{
				// The child process is destroyed whether parsing succeeded or threw.
				process.destroy();
			}
		}
		exit(this, "getEnvironVars()");
		return envvars;
	}
} // end class LogPermsV1
