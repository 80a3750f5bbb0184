package win.any;

import any.common.RuntimeHelper;

import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.StringTokenizer;
import java.util.Vector;

/**
This collector retrieves information regarding the IP address configuration
and the adapters configured on the client machine.

Version = 2

Collector structure:
@format V1
@Table name=WIN_ADAPTER_INFO_V1
@DataField name=ADAPTER string 256
@DataField name=MAC_ADDRESS string 32
@DataField name=STATUS string 20
@Table name=WIN_IP_ADDRESS_CONFIG_V1
@DataField name=ADAPTER string 256
@DataField name=INET_ADDRESS string 128
@DataField name=NETMASK string 32
@DataField name=BROADCAST_ADDRESS string 32
@DataField name=IS_UNICAST_ADDRESS boolean 
@DataField name=IS_ANYCAST_ADDRESS boolean 
@DataField name=IS_MULTICAST_ADDRESS boolean 
@End

Param file:  N/A

Output record formats:
 TABLE_NAME:  WIN_ADAPTER_INFO_V1
 STRUCTURE:   ADAPTER ; MAC_ADDRESS ; STATUS
 KEY FIELD:   ?
 EXAMPLE:     "NDIS 4.0 IEEE 802.3 (10/100) Ethernet" ; 01-AF-55-29-34-FF ; 0
 
 TABLE_NAME:  WIN_IP_ADDRESS_CONFIG_V1
 STRUCTURE:   ADAPTER ; INET_ADDRESS ; NETMASK ; BROADCAST_ADDRESS ; IS_UNICAST_ADDRESS ; IS_ANYCAST_ADDRESS ; IS_MULTICAST_ADDRESS
 KEY FIELD:   ?
 EXAMPLE:     "NDIS 4.0 IEEE 802.3 (10/100) Ethernet" ; "10.0.0.1" ; "255.255.255.0" ; "255.255.255.0" ; 0 ; 0 ; 0
<br>

*/
/**
This collector retrieves information regarding the IP addresses configured
on the client machine, and the adapters configured on the client machine.<br><br>
<strong>Description:</strong> <br>
Collects the information regarding the IP Addresses configured on the
client machine. <br>
<p>
The format of this collector is:<br>
@format V1
@Table Name=WIN_ADAPTER_INFO_V1
@DataField name=ADAPTER type=string length=256
@DataField name=MAC_ADDRESS type=string length=32
@DataField name=STATUS type=string length=20
@Table Name=WIN_IP_ADDRESS_CONFIG_V1
@DataField name=ADAPTER type=string length=256
@DataField name=INET_ADDRESS type=string length=128
@DataField name=NETMASK type=string length=32
@DataField name=BROADCAST_ADDRESS type=string length=32
@DataField name=IS_UNICAST_ADDRESS type=boolean length=0
@DataField name=IS_ANYCAST_ADDRESS type=boolean length=0
@DataField name=IS_MULTICAST_ADDRESS type=boolean length=0
@End<br><br>
<strong>Parameter:</strong>  N/A.<br><br>
<strong>Output record formats:</strong><br>
TABLE_NAME: WIN_ADAPTER_INFO_V1<br>
STRUCTURE: ADAPTER ; MAC_ADDRESS ; STATUS <br>
KEY FIELD:  ? <br>
EXAMPLE: "NDIS 4.0 IEEE 802.3 (10/100) Ethernet" ; 01-AF-55-29-34-FF ; 0<br> 
<br>
TABLE_NAME: WIN_IP_ADDRESS_CONFIG_V1<br>
STRUCTURE: ADAPTER ; INET_ADDRESS ; NETMASK ; BROADCAST_ADDRESS ; IS_UNICAST_ADDRESS ; IS_ANYCAST_ADDRESS ; IS_MULTICAST_ADDRESS<br>
KEY FIELD:  ? <br>
EXAMPLE: "NDIS 4.0 IEEE 802.3 (10/100) Ethernet" ; "10.0.0.1" ; "255.255.255.0" ; "255.255.255.0" ;
0 ; 0 ; 0 <br>  
<br>
**/

public class IPAddressV1 extends com.ibm.jac.CollectorV2 {
    
    // Collector versions
    private static final int RELEASE = 2;
    
    /**
     * The order of TABLENAME must match TABLE_DEFINITION and the msgList indexes used in
     * executeV2.
     */
    private static final String[] TABLENAME = {"WIN_ADAPTER_INFO_V1", "WIN_IP_ADDRESS_CONFIG_V1"};
    
    // The collector description.
    private static final String DESCRIPTION = 
        "Description: Collects the information regarding the IP Addresses configured on the client machine.\n" +
        "Command: GetIPAddresses.exe\n";
    
    // The supported operating systems.
    private static final String[] COMPATIBLE_OS = {"Windows"};
    
    // Table formats (the boolean columns are SMALLINT, stored as a short).
    private static final CollectorTable.Column[][] TABLE_DEFINITION = {
        {
        new CollectorTable.Column("ADAPTER", Types.VARCHAR, 256), // name of adapter
        new CollectorTable.Column("MAC_ADDRESS", Types.VARCHAR, 32), // mac address of adapter
        new CollectorTable.Column("STATUS", Types.VARCHAR, 20)}, // status of the adapter
        {
        new CollectorTable.Column("ADAPTER", Types.VARCHAR, 256), // name of adapter
        new CollectorTable.Column("INET_ADDRESS", Types.VARCHAR, 128), // inet address.
        new CollectorTable.Column("NETMASK", Types.VARCHAR, 32), // netmask
        new CollectorTable.Column("BROADCAST_ADDRESS", Types.VARCHAR, 32), // broadcast address
        new CollectorTable.Column("IS_UNICAST_ADDRESS", Types.SMALLINT, 0), // is a unicast address
        new CollectorTable.Column("IS_ANYCAST_ADDRESS", Types.SMALLINT, 0), // is a anycast address
        new CollectorTable.Column("IS_MULTICAST_ADDRESS", Types.SMALLINT, 0)} // is a multicast address
    };
    
    private final String COLLECTOR_NAME = this.getClass().getName();
    private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
    private static final String EXECUTE_METHOD_NAME = "executeV2()";
    private static final String IP_ADDRESS_EXECUTABLE = "GetIPAddresses.exe";
    
    /**
     * "~" separates fields within one output line, and ":" separates each field's name from its
     * value.
     */
    private final String OUTPUT_TOKEN_SEPARATOR = "~";
    private final String ATTRIBUTE_VALUE_SEPARATOR = ":";
    
    /**
     * Boolean columns (Types.SMALLINT) are stored as these short values.
     */
    private static final short TRUE = 1;
    private static final short FALSE = 0;
     
    /*
     * getCompatibleOS
     *
     * Returns the names of the operating systems that this collector can run on.
     *
     * @return  the names of the compatible operating systems
     */
    public String[] getCompatibleOS() {
        return COMPATIBLE_OS;
    }
    
    /*
     * getReleaseNumber
     *
     * Returns the release number of this collector.
     *
     * @return	the release number of this collector
     */
    public int getReleaseNumber() {
        return(RELEASE);
    }

    /*
     * getDescription
     *
     * Returns a complete description of this collector in English.
     *
     * @return	the description of this collector in English
     */
    public String getDescription() {
        return(DESCRIPTION);
    }

    /*
     * getParameters
     *
     * Returns a list of parameters for this collector.
     *
     * @return	the list of parameters for this collector
     */
    public java.util.Vector getParameters() {
        return (new java.util.Vector());
    }

    /*
     * getTables
     *
     * Returns a list of the output tables along with the
     * attributes for each row in the table.
     *
     * @return	the collector table that contains all the attributes of a row.
     */
    public com.ibm.jac.CollectorV2.CollectorTable[] getTables() {
        
        // Create the collector tables       
        CollectorTable[] table = new CollectorTable[TABLENAME.length];
        
        // A new set of tables is built on every call. executeV2 relies on this for its column
        // names.
        for (int i = 0; i < TABLENAME.length; i++) {
            
        	// Create the collector table
            table[i] = new CollectorTable(TABLENAME[i]);
            
            // Add the columns to the collector table
            for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
                table[i].addColumn(TABLE_DEFINITION[i][j]);
            }
        }
        
        return table;

    }
    
    /*
     * executeV2
     *
     * This method will run GetIPAddresses.exe which returns the
     * current configuration status of IP addresses on the client.
     *
     * @param	N/A
     * @return	the adapter and IP address tables, or an error message
     */
    public Message[] executeV2() {
        
        // These are declared outside the try so that the finally block can close the readers and
        // destroy the process on every return path.
        Vector[] tableColumns = null;
        Vector adapterData = null;
        Vector ipAddressData = null;
        String[] columnNames = null;
        Process p = null;
        BufferedReader output = null;
        BufferedReader errorOutput = null;
        
        try {
            entry(this, EXECUTE_METHOD_NAME);
            
            Message[] errmsg;
            
            // Setup data holders for results.
            Message[] msgList = new Message[TABLENAME.length];
            tableColumns = new Vector[TABLENAME.length];
            CollectorTable[] table = this.getTables();
            
            // Setup TABLE and COLUMN format.
            for(int i = 0; i < TABLENAME.length; i++) {
                msgList[i] = new Message(TABLENAME[i]);
                tableColumns[i] = table[i].getColumns();
                columnNames = new String[tableColumns[i].size()];
                for(int j = 0; j < tableColumns[i].size(); j++) {
                    columnNames[j] = ((CollectorTable.Column)tableColumns[i].elementAt(j)).getName();
                }
                // The first element of each data vector is the array of column names. Parsed rows
                // are appended after it, so row data starts at index 1.
                msgList[i].getDataVector().addElement(columnNames);
            }            
            
            String data;
            
            int dataType = 0;
            
            // Index 0 is the adapter table and index 1 is the IP configuration table, following
            // the order of TABLENAME.
            adapterData = msgList[0].getDataVector();
            ipAddressData = msgList[1].getDataVector();
            
            // Run the executable.
            try {
                // If the executable cannot be started, only an error message is returned and no
                // tables.
                p = RuntimeHelper.exec(IP_ADDRESS_EXECUTABLE, this);
            } catch (IOException e) {
                stackTrace(e, this, EXECUTE_METHOD_NAME);
                errmsg = new Message[1];
                errmsg[0] = errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.", new Object[] {IP_ADDRESS_EXECUTABLE});
                return errmsg;
            }
            
            try {
            
            // Read output stream.
            output = new BufferedReader(new InputStreamReader(p.getInputStream(), "Unicode"));
            // Read error stream.
            errorOutput = new BufferedReader(new InputStreamReader(p.getErrorStream(), "Unicode"));
            
            // Skip the first character of the output.
            output.read();
                
                // Standard output is read to the end before waitFor, so the child is not left
                // blocked on a full output pipe while this thread waits on it.
                while((data = output.readLine()) != null) {
                    data = data.trim();
                    
                    if(data.length() == 0) {
                        continue; //skip blank lines
                    }
                    // Section header lines choose the target table for the lines that follow. Data
                    // lines before the first header leave dataType at 0 and fall to default, so
                    // they are dropped.
                    if(data.equalsIgnoreCase("ADAPTER_INFO")) {
                        dataType = 1;
                        continue;
                    }
                    if (data.equalsIgnoreCase("IP_ADDRESS_INFO")) {
                        dataType = 2;
                        continue;
                    }
                    
                    Vector vData = this.getAllTokens(data, OUTPUT_TOKEN_SEPARATOR);
                    Object[] objectData;
                    switch(dataType) {
                        case 1:
                            // A row whose token count differs from the column count is logged and
                            // skipped, and the remaining lines are still read. This continue
                            // applies to the while loop, not the switch.
                            if(vData.size() != TABLE_DEFINITION[0].length ) {
                                logMessage("HCVHC0062W", COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} executable. The unexpected data was: {1}.", new Object[] {IP_ADDRESS_EXECUTABLE, data});
                                continue;
                            }
                            // Load the results into the column objects.
                            objectData = new Object[TABLE_DEFINITION[0].length];
                            for(int i = 0; i < TABLE_DEFINITION[0].length; i++) {
                               String attributeData = (String)vData.elementAt(i);
                               // Each token has the form NAME:value, and only the text after the
                               // first colon is kept. "MAC:01-AF-55-29-34-FF" gives
                               // "01-AF-55-29-34-FF", and an IPv6 value such as "INET:fe80::1"
                               // keeps its later colons as "fe80::1". A token with no colon is
                               // kept whole, because indexOf returns -1 and substring(0) is the
                               // full string.
                               objectData[i] = attributeData.substring(attributeData.indexOf(ATTRIBUTE_VALUE_SEPARATOR) + 1).trim();
                            }
                            // Add this row of data to the table.
                            adapterData.add(objectData);
                        break;
                        case 2:
                            if(vData.size() != TABLE_DEFINITION[1].length ) {
                                logMessage("HCVHC0062W", COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} executable. The unexpected data was: {1}.", new Object[] {IP_ADDRESS_EXECUTABLE, data});
                                continue;
                            }
                            // Load the results into the column objects.
                            objectData = new Object[TABLE_DEFINITION[1].length];
                            for(int i = 0; i < TABLE_DEFINITION[1].length; i++) {
                               String attributeData = (String)vData.elementAt(i);
                               // The first four columns are strings. Columns 4 to 6 are the
                               // boolean flags: an empty value is stored as null, "0" as FALSE,
                               // and any other text, for example "2" or "yes", as TRUE.
                               if(i < 4) {
                                  objectData[i] = attributeData.substring(attributeData.indexOf(ATTRIBUTE_VALUE_SEPARATOR) + 1).trim();
                               } else {
                                  String bData = attributeData.substring(attributeData.indexOf(ATTRIBUTE_VALUE_SEPARATOR) + 1).trim();
                                  if(bData == null || bData.length() <= 0) {
                                     objectData[i] = null;
                                  } else {
                                     if(bData.equals("0")) {
                                        objectData[i] = new Short(FALSE);
                                     } else {
                                        objectData[i] = new Short(TRUE);
                                     }
                                  }
                               }
                            }
                            // Add this row of data to the table.
                            ipAddressData.add(objectData);
                        break;
                        default:break;
                    }
                }
               
                // Wait for process to execute and check for errors.
                int rc;
                try {
                    // An interrupt while waiting discards any rows already parsed and returns only
                    // the error message.
                    rc = p.waitFor();
                } catch (InterruptedException e) {
                    stackTrace(e, this, EXECUTE_METHOD_NAME);
                    errmsg = new Message[1];
                    errmsg[0] = errorMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG, "An error occurred when attempting to read the output from the following executable file: {0}.", new Object[] {IP_ADDRESS_EXECUTABLE});
                    return errmsg;
                }
                
                // Read error output.
                data = null;
                StringBuffer errmsgbuff = new StringBuffer();
                // Standard error is read only if data is already buffered once the process has
                // exited. Its first character is skipped, the same as on standard output. The
                // lines are joined with spaces for use in messages.
                if(errorOutput.ready()) {
                    errorOutput.read();
                    while ((data = errorOutput.readLine()) != null) {
                        errmsgbuff.append(data).append(" ");
                    }
                }
                
                // A zero exit code with text on standard error is only a warning, and the
                // collected tables are still returned.
                if(rc == 0 && errmsgbuff.length() != 0) {
                    logMessage("HCVHC0037W", COMMON_MESSAGE_CATALOG, "The {0} executable file returned the following error message: {1}.", new Object[] {IP_ADDRESS_EXECUTABLE, errmsgbuff.toString()});
                }
                
                // Exit codes -1 to -4 each map to a specific error. Any other non-zero code
                // returns an error only if standard error had text; otherwise the parsed tables
                // are returned as if the run succeeded.
                if(rc != 0) {
                    StringTokenizer tokenizer;
                    
                    if(rc == -1) {
                        errmsg = new Message[1];
                        errmsg[0] = errorMessage("HCVHC0016E", COMMON_MESSAGE_CATALOG, "An error occurred while setting the {0} to binary mode in the following executable file: {1}.", new Object[] {new String("STDOUT"), IP_ADDRESS_EXECUTABLE});
                        return errmsg;
                    }
                    
                    if(rc == -2) {
                        errmsg = new Message[1];
                        errmsg[0] = errorMessage("HCVHC0016E", COMMON_MESSAGE_CATALOG, "An error occurred while setting the {0} to binary mode in the following executable file: {1}.", new Object[] {new String("STDERR"), IP_ADDRESS_EXECUTABLE});
                        return errmsg;
                    }
                    // System Error.
                    if(rc == -3) {
                        // For rc -3 the error stream holds label tokens followed by their values,
                        // such as "API_NAME: Foo ERRCODE: 5"; each value is the
                        // whitespace-separated token after its label. If ERRCODE is absent or not
                        // numeric, new Integer throws, and the outer catch returns HCVHC0000E
                        // instead of HCVHC0017E. The same happens if a label is the last token.
                        tokenizer = new StringTokenizer(errmsgbuff.toString());
                        String api_name = null;
                        String errno = null;
                        
                        for(; tokenizer.hasMoreTokens();) {
                            String param = tokenizer.nextToken().trim();
                            if(param.startsWith("API_NAME:")) {
                                api_name = tokenizer.nextToken().trim();
                                continue;
                            }
                            if(param.startsWith("ERRCODE:")) {
                                errno = tokenizer.nextToken().trim();
                            }
                        }
                        
                        errmsg = new Message[1];
                        errmsg[0] = errorMessage("HCVHC0017E", COMMON_MESSAGE_CATALOG, "An error occurred while running the {0} API in the {1} executable file. The following system error code was returned: {2}.", new Object[] {api_name, IP_ADDRESS_EXECUTABLE, new Integer(errno)});
                        return errmsg;
                    }
                    
                    if(rc == -4) {
                        errmsg = new Message[1];
                        errmsg[0] = errorMessage("HCVHC0025E", COMMON_MESSAGE_CATALOG, "A memory allocation error occurred in the {0} executable file.", new Object[] {IP_ADDRESS_EXECUTABLE});
                        return errmsg;
                    }
                    if(errmsgbuff.length() > 0) {
                        errmsg = new Message[1];
                        errmsg[0] = errorMessage("HCVHC0014E", COMMON_MESSAGE_CATALOG, "The {0} executable file returned the following error message: {1}.", new Object[] {IP_ADDRESS_EXECUTABLE, errmsgbuff.toString()});
                        return errmsg;
                    }
                }
            } catch (IOException ioe) {
                stackTrace(ioe, this, EXECUTE_METHOD_NAME);
                errmsg = new Message[1];
                errmsg[0] = errorMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG, "An error occurred when attempting to read the output from the following executable file: {0}.", new Object[] {IP_ADDRESS_EXECUTABLE});
                return errmsg;
            }
            return msgList;
        } catch (Exception e) {
            stackTrace(e, this, EXECUTE_METHOD_NAME);
            Message[] errmsg = new Message[1];
            errmsg[0] = errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG, "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.", new Object[] {COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()});
            return errmsg;
        } finally {
            // This runs after every return, including the error returns. Failures while closing
            // the streams or destroying the process are ignored so that they cannot replace the
            // returned messages.
            exit(this, EXECUTE_METHOD_NAME);
            try{
                if(output != null) {
                    output.close();
                }
                if(errorOutput != null) {
                    errorOutput.close();
                }
                if(p != null) {
                    p.destroy();
                }
            } catch (Exception e) {
                //do nothing
            }
        }
    }
    
    /**
     * getAllTokens.
     * 
     * Parses the data passed and returnes a vector full of
     * the tokens that are delimited by the separator.
     * 
     * @param data			The data that is being parsed
     * @param separator			The character that delimits the data
     * @return 			A vector of all the data tokens. If there is no
     * 				data that is to be parsed, the vector contains one
     * 				element that is len() 0.
     */
    private Vector getAllTokens(String data, String separator) {
        entry(this, "getAllTokens()");
        
        // Let's get all of the tokens in one parse!
        Vector tokens = new Vector();
        
        String token = null;
        int startPos = 0;
        int endPos = 0;

        // startPos advances by one past each match, so the separator must be a single character.
        // "a~~b" gives "a", "", "b". A trailing "~" adds a final empty token, and an empty string
        // yields one empty token.
        while (((endPos = data.indexOf(separator, startPos)) >= 0)) {
            token = data.substring(startPos, endPos);
            startPos = endPos + 1;
            tokens.add(token);
        }
        tokens.add(data.substring(startPos));

	exit(this, "getAllTokens()");
	return tokens;
    }
    
}
