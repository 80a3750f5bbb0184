package win.any;

import any.common.CollectorException;
import any.common.CollectorParameter;
import any.common.ParameterParser;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**************************************************************************
 * This class defines a collector.
 * 
 *  
 **************************************************************************/
public class CIMV2_QUERYV1 extends com.ibm.jac.CollectorV2 {

    /**
     * The table name.
     */
    final String TABLE_NAME = new String("WIN_CIMV2_QUERY_V1");

    /**
     * The release number.
     */
    private static final int RELEASE = 3;

    /**
     * The scripts directory.
     */
    final String SCRIPTS_DIRECTORY = new String(
            "scripts\\win.any.CIMV2_QUERYV1");

    /**
     * The VALUE_SIZE parameter name.
     */
    private static final String PARAM_VALUE_SIZE = new String("VALUE_SIZE");

    /**
     * The WMI_CLASS parameter name.
     */
    private static final String PARAM_WMI_CLASS = new String("WMI_CLASS");

    /**
     * The name of the parameters used by this collector.
     */
    final String[] PARAMETERS = new String[] { PARAM_WMI_CLASS,
            PARAM_VALUE_SIZE };

    // This string is the name of the message catalog for this collector.
    private final String COLLECTOR_MESSAGE_CATALOG = this.getClass().getName()
            + "Messages";

    public static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

    private boolean DEBUG = false;

    /**
     * ************************************************************************
     * The getTables method is called so that the collector can manage the
     * rebuilding of collector tables.
     * 
     * @return an Array of CollectorTable objects.
     * ************************************************************************
     */
    public CollectorTable[] getTables() {

        // Add the table columns.
        final CollectorTable table = new CollectorTable(TABLE_NAME);
        table.addColumn(CollectorTable.Column.createStringColumn("CLASS", 100));
        table.addColumn(CollectorTable.Column.createStringColumn("KEY", 500));
        table.addColumn(CollectorTable.Column.createStringColumn("NAME", 100));
        table.addColumn(CollectorTable.Column.createStringColumn("VALUE", 2000));
        return new CollectorTable[] { table };
    }

    /**
     * ************************************************************************
     * The getCompatibleOS method is called to retrieve the list of compatible
     * operating systems.
     * 
     * @return an Array of operating system names.
     * ************************************************************************
     */
    public String[] getCompatibleOS() {
        return new String[] { "Windows" };
    }

    /**
     * ************************************************************************
     * The getDescription method is called to retrieve the description of this
     * collector.
     *
     * @return the description of the collector.
     * ************************************************************************
     */
    public String getDescription() {
        return "Queries and returns information from the WMI CIMV2 provider.  The parameter "
                + PARAM_WMI_CLASS
                + " must be set."
                + "Optionally you can append a property to group with the \":\" character to the "
                + PARAM_WMI_CLASS
                + " parameter.  Example: WIN32_DiskDrive:DeviceID";
    }

    /**************************************************************************
     * This method is called to gather and format information. The exceptions
     * are managed by the caller.
     **************************************************************************/
    private com.ibm.jac.Message[] internalExecute() throws CollectorException {

        java.io.BufferedReader input = null;
        java.lang.Process collectionProcess = null;

        // Create the return Message.
        final com.ibm.jac.Message message = new com.ibm.jac.Message(TABLE_NAME);

        // The header row comes first, and every data row must use the same column order.
        message.getDataVector().add(
                new String[] { "CLASS", "KEY", "NAME", "VALUE" });

        try {

            // Parse the parameters.
            final ParameterParser parser = new ParameterParser(this);
            // The 2000 given for VALUE_SIZE matches the width of the VALUE column.
            final java.util.Hashtable parsedParameters = parser
                    .parseParameters(new CollectorParameter[] {
                            new CollectorParameter(PARAM_WMI_CLASS, this, true,
                                    true, 10, null),
                            new CollectorParameter(PARAM_VALUE_SIZE, this,
                                    false, true, CollectorParameter.TYPE_INTEGER, new Integer(2000)) });
            final java.util.Vector classVector = (java.util.Vector) parsedParameters
                    .get(PARAM_WMI_CLASS);
            final java.util.Vector valueVector = (java.util.Vector) parsedParameters
                    .get(PARAM_VALUE_SIZE);
            // Only the first VALUE_SIZE value is used.
            int valueSize = ((Integer) valueVector.get(0)).intValue();

            // Negative sizes are rejected. Zero is accepted and leaves every VALUE empty.
            if (valueSize < 0) {
                // Throw a CollectorException.
                throw new CollectorException("HCVHC0009E",
                        COLLECTOR_MESSAGE_CATALOG,
                        "Incorrect values for parameter {0} were specified.",
                        new Object[] { PARAM_VALUE_SIZE });
            }

            // Verify the file exist.
            File f = new File(SCRIPTS_DIRECTORY + "\\cimv2.vbs");
            // The script is checked once before any process starts, so a missing script fails the
            // whole run with no rows.
            if (!f.exists()) {
                // Throw a CollectorException.
                throw new CollectorException("HCVHC0001E",
                        COMMON_MESSAGE_CATALOG,
                        "An error occurred opening the file " + SCRIPTS_DIRECTORY
                        + "\\cimv2.vbs", null);
            }

            // Each class entry runs its own script process, and all rows go into the one message.
            for (int i = 0; i < classVector.size(); i++) {
                String className = (String) classVector.elementAt(i);
                String propertyToGroup = null;

                // The split is at the first ':' and only when it is past position 0.
                // "WIN32_DiskDrive:DeviceID" gives class "WIN32_DiskDrive" and property
                // "DeviceID". A trailing ':' yields an empty property, which is still passed as
                // "/KEY:".
                if (className.indexOf(":") > 0) {
                    propertyToGroup = className.substring(className
                            .indexOf(":") + 1);
                    className = className.substring(0, className.indexOf(":"));
                }

                // Run the script.
                String command[] = null;

                if (propertyToGroup != null) {
                    // //nologo keeps the cscript banner out of the parsed output.
                    command = new String[] { "cscript", "//nologo", "//U",
                            SCRIPTS_DIRECTORY + "\\cimv2.vbs",
                            "/" + PARAM_WMI_CLASS + ":" + className,
                            "/KEY:" + propertyToGroup };
                } else {
                    command = new String[] { "cscript", "//nologo", "//U",
                            SCRIPTS_DIRECTORY + "\\cimv2.vbs",
                            "/" + PARAM_WMI_CLASS + ":" + className };

                }

                // The command parts are printed with no separator between them.
                if (DEBUG) {
                    for (int j = 0; j < command.length; j++) {
                        System.out.print(command[j]);
                    }
                    System.out.println("");
                }

                // Run the command.
                collectionProcess = Runtime.getRuntime().exec(command);

                String name = null;
                String value = null;
                String key = null;

                try {
                    // Read the output of the command using UTF-16LE character set
                    input = new java.io.BufferedReader(
                            new java.io.InputStreamReader(
                                    collectionProcess.getInputStream(),
                                    "UTF-16LE")); //$NON-NLS-1$

                    // Iterate over each line in the VBScript output
                    for (String line = null; (line = input.readLine()) != null;) {
                        String ikey = null;
                        String ivalue = null;

                        // Only lines with an '=' after at least one character are parsed. Lines
                        // without one, or starting with '=', are skipped, so banner or blank lines
                        // never become rows.
                        if (line.indexOf('=') > 0) {
                            ikey = line.substring(0, line.indexOf('=')).trim();
                            ivalue = line.substring(line.indexOf('=') + 1).trim();

                            // A row is written only when the next Name or Key line arrives, or
                            // when the output ends. A new Name therefore flushes the pending name
                            // and value first, then starts a new row with no value.
                            if (ikey.equalsIgnoreCase("Name")) {
                                if (name != null) {
                                    message.getDataVector().add(
                                            new Object[] { className, key,
                                                    name, value });
                                }
                                name = ivalue;
                                value = null;
                            }
                            else if (ikey.equalsIgnoreCase("Value")) {
                                // Only VALUE is cut to valueSize. With valueSize 5, "abcdefgh"
                                // becomes "abcde", and 0 gives an empty string. CLASS, KEY and
                                // NAME are not cut to their column widths here.
                                if (ivalue.length() > valueSize) {
                                    value = ivalue.substring(0, valueSize);
                                } else {
                                    value = ivalue;
                                }
                            }
                            else if (ikey.equalsIgnoreCase("Key")) {
                                // A Key line flushes the pending row under the old key, then
                                // starts a new group. The key carries over to every following Name
                                // until the next Key line, and is null before the first one.
                                if (name != null) {
                                    message.getDataVector().add(
                                            new Object[] { className, key,
                                                    name, value });
                                }
                                key = ivalue;
                                name = null;
                                value = null;
                            }
                        }
                    }
                } catch (java.io.IOException e) {
                    // Log an error message.
                    this.logMessage(
                            "HCVHC0007E",
                            COMMON_MESSAGE_CATALOG,
                            "An error occurred while reading the output from the {0} command.",
                            new Object[] { command });

                    // Write the error to the trace file.
                    this.stackTrace(e, this, "exec(String[] cmd, Vector,Vector)");
                }

                // Always write the last value to the msg vector.
                if (name != null) {
                    // This flushes the last pending row of this class. It also runs after a read
                    // error, so rows read before the error are kept.
                    message.getDataVector().add(
                            new Object[] { className, key, name, value });
                }

                // Wait for the process to end.
                collectionProcess.waitFor();

                // Close the input stream.
                try {
                    InputStream inStream = collectionProcess.getInputStream();
                    // The read loop has already reached end of stream. Draining again and closing
                    // releases the pipe before the next class is queried.
                    while (inStream.read() != -1)
                        ;
                    inStream.close();
                } catch (java.io.IOException e) {
                    this.stackTrace(e, this, "executeV2");
                }

                // Close the error stream.
                try {
                    InputStream errStream = collectionProcess.getErrorStream();
                    while (errStream.read() != -1)
                        ;
                    errStream.close();
                } catch (java.io.IOException e) {
                    // Write the error to the trace file.
                    this.stackTrace(e, this, "executeV2");
                }

                // Close the output stream.
                try {
                    OutputStream outStream = collectionProcess
                            .getOutputStream();
                    outStream.flush();
                    outStream.close();
                } catch (java.io.IOException e) {
                    // Write the error to the trace file.
                    this.stackTrace(e, this, "executeV2");
                }
            }

        } catch (java.io.IOException e) {
            // An exec or read failure outside the inner handler returns error messages instead,
            // and rows gathered so far are dropped.
            return CollectorException.createErrorMessagesFromException(this, e);
        } catch (java.lang.InterruptedException e) {
            return CollectorException.createErrorMessagesFromException(this, e);
        } finally {
            // Cleanup the process.
            try {
                // The variables are reassigned for each class, so only the last reader and process
                // are released here.
                if (input != null)
                    input.close();
                if (collectionProcess != null)
                    collectionProcess.destroy();
            } catch (Exception e) {
                // Nothing to do...
            }
        }

        return new com.ibm.jac.Message[] { message };
    }

    /**
     * ************************************************************************
     * Each time the collector is run, executeV2 is called.
     * 
     * @return an Array of Message objects.
     * ************************************************************************
     */
    public com.ibm.jac.Message[] executeV2() {

        try {
            // Internally process the collector step.
            return internalExecute();
        } catch (CollectorException e) {
            // Parameter and validation failures become error messages rather than propagating to
            // the caller.
            return e.getErrorMessages(this);
        } catch (Exception e) {

            if (DEBUG) {
                e.printStackTrace();
            }

            // Write the error to the trace file.
            this.stackTrace(e, this, "executeV2");

            // Return an ErrorMessage for this collector.
            return CollectorException.createErrorMessagesFromException(this, e);
        }
    }

    /**
     * ************************************************************************
     * The getParameters method is called to retrieve the parameter names of
     * this collector.
     * 
     * @return the parameter names.
     * ************************************************************************
     */
    public java.util.Vector getParameters() {
        java.util.Vector parameters = new java.util.Vector();
        // A fresh Vector is built on every call, so callers can change it without touching
        // PARAMETERS.
        parameters.addAll(java.util.Arrays.asList(PARAMETERS));
        return parameters;
    }

    /**************************************************************************
     * This method return the release number.
     **************************************************************************/
    public int getReleaseNumber() {
        return RELEASE;
    }
}
