package win.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.sql.Types;
import java.util.Vector;

import win.utils.NoSuchKeyException;
import win.utils.NoSuchValueException;
import win.utils.RegistryException;
import win.utils.RegistryKey;

public class SnmpActiveV1 extends CollectorV2
{
  private static final int RELEASE             = 6;
  private static final String []TABLENAME      = new String[]{"WIN_SNMP_V1"};
  private static final String DESCRIPTION      =
    "Description: Returns indication if 'public' and 'private' in the SNMP Registry sub " +
    "key exist. \n Key: HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\SNMP" +
    "\\Parameters\\ValidCommunities";

  private static final String []COMPATIBLE_OS  = new String[]{"Windows"};

  /**
   * Expected contents of the table(s) for this collector.  Every entry
   * in each column of the table is a short value of 1 or 0.
   */
  private static final CollectorTable.Column [][]TABLE_DEFINITION =
  {
      // Table: WIN_SNMP_V1
     {
       new CollectorTable.Column("PUBLIC_EXIST", Types.SMALLINT, 0),
       new CollectorTable.Column("PRIVATE_EXIST", Types.SMALLINT, 0) }
  };
  private final String COLLECTOR_NAME = getClass().getName();
  private static final String COMMON_MESSAGE_CATALOG =
    "com.ibm.jac.msg.CollectorMessages";
  /**
   * For this class this resolves to "win.any.SnmpActiveV1Messages", so that bundle must hold the
   * HCVWA0170W text.
   */
  private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";
  private static final String EXECUTE_METHOD_NAME = "executeV2()";
  /**
   * These are the 1/0 short values stored in both columns.
   */
  private static final short TRUE = 1;
  private static final short FALSE = 0;
  private final String keyStr = "HKEY_LOCAL_MACHINE";
  private final String subKeyStr = "SYSTEM\\CurrentControlSet\\Services\\SNMP\\Parameters\\ValidCommunities";
  private final String publicValueName = "public";
  private final String privateValueName = "private";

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

  /**
   * This collector takes no parameters, so the vector is always empty.
   */
  public Vector getParameters()
  {
    return new Vector();
  }

  public CollectorTable[] getTables()
  {
    CollectorTable[] tables;

    tables = new CollectorTable[TABLENAME.length];
    for (int i = 0; i < TABLENAME.length; i++)
    {
      tables[i] = new CollectorTable(TABLENAME[i]);
      for (int j = 0; j < TABLE_DEFINITION[i].length; j++)
      {
        tables[i].addColumn(TABLE_DEFINITION[i][j]);
      }
    }

    return tables;
  }

  public Message[] executeV2()
  {
    entry(this, EXECUTE_METHOD_NAME);

    CollectorTable[] tables      = getTables();
    Vector[] columns             = new Vector[TABLENAME.length];
    int []numColumns             = new int [TABLENAME.length];
    String [][] columnNames      = new String[TABLENAME.length][];
    Message[] messages           = new Message[TABLENAME.length];

    /**  Add the column names as the first row of each table  */
    for(int i=0;i<TABLENAME.length;i++)
    {
      /**  Create a Message item for each table in the collector.  */
      messages[i] = new Message(TABLENAME[i]);

      columns[i] = tables[i].getColumns();
      numColumns[i] = columns[i].size();
      columnNames[i] = new String[numColumns[i]];

      for (int j=0;j<columns[i].size();j++)
      {
        columnNames[i][j] = ((CollectorTable.Column)columns[i].elementAt(j)).getName();
      }

      // The column names always form the first row. Any data row follows them.
      messages[i].getDataVector().addElement(columnNames[i]);
    }

    // values for the row
    Object[] objectValues = new Object[2];

	// create rows
    try
	{
	  try
      {
		/**  Get the data or properties to fill the table  */
        objectValues[0] = registryValueNameExists(keyStr,subKeyStr,publicValueName);
	  }
      catch (NoSuchKeyException e)
      {
        // It is completely valid for this key to not exist. This means
        // that no key with this value exists, thus, simply return
        // the empty msgs
        exit(this, EXECUTE_METHOD_NAME);
        logMessage("HCVWA0170W", COLLECTOR_MESSAGE_CATALOG,
          "The {0} registry key does not exist.",
          new Object[]{keyStr + "\\" + subKeyStr});
        // A missing key is not an error. Each table returns with only its header row and no data
        // row.
        return messages;
      }
      catch (NoSuchValueException e)
      {
        // An absent "public" value is reported as 0, and collection continues with "private".
        objectValues[0] = new Short(FALSE);
      }
      catch(RegistryException e)
      {
        stackTrace(e, this, EXECUTE_METHOD_NAME);
        exit(this, EXECUTE_METHOD_NAME);
        // Any other registry failure replaces all tables with a single error message.
        return new Message[]{errorMessage(e)};
      }

      try
      {
		/**  Get the data or properties to fill the table  */
        objectValues[1] = registryValueNameExists(keyStr,subKeyStr,privateValueName);
      }
      catch (NoSuchKeyException e)
      {
        /**
         * It is completely valid for this key to not exist. This means
         * that no key with this value exists, thus, simply return
         * the empty msgs
         */
        exit(this, EXECUTE_METHOD_NAME);
        return messages;
      }
      catch (NoSuchValueException e)
      {
        objectValues[1] = new Short(FALSE);
      }
      catch(RegistryException e)
      {
        stackTrace(e, this, EXECUTE_METHOD_NAME);
        exit(this, EXECUTE_METHOD_NAME);
        return new Message[]{errorMessage(e)};
      }

      Object[] row;

      for (int i=0; i<TABLENAME.length; i++)
      {
        /**  Add the data row to the table  */
        row = new Object[columns[i].size()];
        // The row order must match TABLE_DEFINITION: PUBLIC_EXIST, then PRIVATE_EXIST. Each table
        // therefore needs at least two columns.
        row[0] = objectValues[0];
        row[1] = objectValues[1];
        messages[i].getDataVector().addElement(row);
      }
    }
    catch (Exception e)
    {
      // Anything not caught above yields one generic error message naming the exception class
      // instead of the tables.
      stackTrace(e, this, EXECUTE_METHOD_NAME);
      exit(this, EXECUTE_METHOD_NAME);
      return new Message[]{
        errorMessage(
          "HCVHC0000E",
          COMMON_MESSAGE_CATALOG,
          "The {0} collector encountered an exception in the {1} method." +
          " The following exception was not handled: {2}",
          new Object[]{COLLECTOR_NAME, EXECUTE_METHOD_NAME,
            e.getClass().getName()}
        )
      };
    }

    exit(this, EXECUTE_METHOD_NAME);
    return messages;
  }

  public Short registryValueNameExists(String hive, String subKey, String valueName)
    throws NoSuchKeyException, NoSuchValueException, RegistryException
  {
    final String METHOD_NAME = "registryValueNameExists(String, String, String)";
    entry(this, METHOD_NAME);
    try
    {
      // The path is built as hive + "\" + subKey, e.g.
      // "HKEY_LOCAL_MACHINE\SYSTEM\CurrentControlSet\Services\SNMP\Parameters\ValidCommunities".
      RegistryKey key = new RegistryKey(hive + "\\" + subKey);
      // Only the lookup's exceptions matter; the returned string is discarded. A missing value
      // raises NoSuchValueException, which callers turn into 0.
      key.getStringValue(valueName);
      return new Short(TRUE);
    }
    finally
    {
      exit(this, METHOD_NAME);
    }
  }
}
