/*
 * Collects Windows group and group-membership data by running two scripts and turning their
 * property-node output into two tables, one row per group and one row per membership. executeV2
 * calls internalExecute, which writes a header row into each message and reads the GROUPS, EXCLUDE
 * and LOCAL_ON_BDC parameters. It then runs sid.vbs to get the machine SID, and runs groups.vbs
 * and parses its output as UTF-16LE. parseGroups then applies the group filter, and parseMembers
 * fills the member table and derives each member's IS_LOCAL flag. The filter fields and
 * keptGroupSIDs are instance state set up in each run, so parseGroups has to run before
 * parseMembers.
 */
package win.any;

import any.common.CollectorException;
import any.common.CollectorParameter;
import any.common.Logger;
import any.common.ParameterParser;
import any.common.ParseException;
import any.common.PropertiesRuntimeParser;
import any.common.PropertiesRuntimeParser.Node;
import any.common.ScriptRuntime;

import com.ibm.jac.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class GroupsV3 extends com.ibm.jac.CollectorV2 {

	private static final int RELEASE = 7;

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n"
			+ "\n"
			+ "Copyright IBM Corp. 2003, 2005. All Rights Reserved\n"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	protected static final String revision = " @(#)75  1.18  src/hc/client/collectors/win/any/GroupsV3.java, hc.collectors.win, scmweb, 110223a  2/23/11  04:28:38 ";

	/**
	 * Index i names the table whose columns are TABLE_DEFINITION[i] and whose rows go into
	 * message[i] in internalExecute; index 0 is groups and index 1 is members.
	 */
	private static final String[] TABLENAME = { "WIN_GROUPS_V3",
			"WIN_GROUPMEMBERS_V3" };

	private static final String DESCRIPTION = "Collects the groups information from stand alone systems or Active Directory Domain Controlers.\nUses VBS script: groups.vbs.\n";

	private static final String[] COMPATIBLE_OS = { "Windows" };

	private static final String GROUPS_SCRIPT = "groups.vbs";

	private static final String SID_SCRIPT = "sid.vbs";

	private static final String[] PARAMETERS = {"GROUPS", "EXCLUDE", "LOCAL_ON_BDC"};

	/**
	 * The column order here must match the order of values in the row arrays built by parseGroups
	 * and parseMembers, so a column added or moved here has to be changed there too.
	 */
	private static final com.ibm.jac.CollectorV2.CollectorTable.Column[][] TABLE_DEFINITION = {
			{
					new com.ibm.jac.CollectorV2.CollectorTable.Column(
							"GROUP_NAME", java.sql.Types.VARCHAR, 768), // 0
					new com.ibm.jac.CollectorV2.CollectorTable.Column(
							"IS_LOCAL", java.sql.Types.SMALLINT, 0), // 1
					new com.ibm.jac.CollectorV2.CollectorTable.Column(
							"IS_GLOBAL", java.sql.Types.SMALLINT, 0), // 2
					new com.ibm.jac.CollectorV2.CollectorTable.Column(
							"IS_UNIVERSAL", java.sql.Types.SMALLINT, 0), // 3
					new com.ibm.jac.CollectorV2.CollectorTable.Column(
							"IS_SECURITY", java.sql.Types.SMALLINT, 0), // 4
					new com.ibm.jac.CollectorV2.CollectorTable.Column(
							"IS_DISTRIBUTION", java.sql.Types.SMALLINT, 0), // 5
					new com.ibm.jac.CollectorV2.CollectorTable.Column(
							"DOMAIN_NAME", java.sql.Types.VARCHAR, 512), // 6
					new com.ibm.jac.CollectorV2.CollectorTable.Column(
							"GROUP_SID", java.sql.Types.VARCHAR, 256), // 7
					new com.ibm.jac.CollectorV2.CollectorTable.Column(
							"COMMENT", java.sql.Types.VARCHAR, 1024), // 8
					new com.ibm.jac.CollectorV2.CollectorTable.Column(
							"GROUP_COMMON_NAME", java.sql.Types.VARCHAR, 768) },
			{ new com.ibm.jac.CollectorV2.CollectorTable.Column("MEMBER_NAME",
					java.sql.Types.VARCHAR, 768), // 0
					new com.ibm.jac.CollectorV2.CollectorTable.Column(
							"MEMBER_TYPE", java.sql.Types.VARCHAR, 128), // 1
					new com.ibm.jac.CollectorV2.CollectorTable.Column(
							"IS_LOCAL", java.sql.Types.SMALLINT, 0), // 2
					new com.ibm.jac.CollectorV2.CollectorTable.Column(
							"MEMBER_SID", java.sql.Types.VARCHAR, 256), // 3
					new com.ibm.jac.CollectorV2.CollectorTable.Column(
							"PARENT_SID", java.sql.Types.VARCHAR, 256), // 4
					new com.ibm.jac.CollectorV2.CollectorTable.Column(
							"MEMBER_COMMON_NAME", java.sql.Types.VARCHAR, 768)  // 5

			} };

	/**
	 * Passed to groups.vbs as an extra argument only when the LOCAL_ON_BDC parameter is true.
	 */
	private static final String LOCAL_ON_BDC_ARGUMENT = "localOnBDC";
	
	/**
	 * Static but reassigned by every constructor call, so all instances share the logger of the
	 * most recently created one.
	 */
	private static Logger logger;
	
	/**
	 * True when EXCLUDE is false, so groups matching the GROUPS list are kept; when false,
	 * matching groups are dropped and the rest are kept. It is only consulted when the list is
	 * non-empty.
	 */
	private boolean addGroupOnList;
	
	/**
	 * True when GROUPS gave no non-blank value; then every group and every member is kept and
	 * EXCLUDE has no effect.
	 */
	private boolean groupsListEmpty;

	/**
	 * Holds the GROUPS values trimmed and upper-cased, so that isGroupInGroupsFilter can compare
	 * them with upper-cased names and SIDs.
	 */
	private HashSet paramsGroupsSet;
	
	/**
	 * SIDs of the groups that parseGroups kept in the current run; it can hold null if a kept
	 * group had no groupSID property.
	 */
	private HashSet keptGroupSIDs;

	public GroupsV3() {
	
		logger = new Logger(this);
	}
	
	public String[] getCompatibleOS() {

		return COMPATIBLE_OS;
	}

	public int getReleaseNumber() {

		return RELEASE;
	}

	public String getDescription() {

		return DESCRIPTION;
	}

	/**
	 * Builds new table objects on each call; internalExecute uses them only to derive the
	 * column-name header row of each message.
	 */
	public com.ibm.jac.CollectorV2.CollectorTable[] getTables() {

		com.ibm.jac.CollectorV2.CollectorTable[] tables = new com.ibm.jac.CollectorV2.CollectorTable[TABLENAME.length];
		for (int i = 0; i < tables.length; i++) {
			tables[i] = new com.ibm.jac.CollectorV2.CollectorTable(TABLENAME[i]);

			for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
				tables[i].addColumn(TABLE_DEFINITION[i][j]);
			}
		}

		return tables;
	}

	/**
	 * 
	 * Gets a Vector of Strings, where each String is the name of a parameter
	 * for this collector.
	 * 
	 * @return The parameters array.
	 */
	public Vector getParameters() {
		Vector vector = new Vector();
		vector.addAll(Arrays.asList(PARAMETERS));
		return vector;
	}
	
	/**
	 * Errors thrown during collection are not passed on: a CollectorException becomes its own
	 * error messages and any other Exception becomes generic error messages built from it.
	 */
	public com.ibm.jac.Message[] executeV2() {
		
		logger.setAppendToStdout(true);
		logger.logCollectorEntryInformation();
		
		try {
			Message[] message = internalExecute();
			logger.logResultMessages(message);
			return message;
		} catch (CollectorException e) {
			stackTrace(e, this, "runCollector()");
			return e.getErrorMessages(this);
		} catch (Exception e) {
			stackTrace(e, this, "executeV2");
			return CollectorException.createErrorMessagesFromException(this, e);
		}
	}
	
	
	/**
	 * This method performs tha actual data collection.
	 * 
	 * @return Message array with collected data.
	 */
	private Message[] internalExecute() throws CollectorException {

		logger.info("-- InternalExecute started");

		// create empty tables
		com.ibm.jac.CollectorV2.CollectorTable[] table = getTables();

		Vector[] columns = new Vector[TABLENAME.length];
		Message[] message = new Message[TABLENAME.length];

		// Row 0 of each message is the array of column names; data rows added later follow the
		// same column order.
		for (int i = 0; i < TABLENAME.length; i++) {

			message[i] = new Message(TABLENAME[i]);

			columns[i] = table[i].getColumns();

			String[] title = new String[columns[i].size()];
			for (int j = 0; j < columns[i].size(); j++) {

				title[j] = ((com.ibm.jac.CollectorV2.CollectorTable.Column) columns[i]
						.elementAt(j)).getName();
			}

			message[i].getDataVector().addElement(title);
		}

		logger.info("-- Attempting to execute scripts");
		
		try {
			logger.info("-- Read and parse the optional parameters");
			
			// EXCLUDE and LOCAL_ON_BDC are boolean parameters with a default of false; GROUPS has
			// no default and is read as a Vector of strings.
			CollectorParameter[] params = new CollectorParameter[3];
			
			params[0] = new CollectorParameter(PARAMETERS[0], this,
					0, 0,
					10, null);
			
			params[1] = new CollectorParameter(PARAMETERS[1], this,
					0, 1,
					CollectorParameter.TYPE_BOOLEAN, new Boolean(false));
			
			params[2] = new CollectorParameter(PARAMETERS[2], this,
					0, 1,
					CollectorParameter.TYPE_BOOLEAN, new Boolean(false));
			
			ParameterParser pp = new ParameterParser(this);
			Hashtable resultTable = pp.parseParameters(params);
			
			Vector paramsGroupsVec = (Vector)resultTable.get(PARAMETERS[0]);
			// Both sets are recreated on every run, so filter values and kept SIDs from an earlier
			// run do not carry over.
			paramsGroupsSet = new HashSet();
			keptGroupSIDs = new HashSet();
			Iterator it = paramsGroupsVec.iterator();
			while (it.hasNext()) {
				String param = (String)it.next();
				// Null and blank values are skipped. Values are trimmed and upper-cased, so '
				// admins ' and 'Admins' both become 'ADMINS' and collapse to one entry.
				if (param != null && param.trim().length() > 0) {
					logger.info("-- Param: " + param);
					param = param.trim().toUpperCase();
					paramsGroupsSet.add(param);
				}
			}
			
			Vector excludeParamVec = (Vector)resultTable.get(PARAMETERS[1]);
			Boolean excludeParam = (Boolean)excludeParamVec.get(0);
			
			if (excludeParam.booleanValue() == false)
				addGroupOnList = true;
			else 
				addGroupOnList = false;
			
			if (paramsGroupsSet.size() == 0)
				groupsListEmpty = true;
			else
				groupsListEmpty = false;
			
			logger.info("-- ExcludeParam: " + excludeParam);
			
			boolean localOnBDC = false;
			Vector localOnBDCParamVec = (Vector)resultTable.get(PARAMETERS[2]);
			localOnBDC = ((Boolean)localOnBDCParamVec.firstElement()).booleanValue(); 
			
			logger.info("-- Running ScriptRuntime for VBSscipt: " + SID_SCRIPT);
			// sid.vbs must exit with 0 and yield exactly one SID node with a machine property;
			// otherwise a CollectorException ends the run before groups.vbs is started.
			ScriptRuntime sidRuntime = new ScriptRuntime(SID_SCRIPT, this);

			PropertiesRuntimeParser parser = new PropertiesRuntimeParser(sidRuntime);
			parser.runAndParse();

			if (parser.getScriptRuntime().getExitValue() != 0) {
				String errorMsg = parser.getErrorMessage();

				logger.error("-- ScriptRuntime returned exitValue != 0 and message: "
						+ errorMsg);

				throw new CollectorException("HCVHC0014E",
						"The {0} executable file returned the following error message: {1}.",
						new Object[] { SID_SCRIPT, errorMsg });
			}

			ArrayList sidNodes = parser.getNodesWithName("SID");

			String machineSID = parseMachineSID(sidNodes);

			logger.debug("machineSid = " + machineSID);

			logger.info("-- Running ScriptRuntime for VBSscipt: " + GROUPS_SCRIPT);
			
			ScriptRuntime groupsRuntime = new ScriptRuntime(GROUPS_SCRIPT, this);
			
			//to be able to handling UNICODE data 
			groupsRuntime.addArgument("//U");
			
			if (localOnBDC == true) { 
				groupsRuntime.addArgument(LOCAL_ON_BDC_ARGUMENT);
			}
			
			parser = new PropertiesRuntimeParser(groupsRuntime);
			// Output is decoded as UTF-16LE, matching the //U argument added above.
			parser.runAndParse("UTF-16LE");

			if (parser.getScriptRuntime().getExitValue() != 0) {
				String errorMsg = parser.getErrorMessage();

				logger.error("-- ScriptRuntime returned exitValue != 0 and message: "
						+ errorMsg);

				throw new CollectorException("HCVHC0014E",
						"The {0} executable file returned the following error message: {1}.",
						new Object[] { GROUPS_SCRIPT, errorMsg });
			}

			ArrayList groupNodes = parser.getNodesWithName("group");

			// Groups are parsed before members because parseMembers relies on keptGroupSIDs.
			parseGroups(groupNodes, message[0]);

			ArrayList memberNodes = parser.getNodesWithName("member");

			parseMembers(memberNodes, message[1], machineSID);

			logger.info("-- InternalExecute completed");

		} catch (CollectorException e) {
			// A CollectorException passes through unchanged. A ParseException is wrapped in a
			// generic collector error that names the exception class and keeps the original as its
			// cause.
			throw e;
		} catch (ParseException e) {

			stackTrace(e, this.getClass().getName(), "internalExecute");

			throw new CollectorException("HCVHC0000E",
					"The {0} collector encountered an exception in the {1} method."
							+ "The following exception was not handled: {2}",
					new Object[] { this.getClass().getName(), "runCollector()",
							e.getClass().toString() }, e);
		}

		return message;

	}

	/**
	 * Returns the machine property of the single SID node. No node, more than one node, or a node
	 * without that property each raise HCVHC0013E with the problem appended to the script name.
	 */
	private String parseMachineSID(ArrayList sidNodes)
			throws CollectorException {

		logger.info("-- Attempting to parse SIDs");

		if (sidNodes.size() == 0) {

			logger.error("SID node not found");

			throw new CollectorException("HCVHC0013E",
					"An error occurred when attempting to read the output from the following executable file: {0}.",
					new String[] { SID_SCRIPT + " [SID node not found]" });

		} else if (sidNodes.size() > 1) {

			logger
					.error("To many SID nodes: count = " + sidNodes.size());

			throw new CollectorException(
					"HCVHC0013E",
					"An error occurred when attempting to read the output from the following executable file: {0}.",
					new String[] { SID_SCRIPT
							+ " [To many SID nodes: count = "
							+ sidNodes.size() + "]" });

		}

		String machineString = ((Node) sidNodes.get(0))
				.getProperty("machine");
		if (machineString == null) {

			logger.error("'machine' node not found");

			throw new CollectorException("HCVHC0013E",
					"An error occurred when attempting to read the output from the following executable file: {0}.",
					new String[] { SID_SCRIPT
							+ " ['machine' node not found]" });
		}

		logger.debug("Collected SIDs - machine = " + machineString);

		return machineString;
	}

	/**
	 * Adds one row for each kept group. With a non-empty GROUPS list, a group that matches by full
	 * name, common name or SID is kept when EXCLUDE is false and dropped when it is true, and a
	 * non-matching group gets the opposite result. For example, GROUPS=ADMINS with EXCLUDE=true
	 * keeps every group except those whose name, common name or SID is ADMINS.
	 */
	private void parseGroups(ArrayList groupNodes, Message message) {

		logger.info("-- Attempting to parse account objects");
		
		Iterator nodesIterator = groupNodes.iterator();
		while (nodesIterator.hasNext()) {
		
			logger.info("-- Parsing group node...");
			
			Node node = (Node) nodesIterator.next();

			String fullName = node.getProperty("name");
			
			logger.debug("Property: name = " + fullName);
			
			String groupSID = node.getProperty("groupSID");
			
			logger.debug("Property: groupSID = " + groupSID);
			
			String commonName = extractCommonName(fullName);
			
			logger.debug("Property: commonName = " + commonName);

            boolean addToList = true;
			
			if (!groupsListEmpty) {
			    if (isGroupInGroupsFilter(fullName, groupSID, commonName)) {
			        addToList = addGroupOnList;
				} else {
				    addToList = !addGroupOnList;
				}
			}
			
			
			if (addToList == false) {
			   continue;
			}

			// Recorded only for kept groups, so when the filter is on, parseMembers drops members
			// of excluded groups.
			keptGroupSIDs.add(groupSID);
			
			String domainName = node.getProperty("domainName");
			logger.debug("Property: domainName = " + domainName);
			
			String comment = node.getProperty("comment");
			logger.debug("Property: comment = " + comment);

			Integer isLocal = new Integer(0);
			Integer isGlobal = new Integer(0);
			Integer isUniversal = new Integer(0);
			
			String scope = node.getProperty("scope");
			logger.debug("Property: scope = " + scope);
			
			// The scope is tested by case-sensitive substring in this order, so at most one flag
			// is set; a value containing both 'local' and 'global' counts as local. A missing or
			// unmatched scope leaves all three flags at 0 and is logged.
			if (scope != null && scope.trim().length() != 0) {
				
				if (scope.indexOf("local") != -1)
					isLocal = new Integer(1);
				else if (scope.indexOf("global") != -1)
					isGlobal = new Integer(1);
				else if (scope.indexOf("universal") != -1)
					isUniversal = new Integer(1);
				else 
					logger.error("Unknown scope value! " + scope);
				
			} else {
				logger.error("Unknown scope value! " + scope);				
			}
			
			logger.debug("Property: scope (resolved) = " + isLocal + " " + isGlobal + " " + isUniversal);
			
			Integer isSecurity = new Integer(0);
			Integer isDistribution = new Integer(0);
			
			String type = node.getProperty("type");
			logger.debug("Property: type = " + type);
			
			// The type must equal 'security' or 'distribution' exactly; any other value, or none,
			// leaves both flags at 0.
			if (type != null && type.trim().length() != 0) {

				if (type.equals("security"))
					isSecurity = new Integer(1);
				else if (type.equals("distribution"))
					isDistribution = new Integer(1);
				else 
					logger.error("Unknown type value! " + type);			
				
			} else {
				logger.error("Unknown type value! " + type);	
			}
			
			logger.debug("Property: type (resolved) = " + isSecurity + " " + isDistribution);

			//ADD group data
			message.getDataVector().addElement(
					new Object[] {
							fullName,
							isLocal,
							isGlobal,
							isUniversal,
							isSecurity,
							isDistribution,
							domainName,
							groupSID,
							comment,
							commonName							
					});
			
			logger.info("-- Group node added to message object");
		}

	}

	/**
	 * Compares case-insensitively against the upper-cased filter set; a null value never matches.
	 */
	private boolean isGroupInGroupsFilter(String fullName, String groupSID, String commonName) {
		return
		    (fullName != null && paramsGroupsSet.contains(fullName.toUpperCase()))
		 || (commonName != null && paramsGroupsSet.contains(commonName.toUpperCase()))
		 || (groupSID != null && paramsGroupsSet.contains(groupSID.toUpperCase()));
	}
	
	/**
	 * Returns the trimmed text after the last backslash or slash. 'DOM\Admins ' gives 'Admins'.
	 * 'Admins' has no separator (index -1) and is returned unchanged and untrimmed. A separator
	 * only at index 0, as in '\Admins', also leaves the name unchanged, because lastIndex must be
	 * above 0. A trailing separator gives an empty string, and null returns null.
	 */
	String extractCommonName(String fullName) {
		
		String commonName = fullName;
		
		if (fullName != null) {
		
			//the name part follows the last backslash or slash
			int lastBackSlashIndex = fullName.lastIndexOf('\\');
			int lastSlashIndex = fullName.lastIndexOf('/');
			
			int lastIndex = (lastSlashIndex > lastBackSlashIndex) ? lastSlashIndex : lastBackSlashIndex;
			
			if (lastIndex > 0 && (lastIndex+1) <= fullName.length()) {
				
				commonName = fullName.substring(lastIndex+1).trim();
			}
		}
		
		return commonName;
	}
	
	
	/**
	 * Parses the member nodes into the members table, keeping only members
	 * of the selected groups when a groups filter is set.
	 */
	private void parseMembers(ArrayList memberNodes, Message message, String machineSID) {
		
		logger.info("-- Attempting to parse members objects");
		
		Iterator nodesIterator = memberNodes.iterator();
		while (nodesIterator.hasNext()) {
			
			logger.info("-- Parsing member node...");
	
			Node node = (Node) nodesIterator.next();
	
			String name = node.getProperty("name");
			logger.debug("Property: name = " + name);
			String itemTypeString = node.getProperty("itemType");
			logger.debug("Property: itemType = " + itemTypeString);
			String itemSIDString = node.getProperty("itemSID");
			logger.debug("Property: itemSID = " + itemSIDString);
			String parentSIDString = node.getProperty("parentSID");
			logger.debug("Property: parentSID = " + parentSIDString);
			
			String commonName = extractCommonName(name);
			logger.debug("Property: commonName = " + commonName);
			
            boolean addToList = true;
			
			if (!groupsListEmpty) {
                
				// With a filter set, a member is kept only when its parent SID is in keptGroupSIDs.
				// parseGroups fills keptGroupSIDs with the SIDs of the groups it kept, so it must run
				// first. With no filter, every member is kept.
				addToList = keptGroupSIDs.contains(parentSIDString);
			}
			
			// A member is local when it has no itemSID, when its SID starts with the machine SID,
			// or when the SID has at most four dashes. For example, 'S-1-2-3-4' splits into five
			// tokens, so it has four dashes and is local. A longer SID that does not start with
			// machineSID is not local. splitString drops empty tokens, so consecutive dashes count
			// as one.
			boolean is_local = true;
			if ((itemSIDString == null) || itemSIDString.length() == 0) {
				is_local = true;
			} else {
				int num_dashes = splitString(itemSIDString, "-").length - 1;
				if (itemSIDString.startsWith(machineSID) || num_dashes <= 4) {
					is_local = true;
				} else {
					is_local = false;
				}
			}
	
			// Autoboxed as a Short, unlike the Integer flags in the group rows.
			Short shortIsLocal = 0;
			if (is_local) {
				shortIsLocal = 1;
			}
	
			// Values follow the order of TABLE_DEFINITION[1]; rows are skipped only when the
			// filter is on and the parentSID was not kept.
			if (addToList) {
				message.getDataVector().addElement(
						new Object[] { name, itemTypeString, shortIsLocal,
								itemSIDString, parentSIDString, commonName});
				logger.info("-- Member node added to message object");
			}
		}// while
	}

	/**
	 * Accepts strings that start with 'S-' and whose remaining dash-separated tokens all parse as
	 * int, with at least three of them. 'S-1-2-3' is valid, 'S-1-2' has only two tokens and is
	 * not, and any other prefix returns false. The assignment inside the if stores the prefix test
	 * in isValidSID. A token too large for int fails to parse and makes the string invalid, and
	 * null input throws NullPointerException.
	 */
	static boolean isValidSIDString(String SIDString) {

		boolean isValidSID = true;

		if (isValidSID = SIDString.startsWith("S-")) {

			String SIDStripped = SIDString.substring(2);

			int count = 0;

			StringTokenizer st = new StringTokenizer(SIDStripped, "-");

			while (st.hasMoreTokens() && isValidSID) {

				count += 1;
				String str = st.nextToken();

				try {

					@SuppressWarnings("unused")
					int i = Integer.parseInt(str);

				} catch (NumberFormatException ex) {

					isValidSID = false;
				}
			}

			isValidSID &= (count >= 3);
		}

		return isValidSID;
	}

	/**
	 * Uses StringTokenizer, so empty tokens are dropped: 'a--b' gives two elements and an empty
	 * string gives none.
	 */
	private String[] splitString(String original, String separator) {
		
		StringTokenizer st = new StringTokenizer(original, separator);
		ArrayList v = new ArrayList();
		while (st.hasMoreTokens())
			v.add(st.nextToken());

		String[] result = new String[v.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = (String) v.get(i);

		return result;
	}
}
