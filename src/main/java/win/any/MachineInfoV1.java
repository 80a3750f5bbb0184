/*
 * Collects the machine's SID and the SID of its domain by running the sid.vbs script, and returns
 * them as one data row in a single table named WIN_MACHINEINFO_V1. executeV2 calls
 * internalExecute, which builds one message per table with a header row of column names. It then
 * runs the script through a PropertiesRuntimeParser and hands the SID nodes found in its output to
 * parseSIDs. parseSIDs validates the output and appends the data row. Any failure along this path
 * is turned into error messages rather than thrown to the caller.
 */
package win.any;

import any.common.CollectorException;
import any.common.Logger;
import any.common.ParseException;
import any.common.PropertiesRuntimeParser;
import any.common.ScriptRuntime;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

public class MachineInfoV1 extends CollectorV2 {
    
    private final static int RELEASE = 3;
    private final static String[] TABLENAME = {"WIN_MACHINEINFO_V1"};
    private final static String DESCRIPTION =
            "Collects SIDs - security identifiers - for: machine, and domain to which machine belongs.\n" +
            "Uses VBS script: sid.vbs.";
    private final static String[] COMPATIBLE_OS = { "Windows" };

    private final static String VBS_SCRIPT = "sid.vbs";
    
    /**
     * Row i holds the columns for TABLENAME[i], so both arrays must keep the same length and
     * order.
     */
    private final static CollectorV2.CollectorTable.Column[][] TABLE_DEFINITION = {
        { new CollectorV2.CollectorTable.Column("MACHINE_SID", Types.VARCHAR, 128),
          new CollectorV2.CollectorTable.Column("DOMAIN_SID",  Types.VARCHAR, 128) }
    };

    /**
     * Static but reassigned by each constructor call, so all instances share the most recently
     * created logger; executeV2 needs a constructor to have run first.
     */
    private static Logger logger;
    
    /**
     * Default constructor.
     */
    public MachineInfoV1() {
        super();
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
     * Builds new table objects on every call from the two parallel arrays; with one table name
     * this gives one table with two columns.
     */
    public CollectorTable[] getTables() {
        CollectorTable[] tables = new CollectorTable[TABLENAME.length];
        for (int i=0; i<tables.length; i++) {
            tables[i] = new CollectorTable(TABLENAME[i]);
            for (int j=0; j<TABLE_DEFINITION[i].length; j++) {
                tables[i].addColumn(TABLE_DEFINITION[i][j]);
            }
        }
        return tables;
    }

    /**
     * The collector takes no parameters, so an empty vector is returned.
     */
    public Vector getParameters() {
        return new Vector();
    }

    /**
     * Errors are returned as messages instead of thrown: a CollectorException supplies its own
     * error messages, and any other exception is converted generically.
     */
    public Message[] executeV2() {
        logger.logCollectorEntryInformation();
        Message[] messages = null;
        try {
            messages = internalExecute();
            logger.logResultMessages(messages);
            
        } catch (CollectorException ce) {
            stackTrace(ce, this, "runCollector()");
            messages = ce.getErrorMessages(this);
            
        } catch (Exception e) {
            stackTrace(e, this, "executeV2");
            messages = CollectorException.createErrorMessagesFromException(this, e);
        }
        
        return messages;
    }
    
    /**
     * Each message starts with a header row of column names; the script's data row is appended
     * after it, so the data always follows the header.
     */
    private Message[] internalExecute() throws CollectorException {
        logger.info("-- InternalExecute started");

        CollectorTable[] tables = getTables();
        Vector[] columns = new Vector[TABLENAME.length];
            
        Message[] messages = new Message[TABLENAME.length];
        for (int i=0; i<TABLENAME.length; i++) {
            messages[i] = new Message(TABLENAME[i]);
            columns[i] = tables[i].getColumns();

            // first row of each message holds the column names
            String[] columnNames = new String[columns[i].size()];
            for (int j=0; j<columns[i].size(); j++) {
                columnNames[j] = ((CollectorTable.Column) columns[i].elementAt(j)).getName();
            }
            messages[i].getDataVector().addElement(columnNames);
        }

        logger.info("-- Attempting to execute scripts");
        try {
            logger.info("-- Running ScriptRuntime for VBSscipt");
            // runAndParse runs the script and parses its output into named nodes, which are read
            // below.
            PropertiesRuntimeParser parser = new PropertiesRuntimeParser(new ScriptRuntime(VBS_SCRIPT, this));
            parser.runAndParse();

            int exitValue = parser.getScriptRuntime().getExitValue();
            // A nonzero exit value aborts with HCVHC0014E, carrying the parser's error message,
            // before any output node is read.
            if (exitValue != 0) {
                String errorMessage = parser.getErrorMessage();
                logger.error("-- ScriptRuntime returned exitValue != 0 and message: " + errorMessage);
                throw new CollectorException("HCVHC0014E",
                        "The {0} executable file returned the following error message: {1}.",
                        new Object[] { VBS_SCRIPT, errorMessage });
            }

            // Only messages[0] receives data, since exactly one table is defined.
            parseSIDs(parser.getNodesWithName("SID"), messages[0]);

        } catch (ParseException pe) {
            // Parse failures are rethrown as a CollectorException tied to the script name.
            throw pe.getCollectorException(VBS_SCRIPT);
        }
        
        logger.info("-- InternalExecute completed");
        return messages;
    }
    
    /**
     * Requires exactly one SID node with exactly two properties, named machine and domain; any
     * other shape throws HCVHC0013E with a bracketed detail appended to the script name.
     */
    private void parseSIDs(ArrayList sidNodes, Message message) throws CollectorException {
        logger.info("-- Attempting to parse SIDs");
        if (sidNodes.size() == 0) {
            logger.error("SID node not found");
            throw new CollectorException("HCVHC0013E",
                    "An error occurred when attempting to read the output from the following executable file: {0}.",
                    new String[] { VBS_SCRIPT + " [SID node not found]" });
            
        } else if (sidNodes.size() > 1) {
            logger.error("To many SID nodes: count = " + sidNodes.size());
            throw new CollectorException("HCVHC0013E",
                    "An error occurred when attempting to read the output from the following executable file: {0}.",
                    new String[] { VBS_SCRIPT + " [To many SID nodes: count = " + sidNodes.size() + "]" });
        }

        PropertiesRuntimeParser.Node sidNode = (PropertiesRuntimeParser.Node) sidNodes.get(0);

        int propertyCount = sidNode.getProperties().size();
        // The count is checked before the names. A node with machine, domain and one extra
        // property fails here with count 3 even though both SIDs are present. A node with machine
        // and another property passes this check, then fails at the domain lookup.
        if (propertyCount != 2) {
            logger.error("Wrong properties number under SID node: count = " + propertyCount);
            throw new CollectorException("HCVHC0013E",
                    "An error occurred when attempting to read the output from the following executable file: {0}.",
                    new String[] { VBS_SCRIPT + " [Wrong properties number under SID node: count=" + propertyCount + "]" });
        }

        String machineSID = sidNode.getProperty("machine");
        if (machineSID == null) {
            logger.error("'machine' node not found");
            throw new CollectorException("HCVHC0013E",
                    "An error occurred when attempting to read the output from the following executable file: {0}.",
                    new String[] { VBS_SCRIPT + " ['machine' node not found]" });
        }

        String domainSID = sidNode.getProperty("domain");
        if (domainSID == null) {
            logger.error("'domain' node not found");
            throw new CollectorException("HCVHC0013E",
                    "An error occurred when attempting to read the output from the following executable file: {0}.",
                    new String[] { VBS_SCRIPT + " ['domain' node not found]" });
        }

        logger.debug("Collected SIDs - machine = "+ machineSID);
        logger.debug("Collected SIDs - domain  = "+ domainSID);
        // Value order matches the MACHINE_SID, DOMAIN_SID column order of the header row.
        message.getDataVector().addElement(new Object[] { machineSID, domainSID });
        logger.info("-- SID node added to message object");
    }
    
    /**
     * Runs the collector outside any host and prints each returned message.
     */
    public static void main(String args[]) {
        Message[] messages = (new MachineInfoV1()).executeV2();
        for (int i=0; i<messages.length; i++)
            System.out.println(messages[i]);
    }
}
