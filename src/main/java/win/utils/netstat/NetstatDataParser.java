package win.utils.netstat;

import any.common.Logger;
import any.utils.DB2.StreamManager;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Turns the output of the native netstat helpers into rows of Object[]. Optional local and foreign
 * port filters are applied while the raw lines are read.
 */
public class NetstatDataParser {

	public final static String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\nCopyright Example Corp. 2003, 2005. All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";
	protected static final String revision = " @(#)17  1.1  src/hc/client/collectors/win/utils/netstat/NetstatDataParser.java, hc.collectors.win, scmweb, 090127a  1/20/09  03:28:26 ";
	
	public static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
	
	public static final String TCP_CONSTANT = "TCP";
	public static final String UDP_CONSTANT = "UDP";
	
	public final static int IPV4_PROTOCOL_NUMBER = 4;
	public final static int IPV6_PROTOCOL_NUMBER = 6;
	
	public final static String COMMAND_TOKEN_SEPARATOR = ":";
	public final static String COMMAND_TOKEN_SEPARATOR_V6 = "!";
	public final static String ADDRESS_SCOPE_SEPARATOR = "%";

	public final static String UNSUPPORTED_IPV6_STATE = "UNSUPPORTED";

	private static final String ERROR_DATA = "ERROR";

	
	private static final String NETSTAT_EXECUTABLE = "NetstatData.exe";
	private static final String NETSTAT_V6_EXECUTABLE = "NetstatDataV6.exe";
	
	private static final int IPv4_OUTPUT_ROW_LENGTH = 6;
	private static final int IPv6_OUTPUT_ROW_LENGTH = 8;


	
	protected CollectorV2 collector;
	
	protected Logger logger;
	
	protected Set localPorts;
	protected Set foreignPorts;
	
	public NetstatDataParser(CollectorV2 col){
		collector = col;
		logger = Logger.getInstance();
	
	}
	
	/*
	 * Sets a filter on the local open ports as a set of string values containing the port numbers.
	 */
	public void setLocalPortsFilter(Set portsList){
		localPorts = portsList;
	}
	
	/*
	 * Sets a filter on the foreign open ports as a set of string values containing the port numbers.
	 */
	public void setForeignPortsFilter(Set portsList){
		foreignPorts = portsList;
	}

	/**
	 * Reads the child process's output and checks its exit code. With exit code 0, returns one row
	 * per accepted line. With 6 fields for IPv4 and 8 for IPv6. Other codes either throw
	 * LocalizedException or return an empty list. The exception is an IPv6-unavailable run, which
	 * returns a single marker row.
	 */
	public List parseNetstatOutput(Process netstatProcess, int ipVersion) throws IOException, LocalizedException {
		((Collector) collector).entry(this, "parseNetstatOutput(Process, Set, Set, int)");
		Object[] netstatParsedOutputRow = null;
		List netstatParsedOutput = new ArrayList();
		Vector netstatOutput = new Vector();
		BufferedReader stdOut = null;
		InputStream stdErr = null;
		StreamManager stdErrManager = null;
		boolean errorFlag = false;
		
		// Any ipVersion other than IPV4_PROTOCOL_NUMBER is handled as IPv6.
		String commandTokenSeparator = ipVersion == IPV4_PROTOCOL_NUMBER ? COMMAND_TOKEN_SEPARATOR : COMMAND_TOKEN_SEPARATOR_V6;
		int netstatOutputRowFieldsCount = ipVersion == IPV4_PROTOCOL_NUMBER ? IPv4_OUTPUT_ROW_LENGTH : IPv6_OUTPUT_ROW_LENGTH;
		String netstatExecName = ipVersion == IPV4_PROTOCOL_NUMBER ? NETSTAT_EXECUTABLE : NETSTAT_V6_EXECUTABLE;
		
		try {

			stdOut = new BufferedReader(new InputStreamReader(netstatProcess.getInputStream(), "UNICODE"));
			// skip the leading character of the UNICODE stdout stream
			stdOut.read();

			stdErr = netstatProcess.getErrorStream();
			// stderr is handed to its own manager before stdout is drained. A child process can
			// stall if either pipe fills up while nobody reads it.
			stdErrManager = new StreamManager(stdErr, "UNICODE", "STDERR");
			stdErrManager.start();
			
			// stdout is read to the end before waitFor, so a full pipe cannot block the child
			// while this thread waits for it.
			readNetstatDataOutput(netstatOutput, stdOut, ipVersion);
			
			// This placeholder never reaches the switch: any failure in waitFor is rethrown as
			// HCVHC0012E.
			int returnCode = -5; 
			try {
				logger.debug("Waiting for the end of the running executable: " + netstatExecName);		
				returnCode = netstatProcess.waitFor();
				logger.debug("Return code from the executable: " + returnCode);
				
				// errorFlag is true only when stderr produced at least one line. The -4 and
				// positive-code branches read line 0 only after checking it.
				if(stdErrManager.getOutputLines() == null) 
				{
					errorFlag = false;
				}
				else if(stdErrManager.getOutputLines().size() > 0){
					errorFlag = true;
				}
				
			} catch (Exception e) {
				((Collector) collector).stackTrace(e, this, "parseNetstatOutput(Process, Set, Set, int)");
				throw new LocalizedException("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.", new Object[]{netstatExecName});
			}
			
			switch (returnCode) {
				case 0 : // netstat executable completed successfully - continue with processing

					/*
					 * Parse the outbound data to get the netstat output.
					 */
					
					for (int i = 0; i < netstatOutput.size(); i++) {
					    String oneRow = (String) netstatOutput.elementAt(i);
					    logger.debug("Processing netstat line: '"+oneRow+"'");
					    StringTokenizer tok = new StringTokenizer(oneRow);
					    // Expected tokens are protocol, local endpoint, foreign endpoint and an
					    // optional state. UDP lines have 3 tokens and TCP lines have 4.
					    if ( tok.countTokens() != 3 && tok.countTokens() != 4 ) {
					    	/*'Unexpected message detected when the netstat command was sent.'*/
					    	((Collector) collector).logMessage("HCVHC0062W", COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} executable. The unexpected data was: {1}.", new Object[] {netstatExecName, oneRow});
					    } else {
					    	
					    	/* Initialise the data array
					    	 * If IPV4, use IPV4_OUTPUT_ROW_LENGTH fields
					    	 * If IPV6, use IPV6_OUTPUT_ROW_LENGTH fields
					    	 * 
					    	 * IPV4_OUTPUT_ROW_LENGTH:
					    	 *  0 - PROTOCOL
					    	 *  1 - local IPV4 address
					    	 *  2 - local port
					    	 *  3 - foreign IPV4 address
					    	 *  4 - foreign port
					    	 *  5 - TCP state (blank for UDP records)
					    	 *  
					    	 * IPV6_OUTPUT_ROW_LENGTH:
					    	 *  0 - PROTOCOL
					    	 *  1 - local IPV6 address
					    	 *  1.1 - local IPV6 scope ID
					    	 *  2 - local port
					    	 *  3 - foreign IPV6 address
					    	 *  3.1 - foreign IPV6 scope ID
					    	 *  4 - foreign port
					    	 *  5 - TCP state (blank for UDP records)
					    	 *  */
					        
					    	netstatParsedOutputRow = new Object[netstatOutputRowFieldsCount];
					    	// rowIndex advances by the number of fields each step writes. For IPv4
					    	// it goes 1, 3, 5 and the state lands in slot 5. For IPv6 it goes 1,
					    	// 4, 7.
					    	int rowIndex = 0;
					    	
					        String oneToken = tok.nextToken();
					        logger.debug("Protocol: "+oneToken);
					        netstatParsedOutputRow[rowIndex++] = oneToken;

					        oneToken = tok.nextToken();
					        logger.debug("Local address and port: "+oneToken);
					        // The separator must come after at least one character, so an endpoint
					        // with an empty address is rejected.
					        if (oneToken.indexOf(commandTokenSeparator) > 0){
					            rowIndex += parseAddressAndPort(oneToken, netstatParsedOutputRow, rowIndex, ipVersion);

					            oneToken = tok.nextToken();
					            logger.debug("Foreign address and port: "+oneToken);
					            if (oneToken.indexOf(commandTokenSeparator) > 0){
					                rowIndex += parseAddressAndPort(oneToken, netstatParsedOutputRow, rowIndex, ipVersion);

					                // Without a state token, the last slot of the row stays null.
					                if (tok.hasMoreTokens()){
					                    oneToken = tok.nextToken();
					                    logger.debug("Socket state: "+oneToken);
					                    netstatParsedOutputRow[rowIndex++] = oneToken;
					                }
					                netstatParsedOutput.add(netstatParsedOutputRow);
					            } 
					            else {
					            	logger.warn("Invalid address and port line, cannot find the foreign port description.");
							    	/*'Unexpected message detected when the netstat command was sent.'*/
							    	((Collector) collector).logMessage("HCVHC0062W", COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} executable. The unexpected data was: {1}.", new Object[] {netstatExecName, oneRow});
					            }
					        } 
					        else {
					        	logger.warn("Invalid address and port line, cannot find the local port description.");
							    	/*'Unexpected message detected when the netstat command was sent.'*/
								    	((Collector) collector).logMessage("HCVHC0062W", COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} executable. The unexpected data was: {1}.", new Object[] {netstatExecName, oneRow});
								    	
					        }
					    }
					}
					break;
				case -1 : // error while setting stdout to BINARY mode
					throw new LocalizedException("HCVHC0016E", COMMON_MESSAGE_CATALOG, "An error occurred while setting the {0} to binary mode in the following executable file: {1}.", new Object[]{"stdout", netstatExecName});
				case -2 : // error while setting stderr to BINARY mode
					throw new LocalizedException("HCVHC0016E", COMMON_MESSAGE_CATALOG, "An error occurred while setting the {0} to binary mode in the following executable file: {1}.", new Object[]{"stderr", netstatExecName});
				case -3 : // memory allocation error in the native interface
					throw new LocalizedException("HCVHC0025E", COMMON_MESSAGE_CATALOG, "A memory allocation error occurred in the {0} executable file.", new Object[]{netstatExecName});
				case -4 : // invalid parameter passed to the executable
					
					if(!errorFlag){
						throw new LocalizedException("HCVHC0062W", COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} executable. The unexpected data was: {1}.", new Object[]{netstatExecName, "<unknown " + "invalid param>"});
					}

					// Only the first stderr line is inspected. Any further lines are logged in the
					// finally block.
					String errorMsg = (String)stdErrManager.getOutputLines().get(0);
					
					if( errorMsg.startsWith(ERROR_DATA)){
						// A line such as "ERROR: port" gives the parameter name "port".
						String pName = errorMsg.substring(errorMsg.indexOf(":")+1);
						pName = pName.trim();
						throw new LocalizedException("HCVHC0055E", COMMON_MESSAGE_CATALOG, "The {0} parameter on the {1} executable file is not valid.", new Object[]{pName, netstatExecName});
					}
					
					// Reached when stderr does not start with ERROR. No rows are parsed outside
					// case 0, so an empty list is returned.
					break;
				// Negative codes below -4 return an empty list. So do positive codes whose first
				// stderr line does not start with ERROR.
				default :
					// system error
					
					if(returnCode >0){
						
						// unexpected error reported by the executable
						if(!errorFlag){
							throw new LocalizedException("HCVHC0062W", COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} executable. The unexpected data was: {1}.", new Object[]{netstatExecName, "<unknown " + "error " + returnCode + ">"});
						}

						errorMsg = (String)stdErrManager.getOutputLines().get(0);
						
						if(errorMsg.startsWith(ERROR_DATA)){
							StringTokenizer systemErrorTok = new StringTokenizer(errorMsg);
							// Expects at least two tokens, for example "ERROR:12 LoadLibrary",
							// which gives errorNr "12" and apiName "LoadLibrary".
							String errorNr = systemErrorTok.nextToken();
							
							// extract just the error number from the Error:<error no> token
							errorNr = errorNr.substring(errorNr.indexOf(":")+1);
							String apiName = systemErrorTok.nextToken();
							
							// Only for IPv6 runs: a failure to load the API is reported as data,
							// not thrown.
							if(ipVersion == IPV6_PROTOCOL_NUMBER &&  ("GetProcAddress".equalsIgnoreCase(apiName) || "LoadLibrary".equalsIgnoreCase(apiName))){
								// Case where IPv6 API is not available on target
								// Just need to report 1 row of 'unsupported' data to indicate this condition
								logger.debug("Reporting unsupported IPv6 protocol.");
								netstatParsedOutputRow = new Object[netstatOutputRowFieldsCount];
								// Every field is null except the state slot, which holds
								// UNSUPPORTED_IPV6_STATE.
								netstatParsedOutputRow[netstatParsedOutputRow.length -1] = UNSUPPORTED_IPV6_STATE;
								netstatParsedOutput.add(netstatParsedOutputRow);
								break;
							}
							else {
								throw new LocalizedException("HCVHC0017E", COMMON_MESSAGE_CATALOG, "An error occurred while running the {0} API in the {1} executable file. The following system error code was returned: {2}.", new Object[]{apiName, netstatExecName, errorNr});
							}
						}
					}
					
					break;
			}
			
		} finally {
			// flush buffered stderr output
			try{
				// trigger throwing any exception occurred during reading err output
				IOException e = stdErrManager.getException();
				// Failures recorded while stderr was read are only logged. They never replace the
				// result or the exception already in flight.
				if(e != null){
					logger.warn("Exception detected during reading stderr: " + e);
					((Collector) collector).stackTrace(e, this, "parseNetstatOutput(Process, Set, Set, int)");
				}
				if(errorFlag){

					logger.warn("Error messages read: "+stdErrManager.getOutputLines());

				}
				
			}catch(Exception e){};
			
			// clean up resources
			try {
				// Close failures are ignored, so cleanup cannot hide the outcome of the switch.
				if (stdErr != null) {
					stdErr.close();
				}
			} catch (Exception e) {
			}
			try {
				if (stdOut != null) {
					stdOut.close();
				}
			} catch (Exception e) {
			}
			
			((Collector) collector).exit(this, "parseNetstatOutput(Process, Set, Set, int)");
		}
		
		
		return netstatParsedOutput;
	}
	
	/*
	 * Reads the raw netstat data buffer and apply any filters to remove non-selected ports from output.
	 * the final filtered netstat data is returned.
	 */
	public void readNetstatDataOutput(List netstatOutput, BufferedReader stdOut, int ipVersion) throws IOException{
		((Collector) collector).entry(this, "readNetstatDataOutput(List, BufferedReader, int)");
		
		boolean acceptData = false;
		
		String commandTokenSeparator = ipVersion == IPV4_PROTOCOL_NUMBER ? COMMAND_TOKEN_SEPARATOR : COMMAND_TOKEN_SEPARATOR_V6;
		String netstatExecName = ipVersion == IPV4_PROTOCOL_NUMBER ? NETSTAT_EXECUTABLE : NETSTAT_V6_EXECUTABLE;
		
		// Null filters are replaced with empty sets. These are stored in the fields, so later
		// calls see empty sets rather than null.
		if(localPorts == null){
			localPorts = new HashSet();
		}
		
		if(foreignPorts == null){
			foreignPorts = new HashSet();
		}
		
		
		// With both filters empty every TCP/UDP line is kept. Otherwise a line is kept if its
		// local port is in localPorts or its foreign port is in foreignPorts.
		boolean matchAny = localPorts.isEmpty() && foreignPorts.isEmpty();

		
		String currentLine = null;

		while ((currentLine = stdOut.readLine()) != null) {
			
			// The trim also removes trailing blanks, so a UDP line ends right after the foreign
			// port.
			currentLine = currentLine.trim();
			
			// discard any empty lines
			if(currentLine.length() == 0){
				continue;
			}
			
			logger.debug("Read netstat data line: '" + currentLine + "'");
			
			// detect invalid/garbled output from the netstat executable
			if(!currentLine.startsWith(TCP_CONSTANT) && !currentLine.startsWith(UDP_CONSTANT)){
				/*'Unexpected message detected when the netstat command was sent.'*/
			    	((Collector) collector).logMessage("HCVHC0062W", COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} executable. The unexpected data was: {1}.", new Object[] {netstatExecName, currentLine});

				continue;
			}
			
			if(matchAny){
				netstatOutput.add(currentLine);
				continue;
			}

			
			// filter output on local port numbers & foreign port numbers as specified
			// if both set are empty then accept ALL lines
			// if one or both sets are non empty then only accept lines matching either set (set union)
			
			// check local ports
			int startLocalPort = currentLine.indexOf(commandTokenSeparator);
			if ( localPorts.contains(currentLine.substring(startLocalPort + 1, currentLine.indexOf(" ", startLocalPort)))) {
				acceptData  = true;
			}
			
			// check foreign ports
			int startFPort = currentLine.indexOf(commandTokenSeparator, startLocalPort + 1);
			// check whether a state follows the foreign port
			int endFPort = currentLine.indexOf(" ", startFPort);
			// No space after the foreign port means no state follows, so the port runs to the end
			// of the line.
			if(endFPort < 0){
				// case where no TCP STATE is there following port
				String foreignPort = currentLine.substring(startFPort + 1);
				if(foreignPorts.contains(foreignPort)){
					acceptData  = true;
				}
			}
			else {
				// case where TCP STATE is present 
				if ( foreignPorts.contains(currentLine.substring(startFPort + 1, endFPort))) {
				acceptData  = true;
					}
				}

			if(acceptData ) {
				
			  netstatOutput.add(currentLine);
			  // The flag is reset after every accepted line, so the next line is judged on its own
			  // ports.
			  acceptData  = false;
			}
		}
		  
		((Collector) collector).exit(this, "readNetstatDataOutput(List, BufferedReader, int)");
		
	}
	
	public int parseAddressAndPort(String addressAndPortString, Object[]addressAndPortData, int currentIndex, int ipVersion){
		((Collector) collector).entry(this, "parseAddressAndPort(String, Object[], int)");
		
		// number of fields written to the row: address (and scope ID for IPv6) plus port
		int fieldCount = ipVersion == IPV4_PROTOCOL_NUMBER ? 2 : 3;
		
		String commandTokenSeparator = ipVersion == IPV4_PROTOCOL_NUMBER ? COMMAND_TOKEN_SEPARATOR : COMMAND_TOKEN_SEPARATOR_V6;
		
		int adrPortSeparator = addressAndPortString.indexOf(commandTokenSeparator);
		
		// Splits at the first separator. IPv6 uses "!" because IPv6 addresses themselves contain
		// ":".
		String address = addressAndPortString.substring(0, adrPortSeparator);
		
		if(ipVersion == IPV4_PROTOCOL_NUMBER){
			logger.debug("IPv4 address: "+address);
			addressAndPortData[currentIndex++] = address;
		}
		else{

			// IPv6 format will be: <address>%<scope id>!<port number>
			Integer scopeId = null;
			// For example, "fe80::1%4!135" gives address "fe80::1", scope 4 and port "135".
			// Without "%" the scope slot is null.
			int scopeSeparatorIndex = address.indexOf(ADDRESS_SCOPE_SEPARATOR);
			if(scopeSeparatorIndex >= 0){
				try {
					// A non-numeric scope ID is logged and left null. The address is still cut at
					// "%".
					scopeId = Integer.valueOf(address.substring(scopeSeparatorIndex + 1));
				} catch (NumberFormatException e) {
					 ((Collector) collector).stackTrace(e, this, "parseAddressAndPort");
				}
				address = address.substring(0, scopeSeparatorIndex);
			}
			logger.debug("IPv6 address: " + address + ", scopeID: " + scopeId);
			
			addressAndPortData[currentIndex++] = address;
			addressAndPortData[currentIndex++] = scopeId;
		}
		
		String port = addressAndPortString.substring(adrPortSeparator + 1);
		logger.debug("Port description: "+port);
		addressAndPortData[currentIndex++] = port;
		
		((Collector) collector).exit(this, "parseAddressAndPort(String, Object[], int)");
		
		// The count is fixed by IP version and does not depend on whether a scope ID was found.
		return fieldCount;
	}

}
