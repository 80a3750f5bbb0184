package win.any;

import any.common.RuntimeHelper;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.CollectorV2.CollectorTable.Column;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import win.utils.NoSuchKeyException;
import win.utils.NoSuchValueException;
import win.utils.RegistryException;
import win.utils.RegistryKey;

/**
* The NetAccounts class is the class used to collect account data for Windows systems.
*/
public class NetAccountsV1 extends CollectorV2
{
	/**
     * Release Number for this collector. 
     *
     */
    private static final int 	RELEASE		    					= 7;
    
    
    /**
     * Unique identifier for the table that will be returned. 
     *
     */
    private static final String[] TABLENAME							= {"WIN_NET_ACCOUNTS_V1"};
    
    
    /**
     * The registry key that contains the PasswordExpiryWarning value.
     *
     */
    private static final String REGISTRY_KEY						= "HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows NT\\CurrentVersion\\Winlogon";
    
       
    
    /**
     * The PasswordExpiryWarning value name.
     *
     */
    private static final String KEY_VALUE_NAME         				= "PasswordExpiryWarning";
    
    /**
     * The executable file used by this collector. 
     *
     */
    private static final String COMMAND								= "GetNetAccounts.exe";
    
       
    /**
     * Description of this collector. 
     *
     */
    private static final String DESCRIPTION							= "Description: Collects account settings, " +
    																  "including the password settings. \n " +
    																  "Command: " +
    																  COMMAND + " \n " +
    																  "Registry key: " + REGISTRY_KEY;
    
    
    /**
     * Compatible OS. 
     *
     */
    private static final String[] COMPATIBLE_OS		 				= {"Windows"};
    
        
    /**
     * Name of the Collector. 
     *
     */
    private final String COLLECTOR_NAME							 	= getClass().getName();
    
           
    /**
     * The resource bundle that contains the common messages for the JAC collectors. 
     *
     */
    private static final String COMMON_MESSAGE_CATALOG 				= "com.ibm.jac.msg.CollectorMessages";

    /**
     * The resource bundle that contains the messages used by this collector. 
     *
     */
    private final String COLLECTOR_MESSAGE_CATALOG 				 	= COLLECTOR_NAME + "Messages";

    /**
     * Name of the execute method. 
     *
     */
    private static final String EXECUTE_METHOD_NAME                 = "executeV2()";
    
    
	/**
	 * An array of tables and their column definitions that this collector returns. 
	 *
	 */	
	private static final Column[][] TABLE_DEFINITION				= {{new Column("FORCE_USER", Types.INTEGER, 0),
																	    new Column("MIN_PASS_AGE", Types.INTEGER, 0),
																	    new Column("MAX_PASS_AGE", Types.INTEGER, 0),
																	    new Column("MIN_PASS_LENGTH", Types.INTEGER, 0),
																	    new Column("PASS_HISTORY", Types.INTEGER, 0),
																		new Column("LOCKOUT_THRESHOLD", Types.INTEGER, 0),
																		new Column("LOCKOUT_DURATION", Types.INTEGER, 0),
																		new Column("LOCKOUT_OBSERVE", Types.INTEGER, 0),
																		new Column("PW_PROMPT_DAYS", Types.INTEGER, 0)}};
	
   
	/**
	 * Identifiers to extract information from a message output by a native code utility.
	 * The native code utility sends error messages in the following format:
	 * 
	 * <msgKey>ErrorMessageKey</msgKey>
	 * <msgFile>ErrorMessageResourceBundle</msgFile>
	 * <defMsg>Message text.</defMsg>
	 * 
	 */
	private static final String MSGKEY_START_TAG						= "<msgKey>";
	private static final String MSGKEY_END_TAG							= "</msgKey>";
	private static final String MSGFILE_START_TAG						= "<msgFile>";
	private static final String MSGFILE_END_TAG							= "</msgFile>";
	private static final String DEFMSG_START_TAG						= "<defMsg>";
	private static final String DEFMSG_END_TAG							= "</defMsg>";

    
    /**
     * Get the release number of this collector. 
     *
     */
    public int getReleaseNumber()
    {
        return RELEASE;
    }
    
    
    /**
     *  Define the table returned by the collector.
     *
     *  @return    The table returned by the collector.
     */
    public CollectorTable[] getTables()
    {				
		// Each TABLENAME entry needs a TABLE_DEFINITION entry at the same index.
		CollectorTable[] tables = new CollectorTable[TABLENAME.length];
		
		for(int j = 0; j < TABLENAME.length; j++)
		{
			tables[j] = new CollectorTable(TABLENAME[j]);
			
			for (int i = 0; i < TABLE_DEFINITION[j].length; i++)
			{
				tables[j].addColumn(TABLE_DEFINITION[j][i]);
			}
		}
		
		return tables;	
    }

    
    /**
     * Return a description of this collector. 
     *
     */
    public String getDescription()
    {
        return DESCRIPTION;
    }
    
   
    /**
     * Returns collector's compatibility with operating systems. 
     *
     */
    public String[] getCompatibleOS()
    {
    	return COMPATIBLE_OS;
    }
    
    
    /**
     * Return parameters that may be passed into the collector when it is executed. 
     *
     */
    public Vector getParameters()
    {
        // An empty vector means this collector takes no parameters.
        return new Vector();
    }
    
    
    /**
     * Execute the collector. 
     *
     */
    public Message[] executeV2()
    {
		// Every return path below calls exit first, so a new return must do the same to keep entry
		// and exit paired.
		entry(this, EXECUTE_METHOD_NAME);
		
		Process process = null;
		BufferedReader out = null;
		BufferedReader err = null;
		// The messages, tables and TABLE_DEFINITION entries are indexed in parallel by TABLENAME
		// position. Each message starts with a header row of column names.
		Message[] messages = new Message[TABLENAME.length];
		Vector[] vectorTable = new Vector[TABLENAME.length];
		CollectorTable[] collectorTables = getTables();
		
		for(int j = 0; j < TABLENAME.length; j++)
		{
			messages[j] = new Message(TABLENAME[j]);
			vectorTable[j] = collectorTables[j].getColumns();
			String[] columnNamesArray = new String[vectorTable[j].size()];
			
			for (int i = 0; i < vectorTable[j].size(); i ++)
			{
				columnNamesArray[i] = ((Column)vectorTable[j].elementAt(i)).getName(); 
			}
			
			messages[j].getDataVector().addElement(columnNamesArray);
		}
	
		try
		{
			String runtimePath = RuntimeHelper.getRuntimePath(COMMAND, this);
			
			//
			// If the executable file can't be found in the prescribed directory, 
			// try running it from a relative path.
			//			
			if (!(new File(runtimePath).exists()))
			{
				// This fallback path is relative to the process working directory.
				runtimePath = ".\\scripts\\nac.win.any.netaccounts.PostureNetAccounts\\" + COMMAND;
			}
			
			try
			{
				process = Runtime.getRuntime().exec(runtimePath);
			}
			catch (IOException e)
			{
				stackTrace(e, this, EXECUTE_METHOD_NAME);
				exit(this, EXECUTE_METHOD_NAME);
				// Error returns replace the whole message array with one error message, so any
				// header rows built above are dropped.
				return new Message[]{errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG,
						"An error occurred attempting to run the following executable file: {0}.",
						new Object[] {COMMAND})};
			}

			// The native tool's stdout and stderr are both UTF-16LE behind a byte order mark.
			// UTF-16LE keeps the mark as a character, so the read() calls below skip it.
			out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-16LE"));
			err = new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-16LE"));
						
			// One row shared by all output lines. Each line overwrites it from index 0, so after
			// the loop it holds the last line's values. Positions a shorter line does not reach
			// keep earlier values, or null. A line with more than nine tokens overflows the array,
			// and the outer catch reports that as HCVHC0000E.
			Object[] valueArray = new Object[TABLE_DEFINITION[0].length];

			//
			// Skip the first character of the output (the Unicode byte order mark). 
			//
			out.read();

			String line;
					
			try
			{
				while((line = out.readLine()) != null)  
				{	  
					// Tokens are split on the default whitespace delimiters. An empty line writes
					// nothing but still replaces the loop variable.
					StringTokenizer stringTokenizer = new StringTokenizer(line); 
					int dataIndex = 0;
	
					try
					{				
						if (stringTokenizer.hasMoreTokens())
						{						
							// A single non-numeric token discards the whole collection and returns
							// HCVHC0013E instead of a partial row.
							valueArray[dataIndex] = new Integer(stringTokenizer.nextToken());
						}
						
						dataIndex = 1;
						
						while (stringTokenizer.hasMoreTokens())
						{
							valueArray[dataIndex] = new Integer(stringTokenizer.nextToken());
							dataIndex++;
						}
					}
					catch (NumberFormatException e)
					{
						stackTrace(e, this, EXECUTE_METHOD_NAME);
						exit(this, EXECUTE_METHOD_NAME);
						return new Message[]{errorMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG,
								"An error occurred when attempting to read the output from the following executable file: {0}.",
								new Object[] {COMMAND})};
					}
					catch (NoSuchElementException e)
					{
						stackTrace(e, this, EXECUTE_METHOD_NAME);
						exit(this, EXECUTE_METHOD_NAME);
						return new Message[]{errorMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG,
								"An error occurred when attempting to read the output from the following executable file: {0}.",
								new Object[] {COMMAND})};
					}
				}
			}
			catch (IOException e)
			{
				stackTrace(e, this, EXECUTE_METHOD_NAME);
				exit(this, EXECUTE_METHOD_NAME);
				return new Message[]{errorMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG,
						"An error occurred when attempting to read the output from the following executable file: {0}.",
						new Object[] {COMMAND})};
			}
			
			// The exit code is only read after stdout has been read to the end.
			int retVal = process.waitFor();
						
			if (retVal != 0)
			{
				//
				// Skip the first character of the error output (the Unicode BOM). 
				//
				err.read();
		
				// Lines are joined with spaces so the message tags can be found in one string even
				// when the tool splits them across lines.
				StringBuffer lineBuffer = new StringBuffer("");
				
				while((line = err.readLine()) != null)     
				{
					lineBuffer.append(line);
					lineBuffer.append(" ");
				}
				
				// Exit codes -1 and -2 are checked before the stderr text is parsed. In those
				// cases the stderr text is read but not reported.
				if (retVal == -1)
				{
					exit(this, EXECUTE_METHOD_NAME);
					return new Message[]{errorMessage("HCVHC0016E", COMMON_MESSAGE_CATALOG,
							"An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
							new Object[] {"STDOUT", COMMAND})};
					
				}
				else if (retVal == -2)
				{
					exit(this, EXECUTE_METHOD_NAME);
					return new Message[]{errorMessage("HCVHC0016E", COMMON_MESSAGE_CATALOG,
							"An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
							new Object[] {"STDERR", COMMAND})};
					
				}
				
				// A null result means stderr did not hold all three tag pairs. In that case the
				// raw joined text is reported through HCVHC0014E.
				Message returnMessage = parseNativeCodeMessage(lineBuffer.toString());
				
				if (returnMessage != null)
				{
					exit(this, EXECUTE_METHOD_NAME);
					return new Message[]{returnMessage};
				}
				else
				{
					exit(this, EXECUTE_METHOD_NAME);
					return new Message[]{errorMessage("HCVHC0014E", COMMON_MESSAGE_CATALOG,
							"The {0} executable file returned the following error message: {1}.",
							new Object[] {COMMAND, lineBuffer.toString()})};
				}
			}
			
			//
			// Get the PasswordExpiryWarning section of the collection. 
			//
			try
			{			
				RegistryKey registryKey = new RegistryKey(REGISTRY_KEY);			
				// Integer.decode also accepts hex and octal forms, so "0x0E" and "016" both give
				// 14. Slot 8 is PW_PROMPT_DAYS, and a successful read replaces any ninth value
				// from stdout. A registry failure is only logged, and the slot keeps its stdout
				// value or null. A non-numeric value throws NumberFormatException, which is not
				// caught here and ends in HCVHC0000E.
				valueArray[8] = Integer.decode(registryKey.getStringValue(KEY_VALUE_NAME));
			}
			catch (NoSuchKeyException e)
			{
				logMessage("HCVWA0111W", COLLECTOR_MESSAGE_CATALOG,
				"The registry key {0} was not found in the Windows registry.", 
				new Object[]{REGISTRY_KEY});
			}			
			catch (NoSuchValueException e)
			{
				logMessage("HCVWA0112W", COLLECTOR_MESSAGE_CATALOG,
				"The value {0} does not exist for the key {1} in the Windows registry.", 
				new Object[]{KEY_VALUE_NAME, REGISTRY_KEY});			
			}
			catch (RegistryException e)
			{
				logMessage("HCVWA0113W", COLLECTOR_MESSAGE_CATALOG,
				"An error occurred while attempting to read the value {0} for the key {1} in the Windows registry.", 
				new Object[]{KEY_VALUE_NAME, REGISTRY_KEY});
			}

			// Only the first table gets a data row. Its message holds the column-name row followed
			// by this single value row.
			messages[0].getDataVector().addElement(valueArray);
							
			exit(this, EXECUTE_METHOD_NAME);
			return messages;	
		}
		catch(Exception e)
		{
			stackTrace(e, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);
			return new Message[]{errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG,
					"The {0} collector encountered an exception in the {1} method.  The following exception was not handled: {2}.",
					new Object[] {COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()})};
		}
		catch(Throwable e)
		{
			stackTrace(e, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);
			return new Message[]{errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG,
					"The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}",
					new Object[] {COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()})};
		}
		finally
		{ 
			// This runs after every return above, including the error returns, and closes both
			// readers before the process is destroyed.
			try
			{
				if (out != null)
				{
					out.close();
				}
				
				if (err != null)
				{
					err.close();
				}
				
				if (process != null)
				{
					process.destroy();
				}
			}
			catch (IOException e)
			{
				//
				// Ignore the exception that would be caused from not being 
				// able to cleanup inputs, errors and the process.
				//				
			}		
			   
		}
			
	}
	
	
	/**
   	 * Parses a native code utility message and generates a Message object. 
   	 * 
   	 * ErrorMessageKey and ErrorMessageResourceBundle are placeholder tokens.
   	 * 
   	 * Message text is the language sensitive error message.
   	 *   
   	 * The native code utility sends error messages in the following format:
   	 * <msgKey>ErrorMessageKey</msgKey>
   	 * <msgFile>ErrorMessageResourceBundle</msgFile>
   	 * <defMsg>Message text.</defMsg>
   	 * 
   	 * @param commandOutput One or more lines of text to parse.
   	 * 
   	 * @return a Message object corresponding to the message contained in the text
   	 * or null if the text does not contain a message in a form recognized by the parser.  
	   */
	private Message parseNativeCodeMessage(String commandOutput)
	{
		int messageStart = 0;
		int messageEnd = 0;
		
		// Each start tag is searched from the start of the text, so the three tags may appear in
		// any order. Only the first occurrence of each counts.
		int msgKeyIndexStart = commandOutput.indexOf(MSGKEY_START_TAG);
		
		if (msgKeyIndexStart == -1)
		{
			// Any missing start or end tag makes the whole text unrecognised, and the method
			// returns null.
			return null;
		}
		else
		{
			messageStart = msgKeyIndexStart + MSGKEY_START_TAG.length();
		}
		
		// The end tag is searched only after its own start tag. Tags with nothing between them
		// give an empty string.
		int msgKeyIndexEnd = commandOutput.indexOf(MSGKEY_END_TAG, messageStart);
		
		if (msgKeyIndexEnd == -1)
		{
			return null;
		}
		else
		{
			messageEnd = msgKeyIndexEnd;
		}
		
		String msgKey = commandOutput.substring(messageStart, messageEnd);
		
		int msgFileIndexStart = commandOutput.indexOf(MSGFILE_START_TAG);
		
		if (msgFileIndexStart == -1)
		{
			return null;
		}
		else
		{
			messageStart = msgFileIndexStart + MSGFILE_START_TAG.length();
		}
		
		int msgFileIndexEnd = commandOutput.indexOf(MSGFILE_END_TAG, messageStart);
		
		if (msgFileIndexEnd == -1)
		{
			return null;
		}
		else
		{
			messageEnd = msgFileIndexEnd;
		}		
		
		String msgFile = commandOutput.substring(messageStart, messageEnd);
		
		int defMsgIndexStart = commandOutput.indexOf(DEFMSG_START_TAG);
		
		if (defMsgIndexStart == -1)
		{
			return null;
		}
		else
		{
			messageStart = defMsgIndexStart + DEFMSG_START_TAG.length();
		}
		
		int defMsgIndexEnd = commandOutput.indexOf(DEFMSG_END_TAG, messageStart);
		
		if (defMsgIndexEnd == -1)
		{
			return null;
		}
		else
		{
			messageEnd = defMsgIndexEnd;
		}
		
		String defMsg = commandOutput.substring(messageStart, messageEnd);
		
		// The message key and resource bundle come from the tool's own output. defMsg is the text
		// used as the default message.
		return errorMessage(msgKey, msgFile, defMsg);
	}// parseNativeCodeMessage(String)
		
    
}
