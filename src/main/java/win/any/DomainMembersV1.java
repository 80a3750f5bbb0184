package win.any;

import any.common.RuntimeHelper;
import any.utils.DB2.StreamManager;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.InetAddress;
import java.sql.Types;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

public class DomainMembersV1 extends CollectorV2 {

	/*********************************** Constants */
	private static final int RELEASE = 2;
	private static final String[] TABLENAME = { "WIN_DOMAIN_MEMBERS_V1" };
	private static final String DESCRIPTION = "Description: Collects information "
			+ "about the domain membership of a Windows system, both for NT and AD domains.\n" + "Command: DomainMembers.exe\n"
					+ "Default parameters:\n" + "DOMAIN_NAME: Workstation domain of the client machine.\n"
					+ "SERVER_TYPE: All server types.";
	private static final String[] PARAMETERS = { "DOMAIN_NAME", "SERVER_TYPE" };
	private static final String[] COMPATIBLE_OS = { "Windows" };
	/**
	 * Column order must match the field order of the executable's output lines, since getRecord
	 * maps fields to columns by position.
	 */
	private static final CollectorTable.Column[][] TABLE_DEFINITION = { { new CollectorTable.Column(PARAMETERS[0], Types.VARCHAR, 64),
			new CollectorTable.Column("SERVER_NAME", Types.VARCHAR, 64),
			new CollectorTable.Column(PARAMETERS[1], Types.VARCHAR, 300),
			new CollectorTable.Column("SERVER_PLATFORM_TYPE", Types.VARCHAR, 10),
			new CollectorTable.Column("SERVER_PLATFORM_VERSION", Types.VARCHAR, 10),
			new CollectorTable.Column("SERVER_REMARK", Types.VARCHAR, 256) } };
	/**
	 * This is the runtime class name, so the message catalog name below follows the actual class.
	 */
	private final String COLLECTOR_NAME = this.getClass().getName();
	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
	/**
	 * For this class the catalog name is "win.any.DomainMembersV1Messages".
	 */
	private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";
	private static final String EXECUTE_METHOD_NAME = "executeV2()";
	private static final String DOMAIN_MEMBERSHIP_EXECUTABLE = "DomainMembers.exe";

	// Maximum accepted length of a domain name parameter value.
	private static final int DOMAIN_NAME_LENGTH = 15;

	private final String OUTPUT_TOKEN_SEPARATOR = "~";
	private final String ATTRIBUTE_VALUE_SEPARATOR = ":";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.jac.CollectorV2#getCompatibleOS()
	 */
	public String[] getCompatibleOS() {
		return COMPATIBLE_OS;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.jac.CollectorV2#getReleaseNumber()
	 */
	public int getReleaseNumber() {
		return RELEASE;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.jac.CollectorV2#getDescription()
	 */
	public String getDescription() {
		return DESCRIPTION;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.jac.CollectorV2#getParameters()
	 */
	public Vector getParameters() {
		Vector parameters = new Vector();
		parameters.addAll(Arrays.asList(PARAMETERS));
		return parameters;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.jac.CollectorV2#getTables()
	 */
	public CollectorTable[] getTables() {
		CollectorTable[] collectorTables = new CollectorTable[DomainMembersV1.TABLENAME.length];

		for (int i = 0; i < DomainMembersV1.TABLENAME.length; i++) {
			collectorTables[i] = new CollectorTable(DomainMembersV1.TABLENAME[i]);

			for (int k = 0; k < DomainMembersV1.TABLE_DEFINITION[i].length; k++) {
				collectorTables[i].addColumn(DomainMembersV1.TABLE_DEFINITION[i][k]);
			}
		}

		return collectorTables;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.jac.CollectorV2#executeV2()
	 */
	public Message[] executeV2() {
		BufferedReader outputStream = null;
		BufferedReader errorStream = null;
		Message[] collectorMessages;
		Process process = null;
		boolean filterListProvided = false;

		try {
			this.entry(this, DomainMembersV1.EXECUTE_METHOD_NAME);
			// There is one message per table name, and index 0 is the only table.
			collectorMessages = new Message[DomainMembersV1.TABLENAME.length];

			Vector collectorTableColumns[] = new Vector[DomainMembersV1.TABLENAME.length];
			CollectorTable[] collectorTables = this.getTables();

			for (int collectorTableCount = 0; collectorTableCount < TABLENAME.length; collectorTableCount++) {
				collectorMessages[collectorTableCount] = new Message(DomainMembersV1.TABLENAME[collectorTableCount]);
				collectorTableColumns[collectorTableCount] = collectorTables[collectorTableCount].getColumns();
				String columnValues[] = new String[collectorTableColumns[collectorTableCount].size()];

				for (int columnCount = 0; columnCount < collectorTableColumns[collectorTableCount].size(); columnCount++) {
					columnValues[columnCount] = ((CollectorTable.Column) collectorTableColumns[collectorTableCount].elementAt(columnCount)).getName();
				}

				// The first row of each table's data is the list of column names. Data rows follow
				// it.
				collectorMessages[collectorTableCount].getDataVector().addElement(columnValues);
			}

			String domainNameParameter = null;
			String serverTypeParameter = null;

			// Get the parameters from JAC server.
			Vector parameterValues[] = { this.getParameterValues(DomainMembersV1.PARAMETERS[0]), this.getParameterValues(DomainMembersV1.PARAMETERS[1]) };

			// Remove the invalid values from the parameters.
			this.removeNullEmptyValues(parameterValues[0]);
			this.removeNullEmptyValues(parameterValues[1]);

			// If DOMAIN_NAME is provided, construct the parameter list as the
			// comma
			// separated list of specific DOMAIN_NAMES the user wants.
			// If no DOMAIN_NAME is provided, hardcode the parameter to * as this
			// will match any domain name at the workstation.
			if (!parameterValues[0].isEmpty()) {
				domainNameParameter = this.getDomainNames(parameterValues[0]);
				filterListProvided = true;
			}
			else {
				domainNameParameter = "*";
			}

			// If SERVER_TYPE is provided, construct the value as comma separated
			// list of server types.
			// If no SERVER_TYPE is provided, hardcode the parameter to * as this
			// will match any server type.
			if (!parameterValues[1].isEmpty())
				serverTypeParameter = this.getServerTypes(parameterValues[1]);
			else {
				serverTypeParameter = "*";
			}

			// If the SERVER_TYPE parameter contains no valid server types there is no sense running the executable. Just return the empty set here.
			if (serverTypeParameter.length() == 0) {
				// The value is empty only when every SERVER_TYPE given was invalid. The messages
				// then hold just their header rows.
				return collectorMessages;
			}

			String curLine = null;
			String workstationHostName = null;
			boolean workstationIsPrimaryDC = false;
			Vector tokenList = new Vector();
			Vector tokens = null;
			int rowCount = 0;
			int priDomainLocation = -1;
			String priDomainName = null;
			Object[] domainMember = null;
			String errorLine = null;
			String apiName = null;
			String errorCode = null;
			String recordDomainName = null;
			String domainName = null;
			int exitCode = 0;
			StreamManager errorManager = null;
			String fileLocation = RuntimeHelper.getRuntimePath(DomainMembersV1.DOMAIN_MEMBERSHIP_EXECUTABLE, this);

			// Get the host name of the workstation so that its own record can be
			// recognised in the output.
			workstationHostName = (InetAddress.getLocalHost()).getHostName();

			// Execute the process.
			try {
				// Each list is wrapped in double quotes, so a comma separated list, or "*",
				// reaches the executable as one argument.
				process = RuntimeHelper.exec(DomainMembersV1.DOMAIN_MEMBERSHIP_EXECUTABLE, new String[]{
						'\"' + domainNameParameter + '\"', '\"' + serverTypeParameter + '\"' }, this);
				// "UNICODE" is a Java alias for UTF-16, so both streams are decoded as UTF-16
				// text.
				outputStream = new BufferedReader(new InputStreamReader(process.getInputStream(), "UNICODE"));
				// Standard error is drained on its own thread while standard output is read, so the
				// executable cannot block on a full error pipe.
				errorManager = new StreamManager(process.getErrorStream(), "UNICODE", "STDERR");
				errorManager.start();
			}
			catch (IOException exception) {
				this.stackTrace(exception, this, DomainMembersV1.EXECUTE_METHOD_NAME);
				// On any failure the per-table messages are replaced by a single error message,
				// and rows collected so far are dropped.
				collectorMessages = new Message[1];
				collectorMessages[0] = this.errorMessage("HCVHC0012E", DomainMembersV1.COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.",
						new Object[]{ fileLocation });

				return collectorMessages;
			}

			try {
				// Iterate through the stream line by line.
				while (null != (curLine = outputStream.readLine())) {
					// Only lines starting with "Domain" are treated as records. Other output lines
					// are ignored.
					if (curLine.startsWith("Domain")) {
						// Split curLine into tokens and, until the workstation is found to be the
						// primary domain controller, check whether this record describes the workstation itself.
						tokens = this.getAllTokens(curLine, OUTPUT_TOKEN_SEPARATOR);
						// Rows must have exactly six fields, because getRecord reads elements 0 to
						// 5 to fill the six table columns.
						if (tokens.size() != 6) {
							this.logMessage("HCVHC0032W", DomainMembersV1.COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} command. The unexpected output was: {1}.",
									new Object[]{ fileLocation, curLine });
							continue;
						}

						// The workstation test runs only until the workstation is seen as primary
						// domain controller. After that every row is emitted, so later rows need
						// not be checked.
						if (!workstationIsPrimaryDC) {
							String serverName = (String) tokens.get(1);
							// Keeps the text after the first ':'. For example, "Server:HOST1"
							// becomes "HOST1". With no ':' the index is -1, so the whole token is
							// kept.
							serverName = serverName.substring(serverName.indexOf(ATTRIBUTE_VALUE_SEPARATOR) + 1);

							String serverTypes = (String) tokens.get(2);

							// The local host name is compared with token 1 ignoring case. Token 2
							// is searched for the PRIM_DOMAIN_CTRL server type.
							if (serverName.equalsIgnoreCase(workstationHostName)) {
								if (-1 != serverTypes.indexOf("PRIM_DOMAIN_CTRL")) {
									workstationIsPrimaryDC = true;
								}

								else {
									// rowCount equals the size of tokenList before the add below,
									// so this is the row's index in tokenList. A later matching
									// row overwrites it, so only the last match is kept.
									priDomainLocation = rowCount;
									priDomainName = (String) tokens.get(0);
									priDomainName = priDomainName.substring(priDomainName.indexOf(ATTRIBUTE_VALUE_SEPARATOR) + 1);
								}
							}
						}

						tokenList.add(tokens);
						rowCount++;
					}
				}

				// Wait for process to return.
				exitCode = process.waitFor();
				errorStream = new BufferedReader(new StringReader(String.join("\n", errorManager.getOutputLines())));

				// Exit codes -1 to -5 select the failure handling. -3 and -4 fall through to
				// building rows when no early return happens. Any other code is treated as
				// success.
				if (exitCode == -1) {
					collectorMessages = new Message[1];
					collectorMessages[0] = this.errorMessage("HCVHC0016E", DomainMembersV1.COMMON_MESSAGE_CATALOG,
							"An error occurred while setting the {0} to binary mode in the following executable file: {1}.", new Object[]{ "STDOUT", fileLocation });

					return collectorMessages;
				}

				else if (exitCode == -2) {
					collectorMessages = new Message[1];
					collectorMessages[0] = this.errorMessage("HCVHC0016E", DomainMembersV1.COMMON_MESSAGE_CATALOG,
							"An error occurred while setting the {0} to binary mode in the following executable file: {1}.", new Object[]{ "STDERR", fileLocation });

					return collectorMessages;
				}

				else if (exitCode == -3) {
					// Only the first API-ERROR line is reported. The first whitespace field is
					// skipped, and the next two become the API name and the error code.
					while (null != (errorLine = errorStream.readLine())) {
						if (errorLine.startsWith("API-ERROR")) {
							StringTokenizer fields = new StringTokenizer(errorLine);
							while (fields.hasMoreTokens()) {
								fields.nextToken();
								if (fields.hasMoreTokens()) {
									apiName = fields.nextToken();
								}

								if (fields.hasMoreTokens()) {
									errorCode = fields.nextToken();
								}
							}

							collectorMessages = new Message[1];
							collectorMessages[0] = this.errorMessage("HCVHC0017E", DomainMembersV1.COMMON_MESSAGE_CATALOG,
									"An error occurred while running the {0} API in the {1} executable file. The following system error code was returned: {2}.",
									new Object[]{ apiName, fileLocation, new Integer(errorCode) });

							return collectorMessages;
						}
					}
				}

				else if (exitCode == -4) {
					while (null != (errorLine = errorStream.readLine())) {
						if (errorLine.startsWith("DOMAIN-ERROR")) {
							// The domain name is the text between the first and the last single
							// quote of the line.
							String unknownDomainName = errorLine.substring(errorLine.indexOf("'") + 1, errorLine.lastIndexOf("'"));
							this.logMessage("HCVWA0250W", COLLECTOR_MESSAGE_CATALOG, "{0} domain not found.", new Object[]{ unknownDomainName });
						}

						else if (errorLine.startsWith("ACCESS-ERROR")) {
							// The reason is the text after the first ':' of the line.
							String reason = errorLine.substring(errorLine.indexOf(":") + 1, errorLine.length());
							this.logMessage("HCVHC0033W", DomainMembersV1.COMMON_MESSAGE_CATALOG, "The {0} command returned the following error message: {1}.",
									new Object[]{ fileLocation, reason });
						}
					}
				}

				else if (exitCode == -5) {
					StringBuffer errorMessage = new StringBuffer();

					while (null != (errorLine = errorStream.readLine())) {
						// Every stderr line is prefixed with a newline, so the reported text
						// starts with one.
						errorMessage.append("\n").append(errorLine);
					}

					collectorMessages = new Message[1];
					collectorMessages[0] = this.errorMessage("HCVHC0014E", DomainMembersV1.COMMON_MESSAGE_CATALOG,
							"The {0} executable file returned the following error message: {1}.", new Object[]{ fileLocation, errorMessage.toString() });

					return collectorMessages;
				}

				// rowCount is reset to the number of stored records, rows with the wrong field
				// count being excluded.
				rowCount = tokenList.size();
				for (int i = 0; i < rowCount; i++) {
					domainMember = this.getRecord((Vector) tokenList.get(i));

					if (workstationIsPrimaryDC) {
						// The workstation is the primary domain controller, so every record is kept.
						collectorMessages[0].getDataVector().addElement(domainMember);
					}

					else {
						// Keep the workstation's own record, and every record when a domain name
						// filter list was provided by the user.
						recordDomainName = (String) domainMember[0];
						domainName = recordDomainName.substring(recordDomainName.indexOf(ATTRIBUTE_VALUE_SEPARATOR) + 1);

						// With a filter list every row is kept; without one, only the row at
						// priDomainLocation is kept. priDomainLocation is -1 when no such row was
						// seen, so no row matches on that test.
						if (i == priDomainLocation
								|| (filterListProvided && !domainName.equalsIgnoreCase(priDomainName) || filterListProvided)) {
							collectorMessages[0].getDataVector().addElement(domainMember);
						}
					}
				}
			}
			catch (java.io.IOException exception) {
				this.stackTrace(exception, this, DomainMembersV1.EXECUTE_METHOD_NAME);
				this.exit(this, DomainMembersV1.EXECUTE_METHOD_NAME);
				collectorMessages = new Message[1];
				collectorMessages[0] = this.errorMessage("HCVHC0013E", DomainMembersV1.COMMON_MESSAGE_CATALOG,
						"An error occurred when attempting to read the output from the following executable file: {0}.", new Object[]{ fileLocation });

				return collectorMessages;
			}
		}

		catch (java.lang.Exception exception) {
			this.stackTrace(exception, this, DomainMembersV1.EXECUTE_METHOD_NAME);
			this.exit(this, DomainMembersV1.EXECUTE_METHOD_NAME);

			collectorMessages = new Message[1];
			collectorMessages[0] = this.errorMessage("HCVHC0000E", DomainMembersV1.COMMON_MESSAGE_CATALOG,
					"The {0} collector encountered an exception in the {1} method.  The following exception was not handled: {2}",
					new Object[]{ COLLECTOR_NAME, DomainMembersV1.EXECUTE_METHOD_NAME, exception.getClass().getName() });
			return collectorMessages;
		}
		finally {
			// The finally block runs on every return path, including the early error returns.
			// Close and destroy failures are ignored, so cleanup cannot replace the result.
			this.exit(this, DomainMembersV1.EXECUTE_METHOD_NAME);

			try {
				if (null != outputStream) {
					outputStream.close();
				}
				if (null != errorStream) {
					errorStream.close();
				}
				if (null != process) {
					process.destroy();
				}
			}
			catch (java.lang.Exception exception) {
			}
		}

		return collectorMessages;
	}

	/*************************************************************************
	 * Builds one table row from the tokens of a single output line of the executable. Each token has the form attribute:value; only the value is kept, and the DOMAIN_NAME value is converted to upper case.
	 * 
	 * @param tokens a vector each field of which represents one of the fields of the output line.
	 * @return Object[] the object list required by the CollectorMessage object.
	 **************************************************************************/
	private Object[] getRecord(Vector tokens) {
		Object domainMember[] = null;
		String tokenValue = null;

		// The row length equals the column count of the single table, which is six.
		domainMember = new Object[DomainMembersV1.TABLE_DEFINITION[0].length];
		this.entry(this, "getRecord(Vector)");

		// First get the details of the DOMAIN_NAME field.
		tokenValue = (String) tokens.elementAt(0);
		tokenValue = tokenValue.substring(tokenValue.indexOf(ATTRIBUTE_VALUE_SEPARATOR) + 1);
		tokenValue = tokenValue.toUpperCase();
		domainMember[0] = tokenValue;

		// Get all the other details.
		for (int i = 1; i < DomainMembersV1.TABLE_DEFINITION[0].length; i++) {
			tokenValue = (String) tokens.elementAt(i);
			tokenValue = tokenValue.substring(tokenValue.indexOf(ATTRIBUTE_VALUE_SEPARATOR) + 1);
			domainMember[i] = tokenValue;
		}

		this.exit(this, "getRecord(Vector)");
		return domainMember;
	}

	/**************************************************************************
	 * This routine removes the values that are either NULL or are just whitespace characters (blanks, tabs, etc) from the vector that is passed to it.
	 * 
	 * @param testVec The vector within which we are searching for NULL values.
	 **************************************************************************/
	private void removeNullEmptyValues(Vector testVec) {
		this.entry(this, "removeNullEmptyValues(Vector)");

		// After a removal, i is stepped back so the element that shifted into slot i is tested
		// too. Non-null elements must be Strings.
		for (int i = 0; i < testVec.size(); i++) {
			if ((testVec.elementAt(i) == null) || (((String) testVec.elementAt(i)).trim().length() == 0)) {
				testVec.remove(i);
				i--;
			}
		}
		this.exit(this, "removeNullEmptyValues(Vector)");
	}

	/***************************************************************************
	 * This routine takes the specified vector of server types and validates each of them. If a valid server type is found, it is added to a comma separated list which is then returned.
	 * 
	 * @param inputServerTypes the input vector of server types
	 * @return String a comma separated list of server types.
	 **************************************************************************/
	private String getServerTypes(Vector inputServerTypes) {
		String serverType = null;
		StringBuffer serverTypes = new StringBuffer();

		this.entry(this, "getServerTypes(Vector)");

		for (int i = 0; i < inputServerTypes.size(); i++) {
			// Values are upper-cased before validation, so "sql_server" is accepted as
			// "SQL_SERVER".
			serverType = ((String) inputServerTypes.get(i)).toUpperCase();
			if (this.isServerTypeValid(serverType)) {
				serverTypes.append(serverType);
				serverTypes.append(",");
			}

			else {
				this.logMessage("HCVHC0036W", DomainMembersV1.COMMON_MESSAGE_CATALOG, "An incorrect value of {0} was specified for the {1} parameter.",
						new Object[]{ serverType, DomainMembersV1.PARAMETERS[1] });
			}
		}

		String serverTypeString = serverTypes.toString();
		if (serverTypeString.length() > 0) {
			// Drops the trailing comma, so ["SQL_SERVER", "WIN_NT"] becomes "SQL_SERVER,WIN_NT".
			// The result is empty when no value was valid.
			serverTypeString = serverTypeString.substring(0, serverTypeString.length() - 1);
		}

		this.exit(this, "getServerTypes(Vector)");
		return serverTypeString;
	}

	/****************************************************************************
	 * This routine takes the input domain names and validates them. If any errors are found while doing this then those elements are ignored and a warning message is sent to user indicating the fact. It iterates the Vector and builds a comma separated list of elements from it and passes it to the executable. This is a single parameter to the executable.
	 * 
	 * @param inputDomainNames the vector of domain names to be tested
	 * @return String a comma separated list of domain names
	 ****************************************************************************/
	private String getDomainNames(Vector inputDomainNames) {
		String domainName = null;
		StringBuffer domainNames = new StringBuffer();

		this.entry(this, "getDomainNames(Vector)");

		for (int i = 0; i < inputDomainNames.size(); i++) {
			domainName = (String) inputDomainNames.get(i);

			// Check to see if the length of the domain name is > 15 characters.
			if (domainName.length() > DomainMembersV1.DOMAIN_NAME_LENGTH) {
				this.logMessage("HCVHC0036W", DomainMembersV1.COMMON_MESSAGE_CATALOG, "An incorrect value of {0} was specified for the {1} parameter.",
						new Object[]{ domainName, DomainMembersV1.PARAMETERS[0] });
			}

			else {
				domainNames.append(domainName);
				domainNames.append(",");
			}
		}

		domainName = domainNames.toString();
		if (domainName.length() > 0) {
			domainName = domainName.substring(0, domainName.length() - 1);
		}

		this.exit(this, "getDomainNames(Vector)");
		return domainName;
	}

	/*****************************************************************************
	 * This routine verifies that the server type string that is passed to this routine is one of the valid server types.
	 * 
	 * @param serverType The server type that is to be tested.
	 * @return boolean true means valid false otherwise.
	 *****************************************************************************/
	private boolean isServerTypeValid(String serverType) {
		this.entry(this, "isServerTypeValid(String)");

		if (!(serverType.equals("SQL_SERVER") || serverType.equals("PRIM_DOMAIN_CTRL") || serverType.equals("BACK_DOMAIN_CTRL")
				|| serverType.equals("TIME_SOURCE_SERVER") || serverType.equals("AFP_SERVER") || serverType.equals("NOVELL_SERVER")
				|| serverType.equals("2.X_DOMAIN_MEMBER") || serverType.equals("PRINTQ_SERVER") || serverType.equals("DIALIN_SERVER")
				|| serverType.equals("XENIX_SERVER") || serverType.equals("MFPN_SERVER") || serverType.equals("WIN_NT")
				|| serverType.equals("WIN_WGROUP_SERVER") || serverType.equals("NT_SERVER_NO_DOMAIN_CTRL")
				|| serverType.equals("POTENTIAL_BROWSER") || serverType.equals("MASTER_BROWSER") || serverType.equals("BACKUP_BROWSER")
				|| serverType.equals("DOMAIN_MASTER") || serverType.equals("DOMAIN_ENUM") || serverType.equals("WINDOWS")
				|| serverType.equals("CLUSTER_NT"))) {
			this.exit(this, "isServerTypeValid(String)");
			return false;
		}
		this.exit(this, "isServerTypeValid(String)");
		return true;
	}

	/**************************************************************************
	 * This routine parses the specified string using the specified delimiter and creates a vector of tokens out of it. Unlike StringTokenizer, an empty token is kept wherever two delimiters are back to back.
	 * 
	 * @param inputString The string from which we want to get all possible tokens out of.
	 * @param tokenSeparator the delimiter.
	 * @return Vector vector of tokens.
	 **************************************************************************/
	private Vector getAllTokens(String inputString, String tokenSeparator) {
		int nextInstance = 0;
		int previousInstance = 0;
		Vector tokenList = new Vector();

		this.entry(this, "getAllTokens(String, String)");

		while (true) {
			// Example with "~": "a~~b" gives ["a", "", "b"], "a~" gives ["a", ""], and a string
			// without a separator gives one token. The start index advances by one, so the
			// separator must be a single character.
			if ((nextInstance = inputString.indexOf(tokenSeparator, previousInstance)) < 0) {
				tokenList.add(inputString.substring(previousInstance));
				break;
			}

			else {
				tokenList.add(inputString.substring(previousInstance, nextInstance));
				previousInstance = nextInstance + 1;
			}
		}

		this.exit(this, "getAllTokens(String, String)");

		return tokenList;
	}
}
