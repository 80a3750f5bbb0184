package win.any;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.CollectorV2.CollectorTable.Column;
import com.ibm.jac.Message;

import java.sql.Types;
import java.util.Vector;

import win.utils.NoSuchKeyException;
import win.utils.NoSuchValueException;
import win.utils.RegistryException;
import win.utils.RegistryKey;

//----------------------------------------------------------------
// A collector class to report operating system information.
// The operating system information that is collected is: Product Name,
// Operating System Version, Service Pack Level, and Build Level.
//----------------------------------------------------------------

public class OSLevelV1 extends CollectorV2
{   
    private static final int RELEASE = 7;
    private static final String[] TABLENAME = {"WIN_OS_LEVEL_V1"};
    //-----------------------------------------------------------------
    // Registry key and value constants
    //-----------------------------------------------------------------

    private static final String REGISTRY_KEY = 
        "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
    private static final String REG_VALUE_PRODUCT_NAME = "ProductName";
    private static final String REG_VALUE_OS_VERSION = "CurrentVersion";
    private static final String REG_VALUE_SERVICE_PACK = "CSDVersion";
    private static final String REG_VALUE_BUILD_LEVEL = "CurrentBuildNumber";

    //-----------------------------------------------------------------
    // Inherited methods
    //-----------------------------------------------------------------

    private static final String DESCRIPTION = "Description: Returns operating system name, level, service pack and build level.\n Registry Key: HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
    private static final String[] COMPATIBLE_OS = { "Windows" };
    //Collector class name used in messages
    private final String COLLECTOR_NAME = this.getClass().getName();
    //Message Catalog location used in the collector
    private static final String COMMON_MESSAGE_CATALOG= "com.ibm.jac.msg.CollectorMessages";
    //Method Name to be used in tracing
    private static final String EXECUTE_METHOD_NAME= "executeV2()";
    
    /**
     * Each inner array defines the table at the same index in TABLENAME. The column order here
     * fixes the dataRow indexes used in executeV2: 0 name, 1 version, 2 service pack, 3 build.
     */
    private static final Column[][] TABLE_DEFINITION =
    { // Table 1 WIN_OS_LEVEL_V1
        { new Column("OS_NAME", Types.VARCHAR, 100),
          new Column("OS_VER", Types.VARCHAR, 100),     
          new Column("SERVICE_PACK", Types.VARCHAR, 100),
          new Column("BUILD_LEVEL", Types.VARCHAR, 100)
         }
    };        
    
    public String[] getCompatibleOS() 
    {
        return COMPATIBLE_OS;
    }
    public int getReleaseNumber()
    {
        return RELEASE;
    }
    
    public String getDescription()
    {
        return DESCRIPTION;
    }
    // No parameters for this collector 
    public Vector getParameters()
    {
        // A new empty Vector is returned on each call, so callers never share a list.
        return new Vector();
    }

    //-----------------------------------------------------------------
    // Public methods class methods
    //-----------------------------------------------------------------
    public CollectorTable[] getTables()
    {
        // Tables are built fresh on every call, so executeV2 gets its own table objects.
        CollectorTable[] tables = new CollectorTable[TABLENAME.length];
        for(int i = 0; i<TABLENAME.length; i++)
        {
            tables[i] = new CollectorTable(TABLENAME[i]);
            for (int column = 0; column < TABLE_DEFINITION[i].length; column++)
            	tables[i].addColumn(TABLE_DEFINITION[i][column]);
        }
    
        return tables;
    }    
    
    public Message[] executeV2()
    {
    	entry(this, EXECUTE_METHOD_NAME);
        CollectorTable[] tableDefinitions = getTables();
        // Both arrays run parallel to TABLENAME.
        Vector[] columns=new Vector[TABLENAME.length];       
        Message messages[] = new Message[TABLENAME.length];
        
        // Each table gets one Message, whose first row is the column names taken from the table
        // definition.
        for(int i = 0; i<TABLENAME.length; i++)
        {
            messages[i] = new Message(TABLENAME[i]);
            columns[i] = tableDefinitions[i].getColumns();
            String[] columnNames = new String[columns[i].size()];
            for(int j = 0; j<columns[i].size(); j++)
            {
                columnNames[j] = ((Column)(columns[i].elementAt(j))).getName();
            }
            // the first row of the Message is an array of column names
            messages[i].getDataVector().addElement(columnNames);
        }
               
        // Any exception in this block replaces the whole result with a single error message,
        // including the header rows built above.
        try {          
            // The row is sized from the first table's column count. The four fixed indexes below
            // hold only while that table keeps exactly these four columns in this order.
            Object[] dataRow = new Object[columns[0].size()];
            RegistryKey regkey = new RegistryKey(REGISTRY_KEY);
            //Get the Version
            try {
                dataRow[1] = regkey.getStringValue(REG_VALUE_OS_VERSION);
            } catch (NoSuchKeyException e){
                //SET to null in case values don't exist on the local system.
                dataRow[1] = null;
            } catch (NoSuchValueException e) {
                // A missing value leaves a null cell rather than being dropped, so the row still
                // lines up with the header row.
                dataRow[1] = null;
            }
            // Service Pack Level
            try {
               dataRow[2] = regkey.getStringValue(REG_VALUE_SERVICE_PACK);
            } catch (NoSuchKeyException e){
                //SET to null in case values don't exist on the local system.
                dataRow[2] = null;
            } catch (NoSuchValueException e) {
                dataRow[2] = null;
            }
            // Build Level
            try {
                dataRow[3] = regkey.getStringValue(REG_VALUE_BUILD_LEVEL);
            } catch (NoSuchKeyException e){
                //SET to null in case values don't exist on the local system.
                dataRow[3] = null;
            } catch (NoSuchValueException e) {
                dataRow[3] = null;
            }
            // Operating System name
            // Detect if the OS is NT or a different Windows OS and use the
            // appropriate method to get the product name.
            if  (System.getProperty("os.name").equals("Windows NT")) {
                // When the JVM reports "Windows NT", the name is a fixed string and ProductName is
                // not read.
                dataRow[0] = "Windows NT";
            } else {
                // Unlike the three values above, a failure here is not caught locally. It reaches
                // the outer handlers and discards the whole row.
                dataRow[0] = regkey.getValue(REG_VALUE_PRODUCT_NAME).getData();
            }
            
            // add the row of data to the message
            messages[0].getDataVector().addElement(dataRow);
        } catch (RegistryException re)
        {
            // exit is traced before each return so every entry trace has a matching exit.
            stackTrace(re, this, EXECUTE_METHOD_NAME);
            exit(this, EXECUTE_METHOD_NAME);
            return new Message[] {errorMessage(re)};
        }
        catch ( Exception e)
        {
            stackTrace(e, this, EXECUTE_METHOD_NAME);
            exit(this, EXECUTE_METHOD_NAME);
            return new Message[] { errorMessage("HCVHC0000E",
                                                 COMMON_MESSAGE_CATALOG,
                                                 "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
                                                 new Object[] {COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()})
                                 };
        }
        exit(this, EXECUTE_METHOD_NAME);
        return messages;
    }    
    
}
