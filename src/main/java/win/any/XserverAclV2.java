package win.any;

import any.common.CollectorException;
import any.common.Logger;
import any.common.RuntimeHelper;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import win.utils.netstat.NetstatDataParser;

public class XserverAclV2 extends CollectorV2{
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp\n" +
		"\n" +
		"Copyright Example Corp 2003, 2005. All Rights Reserved\n" +
		"\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Example Corp\n";

	protected static final String revision = " @(#)69 1.6 src/hc/client/collectors/win/any/XserverAclV2.java, hc.collectors.win, scmweb, 110523a 5/17/11 05:33:56";

	/** The prefix for the Netstat port number on IPv6 addresses. */
	private static final String IPV6_PORT_DELIMITER= "!";

	/** The prefix for the Netstat port number on IPv4 addresses. */
	private static final String IPV4_PORT_DELIMITER= ":";

	/** The LISTEN connection state. */
	private static final String LISTEN= "LISTEN";

	private static final int RELEASE = 4;

	private static final String DESCRIPTION =
		"Description: Determines if the X-server is running and whether " +
		"or not access control is enabled.\n" +
		"Command: NetstatData.exe\n" +
		"Default parameter: DISPLAY_VALUE = 0";

	private static final String[] COMPATIBLE_OS = { "Windows" };

	private static final String[] PARAMETERS = {
	    "DISPLAY_VALUE",
	    "IP_VERSION"
	};

	private static final String[] TABLENAME = {
	    "WIN_XSERVER_ACL_V2",
	    "WIN_XSERVER_ACL_IPV6_V2"
	};

	private static final CollectorTable.Column[][] TABLE_DEFINITION =
	{
	    {
	    	new CollectorTable.Column ("X_SERVER_RUNNING", Types.SMALLINT, 0),
	    	new CollectorTable.Column ("ACL_ENABLED",      Types.SMALLINT, 0),
	    	new CollectorTable.Column ("DISPLAY",          Types.VARCHAR,  300)
	    },
	    {
	    	new CollectorTable.Column ("X_SERVER_RUNNING", Types.SMALLINT, 0),
	    	new CollectorTable.Column ("ACL_ENABLED",      Types.SMALLINT, 0),
	    	new CollectorTable.Column ("DISPLAY",          Types.VARCHAR,  300)
	    }
	};
	
	/**
	 * Built from getClass(), so a subclass looks up its own catalog. For this class it is
	 * "win.any.XserverAclV2Messages".
	 */
	private final String COLLECTOR_NAME = this.getClass().getName();
	private final String COLLECTOR_MESSAGE_CATALOG =
		COLLECTOR_NAME + "Messages";
	private static final String COMMON_MESSAGE_CATALOG =
		"com.ibm.jac.msg.CollectorMessages";

	private static final short TRUE = 1;
	private static final short FALSE = 0;
	private static final short CONNECTION_REFUSED = -1;

	private static final String CMD_ACTIVE_PORTS_IPV4 = "NetstatData.exe";
    private static final String CMD_ACTIVE_PORTS_IPV6 = "NetstatDataV6.exe";
	private static final String[] CMD_ARGUMENTS = {"-S", LISTEN};
 
	private static final int DEFAULT_XSERVER_PORT = 6000;
	private static final String DEFAULT_DISPLAY_VALUE = "0";
	private static final String LOCALHOST_IPV4 = "127.0.0.1";
    private static final String LOCALHOST_IPV6 = "::1";  
	/**
	 * 6000 + 59535 = 65535, the highest TCP port, so every accepted display maps to a valid port.
	 */
	private static final int MAX_DISPLAY = 59535;
	// defines the protocol request for Xserver to return the info we need
	private static byte[] XOPEN_REQUEST = {66, 0,0,11, 0,0,0,0, 0,0,0,0};
	
	// ListHosts request; the reply tells whether access control is enabled
	private static byte[] XLISTHOSTS_REQUEST = {110, 0,0,1};
	
    private static final String IP_VERSION_ALL = "All";
    private static final String IP_VERSION_IPV4_VALUE = "4";
    private static final String IP_VERSION_IPV6_VALUE = "6";
    private static final String DEFAULT_IP_VERSION_REQUESTED = IP_VERSION_ALL;
    private static final String UNSUPPORTED_IPV6_STATE = "UNSUPPORTED";

	/** Socket read timeout in milliseconds. */
	private static final int RESPONSE_TIMEOUT = 1000;

	private final Logger logger = new Logger(this);

	/**
 	 * Informs the calling program about which Operating Systems are compatible
 	 * with the Collector.
 	 * 
 	 * @return An array of strings containing the names of operating systems
 	 * with which the Collector is compatible. For this Collector, the array has
 	 * only one entry: "Windows".
 	 */
	public String[] getCompatibleOS()
	{
		return COMPATIBLE_OS;
	}

	/**
 	 * This method returns the Collector's release number
 	 * so that Version Management can be supported.
 	 * 
 	 * @return An integer representing the Collector's release number
 	 */
	public int getReleaseNumber()
	{
		return RELEASE;
	}

	/**
 	 * This method returns information about the Collector, suitable for
 	 * the <b><i>-description</i></b> command-line parameter.
 	 * 
 	 * @return String Information about the Collector
 	 */
	public String getDescription()
	{
		return DESCRIPTION;
	}

	/**
 	 * This methode returns a vector of strings indicating
 	 * the valid parameters for the Collector that can be used in the profile.
 	 * 
 	 * @return Vector An vector of strings specifying the valid parameters for
 	 * the Collector (in the <b><i></i>&lt;parameter&gt;</b></b> tag).
 	 */
	public Vector getParameters()
	{
		Vector params = new Vector(PARAMETERS.length);
		params.addAll(Arrays.asList(PARAMETERS));
		return params;
	}

	/**
 	 * This methode returns an array of <i>CollectorTable</i>
 	 * definitions. See
 	 * <p><A target="_top" href="../../../com/ibm/jac/package-summary.html#subclass">Collector Subclass</A> for details.
 	 * 
 	 * @return CollectorTable[] An array of table definitions
 	 */
	public CollectorTable[] getTables()
	{
		// A new set of tables is built on each call. TABLE_DEFINITION rows must stay in the same
		// order as TABLENAME, since index i pairs them.
		CollectorTable[] tables = new CollectorTable[TABLENAME.length];
		for (int i = 0; i < TABLENAME.length; i++) {
			tables[i] = new CollectorTable(TABLENAME[i]);
		}
		for (int i = 0; i < TABLENAME.length; i++) {
			for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
				tables[i].addColumn(TABLE_DEFINITION[i][j]);
			}
		}
		return tables;
	}

	/**
 	 * This methode executes the Collector and returns a Message[] object that results
 	 * from each run of the Collector.
 	 * @return Message[] The status message from the Collector
 	 */
	public Message[] executeV2()
	{
		// Every exception becomes error messages instead of propagating. Result messages are
		// logged only on success, while exit is logged on every path.
		entry(this,"executeV2");
		logger.setAppendToStdout(true);
		logger.logCollectorEntryInformation();
		Message[] datamessages = null;

		try {
			datamessages = internalExecute();
		} catch (LocalizedException le) {
			stackTrace(le, this, "executeV2");
			return new Message[] {errorMessage(le)};
		} catch (CollectorException ce) {
		    stackTrace(ce, this, "executeV2");
			return ce.getErrorMessages(this);
		} catch (Exception e) {
		    stackTrace(e, this, "executeV2");
			return CollectorException
					.createErrorMessagesFromException(this, e);
		} finally {
			exit(this,"executeV2");
		}
		logger.logResultMessages(datamessages);
		return datamessages;
	}
	
	/**
	 * This method does the primary work when executing this Collector. It has
	 * the flexibility of returning a value, or throwing a CollectorException
	 * or LocalizedException, which can then be handled, if necessary, by
	 * the calling executeV2() method.
	 * 
	 */
	public Message[] internalExecute()
			throws LocalizedException, CollectorException, IOException {
		String ipVersion;
		List requestList = this.removeEmptyStrings(this.getParameterValues(PARAMETERS[0]));
		ipVersion = parseIpVersionParam(removeEmptyStrings(this
				.getParameterValues(PARAMETERS[1])));
		// "All" in any case turns on both versions; "4" or "6" turns on only one.
		// parseIpVersionParam has already rejected every other value.
		boolean getIPv4 = IP_VERSION_ALL.equalsIgnoreCase(ipVersion)
				|| IP_VERSION_IPV4_VALUE.equals(ipVersion);
		boolean getIPv6 = IP_VERSION_ALL.equalsIgnoreCase(ipVersion)
				|| IP_VERSION_IPV6_VALUE.equals(ipVersion);
		// IPv6 is queried only when os.name starts with "Windows Server 2008". Elsewhere the IPv6
		// table gets a single placeholder row.
		boolean isWindowsServer2008 = System.getProperty("os.name").startsWith(
				"Windows Server 2008");
		Message[] datamessages;

		// Send an error Message if the list of display values is not valid,
		// otherwise add values to the returned message.
		if (!checkDisplayValueParam(requestList)) {
			return new Message[] { errorMessage("HCVHC0009E",
					COMMON_MESSAGE_CATALOG,
					"Incorrect values for parameter {0} were specified.",
					new Object[] { PARAMETERS[0] }) };
		} else {
			// Each message starts with a header row of column names at index 0, and data rows are
			// appended after it. A version that is not requested still returns its message with
			// only the header.
			datamessages = createMessages();
			//add IPv4 data
			if (getIPv4) {
			    List statusListIPv4 = getStatus(IP_VERSION_IPV4_VALUE, requestList);
				datamessages[0].getDataVector().addAll(
						statusListIPv4);
			}
			// add IPv6 data
			if (getIPv6 && isWindowsServer2008) {
				List statusListIPv6 = getStatus(IP_VERSION_IPV6_VALUE,
						requestList);
				datamessages[1].getDataVector().addAll(
						statusListIPv6);
			}
			if (getIPv6 && !isWindowsServer2008) {
				// In the placeholder row, running and ACL are null and the DISPLAY column carries
				// UNSUPPORTED.
				datamessages[1].getDataVector().addElement(
						new Object[] { null, null, UNSUPPORTED_IPV6_STATE });
			}
		}
		return datamessages;
	}

	/**
	 * Lists status for each display value requested.
	 * 
	 * @param ipVersion
	 *            protocol version requested (IPv4 or IPv6)
	 * @param requestList
	 *            list of display values
	 * @return list of status rows
	 * @throws LocalizedException
	 *             if the netstat command failed
	 * @throws IOException
	 *             if the netstat command could not be run
	 */
	private List getStatus(String ipVersion, List requestList)
			throws IOException, LocalizedException {
		// Get the status of all requested X servers.
		Short[] isServerRunning = null;
		if (IP_VERSION_IPV6_VALUE.equals(ipVersion)) {
			isServerRunning = getXRunningStatusIPv6(requestList);
		} else {
		    isServerRunning = getXRunningStatusIPv4(requestList);
		}

		List statusList = new ArrayList(requestList.size());
		for (int i = 0; i < requestList.size(); ++i) {
			// Rows come out in requestList order. Index i addresses both the list and the status
			// array.
			statusList.add(getXServerStatus(isServerRunning, ((String) requestList
					.get(i)), i, ipVersion));
		}
		return statusList;
	}

	/**
	 * Check if array of user defined display values containes correct numbers.
	 * 
	 * @param requestList
	 *            user defined display values
	 * @return false if the user defined incorrect values, true otherwise
	 */
	private boolean checkDisplayValueParam(List requestList) {

		// Changes the caller's list. An empty list gets the default display "0"; otherwise invalid
		// entries are removed in place. Returns false only when every supplied value was invalid.
		if (requestList.isEmpty()) {
			requestList.add(DEFAULT_DISPLAY_VALUE);
		} else {
			checkDisplayValue(requestList);
			if (requestList.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns server(s) status in the following format:
	 * {isXServerRunning, isACLEnabled, display}
	 * 
	 * @param isServerRunning
	 *            the list of display statuses
	 * @param display
	 *            current display#
	 * @param iDisplayIndex
	 *            index of current display in server status list
	 * @param ipVersion
	 *            protocol version requested (IPv4 or IPv6)
	 * @return status row for the display
	 */
	private Object[] getXServerStatus(Short[] isServerRunning, String display,
			int iDisplayIndex, String ipVersion) {
        boolean isIPv6 = IP_VERSION_IPV6_VALUE.equals(ipVersion);
		Object[] status = new Object[3];
		Short isACLEnabled = null;

		// Does work only if X server is running.
		if (isServerRunning[iDisplayIndex].intValue() == TRUE) {
			isACLEnabled = isACLEnabled(display, isIPv6);
			logger.debug("IPv" + ipVersion + " acl status for display "
					+ display + ": " + isACLEnabled);
			if (isACLEnabled == null) {
				logMessage("HCVWA0260W", COLLECTOR_MESSAGE_CATALOG,
						"The access control status information could not be determined for DISPLAY_VALUE: {0}.",
						new Object[] { display });
			} else if (isACLEnabled.shortValue() == CONNECTION_REFUSED) {
				logger.debug("Acl connection refused for display: "
						+ display);
				// A server that listens but refuses a client without authorization has its
				// access control on, so the row reports it running with ACL enabled.
				isACLEnabled = new Short(TRUE);
			}
		}

		status[0] = isServerRunning[iDisplayIndex];
		status[1] = isACLEnabled;
		status[2] = (isIPv6 ? LOCALHOST_IPV6 + IPV6_PORT_DELIMITER
				: LOCALHOST_IPV4 + IPV4_PORT_DELIMITER) + display;
		return status;
	}

	/**
	 * Creates a vector of data messages by creating a message of Messages[] and
	 * then creating a Vector[] array to be iterated through to obtain the
	 * column names based on the CollectorTable descriptions.
	 * 
	 * @return Message[]
	 */
	private Message[] createMessages() {
		Message[] messages = new Message[TABLENAME.length];
		Vector[] columns = new Vector[TABLENAME.length];
		CollectorTable[] tables = this.getTables();

		for (int i = 0; i < TABLENAME.length; i++) {
			messages[i] = new Message(TABLENAME[i]);
			columns[i] = tables[i].getColumns();

			String[] columnnames = new String[columns[i].size()];
			for (int j = 0; j < columns[i].size(); j++) {
				columnnames[j] = ((CollectorTable.Column) columns[i].elementAt(j)).getName();
			}
			messages[i].getDataVector().addElement(columnnames);
		}
		return messages;
	}

	/**
	 * Uses command line call to find out which of the specified X servers are
	 * running. Calls <b>NetstatDataV6.exe</b> and processes its output to
	 * find out if a proper port is in the LISTEN state.
	 * 
	 * @param dispVals
	 *            array of the X server displays to check
	 * @return Short[]
	 * @throws LocalizedException
	 *             if the netstat output could not be processed
	 * @throws IOException
	 *             if the netstat command could not be run
	 */
	private Short[] getXRunningStatusIPv6(List dispVals)
			throws IOException, LocalizedException {

		Short[] isServerRunning = new Short[dispVals.size()];
		// Every entry starts as FALSE. Only ports reported in the LISTEN state are switched to
		// TRUE.
		Arrays.fill(isServerRunning, new Short(FALSE));

		NetstatDataParser parser = new NetstatDataParser(this);
		Set localPortsList = new HashSet();
		Map portIndexMap = new HashMap();
		for (int i = 0; i < dispVals.size(); i++) {
			// Display n maps to TCP port 6000 + n. The map leads each port back to its positions in
			// dispVals (a display requested twice has two), so results line up with requestList.
			String port = Integer.toString(DEFAULT_XSERVER_PORT + Integer.parseInt((String) dispVals
					.get(i)));
			localPortsList.add(port);
			if (!portIndexMap.containsKey(port)) {
				portIndexMap.put(port, new ArrayList());
			}
			((List) portIndexMap.get(port)).add(new Integer(i));
		}
		parser.setLocalPortsFilter(localPortsList);
		List openPorts = parser.parseNetstatOutput(RuntimeHelper.exec(CMD_ACTIVE_PORTS_IPV6, 
				CMD_ARGUMENTS, this), NetstatDataParser.IPV6_PROTOCOL_NUMBER);

		for (int i = 0; i < openPorts.size(); i++) {
			Object[] portData = (Object[])openPorts.get(i);
			logger.debug("Open IPv6 ports: " + Arrays.asList(portData));
			// Rows have 8 columns: local port at index 3, connection state at index 7.
			if (portData.length == 8 &&
					LISTEN.equalsIgnoreCase(((String)portData[7]).trim())) {
				List indexes = (List) portIndexMap.get(portData[3]);
				for (int j = 0; j < indexes.size(); j++) {
					isServerRunning[((Integer) indexes.get(j)).intValue()] = new Short(TRUE);
				}
			}
		}

		return isServerRunning;
	}

	/**
	 * Uses command line call to find out which of the specified X servers are
	 * running. Calls <b>NetstatData.exe</b> and processes its output.
	 * 
	 * @param dispVals
	 *            array of the X server displays to check
	 * @return Short[]
	 * @throws LocalizedException
	 *             if the netstat command could not be run or failed
	 */
	private Short[] getXRunningStatusIPv4(List dispVals)
            throws LocalizedException {

		final String methodName = "getXRunningStatus()";
		entry(this,methodName);
		Process p = null;
		String commandExec = null;
		int status = -1;
		BufferedReader inReader = null;
		BufferedReader errReader = null;
		String row = null;
		Object[] args = null;
		String errorOutput = null;

		final int numDisplays = dispVals.size();
		final String prot = "TCP";

		String[] serverPorts = new String[numDisplays];
		Short[] isServerRunning = new Short[numDisplays];

		for (int i = 0; i < numDisplays; i++) {
			isServerRunning[i] = new Short(FALSE);
			// Ports are kept as decimal strings so they can be compared with the text cut from
			// each netstat row. Display 1 gives "6001".
			serverPorts[i] = Integer.toString(
					DEFAULT_XSERVER_PORT + Integer.parseInt((String) dispVals
							.get(i)));
		}

		try {
			try {
				commandExec = CMD_ACTIVE_PORTS_IPV4;
				p = RuntimeHelper.exec(CMD_ACTIVE_PORTS_IPV4, CMD_ARGUMENTS,
						this);

			} catch (IOException e) {
				stackTrace(e, this.getClass().getName(), methodName);
				args = new Object[] { CMD_ACTIVE_PORTS_IPV4 };
				throw new LocalizedException("HCVHC0012E", COMMON_MESSAGE_CATALOG,
						"An error occurred attempting to run the following executable file: {0}.",
						args);
			}

			try {
				inReader = new BufferedReader(new InputStreamReader(p
						.getInputStream(), "unicode"));
				errReader = new BufferedReader(new InputStreamReader(p
						.getErrorStream(), "unicode"));

				// Process Netstat output to find out if a proper port has been
				// opened.
				inReader.read();
				// All of stdout is read before waitFor below, so the child process is not held up
				// writing its output.
				while ((row = inReader.readLine()) != null) {
					logger.debug("Open IPv4 port: " + row);
					// Only rows starting with "TCP" or "tcp" are considered. Header lines and rows
					// for other protocols are skipped.
					if (row.startsWith(prot) || row.startsWith(prot.toLowerCase())) {
						int portIndexStart = row.indexOf(IPV4_PORT_DELIMITER);
						if (portIndexStart > -1) {
							int portIndexEnd = row.indexOf(" ", portIndexStart);
							if (portIndexEnd > -1) {
								String port = row.substring(
										portIndexStart + 1, portIndexEnd);
								// One row can match several entries when the same display value
								// was requested twice. Each matching entry is set.
								for (int i = 0; i < numDisplays; i++) {
									if (port.equals(serverPorts[i])) {
										int stateIndex = row.lastIndexOf(" ");
										if (stateIndex > -1) {
											String connState = row
													.substring(stateIndex + 1);
											if (connState
													.equalsIgnoreCase(LISTEN)) {
												isServerRunning[i] =
												    new Short(TRUE);
											}
										}
									}
								}
							}
						}
					}
				}

			} catch (IOException e) {
				stackTrace(e, this.getClass().getName(), methodName);
				args = new Object[] { CMD_ACTIVE_PORTS_IPV4 };
				throw new LocalizedException("HCVHC0013E", COMMON_MESSAGE_CATALOG,
						"An error occurred when attempting to read the output from the following executable file: {0}.",
						args);
			}

			// Wait for the Netstat command to complete, then check its exit
			// code and error output.
			args = null;
			try {
				status = p.waitFor();
				StringBuffer errorBuff = new StringBuffer();
				errReader.read();
				while ((row = errReader.readLine()) != null) {
					errorBuff.append(row).append(" ");
				}
				errorOutput = errorBuff.toString();

				// Check for errors with problem and then return the status of the X
				// server
				if (status != 0) {
					if (status == -1) {
						args = new Object[] { "STDOUT", commandExec };
						throw new LocalizedException(
								"HCVHC0016E",
								COMMON_MESSAGE_CATALOG,
								"An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
								args);
					} else if (status == -2) {
						args = new Object[] { "STDERR", commandExec };
						throw new LocalizedException(
								"HCVHC0016E",
								COMMON_MESSAGE_CATALOG,
								"An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
								args);
					} else if (status == -3) {
						args = new Object[] { commandExec };
						throw new LocalizedException("HCVHC0025E",
								COMMON_MESSAGE_CATALOG,
								"A memory allocation error occurred in the {0} executable file.",
								args);
					} else if (status == -4) {
						args = new Object[] { errorOutput, commandExec };
						throw new LocalizedException(
								"HCVHC0055E",
								COMMON_MESSAGE_CATALOG,
								"The {0} parameter on the {1} executable file is not valid.",
								args);
					} else if (errorOutput.startsWith("ERROR:")) {
						// Expects stderr in the form "ERROR: <code> <function>". For example,
						// "ERROR: 5 GetTcpTable " gives code 5 and function "GetTcpTable". The
						// trim calls drop the space appended after each stderr line.
						String subStrError = errorOutput.substring(errorOutput
								.indexOf(":") + 1).trim();
						int spaceIndex = subStrError.indexOf(" ");
						Integer sysErrCode = new Integer(subStrError.substring(0,
								spaceIndex).trim());
						String WinAPIFunc = subStrError.substring(spaceIndex + 1)
								.trim();
						args = new Object[] { WinAPIFunc, commandExec, sysErrCode };
						throw new LocalizedException(
								"HCVHC0017E",
								COMMON_MESSAGE_CATALOG,
								"An error occurred while running the {0} API in the {1} executable file. The following system error code was returned: {2}.",
								args);
					}
				}


			} catch (IOException e) {
				stackTrace(e, this.getClass().getName(), methodName);
				args = new Object[] { CMD_ACTIVE_PORTS_IPV4 };
				throw new LocalizedException("HCVHC0012E", COMMON_MESSAGE_CATALOG,
						"An error occurred attempting to run the following executable file: {0}.",
						args);
			} catch (InterruptedException e) {
				stackTrace(e, this.getClass().getName(), methodName);
				args = new Object[] { CMD_ACTIVE_PORTS_IPV4 };
				throw new LocalizedException("HCVHC0012E", COMMON_MESSAGE_CATALOG,
						"An error occurred attempting to run the following executable file: {0}.",
						args);
			}
		} finally {
			// Release system resources allocated to the netstat command.
			try {
			    // Close and destroy failures are swallowed so they do not replace an exception
			    // thrown above. destroy runs after a normal exit as well.
			    if (inReader != null) {
					inReader.close();}
			    if (errReader != null){
					errReader.close();}
			} catch (Exception e) {
			}
			try {
				if (p != null) {
					p.destroy();}
			} catch (Exception e) {
			}
			exit(this,methodName);
		}
        return isServerRunning;
	}

	/**
	 * Removes all empty entries from <i>values</i>. Empty means null or a
	 * zero-length string.
	 * 
	 * @param values
	 *            List of string elements.
	 * @return Original list of strings without empty strings.
	 */
	private List removeEmptyStrings(List values) {
		final String methodName = "removeEmptyStrings()";
		entry(this,methodName);
		// Walks backwards so remove(i) never shifts an element that is still to be checked.
		// Whitespace-only strings count as empty, and the same list instance is returned.
		for (int i = values.size() - 1; i >= 0; i--) {
			if (values.get(i) == null
					|| ((String) values.get(i)).trim().equals("")) {
				values.remove(i);
			}
		}
		exit(this,methodName);
		return values;
	}

	/**
	 * Validates the <i>ipVersion</i> parameter value. Returns the default
	 * value if the parameter hasn't been set.
	 * 
	 * @param ipVersion
	 *            The list of the <i>ipVersion</i> values.
	 * @return The <i>ipVersion</i> value.
	 * @throws CollectorException
	 *             The parameter value is incorrect
	 */
	String parseIpVersionParam(final List ipVersion) throws CollectorException {
		String ipVersionParam = DEFAULT_IP_VERSION_REQUESTED;
		// More than one value is an error, and no value gives "All". Only "all" in any case, "4"
		// or "6" is accepted.
		if (ipVersion.size() > 1) {
			throw new CollectorException("HCVHC0010E",
					COMMON_MESSAGE_CATALOG,
					"Parameter {0} cannot have more than one value.",
					new Object[] { PARAMETERS[1] });
		} else if (ipVersion.size() == 1) {
			String value = ipVersion.get(0).toString();
			if (isValidIpParam(value)) {
				ipVersionParam = value;
			} else {
				throw new CollectorException(
						"HCVHC0036W",
						COMMON_MESSAGE_CATALOG,
						"An incorrect value of {0} was specified for the {1} parameter.",
						new Object[] { value, PARAMETERS[1] });
			}
		}
		return ipVersionParam;
	}

    /**
     * Checks if IP protocol version param is valid.
     */
	private boolean isValidIpParam(String value) {
		return IP_VERSION_ALL.equalsIgnoreCase(value)
				|| IP_VERSION_IPV4_VALUE.equals(value) || IP_VERSION_IPV6_VALUE
				.equals(value);
	}

	/**
	 * Checks if <i>DISPLAY_VALUE</i> parameter contains a correct number.
	 * 
	 * @param displayValue
	 *            the vector of user defined values
	 */
	private void checkDisplayValue(List displayValue) {
		final String methodName = "checkDisplayValue()";
		entry(this,methodName);
		int number = 0;
		String numberString = null;

		for (int i = 0; i < displayValue.size(); i++) {
			try {
				numberString = (String) displayValue.get(i);
				number = Integer.parseInt(numberString);
				// The accepted range is 0 to MAX_DISPLAY inclusive. "-1", "abc" and "59536" are
				// each removed with a warning.
				if ((number < 0) || (number > MAX_DISPLAY)) {
					displayValue.remove(i);
					// Steps back so the element that slid into position i is checked next.
					i--;
					logMessage(
							"HCVHC0036W", COMMON_MESSAGE_CATALOG,
							"An incorrect value of {0} was specified for the {1} parameter.",
							new Object[] { numberString, PARAMETERS[0] });
				}
			} catch (NumberFormatException e) {
				displayValue.remove(i);
				// Steps back for the same reason after removing an unparsable value.
				i--;
				logMessage(
						"HCVHC0036W", COMMON_MESSAGE_CATALOG,
						"An incorrect value of {0} was specified for the {1} parameter.",
						new Object[] { numberString, PARAMETERS[0] });
			}
		}

		exit(this,methodName);
	}

	/**
	 * Checks if ACL is enabled or disabled. The returned values may be NULL or
	 * the following:
	 * <ul>
	 * <li><i>TRUE</li></i>
	 * <li><i>FALSE</i></li>
	 * <li><i>CONNECTION_REFUSED</i></li>
	 * </ul>
	 * 
	 * @param display
	 *            the display number
	 * @param isIPv6
	 *            true to connect over IPv6
	 * @return the access control status, or null if it could not be determined
	 */
	private Short isACLEnabled(String display, boolean isIPv6) {

		final String methodName = "isACLEnabled()";
		entry(this,methodName);
		int port = DEFAULT_XSERVER_PORT + Integer.parseInt(display);
		byte[] rec = new byte[1024];
		Short isEnabled = new Short(FALSE);

		Socket socket = null;
		DataInputStream in = null;
		DataOutputStream out = null;

		try {
			// Connects to the loopback address of the requested family on port 6000 plus the
			// display number, so display 2 uses port 6002.
			socket = new Socket(isIPv6 ? LOCALHOST_IPV6 : LOCALHOST_IPV4, port);
			// Each blocking read waits at most RESPONSE_TIMEOUT (1000 ms). A timeout throws, lands
			// in the catch below and yields null.
			socket.setSoTimeout(RESPONSE_TIMEOUT);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			out.write(XOPEN_REQUEST, 0, XOPEN_REQUEST.length);
			// read the start of the connection setup reply
			in.readFully(rec, 0, 6);
			// make sure return value from seeking xserver is 1 (code for
			// success)
			if (rec[0] != 1) {
			    // Any first byte other than 1 is returned as CONNECTION_REFUSED. getXServerStatus
			    // then reports access control as enabled. The finally block still closes the
			    // streams.
			    logger.error("Connection refused or unknown returned data format error");
			    return new Short(CONNECTION_REFUSED);
			}
			// The fixed part of the setup reply is 40 bytes. Six were read above, so 34 more are
			// read into the start of rec. Each index in rec is now the reply offset minus 6, so
			// rec[18] and rec[19] are reply bytes 24 and 25.
			// read the rest of the fixed-size part of the setup reply
			in.readFully(rec, 0, 34);

			// vendor string length, padded to a multiple of 4
			int vendorLength = 256 * rec[18] + rec[19];
			// For example, a length of 13 gives 13 & 3 = 1, so 3 is added and 16 bytes are
			// skipped. A length of 12 is left as it is.
			if ((vendorLength & 3) != 0) {
				vendorLength += 4 - (vendorLength & 3);
			}

			byte numFormats = rec[23];

			byte numScreens = rec[22];
			in.readFully(rec, 0, vendorLength);

			// Every remaining part of the setup reply is read and discarded. This makes the
			// 32-byte read after the ListHosts request start at that reply, not at leftover setup
			// data.
			for (int i = 0; i < numFormats; i++) {
				in.readFully(rec, 0, 8);
			}

			// Each screen block is 40 bytes, with its depth count in the last byte. Each depth is
			// 8 bytes, followed by 24 bytes per visual. These loops must match that nesting
			// exactly.
			for (int i = 0; i < numScreens; i++) {
				in.readFully(rec, 0, 40);
				int numDepths = rec[39];
				for (int j = 0; j < numDepths; j++) {
					in.readFully(rec, 0, 8);
					int numVisuals = (rec[2] & 0xff) << 8 | (rec[3] & 0xff);
					for (int k = 0; k < numVisuals; k++) {
						in.readFully(rec, 0, 24);
					}
				}
			}

			out.write(XLISTHOSTS_REQUEST, 0, XLISTHOSTS_REQUEST.length);
			in.readFully(rec, 0, 32);
			// Only the second byte of the reply is checked. Zero maps to FALSE and any other value
			// to TRUE.
			if (rec[1] == 0) {
				isEnabled = new Short(FALSE);
			} else {
				isEnabled = new Short(TRUE);
			}
		} catch (Exception e) {
		    stackTrace(e, this.getClass().getName(), methodName);
		    logger.error("Exception in method '" + methodName + "': " + e
		            + ". Check connection and whether listening application is XServer");
			// Null means the status could not be determined. The caller keeps the running flag and
			// logs HCVWA0260W instead of treating the display as down.
			isEnabled = null;
		} finally {
			// Close errors are ignored so they cannot replace the value already chosen.
			try {
				if (in != null) {
					in.close();}
				if (out != null) {
					out.close();}
				if (socket != null) {
					socket.close();}
			} catch (Exception e) {
			}
			exit(this,methodName);
		}
		return isEnabled;
	}
}
