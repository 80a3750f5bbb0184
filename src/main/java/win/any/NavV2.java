/*
 * Collects one row of antivirus status for a Windows host into the single WIN_NAV_V2 table, mostly
 * from registry values plus the output of a VBScript run through cscript. internalExecute first
 * finds the install directory and asks the script for the file version of Rtvscan.exe there. That
 * version string and the wow64 flag then pick every later registry path: the _11 keys, the
 * SystemTime keys for a leading "5", or the default keys. It then fills the protection flags,
 * process checks, update schedule, definition date and version, engine version, last scan time and
 * parent server, each in its own try block, so most registry misses leave a null or "0" cell
 * instead of failing the run. executeV2 wraps all of this and turns exceptions into error
 * messages.
 */
package win.any;

import any.common.CollectorException;
import any.common.Logger;
import any.common.RuntimeHelper;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.CharConversionException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import win.utils.NoSuchKeyException;
import win.utils.NoSuchValueException;
import win.utils.RegistryException;
import win.utils.RegistryKey;

/**
 * Description: Returns Norton AntiVirus or Symantec AntiVirus scan information. <p>
 * Command: GetLongPathName.exe <p>
 * Registry Keys: various
 */

public class NavV2 extends com.ibm.jac.CollectorV2 {
	private static final int _release = 8;
	private final String _collectorName = this.getClass().getName();
	/**
	 * Used to build the relative script path .\scripts\<name>\NavV2.vbs for every cscript call, so
	 * the process working directory must contain that scripts folder.
	 */
	private final String _runningCollectorName = RuntimeHelper.getRunningCollectorName(this);
	/**
	 * Catalog for the collector-specific HCVWA01xx warnings; common errors use
	 * COMMON_MESSAGE_CATALOG instead.
	 */
	private final String COLLECTOR_MESSAGE_CATALOG = _collectorName + "Messages";
	private static final String[] _tableName = new String[]{"WIN_NAV_V2"};
	private static final String _description = "Description: Returns Norton AntiVirus or Symantec AntiVirus scan information. \n Command: GetLongPathName.exe \n Registry Keys: various";
	/**
	 * Shared by the LAST_VIRUS_DEFN_DAT_VERSION column width and the truncation in
	 * getVirusDefVersionFromDefinfoFile, so the version read from the file always fits the column.
	 */
	private static final int VIRUS_DEFN_VALUE_MAX_SIZE = 12;
	/**
	 * Column order here is the index order of newRow in internalExecute, so inserting or moving a
	 * column needs the same change there; the INTEGER and TIMESTAMP columns take width 0 or 1 as
	 * given.
	 */
	private static final CollectorTable.Column[][] _tableDefinition = {{
		new CollectorTable.Column("NAV_CLIENT_VERSION",Types.VARCHAR,50),
		new CollectorTable.Column("LIVE_UPDATE_TIME",Types.VARCHAR,5),
		new CollectorTable.Column("LIVE_UPDATE_DAY_OF_WEEK",Types.INTEGER,0),
		new CollectorTable.Column("LIVE_UPDATE_DATE_OF_MONTH",Types.INTEGER,0),
		new CollectorTable.Column("LAST_VIRUS_DEFN_UPDATE",Types.TIMESTAMP,0),
		new CollectorTable.Column("LAST_SCAN_DATE",Types.TIMESTAMP,0),
		new CollectorTable.Column("FILES_AUTOPROTECT_ENABLED",Types.INTEGER,1),
		new CollectorTable.Column("OTHER_MAIL_AUTOPROTECT_ENABLED",Types.INTEGER,1),
		new CollectorTable.Column("LOTUS_AUTOPROTECT_ENABLED",Types.INTEGER,1),
		new CollectorTable.Column("AUTOPROTECTION_RUNNING",Types.INTEGER,1),
		new CollectorTable.Column("VIRUS_DEF_WATCH_RUNNING",Types.INTEGER,1),
		new CollectorTable.Column("PARENT_SERVER",Types.VARCHAR,50),
		new CollectorTable.Column("LIVE_UPDATE_CONTINOUSLY",Types.INTEGER,0),
		new CollectorTable.Column("LIVE_UPDATE_EVERY_HOUR",Types.INTEGER,0),
		new CollectorTable.Column("LAST_VIRUS_DEFN_DAT_VERSION",Types.VARCHAR,VIRUS_DEFN_VALUE_MAX_SIZE),
		new CollectorTable.Column("SCAN_ENGINE_VERSION",Types.VARCHAR,15)
	}};
	private static final String[] _compatibleOS = {"Windows"};
	/**
	 * Tried first; when it exists only its subkey enumeration is kept, and the subkeys are later
	 * searched for an InstallDir value.
	 */
	private static final String SAV_S_INSTALL_PATH_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Symantec AntiVirus\\Install";
	/**
	 * Tried only when the key above is missing, and handled the same way.
	 */
	private static final String NAV_S_INSTALL_PATH_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Norton AntiVirus NT\\Install";
	private static final String S_INSTALL_PATH_KEY_VALUE = "InstallDir";	
	/**
	 * Last resort for the install path: its Home Directory value holds the path directly, and if
	 * this key is missing too the run ends with the not-installed warning.
	 */
	private static final String NAVCE_INSTALL_PATH_KEY =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion";
	/**
	 * Windows 2003/2008 64 bits has different registry value
	 */
	private static final String NAVCE_INSTALL_PATH_KEY_WIN2003_WIN2008_64 =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432NODE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion";
	private static final String NAVCE_INSTALL_PATH_KEY_VALUE = "Home Directory";
	private static final String LIVE_UPDATE_KEY =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion\\PatternManager\\Schedule";
	/**
	 * Windows 2003/2008 64 bits has different registry value
	 */
	private static final String LIVE_UPDATE_KEY_WIN2003_WIN2008_64 =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432NODE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion\\PatternManager\\Schedule";
	/**
	 * The _11 keys are chosen when the client version begins with "11"; they have no 64-bit
	 * variant and take precedence over the wow64 keys wherever both could apply.
	 */
	private static final String LIVE_UPDATE_KEY_11 =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Symantec Endpoint Protection\\LiveUpdate\\Schedule";
	private static final String LIVE_UPDATE_ENABLED_KEY_VALUE = "Enabled";
	private static final String LIVE_UPDATE_KEY_VALUE = "Type";
	private static final String V5_VIRUS_DEFN_UPDATE_KEY =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Norton Antivirus\\Virus Defs\\LastUpdate";
	private static final String V5_VIRUS_DEFN_UPDATE_KEY_VALUE = "SystemTime";
	private static final String VIRUS_DEFN_UPDATE_KEY =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion";
	/**
	 * Windows 2003/2008 64 bits has different registry value
	 */
	private static final String VIRUS_DEFN_UPDATE_KEY_WIN2003_WIN2008_64 =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432NODE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion";
	private static final String VIRUS_DEFN_UPDATE_KEY_11 =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Symantec Endpoint Protection\\AV";
	private static final String VIRUS_DEFN_UPDATE_KEY_VALUE = "PatternFileDate";
	/**
	 * Read for every client version and with no wow64 variant; its AVENGEDEFS value names the
	 * folder that holds definfo.dat.
	 */
	private static final String VIRUS_DEFN_DIR_KEY =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\InstalledApps";
	private static final String VIRUS_DEFN_DIR_KEY_VALUE = "AVENGEDEFS";
	private static final String VIRUS_DEFN_FILE = "definfo.dat";
	/**
	 * Prefix of the definfo.dat line whose remainder is taken as the definitions version.
	 */
	private static final String VIRUS_DEFN_PATTERN = "CurDefs=";
	private static final String SCAN_ENGINE_VERSION_KEY =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion";
	/**
	 * Windows 2003/2008 64 bits has different registry value
	 */
	private static final String SCAN_ENGINE_VERSION_KEY_WIN2003_WIN2008_64 =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432NODE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion";
	private static final String SCAN_ENGINE_VERSION_KEY_11 =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Symantec Endpoint Protection\\AV";
	private static final String SCAN_ENGINE_VERSION_KEY_VALUE =
		"ScanEngineVersion";
	/**
	 * Used only when the client version starts with 5; its SystemTime value is parsed as
	 * little-endian hex byte pairs.
	 */
	private static final String V5_LAST_SCAN_DATE_KEY =
		"HKEY_LOCAL_MACHINE\\Software\\Symantec\\Norton Antivirus\\LastScan";
	private static final String V5_LAST_SCAN_DATE_KEY_VALUE = "SystemTime";
	private static final String LAST_SCAN_DATE_KEY =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion";
	/**
	 * Windows 2003/2008 64 bits has different registry value
	 */
	private static final String LAST_SCAN_DATE_KEY_WIN2003_WIN2008_64 =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432NODE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion";
	private static final String LAST_SCAN_DATE_KEY_11 =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Symantec Endpoint Protection\\AV";
	private static final String LAST_SCAN_DATE_KEY_VALUE = "TimeOfLastScan";
	private static final String FILES_PROTECTION_KEY =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion"
		+ "\\Storages\\Filesystem\\RealTimeScan";
	/**
	 * Windows 2003/2008 64 bits has different registry value
	 */
	private static final String FILES_PROTECTION_KEY_WIN2003_WIN2008_64 =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432NODE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion"
		+ "\\Storages\\Filesystem\\RealTimeScan";
	private static final String FILES_PROTECTION_KEY_11 =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Symantec Endpoint Protection\\AV"
		+ "\\Storages\\Filesystem\\RealTimeScan";
	/**
	 * All three OnOff values go through whetherOnOff, which counts only the exact text 0x00000001
	 * as on.
	 */
	private static final String FILES_PROTECTION_KEY_VALUE = "OnOff";
	private static final String OTHER_EMAIL_PROTECT_KEY =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion"
		+ "\\Storages\\InternetMail\\RealTimeScan";
	/**
	 * Windows 2003/2008 64 bits has different registry value
	 */
	private static final String OTHER_EMAIL_PROTECT_KEY_WIN2003_WIN2008_64 =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432NODE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion"
		+ "\\Storages\\InternetMail\\RealTimeScan";
	private static final String OTHER_EMAIL_PROTECT_KEY_11 =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Symantec Endpoint Protection\\AV"
		+ "\\Storages\\InternetMail\\RealTimeScan";
	private static final String OTHER_EMAIL_PROTECT_KEY_VALUE = "OnOff";
	private static final String LOTUSNOTES_PROTECT_KEY =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion"
		+ "\\Storages\\LotusNotes\\RealTimeScan";
	/**
	 * Windows 2003/2008 64 bits has different registry value
	 */
	private static final String LOTUSNOTES_PROTECT_KEY_WIN2003_WIN2008_64 =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432NODE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion"
		+ "\\Storages\\LotusNotes\\RealTimeScan";
	private static final String LOTUSNOTES_PROTECT_KEY_11 =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Symantec Endpoint Protection\\AV"
		+ "\\Storages\\LotusNotes\\RealTimeScan";
	private static final String LOTUSNOTES_PROTECT_KEY_VALUE = "OnOff";
	private static final String PARENT_SERVER =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion";
	/**
	 * Windows 2003/2008 64 bits has different registry value
	 */
	private static final String PARENT_SERVER_WIN2003_WIN2008_64 =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432NODE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion";
	/**
	 * Read from the registry only for non-11 versions; version 11 takes the parent server from the
	 * XML file in the install directory.
	 */
	private static final String PARENT_SERVER_VALUE = "Parent";
	private static final String PATH_SEPARATOR = "\\";
	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
	/**
	 * Label passed to entry, exit and stackTrace for executeV2 and internalExecute, and also by
	 * checkProcessRunning before it throws.
	 */
	private static final String EXECUTE_METHOD_NAME = "executeV2()";
	private static final String VBS_SCRIPT = "NavV2.vbs";
	private Logger log = new Logger(this);
	/**
	 * Fixed when the collector is constructed; both isWin2003200864 and the wow64 decision in
	 * internalExecute depend on it.
	 */
	private boolean is32Bit = !RuntimeHelper.is64BitArchitecture();	

	public int getReleaseNumber() {
		return _release;
	}

	public String[] getCompatibleOS() {
		return _compatibleOS;
	}

	public String getDescription() {
		return _description;
	}

	/**
	 * The collector takes no parameters, so an empty Vector is returned.
	 */
	public Vector getParameters() {
		Vector v = new Vector();

		return (v);
	}

	/**
	 * Builds fresh table objects on each call: one CollectorTable per entry of _tableName, with
	 * columns added in _tableDefinition order, which internalExecute relies on for the header
	 * names and row positions.
	 */
	public CollectorV2.CollectorTable[] getTables() {
		CollectorV2.CollectorTable[] tables = new CollectorV2.CollectorTable[_tableName.length];

		for (int i = 0; i < _tableName.length; i++) {
			tables[i] = new CollectorV2.CollectorTable(_tableName[i]);
		}
		for (int i = 0; i < _tableName.length; i++) {
			for (int j = 0; j < _tableDefinition[i].length; j++) {
				tables[i].addColumn(_tableDefinition[i][j]);
			}
		}
		return tables;
	}

	/**
	 * Formats a minute count as zero-padded HH:MM, e.g. 65 gives "01:05" and 720 gives "12:00";
	 * hours are not wrapped at 24, so 1500 gives "25:00".
	 */
	private String minToHour(int min) {
		entryExit(this, "minToHour(int)");
		String time = "";
		int hour, minute;
		hour = min / 60;
		minute = min % 60;
		time =
			(hour < 10 ? "0" + hour : "" + hour)
				+ ":"
				+ (minute < 10 ? "0" + minute : "" + minute);
		return time;

	}


    /**
     * Returns the minutes of day which the scheduled update will fall on
     * @param key : the instance key "....Live Update\Schedule"
     * @return : the hour and minute, a string in 00:00 format
     * @throws RegistryException
     */
	private String getMinOfDay(RegistryKey key) throws Exception
	{
	  final String MINOFDAY = "MinofDay";
	  entryExit(this, "getMinOfDay(RegistryKey)");
	  String minutesofDayHex;
       /* Minutes of day is a hex string format: dword:000002d0
          Represents minutes of the day the scheduled update will fall on.
          e.g. 0x2d0 = 720 min = 12:00, 
                    0x51c = 1308 min = 21:48 pm
                    0xa0 = 160 min = 2:40 am
        */
	  minutesofDayHex = key.getStringValue(MINOFDAY);
	  log.info("MinOfDay is '" + minutesofDayHex + "'");
	  // Keeps only the text after the last 'x', so "0x000002d0" reduces to "000002d0", which
	  // parses as 720; with no 'x' the whole string is parsed. Non-hex text throws
	  // NumberFormatException, which no registry catch in internalExecute handles, so it reaches
	  // executeV2.
	  final String NO_X_HEX_VALUE = minutesofDayHex.substring(minutesofDayHex.lastIndexOf('x') + 1);
	  int minutesOfDay = Integer.parseInt(NO_X_HEX_VALUE, 16);
	  return minToHour(minutesOfDay);
	}

    // Get onOff/ enabled or disabled
	private String whetherOnOff(String KeyName, String onOffValue)
	throws NoSuchKeyException, NoSuchValueException, RegistryException
	{
		// Opens KeyName and reads onOffValue as a string. Only the exact text "0x00000001" yields
		// "1"; any other value, including null or "0x00000000", yields "0". A missing key or value
		// propagates to the caller, which uses its count to tell which flag failed.
		entry(this, "whetherOnOff");
		log.debug("Checking onOff status of key: '" + KeyName + "', value: '" + onOffValue + "'.");
		String onOff = "0";
		RegistryKey key = new RegistryKey(KeyName, true);
		String value = key.getStringValue(onOffValue);
		if ((value != null) && value.equals("0x00000001")) {
			onOff = "1";
		}
		log.debug("The onOff status is: '" + onOff + "'.");
		exit(this, "whetherOnOff");
		return onOff;
	}
	
	/**
	 * Asks the script whether processName is running and returns "1" or "0". All of stderr is
	 * drained before stdout is read, and any stderr text becomes an HCVHC0018E error; otherwise
	 * only the first stdout line is inspected.
	 */
	private String checkProcessRunning(String processName) throws IOException, CollectorException {
		// The /nologo switch keeps the cscript banner out of stdout, so the first line read is the
		// script's own answer.
		final String command = "cscript /nologo .\\scripts\\"+_runningCollectorName+"\\"+VBS_SCRIPT + " /PROC_NAME:" + processName;
		log.debug("command = "+command);
		BufferedReader errorBufferedReader = null;
		BufferedReader bufferedReader = null;
		Process p = null;
		String line = null;
		
		String errorLine = "", errorText = "";
		try {
			p = Runtime.getRuntime().exec(command);
			bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			errorBufferedReader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			while ((errorLine=errorBufferedReader.readLine()) != null) {
				errorText += errorLine;
			}
			if(errorText.length()>0) {
				exit(this, EXECUTE_METHOD_NAME);
				throw new CollectorException("HCVHC0018E", COMMON_MESSAGE_CATALOG, 
					"Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
					new Object[] {command, errorText});
			}
			line = bufferedReader.readLine();
			// Empty output is turned into "" so the checks below don't meet a null, and it then
			// falls into the unexpected-output error.
			if (line == null) line = "";
		} finally {
			// Cleanup waits for the script, closes both readers and destroys the process. Any
			// failure here is logged and swallowed, including a null p when exec itself threw, so
			// an exception from the try block still propagates.
			try {
				p.waitFor();
				if (bufferedReader != null) {
					bufferedReader.close();
				}
				if (errorBufferedReader != null) {
					errorBufferedReader.close();
				}
				p.destroy();
			} catch (InterruptedException e) {
				stackTrace(e, this, "checkProcessRunning");
				e.printStackTrace();
			} catch (Exception e) {
				stackTrace(e, this, "checkProcessRunning");	
			}
		}
		log.debug("tasklist output: '"+line+"'");
		// Output forms: "Input Error:" means the script could not run; a line starting with
		// "Value" is split on whitespace and its third token compared with processName; the exact
		// not-running message gives "0"; anything else is an HCVHC0013E error.
		if (line.startsWith("Input Error:")) {
			exit(this, EXECUTE_METHOD_NAME);
			throw new CollectorException("HCVHC0012E", COMMON_MESSAGE_CATALOG, 
				"An error occurred attempting to run the following executable file: {0}.", 
				new Object[] {VBS_SCRIPT});
		} else if(line.startsWith("Value")) {
			StringTokenizer st = new StringTokenizer(line);
			try {
				// skip first 2 elements: 
				//Value
				//Property
				st.nextElement();
				st.nextElement();
				// E.g. "Value Property abc.exe" checked against "ABC.EXE" gives "1" because case
				// is ignored; a line holding only "Value Property" runs out of tokens and the
				// catch returns "0".
				if(processName.equalsIgnoreCase((String)st.nextElement()))
					return "1";
				else
					return "0";
			}
			catch(NoSuchElementException e){
				return "0";
			}
		} else if(line.equalsIgnoreCase("INFO: The process is not running")) {
			return "0";
		} else {
			log.debug("Unexpected output: '"+line+"'");
			throw new CollectorException("HCVHC0013E", COMMON_MESSAGE_CATALOG, 
				"An error occurred when attempting to read the output from the following executable file: {0}.", 
				new Object[] {VBS_SCRIPT+"\n"+line});
		}
	}

	/**
	 * Returns the table with its header row of column names, plus one data row when the product is
	 * found; the not-installed paths return the header only. CollectorException and any other
	 * exception propagate to executeV2.
	 */
	public Message[] internalExecute() throws Exception {
		// Flags start as "0" so that a check skipped after an earlier failure reports off rather
		// than null.
		String lotusNotesAutoProtect = "0", fileSystemAutoProtect = "0", internetEmailProtection = "0", virusDefWatchRunning = "0", autoProtectRunning = "0";
		
		Process p = null;
		BufferedReader navInput = null, errorBufferedReader = null;
		entry(this, EXECUTE_METHOD_NAME);
		Message[] results = new Message[_tableName.length];
		Vector[] columns = new Vector[_tableName.length];
		CollectorV2.CollectorTable[] tables;
		tables = getTables();
		// Header row first: the column names, in definition order, become the first element of
		// each data vector and survive every return path.
		for (int i = 0; i < _tableName.length; i++) {
			results[i] = new Message(_tableName[i]);
			columns[i] = tables[i].getColumns();
			String[] columnString = new String[columns[i].size()];
			for (int j = 0; j < columns[i].size(); j++) {
				columnString[j] = ((CollectorV2.CollectorTable.Column)columns[i].elementAt(j)).getName();
			}
			results[i].getDataVector().addElement(columnString);
		}
		RegistryKey instanceKey = null;
		RegistryKey parentkey = null;
		String navInputData;
		String nav_client_version= "";
		String liveUpdateTime= null;
		Integer liveUpdateDayOfWeek= null; Integer liveUpdateDayOfMonth= null;
		String lastVirusDefnUpdate = "";
		String whenLastScanned="";
		Timestamp last_scan_date=null;
		Integer live_update_contin=null;
		Integer live_update_hour=null;
		String scanEngineVersion = null;
		Object parentServer=null;
		String lastVirusDefnValue  = null;
		String virusDefnDirValue  = null;
		java.sql.Timestamp last_virus_defn_update = null;
		String virus_defn_version=null;

		boolean wow64 = false;
		boolean installPathFound = false;
		Enumeration children = null;

		// Stays empty unless the fallback key supplies Home Directory or the subkey scan below
		// finds InstallDir.
		String s_install_path = "";
				
		String version5 = "";
		String defaultVersion = "8.0";
		String liveUpdateKey = ""; 
		String virusDefUpdateKey = "";
		String lastScanDateKey = ""; 
		String lastScanDateValue = "";
		String fileSystemAutoProtectKey = ""; 
		String internetEmailProtectionKey = ""; 
		String lotusNotesAutoProtectKey = "";
		boolean isVersion11 = false;

		log.debug("Trying to get SAV installation path.");

		// The outer try maps a missing key or value anywhere in install detection to the
		// not-installed warning and a header-only result; any other registry error becomes a
		// CollectorException.
		try {
			try {
				// wow64 is true only when the architecture is not 32-bit and os.name starts with
				// Windows Server 2003 or 2008; it selects the WOW6432NODE variants of the non-11
				// keys.
				wow64 = is32Bit ? false : isWin2003200864();
				
				// A missing key here is ignored so that the next candidate is tried;
				// installPathFound records which branch succeeded.
				instanceKey = new RegistryKey(SAV_S_INSTALL_PATH_KEY, true);

				children = instanceKey.keyElements();

				installPathFound = true;
				log.debug("Using registry key: "+SAV_S_INSTALL_PATH_KEY);
			} catch (NoSuchKeyException e) {
			}
					
			if (installPathFound == false) {
				try {
					instanceKey = new RegistryKey(NAV_S_INSTALL_PATH_KEY, true);
					
					children = instanceKey.keyElements();

					installPathFound = true;
					log.debug("Using registry key: "+NAV_S_INSTALL_PATH_KEY);
				} catch (NoSuchKeyException e) {
				}
			}
			
			// Neither Install key exists, so Home Directory is read from the 64-bit or the plain
			// key; a missing key here reaches the outer NoSuchKeyException catch.
			if (installPathFound == false) {
				if (wow64) {
					instanceKey = new RegistryKey(NAVCE_INSTALL_PATH_KEY_WIN2003_WIN2008_64, true);
					s_install_path = instanceKey.getStringValue(NAVCE_INSTALL_PATH_KEY_VALUE);
				} else {
					instanceKey = new RegistryKey(NAVCE_INSTALL_PATH_KEY, true);
					s_install_path = instanceKey.getStringValue(NAVCE_INSTALL_PATH_KEY_VALUE);
				}

				installPathFound = true;
				log.debug("Using registry key: "+NAVCE_INSTALL_PATH_KEY);
			}
	        // When no path was read directly, the Install key's subkeys are searched. Each subkey
	        // is read in turn and the last InstallDir read wins. A subkey without InstallDir
	        // throws NoSuchValueException, which ends the run as not installed. If no enumeration
	        // was obtained, or it is empty, an HCVHC0013E error is raised instead.
	        if (s_install_path == null || s_install_path.trim().length() == 0) {
	        	if (instanceKey != null && children != null && children.hasMoreElements()) {
					while (children.hasMoreElements()) {
						String keyname = (String)children.nextElement();
		            	parentkey = instanceKey.getSubKey(keyname);
						
		            	if (parentkey == null) {
							throw new CollectorException("HCVHC0013E", COMMON_MESSAGE_CATALOG, 
								"An error occurred when attempting to read the output from the following executable file: {0}.", 
								new Object[] {"GetRegistrySubKeys.exe"});
	        			}
	                
	            		s_install_path = parentkey.getStringValue(S_INSTALL_PATH_KEY_VALUE);
	            	}
				} else {
					throw new CollectorException("HCVHC0013E", COMMON_MESSAGE_CATALOG, 
						"An error occurred when attempting to read the output from the following executable file: {0}.", 
						new Object[] {"GetRegistrySubKeys.exe"});
				}
	        }
			
			log.debug("SAV installation path: '" + s_install_path + "'");
			
			log.debug("Trying to get rtvscan.exe file version using "+VBS_SCRIPT+".");

			try {
				// Asks the script for the file version of Rtvscan.exe under the install path; the
				// path is quoted so spaces in it survive the command line.
				final String command = "cscript /nologo .\\scripts\\"+_runningCollectorName+"\\"+VBS_SCRIPT + " /FILEPATH:\"" + s_install_path + PATH_SEPARATOR + "Rtvscan.exe\"";
				log.debug("About to execute: '" + command + "'");
				p = Runtime.getRuntime().exec(command);
				navInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
				errorBufferedReader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
				String errorLine = null, errorText = "";
				// stderr is drained first and any text there is fatal; an IOException from
				// starting or reading the process becomes HCVHC0012E.
				while ((errorLine=errorBufferedReader.readLine()) != null) {
					errorText += errorLine;
				}
				if(errorText.length()>0) {
					log.debug("Error message from " + VBS_SCRIPT + " is: '" + errorText + "'.");
					exit(this, EXECUTE_METHOD_NAME);
					throw new CollectorException("HCVHC0018E", COMMON_MESSAGE_CATALOG, 
						"Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
						new Object[] {command, errorText});
				}
			} catch (IOException ioe1) {
				stackTrace(ioe1, this, EXECUTE_METHOD_NAME);
				exit(this, EXECUTE_METHOD_NAME);
				throw new CollectorException("HCVHC0012E", COMMON_MESSAGE_CATALOG, 
					"An error occurred attempting to run the following executable file: {0}.", 
					new Object[] {VBS_SCRIPT});
			}		

			// Only the first stdout line is used. Blank output and "Input Error:" are errors.
			// "ERROR:" is taken to mean the product is absent and returns the header-only result,
			// with the finally block still closing the streams.
			navInputData = navInput.readLine(); 
	        log.debug("vbs input: '" + navInputData + "'");
	        
	        if(navInputData == null || navInputData.trim().length() == 0) {
	        	log.debug("No output from version check.");
				throw new CollectorException("HCVHC0013E", COMMON_MESSAGE_CATALOG, 
					"An error occurred when attempting to read the output from the following executable file: {0}.", 
					new Object[] {VBS_SCRIPT});
	        } else if (navInputData.startsWith("ERROR:")) {
				logMessage("HCVWA0102W", COLLECTOR_MESSAGE_CATALOG,
					"Neither Norton AntiVirus nor Symantec AntiVirus software is installed on this system.");
	            return results;
	        } else if (navInputData.startsWith("Input Error:")) {
				exit(this, EXECUTE_METHOD_NAME);
				throw new CollectorException("HCVHC0012E", COMMON_MESSAGE_CATALOG, 
					"An error occurred attempting to run the following executable file: {0}.", 
					new Object[] {VBS_SCRIPT});
	        }

	        // E.g. a version beginning "11." selects the version 11 keys below, and one beginning
	        // "5" selects the SystemTime formats.
	        nav_client_version = navInputData; // any other output is the client version
		    log.info("s_install_path is '" + s_install_path + "'");
		    log.debug("nav_client_version is '" + nav_client_version + "'");
		} catch (NoSuchKeyException nske) {
			logMessage("HCVWA0102W", COLLECTOR_MESSAGE_CATALOG,
				"Neither Norton AntiVirus nor Symantec AntiVirus software is installed on this system.");
			stackTrace(nske, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);
			return results;
		} catch (NoSuchValueException nsve) {
			logMessage("HCVWA0102W", COLLECTOR_MESSAGE_CATALOG,
				"Neither Norton AntiVirus nor Symantec AntiVirus software is installed on this system.");
			stackTrace(nsve, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);
			return results;
		} catch (RegistryException re) {
			logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG,
				"An error occurred while obtaining the {0} information from the registry.",
				new Object[] {"NAV_CLIENT_VERSION"});
			stackTrace(re, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);
			throw new CollectorException(re.getMessageKey(), re.getMessageCatalog(), re.getMessage(), re.getMessageParameters());
		} finally {
			// Closes both readers and destroys the process on every exit from the block, including
			// the early returns; errors during cleanup are ignored.
			try {
				if (navInput != null) {
					navInput.close();
				}
				if (errorBufferedReader != null) {
					errorBufferedReader.close();
				}
				if (p != null) {
					p.destroy();
				}
			} catch(Exception e){}
		}

        if(nav_client_version == null)
			nav_client_version = defaultVersion;
			
        if (nav_client_version.startsWith("11")) { // Version 11
        	isVersion11 = true;
        }

        // This try catches only the IOException thrown by the process checks; registry errors are
        // handled by the inner catches, and the bare Exception in the default branches goes on to
        // executeV2.
        try {
        	if (isVersion11) {
        		fileSystemAutoProtectKey = FILES_PROTECTION_KEY_11; 
        		internetEmailProtectionKey = OTHER_EMAIL_PROTECT_KEY_11; 
        		lotusNotesAutoProtectKey = LOTUSNOTES_PROTECT_KEY_11;
        	} else {
        		fileSystemAutoProtectKey = FILES_PROTECTION_KEY;
        		internetEmailProtectionKey = OTHER_EMAIL_PROTECT_KEY;
        		lotusNotesAutoProtectKey = LOTUSNOTES_PROTECT_KEY;
                
        		// The wow64 variants apply only to non-11 versions; the version 11 keys are used
        		// as they are.
        		if (wow64) {
        			fileSystemAutoProtectKey = FILES_PROTECTION_KEY_WIN2003_WIN2008_64;
        			internetEmailProtectionKey = OTHER_EMAIL_PROTECT_KEY_WIN2003_WIN2008_64;
        			lotusNotesAutoProtectKey = LOTUSNOTES_PROTECT_KEY_WIN2003_WIN2008_64;
        		}
        	}
			
			// update fileSystemAutoProtect, internetEmailProtection, lotusNotesProtection
			// count tells which of the three lookups failed
			int count = 0;
			String value = "", key = "";
			// The three lookups run in order and stop at the first failure, so a failure at count
			// 0 also leaves the other two flags at their initial "0". E.g. a missing email key
			// (count 1) keeps the file-system result and logs HCVWA0100W naming that key.
			try {
				count = 0;
				value = FILES_PROTECTION_KEY_VALUE;
				key = fileSystemAutoProtectKey;
				fileSystemAutoProtect = whetherOnOff(key, value);
				count = 1;
				value = OTHER_EMAIL_PROTECT_KEY_VALUE;
				key = internetEmailProtectionKey;
				internetEmailProtection = whetherOnOff(key, value);
				count = 2;
				value = LOTUSNOTES_PROTECT_KEY_VALUE;
				key = lotusNotesAutoProtectKey;
				lotusNotesAutoProtect = whetherOnOff(key, value);
			} catch (NoSuchKeyException nske) {
				switch (count) {
					case 0:
						logMessage("HCVWA0100W", COLLECTOR_MESSAGE_CATALOG,
							"Registry key {0} was not found in the Windows registry.",
							new Object[] {key});
						fileSystemAutoProtect = "0";
						break;
					case 1:
						logMessage("HCVWA0100W", COLLECTOR_MESSAGE_CATALOG,
							"Registry key {0} was not found in the Windows registry.",
							new Object[] {key});
						internetEmailProtection = "0";
						break;
					case 2:
						logMessage("HCVWA0100W", COLLECTOR_MESSAGE_CATALOG,
							"Registry key {0} was not found in the Windows registry.",
							new Object[] {key});
						lotusNotesAutoProtect = "0";
						break;
					default:
						throw new Exception();
				}
			} catch (NoSuchValueException nsve) {
				switch (count) {
					case 0:
						logMessage("HCVWA0101W", COLLECTOR_MESSAGE_CATALOG,
							"Registry value {0} does not exist for the key {1} in the Windows registry.",
							new Object[] {value, key});
						fileSystemAutoProtect = "0";
						break;
					case 1:
						logMessage("HCVWA0101W", COLLECTOR_MESSAGE_CATALOG,
							"Registry value {0} does not exist for the key {1} in the Windows registry.",
							new Object[] {value, key});
						internetEmailProtection = "0";
						break;
					case 2:
						logMessage("HCVWA0101W", COLLECTOR_MESSAGE_CATALOG,
							"Registry value {0} does not exist for the key {1} in the Windows registry.",
							new Object[] {value, key});
						lotusNotesAutoProtect = "0";
						break;
					default:
						throw new Exception();
				}
			} catch (RegistryException re) {
				switch (count) {
					case 0:
						// General registry errors are logged under a fixed label per flag rather
						// than the key path, and the run continues.
						logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG,
							"An error occurred while obtaining the {0} information from the registry.",
							new Object[] {"FILE_SYSTEM_PROTECT_KEY"});
						fileSystemAutoProtect = "0";
						break;
					case 1:
						logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG,
							"An error occurred while obtaining the {0} information from the registry.",
							new Object[] {"OTHER_EMAIL_PROTECT_KEY"});
						internetEmailProtection = "0";
						break;
					case 2:
						logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG,
							"An error occurred while obtaining the {0} information from the registry.",
							new Object[] {"LOTUSNOTES_PROTECT_KEY"});
						lotusNotesAutoProtect = "0";
						break;
					default:
						throw new Exception();
				}
			}
			log.info("fileSystemAutoProtection = " + fileSystemAutoProtect);
			log.info("internetEmailProtection = " + internetEmailProtection);
			log.info("lotusNotesProtection = " + lotusNotesAutoProtect);
			
			// An IOException from any of these checks becomes HCVHC0013E. For version 11 only, a
			// "0" for DefWatch.exe gets a second check against LUALL.EXE, whose result replaces
			// it.
			autoProtectRunning = checkProcessRunning("Rtvscan.exe");
			virusDefWatchRunning = checkProcessRunning("DefWatch.exe");
			if ("0".equals(virusDefWatchRunning) && nav_client_version.startsWith("11")) {
				log.debug("Checking whether Symantec Endpoint Protection Live Update is running.");
				virusDefWatchRunning = checkProcessRunning("LUALL.EXE");
			}
		} catch (IOException ioe1) {
			stackTrace(ioe1, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);
			throw new CollectorException("HCVHC0013E", COMMON_MESSAGE_CATALOG, 
				"An error occurred when attempting to read the output from the following executable file: {0}.", 
				new Object[] {VBS_SCRIPT});
		}
				
		liveUpdateKey = LIVE_UPDATE_KEY;
				
		// The wow64 variant is picked here, and for version 11 it is replaced inside the try, so
		// the version 11 key always wins.
		if (wow64) {
			liveUpdateKey = LIVE_UPDATE_KEY_WIN2003_WIN2008_64;
		}

		try {
			RegistryKey updateKey = null;
			if(isVersion11) {
				liveUpdateKey = LIVE_UPDATE_KEY_11;
			}
            
			updateKey = new RegistryKey(liveUpdateKey, true);
			String enabled;
			updateKey.getValue(LIVE_UPDATE_ENABLED_KEY_VALUE);
			enabled = updateKey.getStringValue(LIVE_UPDATE_ENABLED_KEY_VALUE);
			log.info("Schedule update enabled: '" + enabled + "'");
			// Any '1' character in the Enabled string counts as enabled, so "0x00000001" passes; a
			// disabled schedule leaves every schedule column null.
			if (enabled.indexOf("1") != -1) {
				RegistryKey key;
				updateKey.getValue(LIVE_UPDATE_KEY_VALUE);
				key = new RegistryKey(liveUpdateKey, true);
				// The schedule type is the last byte of the raw Type data. Types 1 to 5 are daily,
				// weekly, monthly, hourly and continuous; any other value fills no schedule
				// column.
				byte[] bytes = key.getValue(LIVE_UPDATE_KEY_VALUE).getByteData();
				int scheduleType = 0;
				try {
					// An empty array is treated as if no value is returned.
					scheduleType = bytes[bytes.length-1];
					log.info("Type is '" + scheduleType + "'");
				}
				catch(ArrayIndexOutOfBoundsException e){}
                                         // type = 01 means daily; 02: every week

				switch (scheduleType) {
					case 0x01://Daily
						liveUpdateTime = getMinOfDay(key);
						break;
					case 0x02://Weekly
						String DayOfWeek = key.getStringValue("DayOfWeek");
						log.info("DayOfWeek is '" + DayOfWeek + "'");
						int dayOfWeek;
						try {
							// Only the last character of DayOfWeek is read, as a decimal digit,
							// e.g. "0x00000003" gives 3. An empty string gives 0, and a non-digit
							// last character throws NumberFormatException out to executeV2.
							dayOfWeek = Integer.parseInt(DayOfWeek.substring(DayOfWeek.length() - 1));
						} catch (StringIndexOutOfBoundsException e) {
							dayOfWeek = 0;
						}
						log.info("DayOfWeek is '" + dayOfWeek + "'");
						liveUpdateTime = getMinOfDay(key);
						liveUpdateDayOfWeek = new Integer(dayOfWeek);
						break;
					case 0x03://Monthly
						String DayOfMonth = key.getStringValue("DayOfMonth");
						// DayOfMonth is hex after the last 'x', e.g. "0x0000000f" gives 15; the
						// time of day comes from MinofDay as for the other scheduled types.
						final String NO_X_HEX_VALUE = DayOfMonth.substring(DayOfMonth.lastIndexOf('x') + 1);
						int dayOfMonth = Integer.parseInt(NO_X_HEX_VALUE, 16);
						liveUpdateTime = getMinOfDay(key);
						liveUpdateDayOfMonth = new Integer(dayOfMonth);
						break;
					case 0x04://Hourly
						String FrequencyInterval = key.getStringValue("FrequencyInterval");
						final String FREQUENCY_INTERVAL = FrequencyInterval.substring(FrequencyInterval.lastIndexOf('x') + 1);
						// FrequencyInterval is a hex minute count cut down to whole hours by
						// integer division, e.g. 0xb4 = 180 gives 3 and 0x5a = 90 gives 1.
						int hour = Integer.parseInt(FREQUENCY_INTERVAL, 16)/60;
						live_update_hour = new Integer(hour);
						break;
					case 0x05://Continously
						live_update_contin = new Integer(1);
						break;
					default:
						break;
				}
			}
		} catch (NoSuchKeyException nske) {
			// Schedule problems are only logged, and the run continues with the schedule columns
			// still null.
			logMessage("HCVWA0100W", COLLECTOR_MESSAGE_CATALOG,
				"Registry key {0} was not found in the Windows registry.",
				new Object[] {liveUpdateKey});
		} catch (NoSuchValueException nsve) {
			logMessage("HCVWA0101W", COLLECTOR_MESSAGE_CATALOG,
				"Registry value {0} does not exist for the key {1} in the Windows registry.",
				new Object[] {LIVE_UPDATE_KEY_VALUE, liveUpdateKey});
		} catch (RegistryException re) {
			logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG,
				"An error occurred while obtaining the {0} information from the registry.",
				new Object[] {"LIVE_UPDATE_SCHEDULE"});
        }
		log.info("liveupdate sched is  "+liveUpdateTime);
		
		// First character of the client version; "5" switches the definitions and last-scan
		// lookups to the SystemTime keys and format. The version is never blank here, because
		// blank output ended the run earlier.
		version5 = nav_client_version.substring(0,1);
					
		if (version5.equals("5")) {
			virusDefUpdateKey = V5_VIRUS_DEFN_UPDATE_KEY;
			lastVirusDefnValue = V5_VIRUS_DEFN_UPDATE_KEY_VALUE;
		} else {
			virusDefUpdateKey = VIRUS_DEFN_UPDATE_KEY;
			
			if (wow64) {
				virusDefUpdateKey = VIRUS_DEFN_UPDATE_KEY_WIN2003_WIN2008_64;
			}
            
			lastVirusDefnValue = VIRUS_DEFN_UPDATE_KEY_VALUE;
			// The version 11 key overrides the wow64 choice, while the value name PatternFileDate
			// stays the same.
			if (isVersion11) {
				virusDefUpdateKey = VIRUS_DEFN_UPDATE_KEY_11;
			}
		}

		try {
			RegistryKey lastVirusDefnUpdateKey = null;
			lastVirusDefnUpdateKey = new RegistryKey(virusDefUpdateKey, true);
			lastVirusDefnUpdate = lastVirusDefnUpdateKey.getStringValue(lastVirusDefnValue);
			log.info("Virus definitions update date from registry: " + lastVirusDefnUpdate);
			
			if (version5.equals("5")) {
				// The SystemTime text is read as two-hex-digit fields at offsets 0, 3, 6 and so
				// on, each number spanning two fields stored low byte first. Year is field 1 then
				// field 0, e.g. "0a" then "01" gives 0x010a = 266. Month is fields 3 and 2, and
				// day is fields 7 and 6. Fields 4 and 5 and the time are skipped, so the result is
				// midnight local time.
				int day = Integer.parseInt(lastVirusDefnUpdate.substring(21,23) + lastVirusDefnUpdate.substring(18,20), 16);
				int month = Integer.parseInt(lastVirusDefnUpdate.substring(9,11) + lastVirusDefnUpdate.substring(6,8), 16);
				int year = Integer.parseInt(lastVirusDefnUpdate.substring(3,5) + lastVirusDefnUpdate.substring(0,2), 16);

				// SYSTEMTIME counts months from 1 and GregorianCalendar from 0, so one is taken
				// off. The same holds for the SystemTime of the last scan below.
				GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day);
				java.util.Date date_virusdefn = calendar.getTime();
				last_virus_defn_update = new Timestamp(date_virusdefn.getTime());
				log.info("last_virus_defn_update: " + last_virus_defn_update);
			} else {
				// Default format: six two-digit hex fields at offsets 0, 3, 6, 9, 12 and 15. The
				// first counts years from 1970, e.g. 0x1e adds 30. The month field goes unchanged
				// into GregorianCalendar's zero-based month slot, so a stored 0 gives January.
				int year = 1970 + Integer.parseInt(lastVirusDefnUpdate.substring(0,2), 16);
				int month = Integer.parseInt(lastVirusDefnUpdate.substring(3,5), 16);
				int day = Integer.parseInt(lastVirusDefnUpdate.substring(6,8), 16);
				int hour = Integer.parseInt(lastVirusDefnUpdate.substring(9,11), 16);
				int minute = Integer.parseInt(lastVirusDefnUpdate.substring(12,14), 16);
				int second = Integer.parseInt(lastVirusDefnUpdate.substring(15,17), 16);

				GregorianCalendar calendar = new GregorianCalendar(year, month, day, hour, minute, second);
				java.util.Date date_virusdefn = calendar.getTime();
				last_virus_defn_update = new Timestamp(date_virusdefn.getTime());
				log.info("last_virus_defn_update " + last_virus_defn_update);
			}
		} catch (NoSuchKeyException nske) {
			logMessage("HCVWA0100W", COLLECTOR_MESSAGE_CATALOG,
				"Registry key {0} was not found in the Windows registry.",
				new Object[] {virusDefUpdateKey});
		} catch (NoSuchValueException nsve) {
			logMessage("HCVWA0101W", COLLECTOR_MESSAGE_CATALOG,
				"Registry value {0} does not exist for the key {1} in the Windows registry.",
				new Object[] {lastVirusDefnValue, virusDefUpdateKey});
		} catch (RegistryException re) {
			logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG,
				"An error occurred while obtaining the {0} information from the registry.",
				new Object[] {"LAST_VIRUS_DEFN_UPDATE"});
			throw new CollectorException(re.getMessageKey(), re.getMessageCatalog(), re.getMessage(), re.getMessageParameters());
		}			
			    
        try {
            RegistryKey virusDefnDirKey = null;
            virusDefnDirKey = new RegistryKey(VIRUS_DEFN_DIR_KEY, true);
	    	virusDefnDirValue = VIRUS_DEFN_DIR_KEY_VALUE;
			// A missing or unreadable definfo.dat gives a null version rather than an error; only
			// registry failures are caught here.
			virus_defn_version = getVirusDefVersionFromDefinfoFile(virusDefnDirKey.getStringValue(virusDefnDirValue));  
			log.info("Virus definitions version from file: " + virus_defn_version);
        } catch (NoSuchKeyException nske) {
        	logMessage("HCVWA0100W", COLLECTOR_MESSAGE_CATALOG,
				"Registry key {0} was not found in the Windows registry.",
				new Object[] {VIRUS_DEFN_DIR_KEY});
        } catch (NoSuchValueException nsve) {
			logMessage("HCVWA0101W", COLLECTOR_MESSAGE_CATALOG,
				"Registry value {0} does not exist for the key {1} in the Windows registry.",
				new Object[] {virusDefnDirValue, VIRUS_DEFN_DIR_KEY});
        } catch (RegistryException re) {
			logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG,
				"An error occurred while obtaining the {0} information from the registry.",
				new Object[] {"LAST_VIRUS_DEFN_UPDATE"});
			throw new CollectorException(re.getMessageKey(), re.getMessageCatalog(), re.getMessage(), re.getMessageParameters());
        }       
		
		String scanEngineVersionKey = SCAN_ENGINE_VERSION_KEY;
		
		if (wow64) {
			scanEngineVersionKey = SCAN_ENGINE_VERSION_KEY_WIN2003_WIN2008_64;
		}
		// Applied after the wow64 choice so the version 11 key wins.
		if (isVersion11) {
			scanEngineVersionKey = SCAN_ENGINE_VERSION_KEY_11;
		}
							
		try {
			RegistryKey scanEngineVersionRegistryKey;
			scanEngineVersionRegistryKey = new RegistryKey(scanEngineVersionKey, true);
			// A missing key or value leaves the engine version null; a general RegistryException
			// aborts the run.
			scanEngineVersion = parseScanEngineVersion(scanEngineVersionRegistryKey.getStringValue(SCAN_ENGINE_VERSION_KEY_VALUE));
			log.info("Scan engine version from registry: " + scanEngineVersion);
		} catch (NoSuchKeyException nske) {
        	logMessage("HCVWA0100W", COLLECTOR_MESSAGE_CATALOG,
				"Registry key {0} was not found in the Windows registry.",
				new Object[] {scanEngineVersionKey});
        } catch (NoSuchValueException nsve) {
			logMessage("HCVWA0101W", COLLECTOR_MESSAGE_CATALOG,
				"Registry value {0} does not exist for the key {1} in the Windows registry.",
				new Object[] {SCAN_ENGINE_VERSION_KEY_VALUE, scanEngineVersionKey});
        } catch (RegistryException re) {
			logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG,
				"An error occurred while obtaining the {0} information from the registry.",
				new Object[] {"LAST_VIRUS_DEFN_UPDATE"});
			throw new CollectorException(re.getMessageKey(), re.getMessageCatalog(), re.getMessage(), re.getMessageParameters());
        } 

    	// Same key rules as the definitions date: SystemTime for a leading "5", otherwise
    	// TimeOfLastScan from the plain, wow64 or version 11 key.
    	if (version5.equals("5")) {
    		lastScanDateKey = V5_LAST_SCAN_DATE_KEY;
    		lastScanDateValue = V5_LAST_SCAN_DATE_KEY_VALUE;
    	} else {
    		lastScanDateKey = LAST_SCAN_DATE_KEY;
    		
    		if (wow64) {
    			lastScanDateKey = LAST_SCAN_DATE_KEY_WIN2003_WIN2008_64;
    		}
			lastScanDateValue = LAST_SCAN_DATE_KEY_VALUE;
			if (isVersion11) {
				lastScanDateKey = LAST_SCAN_DATE_KEY_11;
			}
    	}


		// Both date formats are parsed exactly as for the definitions update, but here every
		// registry failure is only logged, leaving the column null.
		try {
			RegistryKey lastScanTimeKey = null;
			lastScanTimeKey = new RegistryKey(lastScanDateKey, true);					
			whenLastScanned = lastScanTimeKey.getStringValue(lastScanDateValue);
            log.debug("Last scan date from registry: " + whenLastScanned);					
			if (version5.equals("5")) {
				int day = Integer.parseInt(whenLastScanned.substring(21,23) + whenLastScanned.substring(18,20), 16);
				int month = Integer.parseInt(whenLastScanned.substring(9,11) + whenLastScanned.substring(6,8), 16);
				int year = Integer.parseInt(whenLastScanned.substring(3,5) + whenLastScanned.substring(0,2), 16);
 
				GregorianCalendar calendar5 = new GregorianCalendar(year, month - 1, day);
				java.util.Date date_lastscan = calendar5.getTime();
				last_scan_date = new Timestamp(date_lastscan.getTime());
				log.info("last_scan_date " + last_scan_date);
					
			} else {
				int year = 1970 + Integer.parseInt(whenLastScanned.substring(0,2), 16);
				int month = Integer.parseInt(whenLastScanned.substring(3,5), 16);
				int day = Integer.parseInt(whenLastScanned.substring(6,8), 16);
				int hour = Integer.parseInt(whenLastScanned.substring(9,11), 16);
				int minute = Integer.parseInt(whenLastScanned.substring(12,14), 16);
				int second = Integer.parseInt(whenLastScanned.substring(15,17), 16);

				GregorianCalendar calendar = new GregorianCalendar(year, month, day, hour, minute, second);
				java.util.Date date_lastscan = calendar.getTime();
				last_scan_date = new Timestamp(date_lastscan.getTime());
				log.info("last_scan_date " + last_scan_date);
			}
		} catch (NoSuchKeyException nske) { 
			logMessage("HCVWA0100W", COLLECTOR_MESSAGE_CATALOG,
			    "Registry key {0} was not found in the Windows registry.",
			    new Object[] {lastScanDateKey});
			stackTrace(nske, this, EXECUTE_METHOD_NAME);	
		} catch (NoSuchValueException nsve) {
			logMessage("HCVWA0101W", COLLECTOR_MESSAGE_CATALOG,
		        "Registry value {0} does not exist for the key {1} in the Windows registry.",
			    new Object[] {lastScanDateValue, lastScanDateKey});
			stackTrace(nsve, this, EXECUTE_METHOD_NAME);
		} catch (RegistryException e) {
			logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG,
		        "An error occurred while obtaining the {0} information from the registry.", 
				new Object []{"LAST_SCAN_DATE"});
			stackTrace(e, this, EXECUTE_METHOD_NAME);	
		}
			
            
		String parentServerKey = PARENT_SERVER;
        String parentValue = PARENT_SERVER_VALUE;
		
		if (wow64) {
			parentServerKey = PARENT_SERVER_WIN2003_WIN2008_64;
		}
		// Version 11 reads the parent server from the XML file in the install path; other versions
		// read the Parent value, and registry failures leave it null.
		if(isVersion11) {
        	parentServer = getParentServerV11(s_install_path);
        } else {
			try {

			    parentkey = new RegistryKey(parentServerKey, true);
			    parentServer = parentkey.getStringValue(parentValue);
	
			} catch (NoSuchKeyException nske) {
				logMessage("HCVWA0100W", COLLECTOR_MESSAGE_CATALOG,
			        "Registry key {0} was not found in the Windows registry.",
				    new Object[] {parentServerKey});
				stackTrace(nske, this, EXECUTE_METHOD_NAME);
		 
            } catch (NoSuchValueException nsve) {
				logMessage("HCVWA0101W", COLLECTOR_MESSAGE_CATALOG,
			     "Registry value {0} does not exist for the key {1} in the Windows registry.",
				 new Object[] {parentValue, parentServerKey});
				stackTrace(nsve, this, EXECUTE_METHOD_NAME);
				
			} catch (RegistryException e) {
				logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG,
				 "An error occurred while obtaining the {0} information from the registry.",
                 new Object[] {"PARENT_SERVER"});
				stackTrace(e, this, EXECUTE_METHOD_NAME);				
            }
        }				

        // Indexes follow _tableDefinition. The flag columns receive "0" or "1" strings, and cells
        // whose lookup failed stay null.
        Object[] newRow = new Object[columns[0].size()];
		newRow[0] = nav_client_version;
		newRow[1] = liveUpdateTime;
        newRow[2] = liveUpdateDayOfWeek;
        newRow[3] = liveUpdateDayOfMonth;
        newRow[4] = last_virus_defn_update;
        newRow[5] = last_scan_date;
		
        newRow[6] = fileSystemAutoProtect;
		newRow[7] = internetEmailProtection;
		newRow[8] = lotusNotesAutoProtect;

		newRow[9] = autoProtectRunning;
		newRow[10] = virusDefWatchRunning;
		
		newRow[11] = parentServer;
		
		newRow[12] = live_update_contin;
		newRow[13] = live_update_hour;
		newRow[14] = virus_defn_version;
		newRow[15] = scanEngineVersion;

		results[0].getDataVector().addElement(newRow);
		
		return results;
	}

	/**
	 * Entry point: enables stdout logging, runs internalExecute, and returns the messages a
	 * CollectorException carries, or generic error messages built from any other exception. Only
	 * the success path logs the result messages.
	 */
	public Message[] executeV2() {
		log.setAppendToStdout(true);
		log.logCollectorEntryInformation();
		
		Message[] messagesV2 = null;
		try {
			messagesV2 = internalExecute();
		}
		catch(CollectorException collectorException) {
			return collectorException.getErrorMessages(this);
		}
		catch(Exception exception) {
			stackTrace(exception, this, EXECUTE_METHOD_NAME);		
			exit(this, EXECUTE_METHOD_NAME);
			return CollectorException.createErrorMessagesFromException(this, exception);
		}
		
		exit(this, EXECUTE_METHOD_NAME);
		log.logResultMessages(messagesV2);
		return messagesV2;
	}
	
	/**
	 * Reads definfoDirName\definfo.dat and returns the text after the first line starting with
	 * "CurDefs=", cut to 12 characters; e.g. "CurDefs=1234567890abcdef" gives "1234567890ab".
	 * Returns null if no such line exists or any IOException occurs, including a missing file;
	 * both streams are closed in finally.
	 */
	private String getVirusDefVersionFromDefinfoFile(String definfoDirName)
	{
		entry(this, "getVirusDefVersionFromDefinfoFile");  
		File definfoFilePathFile = new File(definfoDirName + File.separator + VIRUS_DEFN_FILE);
		FileInputStream is = null;
		BufferedReader buffersReader = null;
		String virus_defn_version = null;
		try {
			is = new FileInputStream(definfoFilePathFile);
			try {
				// Try to read in UTF8 charset first.
				log.debug("Trying to read file in UTF8 encoding: " + definfoFilePathFile);
				buffersReader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
			} catch (UnsupportedEncodingException ex) {
				log.debug("Falling back to the default encoding.");
				buffersReader = new BufferedReader(new InputStreamReader(is));
			}
			String line = null;
			while ((line=buffersReader.readLine()) != null) {
				log.debug("Line read: '" + line + "'");
				if(line.startsWith(VIRUS_DEFN_PATTERN)) {
					virus_defn_version = line.substring(VIRUS_DEFN_PATTERN.length(), line.length());
					virus_defn_version = virus_defn_version.substring(0, Math.min(virus_defn_version.length(), VIRUS_DEFN_VALUE_MAX_SIZE));
					break;
				}
			}
		} catch (IOException iox) {
			log.error("Unexpected IO error: "  + iox);
			stackTrace(iox, this, "getVirusDefVersionFromDefinfoFile");			
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {}
			}
			if (buffersReader != null) {
				try {
					buffersReader.close();
				} catch (Exception ex) {}
			}
		}
		exit(this, "getVirusDefVersionFromDefinfoFile");
		return virus_defn_version;
	}
	
	protected static String parseScanEngineVersion(String scanEngineVersionReturnedByWin32API) {
		if(scanEngineVersionReturnedByWin32API ==null ||
		  scanEngineVersionReturnedByWin32API.length() < 10) {
			return null;
		}
		else {
			int char2Hex = Integer.parseInt(scanEngineVersionReturnedByWin32API.substring(2,4),16);
 			int char4Hex = Integer.parseInt(scanEngineVersionReturnedByWin32API.substring(4,6),16);
			int char6Hex = Integer.parseInt(scanEngineVersionReturnedByWin32API.substring(6,8),16);
			int char8Hex = Integer.parseInt(scanEngineVersionReturnedByWin32API.substring(8,10),16);

			return char2Hex + "." + char4Hex + "." + char6Hex + "." + char8Hex;
		}
	}

	/**
	 * Parses Symantec Endpoint Protection Parent Server from SyLink XML file
	 */
	private String getParentServerV11(String installPath) {
		entry(this, "getParentServerV11");  
		final String sylinkPathName = installPath + File.separator + "Sylink.xml";
		final String encoding = "UTF-8";
		String fileData = "";
		// Reads the whole file as UTF-8 and, on CharConversionException, once more in the platform
		// default charset. If both fail fileData stays empty and the address lookup returns null;
		// a missing file is logged inside readWholeFile and also yields an empty string.
		try {
			fileData = readWholeFile(new File(sylinkPathName), encoding);
		} catch(CharConversionException e) {
			stackTrace(e, this, "getParentServerV11");
			try {
				fileData = readWholeFile(new File(sylinkPathName), null);
			} catch(CharConversionException e1) {
				stackTrace(e1, this, "getParentServerV11");
			}
		}
		String parentServer= getParentServerAddress(fileData);
		exit(this, "getParentServerV11");
		return parentServer;					
	}

	//Returns ParentServer
	private String getParentServerAddress(String fileData) { 
		entry(this, "getParentServerAddress");
		String parentServer = null;
		// Lowercasing the whole file makes tag and attribute matching case-insensitive, so the
		// returned address is lowercase too.
		String lowerCaseFileData = fileData.toLowerCase(); 
		// From this point on, operate on the lowerCaseFileData with lower case string literal.
		final String tagStart = "<server";
		int tagStartOffset = 0;
		int tagStartIndex;
		// Scans each "<server" occurrence until an address is found. The next character must be
		// whitespace, which skips a tag such as "<servers>". Then the first address=" at or after
		// the tag start is taken up to the next quote, e.g. <Server Address="Abc" ...> yields
		// "abc".
		while(parentServer == null && (tagStartIndex = lowerCaseFileData.indexOf(tagStart,tagStartOffset)) != -1) {
			int endTagIndex = tagStartIndex + tagStart.length();

			if(endTagIndex < lowerCaseFileData.length() && Character.isWhitespace(lowerCaseFileData.charAt(endTagIndex))) { 
				final String addressAttrStart = "address=\"";				
				int addressValueStartIndex = lowerCaseFileData.indexOf(addressAttrStart, tagStartIndex);
				// At least two characters must follow address=" before a value is extracted.
				if(addressValueStartIndex != -1 &&
				  addressValueStartIndex + addressAttrStart.length() + 1 < lowerCaseFileData.length()) {					
					addressValueStartIndex = addressValueStartIndex + addressAttrStart.length();
					final String endOfValue = "\"";
					int addressValueEndIndex = lowerCaseFileData.indexOf(endOfValue, addressValueStartIndex);
					if(addressValueEndIndex != -1) {
						parentServer = lowerCaseFileData.substring(addressValueStartIndex, addressValueEndIndex);					
					}
				}
			}
			// Moving the offset past "<server" makes each pass progress, even when the tag was
			// rejected.
			tagStartOffset = endTagIndex;
		}
		if(parentServer == null) {
			log.debug("Cannot find the server address in the Sylink.xml file");
		}	      		
		exit(this, "getParentServerAddress");
		return parentServer;
	}

	/**
	 * Reads the contents of the file and returns them as string-formatted data. 
	 * @param charSet If this variable is null, the method will use the system default charset. 
	 * @throws CharConversionException 
	 */
	private String readWholeFile(File file, String charSet) throws CharConversionException {
		// Lines are appended without separators, so the line breaks are gone from the returned
		// text.
		StringBuffer currentValue = new StringBuffer();
		FileInputStream is = null;
		BufferedReader buffersReader = null;
		String line = null;
		try {
			is = new FileInputStream(file);
			if(charSet != null) {
				try {
					// Try to read in the given charset.
					log.debug("Trying to read file in '" + charSet + "' encoding: " + file);
					buffersReader = new BufferedReader(new InputStreamReader(is, charSet)); 
				} catch(UnsupportedEncodingException ex) {
					log.debug("Falling back to the default encoding.");
					buffersReader = new BufferedReader(new InputStreamReader(is));
				}
			}
			else {
				buffersReader = new BufferedReader(new InputStreamReader(is));
			}

			while ((line=buffersReader.readLine()) != null) {
				log.debug("Line read: '" + line + "'");
				currentValue.append(line);
			}
		} catch(IOException e) {
			// Pass throw a CharConversionException if the character set doesn't match the actual file charset. Eat all the other exception.
			if(e instanceof CharConversionException) {
				throw (CharConversionException)e;
			}
			else {
				log.error("Unexpected IO error: "  + e);
				stackTrace(e, this, "readWholeFile");
			}
		} finally {		
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {}
			}
			if (buffersReader != null) {
				try {
					buffersReader.close();
				} catch (Exception ex) {}
			}
		}
		return currentValue.toString();
	}	
	
	private boolean isWin2003200864()
	{	
		// Matches os.name by prefix, ignoring case, so "Windows Server 2008 R2" qualifies; the
		// non-32-bit flag is required as well.
		String os = System.getProperty("os.name").toLowerCase();
		if ((os.startsWith("Windows Server 2003".toLowerCase())
				|| os.startsWith("Windows Server 2008".toLowerCase())) 
				&& !is32Bit) {
			return true;
		}
		return false;
	}
}
