/*
 * Collects one row of anti-virus status for a Windows host: product, engine and virus-data
 * versions, virus-data date, last scan time, last update time and auto-update interval. executeV2
 * first probes for a version 7 style install by running the command-line scanner and
 * VersionInfo.exe; their results land in the v7 fields. Failing that, it checks the SAVService key
 * (the v5 layout) and then the SweepNT key. Each layout reads its own registry values and files
 * (svf.xml, readntg.txt, sweep.log, machine.xml, ischedlocal.cfg) into local variables, which are
 * finally written as one data row after a header row. The two static key-value names are reset at
 * the start of every executeV2 run because the run itself rewrites them.
 */
package win.any;

import any.common.Logger;
import any.common.RuntimeHelper;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import win.utils.NoSuchKeyException;
import win.utils.NoSuchValueException;
import win.utils.RegistryException;
import win.utils.RegistryKey;

/**
 * Table layout, release number and OS list are static. Only executeV2 touches the registry, files
 * and child processes. The v7 fields it shares with its helper methods are filled during that
 * call.
 */
public class SavV1 extends com.ibm.jac.CollectorV2
{
  private static final int RELEASE = 8;
  private static final String TABLENAME[] = {
    "WIN_SAV_V1"
  };
  private final String DESCRIPTION = "Description: Returns Sophos Anti-Virus information.";
  /**
   * Column order here is the order of the header row and of the data row in executeV2, which fills
   * row[0] to row[6] by position. Adding or moving a column means changing both places.
   */
  private static final com.ibm.jac.CollectorV2.CollectorTable.Column TABLE_DEFINITION[][] = {
    { new com.ibm.jac.CollectorV2.CollectorTable.Column("PRODUCT_VERSION", 
                                        Types.VARCHAR, 15), 
      new com.ibm.jac.CollectorV2.CollectorTable.Column("ENGINE_VERSION", 
                                        Types.VARCHAR, 15), 
      new com.ibm.jac.CollectorV2.CollectorTable.Column("VIRUS_DEFN_VERSION", 
                                        Types.VARCHAR, 15),
      new com.ibm.jac.CollectorV2.CollectorTable.Column("VIRUS_DEFN_DATE", Types.VARCHAR, 20),
      new com.ibm.jac.CollectorV2.CollectorTable.Column("LAST_SCAN_DATE", Types.TIMESTAMP, 0), 
      new com.ibm.jac.CollectorV2.CollectorTable.Column("LAST_UPDATED", Types.TIMESTAMP, 0), 
      new com.ibm.jac.CollectorV2.CollectorTable.Column("AUTOUPDATE_REPEAT_MINUTES", 
                                        Types.INTEGER, 
                                        0) }
  };
  private static final String COMPATIBLE_OS[] = {
    "Windows"
  };
  /**
   * Decided once, at class load. It picks whether every registry path below goes through the
   * Wow6432Node view, which on 64-bit Windows holds the keys of 32-bit programs.
   */
  private static boolean is64Bit = RuntimeHelper.is64BitArchitecture();
  private static final String INSTALLED_KEY = is64Bit ?
	                                      "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Sophos\\SweepNT" :
	                                      "HKEY_LOCAL_MACHINE\\SOFTWARE\\Sophos\\SweepNT";
  private static final String V5_INSTALLED_KEY = is64Bit ?
	                                         "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Sophos\\SAVService" :
	                                         "HKEY_LOCAL_MACHINE\\SOFTWARE\\Sophos\\SAVService";
  private static final String V5_INSTALL_PATH_KEY = is64Bit ?
	                                            "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Sophos\\AutoUpdate" :
	                                            "HKEY_LOCAL_MACHINE\\SOFTWARE\\Sophos\\AutoUpdate";
  /**
   * Not final. executeV2 resets it to the default at the start of each run and switches it to
   * "Installation Path" when no v7 install is confirmed. The value is shared by all instances and
   * keeps the last run's choice until the next run resets it.
   */
  private static String V5_INSTALL_PATH_KEY_VALUE = "Data Path";
  private static final String V5_INSTALL_PATH_KEY_VALUE_DEFAULT = "Data Path";
  private static final String V5_INSTALL_PATH_EXT = "\\Cache\\savxp";
  private static final String V5_INSTALL_PATH_FILE = "svf.xml";
  private static final String PROD_VERSION_KEY_VALUE = "Version";
  private static final String V5_PROD_VERSION_KEY_VALUE = "<ProductVersion>";
  private static final String ENGINE_VERSION_KEY_VALUE = "Path";
  private static final String ENGINE_VERSION_FILE = "readntg.txt";
  private static final String V5_ENGINE_VERSION_KEY_VALUE = "<EngineVersion>";
  private static final String ENGINE_VERSION_TOKEN = "virus engine version";
  private static final String V5_VIRUS_DEFN_VERSION_KEY_VALUE = "<VirusDataVersion>";
  private static final String VIRUS_DEFN_TOKEN = "virus data version";
  private static final String LAST_SCAN_DATE_FILE = "sweep.log";
  private static final String LAST_SCAN_DATE_VALUE = "scheduled job completed";
  private static final String V5_TEMP_DIR_PATH_KEY = is64Bit ?
	                                             "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Sophos\\SAVService\\Application" :
	                                             "HKEY_LOCAL_MACHINE\\SOFTWARE\\Sophos\\SAVService\\Application";
  private static final String V5_TEMP_DIR_PATH_KEY_VALUE = "TempDir";
  private static final String V5_TEMP_DIR_PATH_EXT = "\\Config";
  private static final String V5_TEMP_DIR_PATH_FILE = "machine.xml";
  /**
   * Markers found by substring search in machine.xml. The run-time marker and the completed-state
   * marker are matched as a pair of consecutive lines.
   */
  private static final String V5_LAST_SCAN_DATE_KEY_VALUE     = "<lastTimeRun";
  private static final String V5_NEXT_LINE_KEY_VALUE = "<lastState>completed</lastState>";
  private static final String V5_LAST_UPDATED_KEY_VALUE       = "<updateDate";
  private static final String V5_REPEAT_MINUTES_PATH_KEY = is64Bit ?
	                                                   "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Sophos\\AutoUpdate" :
	                                                   "HKEY_LOCAL_MACHINE\\SOFTWARE\\Sophos\\AutoUpdate";
  /**
   * Mutable like V5_INSTALL_PATH_KEY_VALUE. executeV2 also sets it to "Installation Path" for a v7
   * install whose product version starts with 6.0.
   */
  private static String V5_REPEAT_MINUTES_PATH_KEY_VALUE = "Data Path";
  private static final String V5_REPEAT_MINUTES_PATH_KEY_VALUE_DEFAULT = "Data Path";
  private static final String V5_REPEAT_MINUTES_PATH_EXT = "\\Config";
  private static final String V5_REPEAT_MINUTES_PATH_FILE = "ischedlocal.cfg";
  private static final String V5_AUTOUPDATE_ENABLE_KEY_VALUE = "SchedEnable";
  private static final String V5_REPEAT_MINUTES_KEY_VALUE = "Frequency";
  private final String COLLECTOR_NAME = getClass().getName();
  /**
   * Built from the runtime class name, so for this class it is "win.any.SavV1Messages".
   */
  private final String COLLECTOR_MESSAGE_CATALOG = new StringBuffer(COLLECTOR_NAME)
												   .append("Messages")
												   .toString();
  private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
  private static final String EXECUTE_METHOD_NAME = "executeV2()";
  /**
   * Set by getV7EngineAndVirusVersion and getV7VersionNumber during executeV2. They are copied
   * into the row only when a v7 install is confirmed.
   */
  private String v7ProductVersion;
  private String v7EngineVersion;
  private String v7VirusDataVersion;
  /**
   * Run through RuntimeHelper.exec with a DLL or EXE path and --product-version. The first line of
   * its output must start with V7_VERSION_IND to yield a version.
   */
  private static final String V7_VERSION_EXECUTABLE = "VersionInfo.exe";
  private static final String V7_VERSION_IND = "VERSION:";
  private static final String V7_PATH_REGISTERY_KEY = is64Bit ?
		                                              "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Sophos\\SAVService\\Application" :
		                                              "HKEY_LOCAL_MACHINE\\SOFTWARE\\Sophos\\SAVService\\Application";
  private static final String V7_INSTALL_PATH_KEY_VALUE = "Path";
  private static final String V7_SAVCLI_EXE = "sav32cli.exe";
  private static final String V7_RES_DLL = "SavAdapter.dll";
  private static final String V7_SAV_MAIN_EXE = "SavMain.exe";
  /**
   * Static, but assigned in every constructor, so the logger of the most recently built instance
   * serves all instances.
   */
  private static Logger logger = null;

  public SavV1 ()
  {
	super();
	logger = new Logger (this);
  }

  public String[] getCompatibleOS () { return COMPATIBLE_OS; }

  /**
   * Builds one table per TABLENAME entry, adding columns in TABLE_DEFINITION order. executeV2
   * calls this to get the column names for its header row.
   */
  public CollectorTable[] getTables ()
  {
	CollectorTable[] ret = new CollectorTable[TABLENAME.length];
	for (int i = 0; i < TABLENAME.length; i++)
	{
	  ret[i] = new CollectorTable(TABLENAME[i]);
	  for (int j = 0; j < TABLE_DEFINITION[i].length; j++)
	  {
		ret[i].addColumn(TABLE_DEFINITION[i][j]);
	  } 
	}
	return ret;
  }

  public int getReleaseNumber() { return RELEASE; }

  public String getDescription() { return DESCRIPTION; }

  /**
   * The collector takes no parameters, so this is always an empty vector.
   */
  public java.util.Vector getParameters() { return new java.util.Vector(); }

  /**
   * Returns one Message whose data vector holds the column-name header and, when the product is
   * detected, one data row. If nothing is installed, only the header is returned. Any exception
   * that reaches the outer handler replaces the whole result with a single error message. Missing
   * keys, files or values inside the stages are logged as warnings and leave the matching column
   * null.
   */
  public Message[] executeV2()
  {
	logger.info("-- Execute started");
	logger.setAppendToStdout(true);
	logger.logCollectorEntryInformation();
	String value;
	boolean v5Found = false;
	boolean installed = false;
	boolean error = false;
	Message[] ret = null;
	try
	{
	  entry(this, EXECUTE_METHOD_NAME);
	  ret = new Message[TABLENAME.length];
	  // Each message's first data element is the array of column names, taken from getTables so it
	  // always matches TABLE_DEFINITION.
	  Vector fields[] = new Vector[TABLENAME.length];
	  CollectorTable tables[] = getTables();
	  for (int i = 0; i < TABLENAME.length; i++)
	  {
		ret[i] = new Message(TABLENAME[i]);
		fields[i] = tables[i].getColumns();
		String colNames[] = new String[fields[i].size()];
		for (int j = 0; j < fields[i].size(); j++)
		{
		  colNames[j] = ((com.ibm.jac.CollectorV2.CollectorTable.Column)fields[i].elementAt(j)).getName();
		}
		ret[i].getDataVector().addElement(colNames);
	  }
	  // These locals carry state between stages. registryKey, path, f and dataFile set in one
	  // stage are read again by later stages and by later warning messages.
	  RegistryKey registryKey = null;
	  String path = null;
	  File f = null;
	  BufferedReader in = null;
	  String line = null;
	  String engineLine = null;
	  String virusLine = null;
	  String updateLine = null;
	  String product_version = null;
	  String engine_version = null;
	  String virus_defn_version = null;
	  String virus_defn_date = null;
	  String dataFile = "";
	  boolean v7Found = false;
	  Timestamp last_scan_date = null;
	  Timestamp last_updated = null;
	  Integer autoupdate_repeat_minutes = null;
	  error = false;
	  //Get the installation path of sophos in case v7 is installed
	  V5_INSTALL_PATH_KEY_VALUE = V5_INSTALL_PATH_KEY_VALUE_DEFAULT;
	  V5_REPEAT_MINUTES_PATH_KEY_VALUE = V5_REPEAT_MINUTES_PATH_KEY_VALUE_DEFAULT;
	  //Get the path key value from Sophos 7
	  String v7Path = getKeyValue(V7_PATH_REGISTERY_KEY, V7_INSTALL_PATH_KEY_VALUE, true);
	  logger.debug("path = " + v7Path);
	  if (v7Path != null)
	  {
		// A trailing backslash is ensured so that the file names can be appended directly.
		if (!(v7Path.endsWith("\\")))
		{
		  v7Path = v7Path + "\\";
		}
		String v7File = v7Path + V7_SAVCLI_EXE;
		// The scanner is run directly through Runtime.exec (nativeDir false). Its output lines
		// starting with "Engine version" and "Virus data version" must both be present for the
		// product-version step to run.
		String[] cliCmd = new String[1];
		cliCmd[0] = "-v";
		boolean versionsFound = getV7EngineAndVirusVersion(v7File, cliCmd, false);
		if (versionsFound)
		{
		  // The product version is taken from SavAdapter.dll first, and from SavMain.exe only when
		  // the DLL yields null.
		  v7File =  v7Path + V7_RES_DLL;
		  String retVerString = getV7VersionNumber(v7File);
		  logger.debug("retVerString = " + retVerString);
		  if (retVerString == null)
		  {
		    v7File = v7Path + V7_SAV_MAIN_EXE;
		    retVerString = getV7VersionNumber(v7File);
		  }
		  logger.debug("retVerString = " + retVerString);
		  if (retVerString != null)
		  {
			//Version has been found in v7
			v7Found = true;
			//Initialize the version numbers
		    v7ProductVersion = retVerString;
		    logger.debug("v7ProductVersion=" + v7ProductVersion + " v7EngineVersion=" + v7EngineVersion + " v7VirusDataVersion=" + v7VirusDataVersion);
		    // A 6.0 install keeps "Data Path" for the temp-dir stage's key. It reads the
		    // auto-update configuration from the AutoUpdate key's "Installation Path" value
		    // instead.
		    if (retVerString.startsWith("6.0"))
			{
		      V5_REPEAT_MINUTES_PATH_KEY_VALUE = "Installation Path";
		    }
		  }
		}
	  }
	  
	  // Without a confirmed v7 install, both svf.xml and ischedlocal.cfg are located through the
	  // AutoUpdate key's "Installation Path" value. The v7 fields may still hold engine and virus
	  // versions, but they are not used.
	  if (!v7Found)
	  {
		//If product is not Sophos 7, then get key value using Installation Path
		V5_REPEAT_MINUTES_PATH_KEY_VALUE = "Installation Path";
		V5_INSTALL_PATH_KEY_VALUE = "Installation Path";
      }
	  logger.debug("v7Found = " + v7Found);
	  
	  if (!v7Found)
	  { 
	    try
	    {
		  try
		  {
		    //Does key exist?
		    registryKey = new RegistryKey(V5_INSTALLED_KEY);
		    registryKey.getSubKeys(); // retrieves all sub-keys under V5_INSTALLED_KEY
		    v5Found = true;
		    installed = true;
		  }
		  catch (NoSuchKeyException e) {}
		  catch (NoSuchValueException e) {}
		  catch (RegistryException e) {}
		  catch (NullPointerException e) {}
		  if (!v5Found)
		  {
		    try
		    {
		      //Does key exist?
		      registryKey = new RegistryKey(INSTALLED_KEY);
		      //Get Value
		      value = registryKey.getStringValue("InstallationStatus");
		      installed = true;
		    }
		    catch (NoSuchKeyException e) {}
		    catch (NoSuchValueException e) {}
		    catch (RegistryException e) {}
		    catch (NullPointerException e) {}
		  }
		}
		catch (Exception e)
		{
		  stackTrace (e, getClass().getName(), "executeV2");
		  logMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG, "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
		    			 new Object[] {COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()});
		}
	    logger.debug("v5Found = " + v5Found);
	    // With neither key usable, ret still holds only the header row, so the table is reported
	    // with no data row.
	    if (!installed)
	    {
		  //If the key does not exists, return a message of the data collected so far
		  //Log message in justLogger
		  logMessage("HCVWA0322W", COLLECTOR_MESSAGE_CATALOG, "Sophos Anti-Virus software is not installed on this system.");
	      exit (this, EXECUTE_METHOD_NAME);
		  return ret;
	    }
	    if (!v5Found)
		{
		  try
		  {
		    //Sweep NT product
		    //Get Value
		    product_version = registryKey.getStringValue(PROD_VERSION_KEY_VALUE);
		  }
		  catch (NoSuchValueException e)
		  {
		    logger.debug("Registry value " + PROD_VERSION_KEY_VALUE + " does not exist for the key " +
	  				  INSTALLED_KEY + " in the Windows registry.");
			//Log message in justLogger
		    logMessage("HCVWA0321W", COLLECTOR_MESSAGE_CATALOG, "Registry value {0} does not exist for the key {1} in the Windows registry.",
  				   	   new Object[] {PROD_VERSION_KEY_VALUE, INSTALLED_KEY});
		  }
		  catch (RegistryException e)
		  {
		    logger.debug("An error occurred while obtaining the PRODUCT_VERSION information from the registry.");
		    //Log message in justLogger
		    logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG,
		             "An error occurred while obtaining the {0} information from the registry.",
				     new Object[] {"PRODUCT_VERSION"});
		  }
		}
		else
		{
		  //Sophos 5.x
		  try
		  {
		    registryKey = new RegistryKey(V5_INSTALL_PATH_KEY);
			//The version information is in the file <install path>\\Cache\\savxp\\svf.xml
			//Get Value
			value = registryKey.getStringValue(V5_INSTALL_PATH_KEY_VALUE);
			// The data directory is the AutoUpdate path value plus the cache subfolder. svf.xml
			// must exist inside it for any of the three versions to be found in this layout.
			path = value + "\\" + V5_INSTALL_PATH_EXT;
			f = new File(path);
		    if (!(f.exists()))
			{
			  //File does not exist
			  error = true;
			  logger.debug("The " + path + " directory does not exist.");
			  //Log message in justLogger
			  logMessage("HCVHC0053W", COMMON_MESSAGE_CATALOG,
		                 "The {0} directory does not exist.",
		                 new Object[] {path});
			}
			else
			{
			  dataFile = path + "\\" + V5_INSTALL_PATH_FILE;
			  f = new File(dataFile);
			  if (!(f.exists()))
			  {
				//File does not exist
				error = true;
				logger.debug("File " + dataFile + " does not exist.");
				//Log message in justLogger
				logMessage("HCVHC0011W", COMMON_MESSAGE_CATALOG,
				  		   "File {0} does not exist.",
				  		   new Object[] {dataFile});
			  }
			  else
			  {
				String tokenLine = null;
				in = new BufferedReader(new FileReader(f));
				if (in == null)
				{
				  //File could not be opened 
				  error = true;
				  //Log message in justLogger
				  logMessage("HCVHC0022W", COMMON_MESSAGE_CATALOG,
				  			 "An error occurred opening the file {0}.",
				  			 new Object[] {V5_INSTALL_PATH_FILE});
				}
				else
				{
				  try
				  {
					// Each line is matched against at most one marker because of the else-if
					// chain. A later line with the same marker overwrites an earlier one. The
					// engine and virus lines are kept unparsed for the engine stage further down.
					while ((line = in.readLine()) != null)
					{
					  if ((line.indexOf(V5_PROD_VERSION_KEY_VALUE)) > -1)
					  {
						//This is the Prod Version
						tokenLine = line;
					  }
					  else if ((line.indexOf(V5_ENGINE_VERSION_KEY_VALUE)) > -1)
					  {
						//This is the Engine Version
						engineLine = line;
					  }
					  else if ((line.indexOf(V5_VIRUS_DEFN_VERSION_KEY_VALUE)) > -1)
					  {
						//This is the Virus Defn Version
						virusLine = line;
					  }
					}
				  }
				  catch (IOException e)
				  {
					stackTrace (e, getClass().getName(), "executeV2");
					//Log message in justLogger
					error = true;
					logMessage("HCVHC0023W", COMMON_MESSAGE_CATALOG,
						 	   "An error occurred reading the file {0}.",
						 	   new Object[] {dataFile});  
				  }
				  finally
				  {
				    try
					{
					  if (in != null)
					  {
						in.close();
						in = null;
					  }
					}
					catch (Exception e) {}
				  }
				}
				if (tokenLine != null)
				{
				  // Takes the text between the first '>' and the last '<'. For
				  // "<ProductVersion>5.1.2</ProductVersion>", startIndex is 16 and endIndex is 21,
				  // giving "5.1.2". An element split over several lines gives endIndex <=
				  // startIndex, and the version stays null.
				  int startIndex = tokenLine.indexOf(">") + 1;
				  int endIndex = tokenLine.lastIndexOf("<");
				  if (endIndex > startIndex)
				  {
					product_version = tokenLine.substring(startIndex, endIndex);
				  }
				} 
				// The warning is skipped when error is already set, because a missing-file or read
				// warning has already been logged for this file.
				if ((error == false) && (product_version == null))
				{
				  logger.debug("Unable to obtain " + "PRODUCT_VERSION" + " information from file " + dataFile);
				  //Log message in justLogger
				  logMessage("HCVWA0323W", COLLECTOR_MESSAGE_CATALOG, "Unable to obtain {0} information from file {1}.",
							 new Object[] {"PRODUCT_VERSION", dataFile});
				}
			  }
		    }
		  }
	      catch (NoSuchKeyException e)
		  {
		    //Log message in justLogger
		    logMessage("HCVWA0320W", COLLECTOR_MESSAGE_CATALOG, "Registry key {0} was not found in the Windows registry.",
		      			new Object[] {V5_INSTALL_PATH_KEY});
		  }
		  catch (NoSuchValueException e)
		  {
		    //Log message in justLogger
		    logMessage("HCVWA0321W", COLLECTOR_MESSAGE_CATALOG,
		  			   "Registry value {0} does not exist for the key {1} in the Windows registry.",
		  			   new Object[] {V5_INSTALL_PATH_KEY_VALUE, V5_INSTALL_PATH_KEY});
	      }
	      catch (RegistryException e)
	      {
			//Log message in justLogger
			logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG,
		           	   "An error occurred while obtaining the {0} information from the registry.",
	               	   new Object[] {"PRODUCT_VERSION"});
		  }  
		}
		logger.debug("product_version is " + product_version);
		//Sweep NT -- Get Engine Version
		if (!v5Found)
		{
		  try
		  {
		    //Get Value
		    path = registryKey.getStringValue(ENGINE_VERSION_KEY_VALUE);
		    f = new File(path);
		    if (!(f.exists()))
		    {
			  //File does not exist
			  error = true;
			  logMessage("HCVHC0053W", COMMON_MESSAGE_CATALOG,
		               	 "The {0} directory does not exist.",
		               	 new Object[] {path});
		    }
		    else 
		    {
			  // dataFile now names readntg.txt, so the engine, virus-version and virus-date
			  // warnings below refer to this file.
			  dataFile = path + "\\" + ENGINE_VERSION_FILE;
			  File engineFile = new File(dataFile);
			  if (!(engineFile.exists()))
			  { 
			    //File does not exist
				error = true;
			    logMessage("HCVHC0011W", COMMON_MESSAGE_CATALOG,
		                 	   "File {0} does not exist.",
		                 	   new Object[] {dataFile});
			  }
			  else
			  {
				in = new BufferedReader(new FileReader(engineFile));
				if (in == null)
				{
				  //File could not be opened 
				  error = true;
				  logMessage("HCVHC0022W", COMMON_MESSAGE_CATALOG,
				  			 "An error occurred opening the file {0}.",
				  			 new Object[] {ENGINE_VERSION_FILE});
				}
				else
				{
				  try
				  {
				    String engine = "";
				    String vdefVersion = "";
				    String fullDate = "";
				    while((line = in.readLine()) != null)
				    {
					  //Line of the form "Virus engine version: ..."
					  if (line.toLowerCase().indexOf(ENGINE_VERSION_TOKEN) > -1)
					  {
					    // For "Virus engine version: 2.17", splitting on ':' gives "Virus engine
					    // version" and " 2.17". The first token, lowercased, must equal the whole
					    // marker, so the engine version becomes "2.17". A value that itself
					    // contains ':' keeps only its part before that colon.
					    StringTokenizer tokenizer = new StringTokenizer(line, ":");
					    if (tokenizer.countTokens() > 1)
					    {
						  String token = tokenizer.nextToken().trim();
						  if (token.toLowerCase().equals(ENGINE_VERSION_TOKEN))
						  {
						    //Next token is engine version
						    token = tokenizer.nextToken().trim();
						    engine_version = token;
						  }
					    }
					  }
					  //Line of the form "Virus data version: <version>, <date>"
					  if (line.toLowerCase().indexOf(VIRUS_DEFN_TOKEN) > -1)
					  {
					    StringTokenizer tokenizer = new StringTokenizer(line, ":");
					    if (tokenizer.countTokens() > 1)
					    {
						  String token = tokenizer.nextToken().trim();
						  if (token.toLowerCase().equals(VIRUS_DEFN_TOKEN))
						  {
						    //Next token is virus defn version
						    token = tokenizer.nextToken().trim();
						    // The text after the colon has the form "<version>, <date>". The first
						    // comma-separated part becomes the version and the second becomes the
						    // date. Without a comma, only the version is set and the date stays
						    // null.
						    StringTokenizer versionDateTokenizer = new StringTokenizer(token, ",");
						    if (versionDateTokenizer.hasMoreTokens())
						    {
						 	  virus_defn_version = versionDateTokenizer.nextToken().trim();  
						    }
						    if (versionDateTokenizer.hasMoreTokens())
						    {
						      virus_defn_date = versionDateTokenizer.nextToken().trim();
						    }
						  }
					    }
					  }
				    }
				  }
				  catch (IOException e)
				  {
					stackTrace (e, getClass().getName(), "executeV2");
					//File could not be read 
					error = true;
					logMessage("HCVHC0023W", COMMON_MESSAGE_CATALOG,
						 		"An error occurred reading the file {0}.",
						 		new Object[] {ENGINE_VERSION_FILE});
				  }
				  finally
				  {
				    try
				    {
					  if (in != null)
					  {
						in.close();
						in = null;
					  }
				    }
				    catch (Exception e) {}
				  }
				}
			  }
			}
		  }
		  catch (NoSuchValueException e)
		  {
		    //Log message in justLogger
		    logMessage("HCVWA0321W", COLLECTOR_MESSAGE_CATALOG, "Registry value {0} does not exist for the key {1} in the Windows registry.",
		  	 		   new Object[] {ENGINE_VERSION_KEY_VALUE, INSTALLED_KEY});
		  }
		  catch (RegistryException e)
		  {
		    //Log message in justLogger
		    logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG,
		               "An error occurred while obtaining the {0} information from the registry.",
		               new Object[] {"ENGINE_VERSION"});
		  }
		}
		else
		{
		  //Sophos 5.x -- Get Engine Version from path V5_INSTALL_PATH_KEY + V5_INSTALL_PATH_EXT + V5_INSTALL_PATH_FILE
		  if (engineLine != null)
		  {
		    // Uses the same first '>' to last '<' extraction as the product version, applied to
		    // the lines saved while reading svf.xml.
		    int startIndex = engineLine.indexOf(">") + 1;
			int endIndex = engineLine.lastIndexOf("<");
			if (endIndex > startIndex)
			{
			  engine_version = engineLine.substring(startIndex, endIndex);
			}
		  } 
		  if (virusLine != null)
		  {
			int startIndex = virusLine.indexOf(">") + 1;
			int endIndex = virusLine.lastIndexOf("<");
			if (endIndex > startIndex)
			{
			  virus_defn_version = virusLine.substring(startIndex, endIndex);
			}
		  } 
		}
		// error still reflects only file problems from the earlier stages, so a value that was
		// simply not found in a readable file gets its own warning.
		if ((error == false) && (engine_version == null))
		{
		  //Log message in justLogger
		  logMessage("HCVWA0323W", COLLECTOR_MESSAGE_CATALOG, "Unable to obtain {0} information from file {1}.",
				new Object[] {"ENGINE_VERSION", dataFile});
		}
		logger.debug("engine_version is " + engine_version);
		if ((error == false) && (virus_defn_version == null))
		{
		  //Log message in justLogger
		  logMessage("HCVWA0323W", COLLECTOR_MESSAGE_CATALOG, "Unable to obtain {0} information from file {1}.",
					 new Object[] {"VIRUS_DEFN_VERSION", dataFile});
		}
		logger.debug("virus_defn_version is " + virus_defn_version);
		if (!v5Found)
		{
		  // Only the SweepNT layout has a virus data date, so the v5 layout never warns about it.
		  if ((error == false) && (virus_defn_date == null))
		  {
			//Log message in justLogger
			logMessage("HCVWA0323W", COLLECTOR_MESSAGE_CATALOG, "Unable to obtain {0} information from file {1}.",
					   new Object[] {"VIRUS_DEFN_DATE", dataFile});
		  }
		}
		logger.debug("virus_defn_date is " + virus_defn_date);
	  }
	  //Sweep NT product
	  error = false;
	  boolean errorFlag = false;
	  if (!v5Found && !v7Found)
	  {
		// Only for the SweepNT layout. f still holds the Path directory from the engine stage, so
		// a missing Path value skips the scan date without any message here.
		if ((f != null) && f.exists())
		{
		  String sweepLine = null;
		  String pathSweepLog = path + "\\" + LAST_SCAN_DATE_FILE;
		  f = new File(pathSweepLog);
		  if (!(f.exists()))
	      {
		    //File does not exist
		    error = true;
		    logMessage("HCVHC0011W", COMMON_MESSAGE_CATALOG,
		               "File {0} does not exist.",
		               new Object[] {pathSweepLog});
		  }
		  else
		  {
			in = new BufferedReader(new FileReader(f));
			if (in == null)
			{
			  error = true;
			  //Log message in justLogger
			  logMessage("HCVHC0022W", COMMON_MESSAGE_CATALOG,
				 		 "An error occurred opening the file {0}.",
				 		 new Object[] {pathSweepLog});
			}
			else
			{
			  try
			  {
			    // The last line in sweep.log containing the completion phrase is the one parsed.
			    while ((line = in.readLine()) != null)
			    {
				  if (line.indexOf(LAST_SCAN_DATE_VALUE) > -1)
				  {
					sweepLine = line;
				  }
			    }
			  }
			  catch (IOException e)
			  {
			    stackTrace (e, getClass().getName(), "executeV2");
			    //Log message in justLogger
				error = true;
			    logMessage("HCVHC0023W", COMMON_MESSAGE_CATALOG,
						   "An error occurred reading the file {0}.",
						  new Object[] {pathSweepLog});
			  }
			  finally
			  {
			    try
				{
			      if (in != null)
				  {
					in.close();
					in = null;
				  }
				}
			 	catch (Exception e) {}
			  }
			}
		    if (sweepLine != null)
		    {
			  String month = null;
			  String year = null;
			  String day = null;
			  String time = null;
			  String monthNumber = null;
			  try
			  {
			    // Any whitespace-separated token containing a colon is taken as the time. If there
			    // are several, the last one wins.
			    StringTokenizer tokenizer = new StringTokenizer(sweepLine);
			    while (tokenizer.hasMoreTokens())
			    {
				  String token = tokenizer.nextToken();
				  if (token.indexOf(":") > -1)
				  {
					time = token;
				  }
			    }
			    // The date is read from the text after the first comma as month name, day and
			    // year. A missing token throws here and is caught below as a parse error.
			    String dateText = sweepLine.substring(sweepLine.indexOf(",") + 1);
			    StringTokenizer dateTokenizer = new StringTokenizer(dateText);
			    month = dateTokenizer.nextToken();
			    day = dateTokenizer.nextToken();
			    year = dateTokenizer.nextToken();
			    // Only full English month names are recognised. Any other spelling leaves
			    // monthNumber null.
			    if (month.equals("January"))
			    {
				  monthNumber = "1";
			    } else if (month.equals("February"))
			    {
				  monthNumber = "2";
			    } else if (month.equals("March"))
			    {
				  monthNumber = "3";
			    } else if (month.equals("April"))
			    {
				  monthNumber = "4";
			    } else if (month.equals("May"))
			    {
				  monthNumber = "5";
			    } else if (month.equals("June"))
			    {
				  monthNumber = "6";
			    } else if (month.equals("July"))
			    {
				  monthNumber = "7";
			    } else if (month.equals("August"))
			    {
				  monthNumber = "8";
			    } else if (month.equals("September"))
			    {
				  monthNumber = "9";
			    } else if (month.equals("October"))
			    {
				  monthNumber = "10";
			    } else if (month.equals("November"))
			    {
				  monthNumber = "11";
			    } else if (month.equals("December"))
			    {
				  monthNumber = "12"; 
		        }
			    // A day written with a trailing comma, such as "5,", is cut to "5".
			    if (day.indexOf(",") > -1)
			    {
				  day = day.substring(0, day.indexOf(","));
			    }
			    // A time with only hours and minutes gets seconds appended, so "14:05" becomes
			    // "14:05:00", the full hh:mm:ss form that Timestamp.valueOf expects. A null time
			    // throws here and is caught as a parse error.
			    int index = time.indexOf(":");
			    if ((index > -1) && (time.substring(index + 1).indexOf(":") < 0))
			    {
				  time = time + ":00"; 
			    }
			  }
			  catch (Exception e)
			  {
			    stackTrace (e, getClass().getName(), "executeV2");
			    errorFlag = true;
			  }
				
			  // An unrecognised month name leaves monthNumber null, so the date is reported as not
			  // obtained.
			  if ((year != null) && (monthNumber != null) && (day != null) && (time != null))
			  {
				// Builds "year-month-day time" with the month as a plain number such as "3". A
				// string Timestamp.valueOf rejects throws outside the inner try and reaches the
				// outer handler, which replaces the whole result with an error message.
				last_scan_date = Timestamp.valueOf(year + "-" + monthNumber + "-" + day + " " + time);
			  }
			  else
			  {
			    errorFlag = true;
			  }
		    }
		    if ((error == false) && 
			    ((sweepLine == null) || (errorFlag)))
		    {
			  //Log message in justLogger
			  logMessage("HCVWA0323W", COLLECTOR_MESSAGE_CATALOG, "Unable to obtain {0} information from file {1}.",
		  			 new Object[] {"LAST_SCAN_DATE", pathSweepLog});
		    }
		  }
		}
	  }
	  else
	  {
		try
	    {
		  // Shared by the v5 and v7 layouts. Both the last scan time and the last update time come
		  // from machine.xml in the configuration directory derived from TempDir.
		  registryKey = new RegistryKey(V5_TEMP_DIR_PATH_KEY);
		  //TempDir ending in "Temp" is replaced by the Config directory next to it, which holds machine.xml
		  //Get Value
		  value = registryKey.getStringValue(V5_TEMP_DIR_PATH_KEY_VALUE);
		  // A TempDir ending in "Temp" is turned into the Config directory beside it. Any other
		  // value is used as the directory as it stands.
		  if (value.lastIndexOf("Temp") == value.length() - 4)
		  {
			value = value.substring(0, value.lastIndexOf("Temp"));
			value = value + "\\Config";
		  }

		  f = new File(value);
		  if (!(f.exists()))
		  {
		    error = true;
		    logMessage("HCVHC0053W", COMMON_MESSAGE_CATALOG,
		       		   "The {0} directory does not exist.",
		               new Object[] {value});
		  }
		  else 
		  {
		    String pathTempDirFile = value + "\\" + V5_TEMP_DIR_PATH_FILE;
		    f = new File(pathTempDirFile);
		    if (!(f.exists()))
		    {
			  error = true;
			  logMessage("HCVHC0011W", COMMON_MESSAGE_CATALOG,
		                 "File {0} does not exist.",
		                 new Object[] {pathTempDirFile});
		    }
		    else
		    {
			  String completedLine = null;
			  String lastRunLine = null;
			  in = new BufferedReader(new FileReader(f));
			  if (in == null)
			  {
				error = true;
				//Log message in justLogger
				logMessage("HCVHC0022W", COMMON_MESSAGE_CATALOG,
				    	   "An error occurred opening the file {0}.",
				    	   new Object[] {pathTempDirFile});
			  }
			  else
			  {
				try
				{
				  // lastRunLine holds a run-time line only until the next line. If that next line
				  // has the completed state, the run time becomes completedLine. A completed-state
				  // line with nothing pending changes nothing. An update-date line leaves
				  // lastRunLine alone. Any line matching no marker clears it. So the last
				  // completed run in the file wins, while the first update date is kept.
				  while ((line = in.readLine()) != null)
				  {
				    if ((line.indexOf(V5_LAST_SCAN_DATE_KEY_VALUE)) > -1)
					{
					  //Remember the last run time until its state is known
					  lastRunLine = line;	
				    }
					else
				    {
					  //The last run time counts only if the next line is <lastState>completed</lastState>
					  if ((line.indexOf(V5_NEXT_LINE_KEY_VALUE)) > -1)
				      {
						if (lastRunLine != null)
						{
						  completedLine = lastRunLine;
						  lastRunLine = null;
					    }
					  }
					  else if ((line.indexOf(V5_LAST_UPDATED_KEY_VALUE)) > -1)
					  {
					    //Keep the first update date found
					    if (updateLine == null)
					    {
						  updateLine = line;
					    }
				      }  
				      else 
					  {
					    lastRunLine = null;
					  }	  
				    }
				  }
	            }
				catch (IOException e)
				{
				  stackTrace (e, getClass().getName(), "executeV2");
				  //File could not be read 
				  error = true;
				  logMessage("HCVHC0023W", COMMON_MESSAGE_CATALOG,
		             		 "An error occurred reading the file {0}.",
		             		 new Object[] {pathTempDirFile});
			    }
			    finally
			    {
			      try
			      {
			        if (in != null)
			        {
					  in.close();
					  in = null;
				    }
				  }
				  catch (Exception e) {}
			    }
			  }
			  
			  if (completedLine != null)
			  {
				String year = null;
				String month = null;
				String day = null;
				String hour = null;
				String minute = null;
				String second = null;
				errorFlag = false;
				StringTokenizer tokenizer = new StringTokenizer(completedLine);
				while (tokenizer.hasMoreTokens())
				{
				  // Attributes are cut from just after '="' to just before the closing quote. For
				  // hour="14", '=' is at 4 and the length is 9, so substring(6, 8) gives "14".
				  // Matching is by substring, so one token can fill more than one field.
				  String attribute = tokenizer.nextToken();
				  if (attribute.indexOf("year") > -1)
				  {
					year = attribute.substring(attribute.indexOf("=") + 2, attribute.length() - 1);
				  }
				  if (attribute.indexOf("month") > -1)
				  {
					month = attribute.substring(attribute.indexOf("=") + 2, attribute.length() - 1);
				  }
				  if (attribute.indexOf("day") > -1)
				  {
					day = attribute.substring(attribute.indexOf("=") + 2, attribute.length() - 1);
				  }
				  if (attribute.indexOf("hour") > -1)
				  {
					hour = attribute.substring(attribute.indexOf("=") + 2, attribute.length() - 1);
				  }
				  if (attribute.indexOf("minute") > -1)
				  {
					minute = attribute.substring(attribute.indexOf("=") + 2, attribute.length() - 1);
				  }
				  if (attribute.indexOf("second") > -1)
				  {
					// The second attribute ends the element, so three characters are dropped. For
					// second="07"/> the length is 13, so substring(8, 10) gives "07".
					second = attribute.substring(attribute.indexOf("=") + 2, attribute.length() - 3);
				  }
				}
				if ((hour == null) || (minute == null) ||
				    (second == null) || (year == null) || (month == null) || (day == null))
				{
				  errorFlag = true;
				}
				else
				{
				  // All six parts must be present. The parts are used as written, so
				  // Timestamp.valueOf must accept them or the outer handler takes over.
				  last_scan_date = Timestamp.valueOf(year + "-" + month + "-" + day + " " + 
							             hour + ":" + minute + ":" + second);
				}
			  }
			  // A completed run that was missing or could not be parsed is reported only when the
			  // file itself was read without error.
			  if ((error == false) && 
				  ((completedLine == null) || (errorFlag)))
			  {
			    //Log message in justLogger
			    logMessage("HCVWA0323W", COLLECTOR_MESSAGE_CATALOG, "Unable to obtain {0} information from file {1}.",
			               new Object[] {"LAST_SCAN_DATE", pathTempDirFile});
			  }
			  
			  if (updateLine != null)
			  {
				String year = null;
				String month = null;
				String day = null;
				String hour = null;
				String minute = null;
				String second = null;
				errorFlag = false;
				StringTokenizer tokenizer = new StringTokenizer(updateLine);
				while (tokenizer.hasMoreTokens())
				{
				  String attribute = tokenizer.nextToken();
				  if (attribute.indexOf("year") > -1)
				  {
					year = attribute.substring(attribute.indexOf("=") + 2, attribute.length() - 1);
				  }
				  if (attribute.indexOf("month") > -1)
				  {
					month = attribute.substring(attribute.indexOf("=") + 2, attribute.length() - 1);
				  }
				  if (attribute.indexOf("day") > -1)
				  {
					day = attribute.substring(attribute.indexOf("=") + 2, attribute.length() - 1);
				  }
				  if (attribute.indexOf("hour") > -1)
				  {
					hour = attribute.substring(attribute.indexOf("=") + 2, attribute.length() - 1);
				  }
				  if (attribute.indexOf("minute") > -1)
				  {
					minute = attribute.substring(attribute.indexOf("=") + 2, attribute.length() - 1);
				  }
				  if (attribute.indexOf("second") > -1)
				  {
					// Here the end of the seconds is found from the '/' of the closing "/>"
					// instead of the length. For second="07"/> the '/' is at 11, so substring(8,
					// 10) gives "07".
					second = attribute.substring(attribute.indexOf("=") + 2, attribute.indexOf("/") - 1);
				  }
				}
				if ((hour == null) || (minute == null) ||
				    (second == null) || (year == null) || (month == null) || (day == null))
				{
				  errorFlag = true;
				}
				else
				{
				  last_updated = Timestamp.valueOf(year + "-" + month + "-" + day + " " + 
						                           hour + ":" + minute + ":" + second);
				}
			  } 
			  if ((error == false) &&
			      ((updateLine == null) || (errorFlag)))
			  {
			    //Log message in justLogger
			    logMessage("HCVWA0323W", COLLECTOR_MESSAGE_CATALOG, "Unable to obtain {0} information from file {1}.",
					       new Object[] {"LAST_UPDATED", pathTempDirFile});
			  }  
		    }
		  }
	    }
		catch (NoSuchKeyException e)
		{
		  //Log message in justLogger
		  logMessage("HCVWA0320W", COLLECTOR_MESSAGE_CATALOG, "Registry key {0} was not found in the Windows registry.",
		  	         new Object[] {V5_TEMP_DIR_PATH_KEY});
		}
		catch (NoSuchValueException e)
		{
		  //Log message in justLogger
		  logMessage("HCVWA0321W", COLLECTOR_MESSAGE_CATALOG, "Registry value {0} does not exist for the key {1} in the Windows registry.",
				     new Object[] {V5_TEMP_DIR_PATH_KEY_VALUE, V5_TEMP_DIR_PATH_KEY});
		}
		catch (RegistryException e)
	    {
		  //Log message in justLogger
		  logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG,
		          	 "An error occurred while obtaining the {0} information from the registry.",
		             new Object[] {"LAST_SCAN_DATE"});
		}
	  }
	  logger.debug("last_scan_date is " + last_scan_date);
	  logger.debug("last_updated is " + last_updated);
	  
	  // Only the v5 and v7 layouts have an auto-update interval. SweepNT installs leave the column
	  // null.
	  if ((v5Found) || (v7Found))
	  {
		//The autoupdate_repeat_minutes column is a number that represents the number of minutes in between scheduled 
		//updates.
		try
		{
		  registryKey = new RegistryKey(V5_REPEAT_MINUTES_PATH_KEY);
		  //Get Value
		  value = registryKey.getStringValue(V5_REPEAT_MINUTES_PATH_KEY_VALUE);
		  String configDir = value + "\\Config";
		  f = new File(configDir);
		  if (!(f.exists()))
		  { 
			//Log message in justLogger
			logMessage("HCVHC0053W", COMMON_MESSAGE_CATALOG,
		      		   "The {0} directory does not exist.",
		          	   new Object[] {configDir});  
		  }
		  else
		  {
			String pathRepeatMinutes = configDir + "\\" + V5_REPEAT_MINUTES_PATH_FILE;
			f = new File(pathRepeatMinutes);
			// A missing ischedlocal.cfg is reported as the 60-minute default, with no message.
			if (!(f.exists()))
			{
			  //Default value, return 60
			  autoupdate_repeat_minutes = new Integer(60);
			}
			else
			{
			  // Auto-update counts as enabled only when a SchedEnable entry equals "1". Without
			  // such a line the value stays "0", and the interval is reported as null.
			  String enabledValue = "0";
			  in = new BufferedReader(new FileReader(f));
			  if (in == null)
			  {
				//Log message in justLogger
				logMessage("HCVHC0022W", COMMON_MESSAGE_CATALOG,
		                   "An error occurred opening the file {0}.",
		                   new Object[] {pathRepeatMinutes});
			  }
			  else
			  {
				try
				{
				  while ((line = in.readLine()) != null)
				  {
					// For "Frequency = 120", splitting on '=' gives "Frequency" and "120", so the
					// interval becomes 120. A non-numeric value is ignored and leaves any earlier
					// value in place. A later matching line overrides an earlier one.
					if ((line.indexOf(V5_REPEAT_MINUTES_KEY_VALUE)) > -1)
					{
					  StringTokenizer tokenizer = new StringTokenizer(line, "=");
					  if (tokenizer.countTokens() > 1)
					  {
						String token = tokenizer.nextToken().trim();
						if (token.equals(V5_REPEAT_MINUTES_KEY_VALUE))
						{
						  //Next token is the repeat minutes
						  token = tokenizer.nextToken().trim();
						  try
						  {
						    autoupdate_repeat_minutes = new Integer(token);
						  }
						  catch (Exception e) {}
						}
					  }
					}
					if ((line.indexOf(V5_AUTOUPDATE_ENABLE_KEY_VALUE)) > -1)
					{
					  StringTokenizer tokenizer = new StringTokenizer(line, "=");
					  if (tokenizer.countTokens() > 1)
					  {
						String token = tokenizer.nextToken().trim();
						if (token.equals(V5_AUTOUPDATE_ENABLE_KEY_VALUE))
						{
						  enabledValue = tokenizer.nextToken().trim();
						}
					  }
					}
				  }
				  // The enable flag is checked only after the whole file is read. This discards
				  // any interval that was parsed when updates are disabled.
				  if (!(enabledValue.equals("1")))
				  //Sophos Anti-Virus automatic updates is not enable - File indicates that automatic updates are not enable
				  {
					//Set autoupdate_repeat_minutes to null since autoupdate is not enable 
					autoupdate_repeat_minutes = null;
					logMessage("HCVWA0324W", COLLECTOR_MESSAGE_CATALOG,
			   				   "The value for {0} is set to null because data in file {1} indicates that automatic updates are not enabled.",
			   				   new Object[] {"AUTOUPDATE_REPEAT_MINUTES", pathRepeatMinutes});
				  }
				  else
				  {
				    //Sophos Anti-Virus autopdate option is enable -- check values collected for repeat_minutes
					if (autoupdate_repeat_minutes == null)
					{
					  logMessage("HCVWA0323W", COLLECTOR_MESSAGE_CATALOG, "Unable to obtain {0} information from file {1}.",
			                     new Object[] {"AUTOUPDATE_REPEAT_MINUTES", pathRepeatMinutes});
					}
				  }
				}
				catch (IOException e)
				{
				  stackTrace (e, getClass().getName(), "executeV2");
				  //Log message in justLogger
				  logMessage("HCVHC0023W", COMMON_MESSAGE_CATALOG,
				  			 "An error occurred reading the file {0}.",
				  			 new Object[] {pathRepeatMinutes});
				}
				finally
				{
				  try
				  {
					if (in != null)
					{
					  in.close();
					  in = null;
					}
				  }
				  catch (Exception e) {}
				}
			  }
			}
		  }
		}
		catch (NoSuchKeyException e)
		{
		  //Log message in justLogger
		  logMessage("HCVWA0320W", COLLECTOR_MESSAGE_CATALOG, "Registry key {0} was not found in the Windows registry.",
					 new Object[] {V5_REPEAT_MINUTES_PATH_KEY});
		}
		catch (NoSuchValueException e)
		{
		  //Log message in justLogger
		  logMessage("HCVWA0321W", COLLECTOR_MESSAGE_CATALOG, "Registry value {0} does not exist for the key {1} in the Windows registry.",
				     new Object[] {V5_REPEAT_MINUTES_PATH_KEY_VALUE, V5_REPEAT_MINUTES_PATH_KEY});
		}
		catch (RegistryException e)
		{
		  //Log message in justLogger
		  logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG,
		             "An error occurred while obtaining the {0} information from the registry.",
			         new Object[] {"AUTOUPDATE_REPEAT_MINUTES"});
		}
	  }
	  logger.debug("autoupdate_repeat_minutes is " + autoupdate_repeat_minutes);
	  
	  if (v7Found)
	  {
		// For v7, the versions come from the child-process output rather than files.
		// virus_defn_date stays null, and the two timestamps come from machine.xml.
		product_version = v7ProductVersion;
		engine_version = v7EngineVersion;
		virus_defn_version = v7VirusDataVersion;
	  }
	  // Indices follow TABLE_DEFINITION. The row becomes the second element of the data vector,
	  // after the header.
	  Object row[] = new Object[fields[0].size()];
	  row[0] = product_version;
	  row[1] = engine_version;
	  row[2] = virus_defn_version;
	  row[3] = virus_defn_date;
	  row[4] = last_scan_date;
	  row[5] = last_updated;
	  row[6] = autoupdate_repeat_minutes;
	  ret[0].getDataVector().addElement(row);
    }
	catch(Exception e)
	{
	  logger.debug("Exception" + e.toString() + " in method " + EXECUTE_METHOD_NAME);
	  stackTrace (e, this, EXECUTE_METHOD_NAME);
	  exit (this, EXECUTE_METHOD_NAME);
	  // The single error message replaces both the header and any data row collected so far.
	  return new Message[] {errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG, "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
		   				  			new Object[] {COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()})};
	}
	exit (this, EXECUTE_METHOD_NAME);
	return ret;
  }
  
  /**
   * Runs an executable and returns its standard output as a list of lines. It returns null if the
   * process cannot be started, if anything appears on standard error, or if reading fails. Each of
   * these cases is logged or traced first.
   */
  private List executeProcess(String executeName, String[] args, boolean readUnicode, boolean exec)
  {
	Process proc = null;
	BufferedReader in = null, errBuf = null;
	try
	{
	  String line;
	  try
	  {
	    // With exec true the start goes through RuntimeHelper.exec. Otherwise Runtime.exec
	    // receives the executable followed by the arguments as one array.
	    if (exec)
	    {
		  proc = RuntimeHelper.exec(executeName, args, this);
	    }
	    else
	    {
		  String[] cmdLine = new String[args.length + 1];
		  cmdLine[0] = executeName;
		  System.arraycopy(args, 0, cmdLine, 1, args.length);
		  Runtime runtime = Runtime.getRuntime();
		  proc = runtime.exec(cmdLine);
	    }
	  }
	  catch (Exception e)
	  {
		stackTrace(e, this, EXECUTE_METHOD_NAME);
		exit(this, EXECUTE_METHOD_NAME);
		return null;
	  }
	  in = new BufferedReader(readUnicode ? new InputStreamReader(proc.getInputStream(), "UNICODE") : new InputStreamReader(proc.getInputStream()));
	  errBuf = new BufferedReader(new InputStreamReader (proc.getErrorStream()));
	  line = "";
	  String errText = "";
	  // Standard error is drained only if it already has data ready when checked. Any text there
	  // makes the call return null after logging it, and standard output is then not read.
	  if (errBuf.ready())
	  {
		while ((line = errBuf.readLine()) != null)
		{
		  errText += line;
		}
	  }
	  if (errText.length() > 0)
	  {
		exit(this, "executeProcess ");
	    logMessage("HCVHC0018E", COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
		       		new Object[] {executeName, errText});
		return null;
	  }
	  else
	  {
	    line = "";
		ArrayList ret = new ArrayList();
		// The list is returned only after the finally block has waited for the process to end and
		// closed both streams.
		while ((line = in.readLine()) != null)
		{
		  ret.add(line); 
		}
		return ret;
	  }
	}
	catch (IOException e)
	{
      stackTrace (e, getClass().getName(), "executeProcess");
      logMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG,
    		   "An error occurred attempting to run the following executable file: {0}.",
    		   new Object[] {executeName});
	}
	finally
	{
	  // Runs on every exit from the try, including the returns. It waits for the child to end,
	  // closes both readers and destroys the process.
	  try
	  {
		proc.waitFor();
		if (in != null)
		{
		  in.close();
		}
		if (errBuf != null)
		{
		  errBuf.close();
		}
		proc.destroy();
	  }
	  catch (InterruptedException ie)
	  {
		stackTrace(ie, this, "checkProcessRunning");
	  }
	  catch (Exception e)
	  {
		stackTrace(e, this, "checkProcessRunning");
	  }
	}
	// Reached only after an IOException has been logged.
	return null;
  }
  
  /**
   * Returns the product version reported for the given DLL or EXE, shortened to two parts plus
   * ".X". It returns null when the tool gives no output or its first line lacks the VERSION:
   * prefix.
   */
  private String getV7VersionNumber(String interfaceName)
  {
	String cmdLine[] = { interfaceName,
					  	 "--product-version" };
	List ret = executeProcess(V7_VERSION_EXECUTABLE, cmdLine, true, true);
	if ((ret == null) || ret.isEmpty())
	{
	  return null;
	}
	String firstLine = ((String)ret.get(0)).trim();
	logger.debug("line l = " + firstLine);
	String tmpProductVersion = null;
	if (firstLine.startsWith(V7_VERSION_IND))
	{
	  //Line format is VERSION:x.y.z.q
	  tmpProductVersion = firstLine.substring(firstLine.indexOf(':') + 1);
	  int secondDot = tmpProductVersion.indexOf('.', tmpProductVersion.indexOf('.') + 1);
	  if (secondDot > 0)
	  {
		//Make x.y.z.q ==> x.y.X
	    tmpProductVersion = tmpProductVersion.substring(0, secondDot) + ".X";
	  }
	  logger.debug("tmpProductVersion = " + tmpProductVersion);
	}
	return tmpProductVersion;
  }
  
  /**
   * Fills v7EngineVersion and v7VirusDataVersion from the scanner's output. It returns true only
   * when both are set, which is what lets executeV2 go on to look up the product version.
   */
  private boolean getV7EngineAndVirusVersion(String path, String[] cmdLine, boolean nativeDir)
  {
	List lines = executeProcess(path, cmdLine, false, nativeDir);
	if (lines != null)
	{
	  Iterator it = lines.iterator();
	  String line;
	  while (it.hasNext())
	  {
		line = ((String)it.next());
		if (line.startsWith("Engine version"))
		{
		  // For "Engine version : 3.50", everything after the first colon is trimmed, giving
		  // "3.50". The loop stops as soon as both values are known, so later duplicate lines are
		  // ignored.
		  v7EngineVersion = line.substring(line.indexOf(':') + 1).trim();
		  if (v7VirusDataVersion != null)
		  {
			break;
		  }
		}
		if (line.startsWith("Virus data version"))
		{
		  v7VirusDataVersion = line.substring(line.indexOf(':') + 1).trim();
		  if (v7EngineVersion != null)
		  {
			break;
		  }
		}
	  }
	  if ((v7EngineVersion == null) || (v7VirusDataVersion == null))
	  {
		return false;
	  }
	  return true;
	}
	return false;
  }
  
  /**
   * Reads one string value from a registry key. It returns null when the key or value is missing
   * or the registry read fails. A missing key is logged only when checkForSubKeys is false.
   */
  private String getKeyValue(String key, String keyValue, boolean checkForSubKeys)
  {
	RegistryKey registryKey = new RegistryKey(key);
	try
	{
	  // Listing the sub-keys makes a missing key fail with NoSuchKeyException before the value
	  // read, so key and value errors are reported separately.
	  registryKey.getSubKeys();
	  return registryKey.getStringValue(keyValue);
	}
	catch (NoSuchKeyException e)
	{
	  if (!(checkForSubKeys))
	  {
	    //Log message in justLogger
	    logMessage("HCVWA0320W", COLLECTOR_MESSAGE_CATALOG, "Registry key {0} was not found in the Windows registry.",
				 new Object[] {key});
	  }
	}
	catch (NoSuchValueException e)
	{
	  //Log message in justLogger
	  logMessage("HCVWA0321W", COLLECTOR_MESSAGE_CATALOG, "Registry value {0} does not exist for the key {1} in the Windows registry.",
			 new Object[] {keyValue, key});
	}
	catch (RegistryException e)
	{
	  //Log message in justLogger
	  logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG,
			 "An error occurred while obtaining the {0} information from the registry.",
			 new Object[] {key + "\\" + keyValue});
	}
	// Reached after any of the caught registry failures, so callers must treat null as "not
	// available".
	return null;
  }
  
}
