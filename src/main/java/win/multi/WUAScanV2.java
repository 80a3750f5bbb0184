/*
 * Audits Windows patch status by running a Windows Update Agent script through cscript and turning
 * its standard output into rows for two tables. executeV2 first builds a header row per table from
 * getTables, then parses and checks the parameters and resolves where the offline catalog file
 * lives, optionally downloading it from a URL first. It then checks that the script and catalog
 * exist, launches the script, and parses each output line into a patch row. getUCAsShort and
 * getSevAsShort turn the bracketed tokens into codes. One row describing the catalog and the mode
 * used is appended, and finally standard error is checked. copyFile is used only when a downloaded
 * catalog goes through a temporary file.
 */
package win.multi;

import any.common.CollectorException;
import any.common.CollectorParameter;
import any.common.ParameterParser;
import any.common.url.UrlFetcher;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This collector retrieves Windows Patch information based upon the Windows Update Agent API
 */

public class WUAScanV2 extends CollectorV2 {
	/**
	 * Resolved relative to the working directory under scripts\<CollectorName>, both by the
	 * existence check and by the child process.
	 */
	private static final String SCRIPT_NAME = "scm_wua_v2.vbs";
	private static final String CLASS_NAME = "win.multi.WUAScanV2";
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n" + "Copyright Example Vendor 2003, 2005. All Rights Reserved\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Example Vendor.\n";

	/**
	 * Size of the chunk copyFile reads and writes per loop pass.
	 */
	private static final int MAX_BUFFER_SIZE = 4096;
	/**
	 * Runtime class name, which may differ from CollectorName under the collector class loader;
	 * used for the temporary file prefix and in error message text.
	 */
	private final String COLLECTOR_NAME = this.getClass().getName();
	public static final String DESCRIPTION = "Description: Windows Patch Auditing based on Windows Update Agent 2.0";
	public static final int RELEASE = 3;

	private static final String EXECUTE_METHOD_NAME = "executeV2()";
	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
	public static final String[] COMPATIBLE_OS = { "Windows" };
	/**
	 * Set once in the constructor; executeV2 uses it to build both the script path and the default
	 * catalog path.
	 */
	public String CollectorName;

	/**
	 * Parameter names as read from the parsed parameter table in executeV2; PARAMETERS lists the
	 * same seven.
	 */
	private static final String PARAM_CATALOG_URL = "WSUSSCAN_URL";
	private static final String PARAM_CATALOG_DIR = "WSUSSCAN_DIR";
	private static final String PARAM_NETWORK_MODE = "WUA_NETWORK_MODE";
	private static final String PARAM_PRESERVE_CAB = "PRESERVE_CAB";
	private static final String PARAM_UPDATES_FILTER = "UPDATES_FILTER";
	private static final String PARAM_IS_ASSIGNED = "IS_ASSIGNED";
	private static final String PARAM_CATALOG_FILENAME = "CATALOG_FILENAME";
	/**
	 * The only three UPDATES_FILTER values accepted; the chosen one is passed unchanged as the
	 * script's first argument.
	 */
	private static final String UPDATES_FILTER_DEFAULT_VALUE = "0";
	private static final String UPDATES_FILTER_MBSA_VALUE = "1";
	private static final String UPDATES_FILTER_MBSA_SUPLEMENTED_VALUE = "2";
	/**
	 * The only two IS_ASSIGNED values accepted; the value goes to the script as its second
	 * argument and into the CAB table as a SMALLINT.
	 */
	private static final String IS_ASSIGNED_0_VALUE = "0";
	private static final String IS_ASSIGNED_1_VALUE = "1";
	/**
	 * Catalog name used unless CATALOG_FILENAME overrides it; also the suffix that tells a
	 * WSUSSCAN_DIR file path from a directory.
	 */
	private static final String CATALOG_FILENAME_DEFAULT_VALUE = "wsusscn2.cab";

	/**
	 * For classes that are loaded by the CollectorClassLoader, obtain the collector class name (without
	 * the version packaging).
	 */
	public WUAScanV2() {
		// Under the collector class loader the plain class name is taken from the loader, so
		// script paths do not carry the version packaging.
		ClassLoader cl = this.getClass().getClassLoader();
		if (cl instanceof CollectorClassLoader) {
			this.CollectorName = ((CollectorClassLoader) cl).getCollectorClassName();
		} else {
			this.CollectorName = this.getClass().getName();
		}// end if-else block
		entryExit(this, "WUAScanV2");
	}// WUAScanV2()

	/**
	 * Returns the operating systems this collector supports.
	 *
	 * @return Array of operating system names.
	 */
	public String[] getCompatibleOS() {
		entryExit(this, "getCompatibleOS");
		return COMPATIBLE_OS;
	}// getCompatibleOS()

	// parameters
	private static final String[] PARAMETERS = new String[] { PARAM_NETWORK_MODE,
			PARAM_CATALOG_DIR,
			PARAM_CATALOG_URL,
			PARAM_PRESERVE_CAB,
			PARAM_UPDATES_FILTER,
			PARAM_IS_ASSIGNED,
			PARAM_CATALOG_FILENAME };

	// tables
	public static final String[] TABLENAME = new String[] { "WIN_WUASCAN_V2",
			"WIN_WUASCAN_CAB_DATA_V2" };

	// Table column constants
	private static final int LEN_PRODUCT = 512;
	/**
	 * Column widths for the table definitions; LEN_PRODUCT and LEN_DESCRIPTION also drive
	 * truncation of parsed text.
	 */
	private static final int LEN_VENDOR_ID = 30;
	private static final int LEN_HOTFIX_ID = 30;
	private static final int LEN_STATUS = 30;
	private static final int LEN_DESCRIPTION = 1024;
	private static final int LEN_CAB_FILE_PATH = 1024;
	/**
	 * Parsed product and description text is cut to this percentage of the column width. Product:
	 * 512*80/100 = 409, so longer text keeps 406 characters plus "...". Description: 1024*80/100 =
	 * 819, so 816 characters plus "...".
	 */
	private static final int LEN_FACTOR_PERCENT = 80;

	/**
	 * Table definition constant for column definitions
	 */
	private static final CollectorV2.CollectorTable.Column[][] TABLE_DEFINITION = {
			// Definition for table WIN_WUASCAN_V2.
			{ new CollectorV2.CollectorTable.Column("PRODUCT", Types.VARCHAR, LEN_PRODUCT),
					new CollectorV2.CollectorTable.Column("VENDOR_ID", Types.VARCHAR, LEN_VENDOR_ID),
					new CollectorV2.CollectorTable.Column("HOTFIX_ID", Types.VARCHAR, LEN_HOTFIX_ID),
					new CollectorV2.CollectorTable.Column("STATUS", Types.VARCHAR, LEN_STATUS),
					new CollectorV2.CollectorTable.Column("DESCRIPTION", Types.VARCHAR, LEN_DESCRIPTION),
					new CollectorV2.CollectorTable.Column("UPDATE_CLASSIFICATION", Types.SMALLINT, 0),
					new CollectorV2.CollectorTable.Column("MSRC_SEVERITY", Types.SMALLINT, 0) },

			// Definition for table WIN_WUASCAN_CAB_DATA_V2.
			{ new CollectorV2.CollectorTable.Column("CAB_FILE_PATH", Types.VARCHAR, LEN_CAB_FILE_PATH),
					new CollectorV2.CollectorTable.Column("CAB_FILE_DATE", Types.TIMESTAMP, 0),
					new CollectorV2.CollectorTable.Column("NETWORK_MODE_USED", Types.SMALLINT, 0),
					new CollectorV2.CollectorTable.Column("IS_ASSIGNED", Types.SMALLINT, 0) } };

	/**
	 * This method returns a fully populated table definition.
	 *
	 * @return - Array of CollectorV2.CollectorTable object representing the database table.
	 */
	public CollectorV2.CollectorTable[] getTables() {
		entry(this, "getTables");

		// Table i gets the columns in TABLE_DEFINITION[i], so both arrays must keep the same order
		// and length.
		CollectorV2.CollectorTable[] tables = new CollectorV2.CollectorTable[TABLENAME.length];

		for (int i = 0; i < TABLENAME.length; i++) {
			{
				tables[i] = new CollectorV2.CollectorTable(TABLENAME[i]);
				for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
					tables[i].addColumn(TABLE_DEFINITION[i][j]);
				}
			}
		}
		exit(this, "getTables");

		return tables;
	}// getTables()

	/**
	 * This method returns a vector of strings that correspond to collector parameters.
	 *
	 * @return A vector of parameters.
	 */
	public Vector getParameters() {
		entry(this, "getParameters");
		Vector retval = new Vector();
		// Same names and order as PARAMETERS.
		retval.addAll(Arrays.asList(PARAMETERS));

		exit(this, "getParameters");
		return retval;
	}// getParameters()

	/**
	 * This method is used to indicate the version level of this collector.
	 *
	 * @return Release number of collector is returned.
	 */
	public int getReleaseNumber() {
		entry(this, "getReleaseNumber");
		exit(this, "getReleaseNumber");
		return RELEASE;
	}// getReleaseNumber()

	/**
	 * This method is used to describe the function of this collector.
	 *
	 * @return Description of this collector as a string.
	 */
	public String getDescription() {
		entryExit(this, "getDescription");
		return DESCRIPTION;
	}// getDescription()

	/**
	 * This is the main launch point for execution of this collector. It returns an array of
	 * Message objects that contain the data to be inserted into the database.
	 *
	 * @return Message array.
	 */
	public Message[] executeV2() {
		entry(this, EXECUTE_METHOD_NAME);

		String errorMessage = null;
		String msg = null;
		String line = null;
		String errorLine = null;

		// Absolute base for the default catalog path; the script path stays relative.
		String script_dir = System.getProperty("user.dir");
		String scriptPath = "scripts\\" + CollectorName + "\\" + SCRIPT_NAME;
		boolean networkMode = false;
		String updatesFilterValue = UPDATES_FILTER_DEFAULT_VALUE;
		String isAssignedValue = IS_ASSIGNED_0_VALUE;
		String catalogFileName = CATALOG_FILENAME_DEFAULT_VALUE;

		// messages[0] receives patch rows and messages[1] the single catalog row; each starts with
		// a row of column names taken from getTables.
		CollectorTable[] wuaTables = getTables();
		Vector[] wuaTableCols = new Vector[TABLENAME.length];
		Message[] messages = new Message[TABLENAME.length];

		for (int i = 0; i < TABLENAME.length; i++) {
			messages[i] = new Message(TABLENAME[i]);

			wuaTableCols[i] = wuaTables[i].getColumns();
			String[] headers = new String[wuaTableCols[i].size()];

			for (int j = 0; j < wuaTableCols[i].size(); j++) {
				CollectorTable.Column column = (CollectorTable.Column) (wuaTableCols[i].elementAt(j));
				headers[j] = column.getName();

			}
			messages[i].getDataVector().addElement(headers);
		}

		// 1) determine the parameters
		// set up Collector Parameters
		CollectorParameter[] cp = {
				new CollectorParameter(PARAM_NETWORK_MODE, this, 0, 1, CollectorParameter.TYPE_BOOLEAN, Boolean.FALSE),
				new CollectorParameter(PARAM_CATALOG_DIR, this, 0, 1, 266, null),
				new CollectorParameter(PARAM_CATALOG_URL, this, 0, 1, 10, null),
				new CollectorParameter(PARAM_PRESERVE_CAB, this, 0, 1, CollectorParameter.TYPE_BOOLEAN, Boolean.FALSE),
				new CollectorParameter(PARAM_UPDATES_FILTER, this, 0, 1, 10, UPDATES_FILTER_DEFAULT_VALUE),
				new CollectorParameter(PARAM_IS_ASSIGNED, this, 0, 1, 10, IS_ASSIGNED_0_VALUE),
				new CollectorParameter(PARAM_CATALOG_FILENAME, this, 0, 1, 10, CATALOG_FILENAME_DEFAULT_VALUE)
		};

		// create ParameterParser object.
		ParameterParser pp = new ParameterParser(this);

		// Maps each parameter name to a Vector of values; the code below treats an empty Vector as
		// "not given" and uses only the first element.
		Hashtable ht = null;
		// parse parameters
		try {
			ht = pp.parseParameters(cp);
		} catch (CollectorException ce) {
			// Parser errors are returned as they are, before any file or process work.
			return ce.getErrorMessages(this);
		}

		// Get Network Mode Parameter
		Vector value = (Vector) ht.get(PARAM_NETWORK_MODE);
		// Stays false, meaning offline catalog mode, when the parameter is absent.
		if (value.size() > 0) {
			networkMode = ((Boolean) value.firstElement()).booleanValue();
		}

		// Get Updates Filter Parameter
		value = (Vector) ht.get(PARAM_UPDATES_FILTER);

		// Process parameter
		if (value.size() > 0) {
			updatesFilterValue = ((String) value.firstElement());
			// Any value other than "0", "1" or "2", for example "3", ends the run with one
			// HCVHC0030E message naming the value and parameter.
			if (!updatesFilterValue.equals(UPDATES_FILTER_DEFAULT_VALUE) &&
					!updatesFilterValue.equals(UPDATES_FILTER_MBSA_VALUE) &&
					!updatesFilterValue.equals(UPDATES_FILTER_MBSA_SUPLEMENTED_VALUE)) {
				return new Message[] {
						errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] {
								updatesFilterValue,
								PARAM_UPDATES_FILTER }) };
			}// end if
		}// end if

		// Get Is Assigned Parameter
		value = (Vector) ht.get(PARAM_IS_ASSIGNED);

		// Process parameter
		if (value.size() > 0) {
			isAssignedValue = ((String) value.firstElement());
			// Only "0" or "1" pass; the value later feeds new Short, so it must stay numeric.
			if (!isAssignedValue.equals(IS_ASSIGNED_0_VALUE) &&
					!isAssignedValue.equals(IS_ASSIGNED_1_VALUE)) {
				return new Message[] {
						errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] {
								isAssignedValue,
								PARAM_IS_ASSIGNED }) };
			}// end if
		}// end if

		// Get Catalog File Name Parameter
		value = (Vector) ht.get(PARAM_CATALOG_FILENAME);

		// Process parameter
		if (value.size() > 0) {
			// Changes both the default catalog path below and the suffix tested against
			// WSUSSCAN_DIR.
			catalogFileName = ((String) value.firstElement());
		}// end if

		// Example: user.dir C:\agent, CollectorName win.multi.WUAScanV2 and the default name give
		// C:\agent\scripts\win.multi.WUAScanV2\wsusscn2.cab.
		String catalogPath = script_dir + "\\scripts\\" + CollectorName + "\\" + catalogFileName;

		// 2) fetch the parameters
		if (!networkMode) {
			// Get Catalog Directory Parameter
			value = (Vector) ht.get(PARAM_CATALOG_DIR);

			// Process parameter
			if (value.size() > 0) {
				msg = (String) value.firstElement();
				// A blank or null directory value is an error rather than a fallback to the
				// default path.
				if ((msg == null) || msg.trim().equals("")) {
					return new Message[] {
							errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] {
									msg,
									PARAM_CATALOG_DIR }) };
				} else {
					// Value not ending in the catalog name is treated as a directory. Example:
					// existing "D:\cat" gives "D:\cat\wsusscn2.cab", and "D:\cat\" adds no second
					// backslash. A missing directory returns HCVHC0052W.
					if (!msg.endsWith(catalogFileName)) {
						File catalogDir = new File(msg);
						if (catalogDir.isDirectory() && catalogDir.exists()) {
							catalogPath = msg + (msg.endsWith("\\") ? "" : "\\") + catalogFileName;
						} else {
							exit(this, EXECUTE_METHOD_NAME);
							return new Message[] { errorMessage("HCVHC0052W", COMMON_MESSAGE_CATALOG, "The specified file or directory name is not valid: {0}.",
									new Object[] { msg }) };
						}
					} else {
						// Value ending in the catalog name is used as the full file path; its
						// existence is checked only after the download step.
						catalogPath = msg;
					}
				} // end if-else
			} // end if

			// 3) retrieve the wsusscn2.cab from URL
			// Get Catalog URL Parameter
			value = (Vector) ht.get(PARAM_CATALOG_URL);

			// Process parameter
			if (value.size() > 0) {
				// Read only when a URL is given; decides whether the download goes through a
				// temporary file.
				boolean preserveCab = ((Boolean) ((Vector) ht.get(PARAM_PRESERVE_CAB)).firstElement()).booleanValue();

				msg = (String) value.firstElement();
				if ((msg == null) || msg.trim().equals("")) {
					exit(this, EXECUTE_METHOD_NAME);
					return new Message[] { errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] {
							msg,
							PARAM_CATALOG_URL }) };
				} else {
					msg.trim();

					File destFile = null;
					try {
						// With PRESERVE_CAB the catalog is downloaded to a temporary file, copied
						// over catalogPath and the temporary file deleted in the finally block;
						// otherwise the download writes straight to catalogPath.
						destFile = preserveCab ? File.createTempFile(COLLECTOR_NAME + "_wsusscn2_", ".cab") : new File(catalogPath);
						try {
							URL url = new URL(msg);
							UrlFetcher uf = new UrlFetcher(this);
							uf.setUrl(url);
							uf.setOutputFilePath(destFile.getAbsolutePath());
							uf.downloadAndSave();
							if (preserveCab) {
								copyFile(destFile, new File(catalogPath));
							}
						} finally {
							if (preserveCab) {
								destFile.delete();
							}
						}
					} catch (NullPointerException npe) {
						stackTrace(npe, this, EXECUTE_METHOD_NAME);
						exit(this, EXECUTE_METHOD_NAME);
						return new Message[] { errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] {
								msg,
								PARAM_CATALOG_URL }) };
					} catch (IOException io) {
						// With PRESERVE_CAB, download or copy failures are only logged and the run
						// goes on with whatever file is already at catalogPath; without it the run
						// stops with an error.
						stackTrace(io, this, EXECUTE_METHOD_NAME);
						if (!preserveCab) {
							exit(this, EXECUTE_METHOD_NAME);
							return new Message[] { errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] {
									msg,
									PARAM_CATALOG_URL }) };
						}
					} catch (Exception e) {
						stackTrace(e, this, EXECUTE_METHOD_NAME);
						if (!preserveCab) {
							exit(this, EXECUTE_METHOD_NAME);
							return new Message[] { errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG,
									"The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}", new Object[] {
									COLLECTOR_NAME,
									EXECUTE_METHOD_NAME,
									e.getMessage() }) };
						}
					}
				} // end if-else
			}
		} // end if

		// A missing script ends the run before any process is started, in both modes.
		File scriptFile = new File(scriptPath);
		if (!scriptFile.exists()) {
			errorMessage = "Windows Update Agent script '" + scriptPath + "' was not found";
			exit(this, EXECUTE_METHOD_NAME);
			return new Message[] { errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG,
					"The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}", new Object[] {
					COLLECTOR_NAME,
					EXECUTE_METHOD_NAME,
					errorMessage }) };
		}

		File catalogFile = new File(catalogPath);
		// The catalog file is required only in offline mode; network mode lets the script use the
		// update service instead.
		if (!catalogFile.exists() && !networkMode) {
			errorMessage = "Windows Update Agent catalog file '" + catalogPath + "' was not found";
			exit(this, EXECUTE_METHOD_NAME);
			return new Message[] { errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG,
					"The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}", new Object[] {
					COLLECTOR_NAME,
					EXECUTE_METHOD_NAME,
					errorMessage }) };
		}
		try {
			// The canonical form is what the script receives and what the CAB row records; if it
			// cannot be computed the earlier path is kept.
			catalogPath = catalogFile.getCanonicalPath();
		} catch (IOException ie) {
			// Ignore...
		}

		Process process = null;

		try {
			// Arguments are filter, assignment and catalog path; the path is quoted so spaces
			// survive cmd.exe, and in network mode an empty string takes its place.
			String[] argList = { "cmd.exe", "/C", "%SystemRoot%\\system32\\cscript.exe", "/nologo", scriptPath, updatesFilterValue, isAssignedValue,
					(networkMode ? "" : ("\"" + catalogPath + "\"")) };

			try {
				process = Runtime.getRuntime().exec(argList);
			} catch (Exception e) {
				stackTrace(e, this, EXECUTE_METHOD_NAME);
				exit(this, EXECUTE_METHOD_NAME);
				return new Message[] { errorMessage("HCVHC0006E", COMMON_MESSAGE_CATALOG, "An error occurred running the {0} command.", new Object[] { String.join(" ", argList) }) };
			}

			BufferedReader stdErr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			// Standard output is read to its end first; standard error is inspected only
			// afterwards.
			BufferedReader stdOut = new BufferedReader(new InputStreamReader(process.getInputStream()));

			int validResultCount = 0;
			int lineNumber = 0;
			// lineNumber counts every line read, including the terminating "Complied" or "Done"
			// line, since it is incremented before the break test.
			while ((line = stdOut.readLine()) != null) {
				lineNumber++;
				String updateRecord = line.trim();

				if (updateRecord.startsWith("Complied") || updateRecord.startsWith("Done")) {
					break;
				}
				// Record layout: vendor|description|product(hotfix){classification}<severity>
				if (updateRecord.indexOf("(KB") != -1 && updateRecord.endsWith(">")) {
					String vendor = "Not Reported";
					String description = null;
					String product = null;
					String hotfixid_msrc = null;

					// vendor_pipe_pos holds the first pipe, which ends the vendor, and
					// title_pipe_pos the last, which ends the description. For
					// "V|Desc|Prod(KB123){PRODUCT}<Critical>" this gives vendor "V", description
					// "Desc", product "Prod", hotfix "KB123", classification 2 and severity 0. A
					// matching line with no pipe makes substring throw, and the outer catch turns
					// that into a single error result.
					int vendor_pipe_pos = updateRecord.indexOf("|");
					int title_pipe_pos = updateRecord.lastIndexOf("|");
					// The last "(" and ")" are used, so parentheses inside the product name are
					// kept. Example: "Prod (x86)(KB1)" yields product "Prod (x86)" and hotfix
					// "KB1".
					int kb_pos = updateRecord.lastIndexOf("(");
					int kb_pos2 = updateRecord.lastIndexOf(")");
					int uc_pos = updateRecord.lastIndexOf("{");
					int uc_pos2 = updateRecord.lastIndexOf("}");
					int sev_pos = updateRecord.lastIndexOf("<");
					int sev_pos2 = updateRecord.lastIndexOf(">");
					// -1 marks a token that is absent or unknown; such columns stay null in the
					// row.
					short severity = -1;
					short updateClassification = -1;

					// A leading pipe means the vendor field is empty, so "Not Reported" is kept.
					if (!updateRecord.startsWith("|") /* no vendor */) {
						vendor = updateRecord.substring(0, vendor_pipe_pos);
					}

					description = updateRecord.substring(vendor_pipe_pos + 1, title_pipe_pos);
					product = updateRecord.substring(title_pipe_pos + 1, kb_pos);
					hotfixid_msrc = updateRecord.substring(kb_pos + 1, kb_pos2);
					if ((uc_pos != -1) && (uc_pos2 != -1)) {
						updateClassification = getUCAsShort(updateRecord.substring(uc_pos + 1, uc_pos2));
					}
					if ((sev_pos != -1) && (sev_pos2 != -1)) {
						severity = getSevAsShort(updateRecord.substring(sev_pos + 1, sev_pos2));
					}

					String[] patchInfo = new String[7];

					if (product.length() > LEN_PRODUCT * LEN_FACTOR_PERCENT / 100) {
						product = product.substring(0, LEN_PRODUCT * LEN_FACTOR_PERCENT / 100 - 3) + "...";
					}
					patchInfo[0] = product;
					patchInfo[1] = vendor;
					patchInfo[2] = hotfixid_msrc;
					// Every row parsed from the script gets the STATUS value "Not Found".
					patchInfo[3] = "Not Found";
					if (description.length() > LEN_DESCRIPTION * LEN_FACTOR_PERCENT / 100) {
						patchInfo[4] = description.substring(0, LEN_DESCRIPTION * LEN_FACTOR_PERCENT / 100 - 3) + "...";
					} else {
						patchInfo[4] = description;
					}
					// Codes are stored as strings; unknown classifications or severities leave
					// columns 5 and 6 null.
					if (updateClassification != -1) {
						patchInfo[5] = updateClassification + "";
					}
					if (severity != -1) {
						patchInfo[6] = severity + "";
					}
					validResultCount++;
					messages[0].getDataVector().addElement(patchInfo);
				}
			}

			// Exactly one catalog row is added per run that reaches this point. Network mode
			// stores null path and date with NETWORK_MODE_USED 1; offline mode stores the path,
			// its modification time and 0.
			if (networkMode) {
				// CAB File details
				Object[] cabFileInfo = { null, null, new Short("1"), new Short(isAssignedValue) };
				messages[1].getDataVector().addElement(cabFileInfo);
			} else {
				// CAB File details
				File cabFile = new File(catalogPath);
				Object[] cabFileInfo = { catalogPath, new Timestamp(cabFile.lastModified()), new Short("0"), new Short(isAssignedValue) };
				messages[1].getDataVector().addElement(cabFileInfo);
			}

			// If the script printed lines but none was a patch record, for example only "Done",
			// the header rows and the catalog row are returned and standard error is not examined.
			if (validResultCount == 0 && lineNumber > 0) {
				return messages;
			}

			// Standard error is checked only if it already has data ready at this moment.
			if (stdErr.ready()) {
				do {
					errorLine = stdErr.readLine();

					if (errorLine != null) {
						errorLine = errorLine.trim();
					}
					if (errorLine != null) {
						// For "Error: access denied" the message carries " access denied", the
						// text after the first colon with its leading space.
						if (errorLine.startsWith("Error:")) {
							String errorMsg = errorLine.substring(errorLine.indexOf(":") + 1);
							return new Message[] { errorMessage("HCVHC0004E", COMMON_MESSAGE_CATALOG, "The {0} command returned the following error message: {1}",
									new Object[] { scriptPath, errorMsg }) };
						}
						// Any other standard error line longer than one character fails the run;
						// empty and one-character lines are skipped.
						if (errorLine.length() > 1) {
							exit(this, EXECUTE_METHOD_NAME);
							return new Message[] { errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG,
									"The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}", new Object[] {
									COLLECTOR_NAME,
									EXECUTE_METHOD_NAME,
									errorLine }) };
						}
					}
				} while (errorLine != null);
			}
		} catch (Exception e) {
			// Parsing failures such as substring on a record without a pipe end here, and only the
			// exception class name is reported.
			stackTrace(e, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);
			return new Message[] { errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG,
					"The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}", new Object[] {
					COLLECTOR_NAME,
					EXECUTE_METHOD_NAME,
					e.getClass().getName() }) };
		} finally {
			if (process != null) {
				// Runs on every exit from the try block, including the normal return, so the child
				// process never outlives this call.
				process.destroy();
			}
		}

		exit(this, EXECUTE_METHOD_NAME);
		return messages;
	}

	/**
	 * Maps an update classification name to its numeric code.
	 *
	 * @param strUpdateClassification
	 * @return the code, or -1 if the name is unknown
	 */
	private short getUCAsShort(String strUpdateClassification) {
		String uc1 = "COMPANY";
		short uc1Value = 0;
		String uc2 = "PRODUCTFAMILY";
		short uc2Value = 1;
		String uc3 = "PRODUCT";
		short uc3Value = 2;
		String uc4 = "UPDATECLASSIFICATION";
		short uc4Value = 3;

		// Comparison ignores case, so "product" maps to 2; a null or unlisted name gives -1.
		if (uc1.equalsIgnoreCase(strUpdateClassification)) {
			return uc1Value;
		} else if (uc2.equalsIgnoreCase(strUpdateClassification)) {
			return uc2Value;
		} else if (uc3.equalsIgnoreCase(strUpdateClassification)) {
			return uc3Value;
		} else if (uc4.equalsIgnoreCase(strUpdateClassification)) {
			return uc4Value;
		} else {
			return -1;
		}
	}

	/**
	 * Maps a severity rating name to its numeric code.
	 *
	 * @param strSeverity
	 * @return severity, or -1 if the rating is unknown
	 */
	private short getSevAsShort(String strSeverity) {
		String rank1 = "Critical";
		short severity1 = 0;
		String rank2 = "Important";
		short severity2 = 1;
		String rank3 = "Moderate";
		short severity3 = 2;
		String rank4 = "Low";
		short severity4 = 3;

		// Comparison ignores case, so "important" maps to 1; any other rating, such as
		// "Unspecified", gives -1.
		if (rank1.equalsIgnoreCase(strSeverity)) {
			return severity1;
		} else if (rank2.equalsIgnoreCase(strSeverity)) {
			return severity2;
		} else if (rank3.equalsIgnoreCase(strSeverity)) {
			return severity3;
		} else if (rank4.equalsIgnoreCase(strSeverity)) {
			return severity4;
		} else {
			return -1;
		}
	}

	/**
	 * Copies src over dst byte for byte. Read or write errors reach the caller, which in executeV2
	 * logs them and continues. Errors while closing are swallowed, including the null stream left
	 * behind if opening a file failed.
	 */
	private void copyFile(File src, File dst) throws IOException {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		byte[] buffer = new byte[MAX_BUFFER_SIZE];
		int len = -1;
		try {
			bis = new BufferedInputStream(new FileInputStream(src));
			bos = new BufferedOutputStream(new FileOutputStream(dst));
			while ((len = bis.read(buffer)) > -1) {
				bos.write(buffer, 0, len);
			}
			bos.flush();
		} finally {
			try {
				bis.close();
			} catch (Exception e) {
			}
			try {
				bos.close();
			} catch (Exception e) {
			}
		}
	}
}
