/*
 * Finds the running Oracle instances on a Windows host and runs SQL scripts against them through
 * sqlplus. init lists started services whose names start with OracleService and reads each one's
 * ImagePath from the registry to get the binary and home directories. It takes the instance name
 * from listener.ora and a global name from tnsnames.ora or listener.ora, then gets the release by
 * running sqlplus /NOLOG on a one-line exit script. Each instance becomes a row of the inherited
 * activeSID table. executeQuery depends on sqlExecDir and sqlExecTempDir, which init sets, so init
 * must run first; it retries the login with credentials from several sources.
 */
package com.ibm.jacx.db;

import any.common.CollectorException;
import any.common.Logger;

import com.ibm.jacx.util.WinUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.security.Provider;
import java.security.Security;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Subclasses supply the rest of the OracleCollector contract; this class adds only Windows
 * discovery, credential retry and the supported OS list.
 */
public abstract class WinOraCollector extends OracleCollector {

	private Logger log = new Logger(this);

	private static final String M_INIT = "WinOraCollector.init() - ";

	private static final String M_EXECUTE_QUERY = "WinOraCollector.executeQuery() - ";
	
	private static final String M_GET_ORA_INSTANCE_NAME = "WinOraCollector.getOraInstanceName() - ";

	private static final String 
		MSG_ORA_LISTENER_NOT_EXISTS = "Oracle listener configuration file is missing: ";
		
	private static final String 
		MSG_SERVICE_ACCESS_FAILURE = 
				"Access to windows Oracle services failed or returned invalid results: ";
		
	/**
	 * Read once at class load; the scripts directory and the vault files are both resolved under
	 * this directory.
	 */
	private static final String SYSTEM_USR_DIR = System.getProperty("user.dir"); 
	
	private static final String[] COMPATIBLE_OS = {"Windows"};

	/**
	 * The two keys differ only in the case of "services"; the service suffix is appended
	 * upper-cased, e.g. ORCL gives ...\OracleServiceORCL.
	 */
	private static final String HKEY_ORA_SERVICE = 
		"HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\OracleService";

	private static final String HKEY_ORA_SERVICE_WINDOWS_SERVER_2008_R2 = 
		"HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\services\\OracleService";

	private static final String VAL_IMAGE_PATH = "ImagePath";

	private static final String SCRIPTS = "scripts";
	
	private static final String ORA_SERVICE = "OracleService";

	private static final String SQL_VERSION_FILE = "getOraVersion.sql";

	private static final String SQL_VERSION_FILE_CONTENT = "exit;";

	/**
	 * MessageFormat fills {0} with the user and {1} with the connect id, e.g. TSCM_USER and ORCL
	 * give sqlplus "TSCM_USER@ORCL" @; the password is never put in this string.
	 */
	private static final String EXEC_SQL_CMD = "sqlplus \"{0}@{1}\" @";

	private static final String EXEC_SQL_NOLOG_CMD = "sqlplus /NOLOG @";
	
	private static final String ORA_LISTENER = 
		"network\\admin\\listener.ora";
		
	private static final String ORA_TNSNAMES = 
		"network\\admin\\tnsnames.ora";
	
	private static final String SID_NAME = "(SID_NAME = ";
	
	private static final String RW = "rw";
	
	private static final String TEMP = "temp" + File.separator;
	
	private static final String RIGHT_PARENTHESIS = ")";
	
	private static final String BACKSLASH = "\\";
	
	private static final String EMPTY = "";
	
	private static final String BLANK = " ";
	
	public static final String SID = "sid";
	
	public static final String USR = "user";

	public static final String PW = "passphrase";
	
	public static final String VAULT_FILE_ORA = "oravault";
	
	public static final String VAULT_FILE_SUFFIX = ".enc";
	
	public static final String VAULT_DIR = File.separator + "vault";
	
	/**
	 * Counts only as a separate word, bounded by space characters or line edges; the output line
	 * after it is taken as the error text.
	 */
	private static final String LOGIN_ERROR_MARKER = "ERROR:";
	
	private File sqlGetVersionFile;
	
	private String sqlExecDir;
	
	private String sqlExecTempDir;
	
	/**
	 * Replaced on every vault attempt in executeQuery, so it only ever holds the last vault read.
	 */
	private HashMap vault;
	
	/**
	 * Calls super.init first, then fills activeSID. Any failure, including finding no instances,
	 * is rethrown as an IOException carrying the cause's message, and the temporary version script
	 * is deleted in every case.
	 */
	protected void init() throws IOException, CollectorException {
		super.init();
		log.debug(M_INIT + "starting Windows specific initialization ...");

		// Set working dir for cmd and sql files
		sqlExecDir = SYSTEM_USR_DIR + File.separator + SCRIPTS + File.separator
				+ this.getClass().getName() + File.separator;

		// Stored as a context attribute so other code can find where the per-class scripts live.
		setAttribute("CTXT_DEFAULT_WORKING_DIR", sqlExecDir);

		log.debug(M_INIT + "current working directory: " + sqlExecDir);
		
		// -------------------------------------------------------
		// check VM and JCE
		// -------------------------------------------------------

		String[] vmInfo = { System.getProperty("java.vm.vendor"),
				System.getProperty("java.vm.name"),
				System.getProperty("java.vm.version") };

		log.debug(M_INIT + vmInfo[0] + " " + vmInfo[1] + " " + vmInfo[2]);

		Provider[] providers = Security.getProviders();

		if (providers.length != 0) {
			for (int i = 0; i < providers.length; i++) {
				log.debug(M_INIT + "jce provider: " + providers[i].getName());
			}
		} else {
			log.debug(M_INIT + "no jce provider found");
		}

		log.debug(M_INIT + "retrieving JceUtility instance...");
		WinUtility utility = new WinUtility();

		// collects running instances
		ArrayList activeServices = new ArrayList();

		try {
			Iterator startedServiceNames = utility
					.getStartedServices(ORA_SERVICE);

			while (startedServiceNames.hasNext()) {
				String serviceName = ((String) startedServiceNames.next()).trim();
				log.debug(M_INIT + "ServiceName: " + serviceName);
				// Strips the service prefix to get the instance suffix, e.g. "OracleServiceORCL"
				// becomes "ORCL".
				activeServices.add(serviceName.substring(
						ORA_SERVICE.length(), serviceName.length()));
				log.debug(M_INIT + "add started service: '"
						+ serviceName.substring(ORA_SERVICE.length(),
								serviceName.length()) + "'");
			}
			
			// Create file to get status of the database
			sqlGetVersionFile = new File(sqlExecDir + SQL_VERSION_FILE);

			// check max length of path within cmd
			int commandLength = sqlGetVersionFile.getAbsolutePath()
					.length();

			// Paths longer than 79 characters are moved to the system drive. For example, if
			// %SystemDrive% echoes "C:", the script goes to "C:\temp\" when that folder exists and
			// to "C:\" otherwise.
			if (commandLength > 79) {
				log.debug(M_INIT + "NOTE: length of '"
						+ sqlGetVersionFile.getAbsolutePath()
						+ "' is longer than 79 characters ("
						+ commandLength + ")");
				String sysDrive = null;
				String[] cmdSysDrive = new String[3];

				if (System.getProperty("os.name").equals("Windows 95")) {
					cmdSysDrive[0] = "command.com";
					cmdSysDrive[1] = "/C";
					cmdSysDrive[2] = "echo %SystemDrive%";

				} else {
					cmdSysDrive[0] = "cmd.exe";
					cmdSysDrive[1] = "/C";
					cmdSysDrive[2] = "echo %SystemDrive%";

				}

				Process cmdSysDriveProcess = Runtime.getRuntime().exec(
						cmdSysDrive);
				BufferedReader outputSysDrive = new BufferedReader(
						new InputStreamReader(cmdSysDriveProcess
								.getInputStream()));

				String output;

				while ((output = outputSysDrive.readLine()) != null) {

					// When several lines contain a colon, the last one wins.
					if (output.indexOf(":") != -1)
						sysDrive = output;
				}
				outputSysDrive.close();
				cmdSysDriveProcess.getErrorStream().close();
				cmdSysDriveProcess.getOutputStream().close();
				// Waits only after stdout is drained and the other streams are closed, so the
				// child cannot block on a full output pipe.
				cmdSysDriveProcess.waitFor();

				if (!sysDrive.endsWith(File.separator)) {
					sysDrive = sysDrive + File.separator;
				}

				// sqlExecTempDir is set only on this long-path branch and stays null otherwise;
				// executeQuery passes it to OraPassMaintainer either way.
				sqlExecTempDir = sysDrive + TEMP;

				if (!new File(sqlExecTempDir).exists()) {
					sqlExecTempDir = sysDrive;
				}

				setAttribute("CTXT_TEMPORARY_WORKING_DIR", sqlExecTempDir);

				sqlGetVersionFile = new File(sqlExecTempDir + SQL_VERSION_FILE);

				log.debug(M_INIT + "substitute '" + sqlExecDir + "' with '"
						+ sqlExecTempDir
						+ "' to create temporary SQL files");
			}

			// Create file to get status of database
			RandomAccessFile raFile = new RandomAccessFile(
					sqlGetVersionFile, RW);
			
			StringBuffer buf = new StringBuffer();
			buf.append(SQL_VERSION_FILE_CONTENT);
			
			// writeBytes writes the low byte of each char, which is enough for this ASCII text;
			// "exit;" makes sqlplus quit at once, and getOraInstanceRelease parses the output it
			// prints.
			raFile.writeBytes(buf.toString());

			raFile.close();

			log
					.debug(M_INIT
							+ "content of version verification command file '"
							+ sqlGetVersionFile.getAbsolutePath() + "':\n\n"
							+ buf.toString() + "\n");

			/*
			 * Array with 8 members per instance: 0 - instance name, 1 - home
			 * dir, 2 - home dir of binaries, 4 - global name, 6 - Oracle
			 * release
			 */

			activeSID = new String[activeServices.size()][SID_ATTS_DIM];

			// An empty service list ends init here; the catch below turns this into an
			// IOException.
			if (activeSID.length == 0) // no instances running
				throw new Exception("There is no active instances of the Oracle Database on the system"); 
			/*
			 * Retrieve instance name from service name
			 */
			for (int i = 0; i < activeServices.size(); i++) {

				String sid = (String) activeServices.get(i);
				log.debug(M_INIT
						+ "examining Windows Oracle instance service: '" + sid
						+ "'");

				String regKey = null;
				
				// Windows Server 2008 R2 uses a differently spelled registry key
				regKey = HKEY_ORA_SERVICE+ sid.toUpperCase();
				
				// Exact match on os.name; any other Windows version keeps the default key
				// spelling.
				if ("Windows Server 2008 R2".equals(System.getProperty("os.name")))
				    regKey = HKEY_ORA_SERVICE_WINDOWS_SERVER_2008_R2+ sid.toUpperCase();
				String regImagePath = utility.getRegValueData(regKey,
						VAL_IMAGE_PATH);

				// Keeps everything up to and including the last backslash. For ImagePath
				// C:\ora\db_1\bin\ORACLE.EXE this gives C:\ora\db_1\bin\, and dropping the last
				// four characters ("bin\") gives the home C:\ora\db_1\.
				String binHome = regImagePath.substring(0, regImagePath
						.lastIndexOf(BACKSLASH) + 1);

				activeSID[i][2] = binHome;
				log.debug(M_INIT + "'" + sid + "' binary home directory: '"
						+ binHome + "'");
				// in home catalog of instance

				String home = binHome.substring(0, binHome.length() - 4);

				activeSID[i][1] = home;
				log.debug(M_INIT + "'" + sid + "' home directory: '" + home
						+ "'");

				// determine the real instance name
				String instanceName = getOraInstanceName(
						home + ORA_LISTENER, sid);
					
				activeSID[i][0] = instanceName;
				log.debug(M_INIT + "real instance name for '" + sid
						+ "' is '" + instanceName + "'");

				//find global name
				HashMap globalNames = getTNSGlobalNames(home + ORA_TNSNAMES);
				
				String globalName = null;
				
				// activeSID[i][0] is instanceName, so the check and the lookup use the same key;
				// tnsnames.ora is tried first, listener.ora second, and column 4 stays null if
				// neither has an entry.
				if(globalNames.containsKey(activeSID[i][0]))
					globalName = (String)globalNames.get(instanceName);
				
				if (globalName == null){
					globalNames = getListenerGlobalNames(home + ORA_LISTENER);
					
					if(globalNames.containsKey(activeSID[i][0]))
						globalName = (String)globalNames.get(instanceName);
					
				}
				
				activeSID[i][4] = globalName;
				
				log.debug(M_INIT 
						  + (globalName == null ? "no global name found" : "global name = '" + globalName + "'")
						  + " in '"						  
						  + home + ORA_TNSNAMES
						  + "'");
					
				// add Oracle release
				String cmdRelease = binHome + EXEC_SQL_NOLOG_CMD
						+ sqlGetVersionFile.getAbsolutePath();

				log.debug(M_INIT + "start cmd execution '" + cmdRelease + "'");

				String release = getOraInstanceRelease(exec(cmdRelease));

				activeSID[i][6] = release;

				log.debug(M_INIT + "'" + instanceName
						+ "' is based on Oracle release '" + release + "'");

			}

			log.debug(M_INIT + "found instances");
			
			for (int i = 0; i < activeSID.length; i++) {
				log.debug(Arrays.asList(activeSID[i]));
				// Each row is printed to standard output as well as to the log.
				System.out.println(Arrays.asList(activeSID[i]));
			}

		} // try
		catch (Throwable t) {
			log.debug(M_INIT + MSG_SERVICE_ACCESS_FAILURE + " : " + t.getMessage());
			throw new IOException(M_INIT + MSG_SERVICE_ACCESS_FAILURE + t.getMessage());
		} finally {
			// Runs on success and on failure; sqlGetVersionFile is null only if the failure came
			// before the file object was created, and the else branch then logs null.
			if (sqlGetVersionFile != null && sqlGetVersionFile.exists()) {
				log.debug(M_INIT + "cleanup - deleting file '"
						+ sqlGetVersionFile.getAbsolutePath() + "'");
				sqlGetVersionFile.delete();
			} else {
				log.debug(M_INIT
						+ "cleanup - file has already been deleted '"
						+ sqlGetVersionFile + "'"); // null when net start failed
			}
		}

	}
	
	/**
	 * Scans listener.ora for "(SID_NAME = x)". The name is the text between that marker and the
	 * first ")" after it, or the end of the line when the ")" is on a later line. It returns the
	 * file's spelling when it matches serviceName ignoring case. It returns serviceName unchanged
	 * if the file is missing or nothing matches.
	 */
	private String getOraInstanceName(String oracleListener, String serviceName) throws IOException{
		
		if (!new File(oracleListener).exists())
		{
			log.debug(M_GET_ORA_INSTANCE_NAME + MSG_ORA_LISTENER_NOT_EXISTS + oracleListener);
			return serviceName;
		}
		
		Iterator 
			lines = readFile(oracleListener, true);

		while (lines.hasNext()) {
			
			String line = (String)lines.next();

			if(line.indexOf(SID_NAME) != -1)
			{
				int end = line.indexOf(RIGHT_PARENTHESIS, line.indexOf(SID_NAME));
				String sidName = line.substring(
						line.indexOf(SID_NAME) + SID_NAME.length(),
						end == -1 ? line.length() : end).trim();

				
				if(sidName.toLowerCase().equals(serviceName.toLowerCase()))
					return sidName;
			}
		}
		
		return serviceName;
	}

	/**
	 * inputParam uses the activeSID row layout: index 0 instance name, 2 binary home (prefixed to
	 * the command), 4 global name, which is preferred as the connect id when it is present.
	 */
	protected void executeQuery(String sqlScriptFile, String[] inputParam)
			throws IOException {

		String[] credentials = null;

		String connectId = (inputParam[4] == null ? inputParam[0] : inputParam[4]);
			
		String curVaultFile = SYSTEM_USR_DIR + VAULT_DIR + File.separator
				+ VAULT_FILE_ORA + VAULT_FILE_SUFFIX;

		String newVaultFile = SYSTEM_USR_DIR + VAULT_DIR + File.separator
				+ VAULT_FILE_ORA + "_new" + VAULT_FILE_SUFFIX;

		OraPassMaintainer passMaintainer = 
			new OraPassMaintainer(sqlExecDir, sqlExecTempDir, new File(curVaultFile), new File(newVaultFile), connectId, this, inputParam[2]);

		passMaintainer.resetPassword(connectId);
		
		// Attempts 0 and 1 read the current vault and attempt 2 reads the new vault file; attempt
		// 3 uses the ORACLE_PASSWORD attribute as TSCM_USER. The first attempt without a login
		// error returns, earlier failures are only logged, and failure on the last attempt throws.
		for (int i = 0; i < 4; i++) {

			switch (i) {

			case 0:

				log.debug(M_EXECUTE_QUERY + "Gathering data from: "
						+ curVaultFile);

				vault = passMaintainer.getCredentialsFromVault(curVaultFile);
				credentials = (String[]) vault.get(connectId);

				break;

			case 1:

				log.debug(M_EXECUTE_QUERY + "Gathering data from: "
						+ curVaultFile + " for the second time");

				vault = passMaintainer.getCredentialsFromVault(curVaultFile);
				credentials = (String[]) vault.get(connectId);

				break;

			case 2:

				log.debug(M_EXECUTE_QUERY + "Gathering data from: "
						+ newVaultFile);

				vault = passMaintainer.getCredentialsFromVault(newVaultFile);
				credentials = (String[]) vault.get(connectId);

				break;

			case 3:

				log.debug(M_EXECUTE_QUERY
						+ "Gathering data from collector parameters");

				String password = getAttribute("ORACLE_PASSWORD").toString();

				credentials = new String[2];
				credentials[0] = "TSCM_USER";
				credentials[1] = password;

			}

			// If the vault holds no entry for connectId, this attempt falls back to the attribute
			// credentials.
			if (credentials == null) {

				log.debug(M_EXECUTE_QUERY
						+ "Gathering data from collector parameters");

				String password = getAttribute("ORACLE_PASSWORD").toString();

				credentials = new String[2];
				credentials[0] = "TSCM_USER";
				credentials[1] = password;
			}

			String cmd = MessageFormat.format(EXEC_SQL_CMD, credentials[0], connectId);

			String execCmd = inputParam[2] + cmd + sqlScriptFile;

			if (!"".equals(credentials[1]))

				cmd = MessageFormat.format(EXEC_SQL_CMD, credentials[0], connectId);

			log.debug(M_EXECUTE_QUERY + inputParam[2] + cmd + sqlScriptFile);

			// The password goes to secureExec separately from the command line; the returned
			// iterator is scanned for login errors.
			Iterator errOut = secureExec(execCmd,credentials[1]);

			boolean nextMsg = false;

			String msg = "";

			while(errOut.hasNext()) {

				String error = (String)errOut.next();

				// Set when the previous line held a bare "ERROR:". For example, the lines "ERROR:"
				// and "ORA-01017: invalid username/password" add "ORA-01017: invalid
				// username/password | " to msg.
				if (nextMsg) {

					msg = msg + error + " | ";

					nextMsg = false;

					continue;

				}

				int indexMsg = error.indexOf(LOGIN_ERROR_MARKER);

				if (indexMsg != -1) {

					boolean preceedingChar = true;

					boolean followingChar = true;

					// At index 0 there is no preceding character, so the marker counts as bounded
					// there; likewise at the end of the line for the following character.
					if (indexMsg > 0)

						preceedingChar = Character
								.isSpaceChar(error.charAt(indexMsg - 1));

					if (error.length() > indexMsg
							+ LOGIN_ERROR_MARKER.length())

						followingChar = Character
								.isSpaceChar(error
										.charAt(indexMsg + LOGIN_ERROR_MARKER.length()));

					nextMsg = (preceedingChar && followingChar);

				}

			}

			// No captured error text means the login worked, so the remaining attempts are
			// skipped.
			if (msg.length() <= 0)

				return;

			// Removes the trailing " | " separator left by the last captured message.
			msg = msg.substring(0, msg.length() - 3);

			log.error(M_EXECUTE_QUERY + msg);

			if (i == 3) {

				throw new IOException(msg);

			}

		}

	}

	/**
	 * Returns the shared static array itself, so callers that change it change it for all
	 * instances.
	 */
	public String[] getCompatibleOS() {
		return COMPATIBLE_OS;
	}

}
