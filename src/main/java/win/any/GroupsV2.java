package win.any;

import any.common.RuntimeHelper;
import any.utils.DB2.StreamManager;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.CollectorV2.CollectorTable.Column;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.sql.Types;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Windows global and local groups.<br>
 *
 * <p>
 * <table border="1" cellspacing="0" cellpadding="3">
 *   <tr valign="top" bgcolor="#CCCCFF">
 *     <td align="center"><b>Parameter<b></td>
 *     <td align="center"><b>Default value<b></td>
 *     <td align="center"><b>Description<b></td>
 *   </tr>
 *   <tr valign="top">
 *     <td>GROUPS</td>
 *     <td></td>
 *     <td>Groups to include (include/exclude mode).  This mode determines whether the groups
 *     specified in this parameter are included or excluded from data collection.
 *     When no value is set or a value is not available for this parameter, collection
 *     is attempted for all groups.<br>
 *     Alphabetical comparisons for this parameter are
 *     case-insensitive.
 *   </tr>
 *   <tr valign="top">
 *     <td>EXCLUDE</td>
 *     <td>false</td>
 *     <td>Determines whether the values specified for the <bold>GROUPS</bold>
 *      collection parameter are excluded from or included in data collection.</p>
 *      <p>Choose one of the following values:</p>
 *        <ul>
 *          <li>true - groups that are specified for the <bold>GROUPS</bold> collection parameter are
 *          not collected.</li>
 *          <li>false - only groups that are specified for the <bold>GROUPS</bold> collection parameter are
 *           collected.</li>
 *        </ul>
 *   </tr>
 *   </table>
 * </p>
 *
 * <p>
 * <b>Platforms:</b> Windows.
 *</p>
 */

public class GroupsV2 extends CollectorV2
{

// =============================================================================
// Constants
// =============================================================================
	// Class name used for tracing, logging, and error messages.
	private final String COLLECTOR_NAME = this.getClass().getName();

	// Name of the properties file that includes the messages for this collector.
	private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";
	// Name of the method within which error messages will be generated.
	private final String EXECUTE_METHOD_NAME = "executeV2()";

	private final static int RELEASE = 9;
	private final static String[] TABLENAME = new String[]
			{
				"WIN_GROUP_V2",			// 0
				"WIN_GROUPUSERS_V2",	// 1
			};

	private final static String DESCRIPTION = "Description: Collects the global (domain) groups," +
	" " + "local groups and members (userids) of these groups." + "\n " + "Command: groups.exe.\n";

	private final static String[] COMPATIBLE_OS = new String[]{"Windows"};

	// Catalog of the messages shared by all collectors.
	private final static String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	// Values stored in the IS_LOCAL column.
	private static final short TRUE	= 1;
	private static final short FALSE= 0;

	/**
	 * Column order must match the row indexes 0 to 2 filled in executeV2.
	 */
	private static final Column[][] TABLE_DEFINITION = new Column[][]
		{
		{
			new Column("GROUP_ID", Types.BIGINT, 0),
			new Column("IS_LOCAL", Types.SMALLINT, 0),
			new Column("GROUP_NAME", Types.VARCHAR, 256),
		},
		{
			new Column("GROUP_ID", Types.BIGINT, 0),
			new Column("IS_LOCAL", Types.SMALLINT, 0),
			new Column("USER_NAME", Types.VARCHAR, 256),
		}
	};

	private final static String EXECUTABLE = "groups.exe";
	private final static String[] PARAMETERS = new String[]{"GROUPS", "EXCLUDE"};


// =============================================================================
// Collector description methods
// =============================================================================
	public String getDescription()
	{
		return DESCRIPTION;
	}

	/**
	 * Return the operating system(s) on which this collector runs.
	 */
	public String[] getCompatibleOS ()
	{
	    return COMPATIBLE_OS;
	}


	/**
	 * Return the release that this collector runs with.
	 */
	public int getReleaseNumber()
	{
	    return ( RELEASE );
	}

	public Vector getParameters()
	{
		Vector ret = new Vector();
		// Order matters: PARAMETERS[0] is read as GROUPS and PARAMETERS[1] as EXCLUDE.
		ret.addAll(Arrays.asList(PARAMETERS));
		return ret;
	}

// =============================================================================
// Methods
// =============================================================================
	public CollectorTable[] getTables() {
      CollectorTable[] tableStructure = new CollectorTable[TABLENAME.length];

      // TABLENAME and TABLE_DEFINITION are paired by index and must keep the same length and
      // order.
      for (int i=0;i<TABLENAME.length;i++) {
          tableStructure[i] = new CollectorTable(TABLENAME[i]);

          for (int j=0;j<TABLE_DEFINITION[i].length;j++) {
              tableStructure[i].addColumn(TABLE_DEFINITION[i][j]);
          }
      }

      return tableStructure;
    }

	public Message[] executeV2()
	{
	    final String METHOD_NAME = "executeV2";
	    entry(this, METHOD_NAME);

	    // Column counter and name variables
	    CollectorTable[] tables = getTables();
	    Vector[] tableColumns = new Vector[TABLENAME.length];
	    Message[] messages = new Message[TABLENAME.length];

	    Object row[] = null;
	    String[] columnList = null;

	    // messages[i] belongs to TABLENAME[i]: 0 holds groups, 1 holds members.
	    for(int table=0; table<TABLENAME.length; table++) {
	        messages[table] = new Message(TABLENAME[table]);
	        tableColumns[table] = tables[table].getColumns();
	        columnList = new String[tableColumns[table].size()];

	        for (int column=0,length=tableColumns[table].size(); column<length; column++)  {
	            columnList[column] =( (Column)tableColumns[table].elementAt(column)).getName();
	        }
	        // The first element of each data vector is the column-name header; data rows follow
	        // it.
	        messages[table].getDataVector().addElement(columnList);
	    }

	    // Data collection variables
	    Process process = null;
	    BufferedReader br = null;
	    StringBuffer errMsg;

	    try
	    {
	        // Data retrieved
	        String inputline = "";
	        // Error text reported by the executable on an "Error:" line
	        String errorLine = "";
	        process = null;

	        // First run the executable
	        try	{
	            process = RuntimeHelper.exec(EXECUTABLE, this);
	        } catch (Exception e) {
	            stackTrace(e, this, METHOD_NAME);
	            exit(this, METHOD_NAME);
	            Object [] insValues = {EXECUTABLE};
	            return new Message[] {errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG,
	                "An error occurred attempting to run the following executable file:  {0}.", insValues)};
	        }

	        // Standard error is drained on its own thread while standard output is read, so the
	        // executable cannot block on a full error pipe.
	        StreamManager errManager = new StreamManager(process.getErrorStream(), "Unicode", "STDERR");
	        errManager.start();

	        // Read the executable's STDOUT as Unicode text, skipping the first character.
	        br = new BufferedReader(new InputStreamReader(process.getInputStream(), "unicode"));
	        // Exactly one character is dropped before any line is parsed, and the same is done on
	        // the error stream below; the "Group", "Users" and "Error:" tests depend on lines
	        // starting at their first letter.
	        br.read();

	        // Lines starting with anything else are ignored; the prefix tests are case-sensitive.
	        while ((inputline = br.readLine()) != null) {
	            if (inputline.startsWith("Group")) {
	                inputline = inputline.substring(inputline.indexOf(":") + 1).trim();

	                // extracting group columns information
	                StringTokenizer stInfo = new StringTokenizer(inputline,"~");
	                // Each group is a triple id~local~name; one or two leftover tokens are
	                // ignored, e.g. "5~true~A~7~false" yields one row.
	                while (stInfo.countTokens() > 2) {
	                    // A fresh row is allocated before the filter, so an excluded group leaves
	                    // row[0] null and the following "Users" line skips its members.
	                    row = new Object[tableColumns[0].size()];
	                    String strId = stInfo.nextToken().trim();
	                    String strLocal = stInfo.nextToken().trim();
	                    String strGroupName = stInfo.nextToken().trim();

	                  // filter out the groups as requested by the parameters
	                  if(excludeGroup(strGroupName))continue;

	                    // Long.decode accepts decimal, "0x" or "#" hex and leading-zero octal,
	                    // e.g. "0x1F" is 31 and "010" is 8; other text throws
	                    // NumberFormatException, reported as HCVHC0000E.
	                    row[0] = Long.decode(strId);
	                    // Any value other than "true", in any case, is stored as FALSE.
	                    row[1] = (strLocal.equalsIgnoreCase("true") ? new Short(TRUE) : new Short(FALSE));
	                    row[2] = strGroupName;
	                    //--now put the row in the output table

	                    messages[0].getDataVector().addElement(row);
	                }
	                continue;
	            }
	            if (inputline.startsWith("Users")) {
	                // extracting the members of the last group read
	                inputline = inputline.substring(inputline.indexOf(":") + 1).trim();

	                StringTokenizer stInfo = new StringTokenizer(inputline,"~");
	                // Members attach to the last triple read, even when a "Group" line holds
	                // several. A "Users" line before any "Group" line finds row null and throws
	                // NullPointerException, reported as HCVHC0000E.
	                while (stInfo.hasMoreTokens()) {
	                    String strName = stInfo.nextToken().trim();
	                    // skip members of an excluded group
	                    if(row[0]==null)continue;

	                    Object[] memberRow = new Object[tableColumns[1].size()];
	                    // The member row copies GROUP_ID and IS_LOCAL so WIN_GROUPUSERS_V2 rows
	                    // join to WIN_GROUP_V2 rows.
	                    memberRow[0] = row[0];
	                    memberRow[1] = row[1];
	                    memberRow[2] = strName;

	                    messages[1].getDataVector().addElement(memberRow);
	                }
	                continue;
	            }
	            if (inputline.startsWith("Error:")) {
	                // Remember the error text reported by the executable
	                errorLine = inputline.substring(inputline.indexOf(":") + 1).trim();
	            }
	        }

	        // Wait for the program to complete
	        int rc = process.waitFor();

	        // If the return value of the exit method is -1, the program was
	        // unable to set STDOUT to binary mode.
	        if (rc == -1) {
	            // return an error message and stop here
	            exit(this, METHOD_NAME);
	            Object [] insValues = {"STDOUT", EXECUTABLE};
	            return new Message [] {
	                errorMessage("HCVHC0016E",
	                	COMMON_MESSAGE_CATALOG,
	                    "An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
	                    insValues)};
	        }

	        // Any other non-zero return code is an error.
	        if (rc != 0) {
	            // Use the text of an "Error:" line when the executable reported one.
	            if (!errorLine.equals("")) {
	                // return an error message and immediately stop here
	                exit(this, METHOD_NAME);
	                Object [] insValues = {"Groups", errorLine};
	                return new Message[] {
	                    errorMessage("HCVHC0014E",
	                        COMMON_MESSAGE_CATALOG,
	                        "The {0} executable file returned the following error message: {1}.",
	                        insValues)};
	            } else {
	                // Otherwise collect the error from standard error (STDERR).

	                inputline = "";
	                errMsg = new StringBuffer("");

	                // Standard error, drained while standard output was read, is reported only when the
	                // process has exited non-zero without an "Error:" line.
	                BufferedReader errReader = new BufferedReader(new StringReader(String.join("\n", errManager.getOutputLines())));
	                errReader.read();

	                // Lines are joined with single spaces; the leading space is trimmed when the
	                // message is built.
	                while ((inputline = errReader.readLine()) != null) {
	                    errMsg.append(" ").append(inputline);
	                }

	                // return an error message and immediately stop here
	                exit(this, METHOD_NAME);
	                Object [] insValues = {"Groups", errMsg.toString().trim()};
	                return new Message[] {
	                    errorMessage("HCVHC0014E",
	                        COMMON_MESSAGE_CATALOG,
	                        "The {0} executable file returned the following error message: {1}.",
	                        insValues)};
	            }
	        }// end if test for return code of application

	    } catch (IOException ioe) {
	        stackTrace(ioe, this, METHOD_NAME);
	        exit(this, METHOD_NAME);
	        Object [] insValues = {EXECUTABLE};
	        return new Message[] {errorMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG,
	            "An error occurred when attempting to read the output from the following executable file: {0}.",
	            insValues)};
	    } catch (Exception e) {
	        stackTrace(e, this, METHOD_NAME);
	        exit(this, METHOD_NAME);
	        Object [] insValues = {"win.any.GroupsV2", METHOD_NAME, e.getClass().getName()};
	        return new Message[] {errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG,
	            "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}",
	            insValues)};
	    } catch (Throwable t) {
	        // Catches Errors as well, so they are reported as HCVHC0000E instead of propagating.
	        stackTrace(t, this, EXECUTE_METHOD_NAME);
	        exit(this, EXECUTE_METHOD_NAME);
	        Object [] insValues = {"win.any.GroupsV2", EXECUTE_METHOD_NAME, t.getClass().getName()};
	        return new Message[] {errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG,
	            "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}",
	            insValues)};
	    }  finally {
	        // Runs after every return above, so the reader is closed and the process destroyed on
	        // all paths; failures while closing are ignored.
	        try {
	            if (br != null) {
	                br.close();
	            }
	            if (process != null) {
	                process.destroy();
	            }
	        } catch (Exception e) {
	        }
	    }// End of try.. catch ...

	    // Reached only when the executable returned 0; the data vectors are returned even if they
	    // hold only headers.
	    exit(this, METHOD_NAME);
	    return messages;
	}// End executeV2

	/**
	 * check if group needs to be excluded from data collection (GROUPS and EXCLUDE parameters)
	 */
	private boolean excludeGroup(String groupName)
	{
		return excludeVector(groupName, this.getParameterValues(PARAMETERS[0]));
	}

	/**
	 * check if group is specified in object list
	 */

	 private boolean excludeVector(String groupName, Vector v)
	 {
		 boolean exclude = getExcludeParam();
		 boolean valueSet = false;

		 // With no GROUPS values every group is collected, whatever EXCLUDE says.
		 if (v.isEmpty())return false;
		 else
		 {
			 Enumeration e = v.elements();

			 while (e.hasMoreElements())
			 {
				 String value = (String)e.nextElement();

				 // Blank values are skipped; when every value is blank, every group is collected as
				 // with no value.
				 if(value==null || value.trim().length()==0) continue; // control bad input
				 valueSet = true;

				 // Whole-name, case-insensitive match against the untrimmed value.
				 if( groupName.equalsIgnoreCase(value) ) return exclude;
			 }
		 }
		 // No match: dropped in include mode, kept in exclude mode.
		 return valueSet && !exclude;
	 }


	 /**
	  * read the exclude/include flag (EXCLUDE parameter), false when not set
	  */
	private boolean getExcludeParam()
	{
		boolean exclude = false;

		//check input parameter exclude
		Vector vExclude = this.getParameterValues(PARAMETERS[1]);

		if (vExclude.isEmpty())return exclude;
		else
		{
			// Only the first value counts; anything but "true" means include mode.
			String val = (String)vExclude.get(0); //single string
			if(val!=null) exclude = (val.equalsIgnoreCase("true"));
		}
		return exclude;
	}

}
