package win.any;

import any.common.CollectorException;
import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.sql.Types;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.Vector;

import win.any.services.EXEDataCollector;
import win.any.services.FilesDataBean;
import win.any.services.ServicesDataBean;

/**
 * Collects services information from Windows API and for each service
 * corresponding EXE file details.
 */
public class ServicesV3 extends CollectorV2 {
  
  private static final int RELEASE = 14;
  
  private static final String[] TABLENAME = {"WIN_SERVICES_V3", "WIN_SERVICE_FILES_V3"};

  private static final String DESCRIPTION = "Returns information on Windows services " +
      "including the service name, status, startup type, account on which the service is " +
      "logged on, path to the service executable file, invocation parameters, and a " +
      "description of the service. Additionally returns information on services executable " +
      "files such as their last modification date, version and size.\n" +
      "Tool: Windows API.";

  private static final String[] COMPATIBLE_OS = {"Windows"};
  
  
  /**
   * The outer index must match TABLENAME, so the first column array belongs to WIN_SERVICES_V3 and
   * the second to WIN_SERVICE_FILES_V3. FILE_ID appears in both tables to link a service to its
   * file row.
   */
  private static final CollectorTable.Column[][] TABLE_DEFINITION = {
    {new CollectorTable.Column("NAME", Types.VARCHAR, 1024, "not null"),
     new CollectorTable.Column("SHORTNAME", Types.VARCHAR, 1024),
     new CollectorTable.Column("STATUS_STOPPED", Types.SMALLINT, 0),
     new CollectorTable.Column("STATUS_START_PENDING", Types.SMALLINT, 0),
     new CollectorTable.Column("STATUS_STOP_PENDING", Types.SMALLINT, 0),
     new CollectorTable.Column("STATUS_RUNNING", Types.SMALLINT, 0),
     new CollectorTable.Column("STATUS_CONTINUE_PENDING", Types.SMALLINT, 0),
     new CollectorTable.Column("STATUS_PAUSE_PENDING", Types.SMALLINT, 0),
     new CollectorTable.Column("STATUS_PAUSED", Types.SMALLINT, 0),
     new CollectorTable.Column("STATUS_UNKNOWN", Types.SMALLINT, 0),
     new CollectorTable.Column("STARTUP_AUTO_START", Types.SMALLINT, 0),
     new CollectorTable.Column("STARTUP_DEMAND_START", Types.SMALLINT, 0),
     new CollectorTable.Column("STARTUP_DISABLED", Types.SMALLINT, 0),
     new CollectorTable.Column("LOGON_AS", Types.VARCHAR, 512),
     new CollectorTable.Column("FILE_ID", Types.INTEGER, 0),
     new CollectorTable.Column("INVOCATION_PARAMETERS", Types.VARCHAR, 8192),
     new CollectorTable.Column("DESCRIPTION", Types.VARCHAR, 4096),
     new CollectorTable.Column("STARTUP_DELAYED", Types.SMALLINT, 0)},
    {new CollectorTable.Column("FILE_ID", Types.INTEGER, 0),
     new CollectorTable.Column("FILE_PATH", Types.VARCHAR, 2048),
     new CollectorTable.Column("LAST_MOD_DATE", Types.TIMESTAMP, 0),
     new CollectorTable.Column("SIZE", Types.BIGINT, 0),
     new CollectorTable.Column("VERSION", Types.VARCHAR, 512)}
  };
 
  private final String COLLECTOR_NAME = this.getClass().getName();
  
  private Logger log;
  
  /**
   * logging stuff
   * 
   */
  private static final String COMMON_MESSAGE_CATALOG =
      "com.ibm.jac.msg.CollectorMessages";


  
  /**
   * Creates an instance of collector
   */
  public ServicesV3()
 {
    log = new Logger(this);
  }

  /**
   * Returns an array of OS names on which this collector can run
   * 
   * @return an array of OS names (depend on supported platform of a collector)
   */
  public String[] getCompatibleOS() {
    return COMPATIBLE_OS;
  }
  
  /**
   * Returns the release number (used for administration of collector deployments)
   * 
   * @return the release number
   */
  public int getReleaseNumber() {
    return RELEASE;
  }
  
  /**
   * Returns the collector's description (used for administration of collector deployments)
   * 
   * @return the description
   */
  public String getDescription() {
    return DESCRIPTION;
  }
  
  /**
   * Returns a collector's parameters
   * 
   * @return empty vector - a collector has no input parameters
   */
  public Vector getParameters() {
    return new Vector();
  }
  
  /**
   * Returns definitions of output tables of a collector
   * 
   * @return a table definition object of output table
   */
  public CollectorTable[] getTables() {
    // A new set of table objects is built on every call.
    CollectorTable[] tables = new CollectorTable[TABLENAME.length];
    for (int i=0; i<TABLENAME.length; i++) {
      tables[i] = new CollectorTable(TABLENAME[i]);
      for (int col = 0; col < TABLE_DEFINITION[i].length; col++)
        tables[i].addColumn(TABLE_DEFINITION[i][col]);
    }
    return tables;
  }
  
  /**
   * Overrides method of superclass
   * 
   * @return an array containing output messages, or error messages on failure
   */
  public Message[] executeV2() {
    
    log.setAppendToStdout(true);
    Message[] msgArray = null;
    log.logCollectorEntryInformation();
    
    try {
      msgArray = internalExecute();
    } catch (CollectorException e) {
      // On failure the error messages are returned instead of any partial output, and the result
      // logging below is skipped.
      return e.getErrorMessages(this);
    } catch (Exception e) {
      // Any other exception is also turned into error messages, so this method never throws.
      return CollectorException.createErrorMessagesFromException(this, e);
    }
    log.logResultMessages(msgArray);
    return msgArray;
  }
  
  /**
   * The main logic of the class (collecting and preparing the data)
   * 
   * @return an array containing output messages
   */
  public Message[] internalExecute() throws CollectorException
  {
    ServicesDataBean memoServ = null;
    FilesDataBean memoFile = null;
    CollectorTable[] tables = getTables();
    Vector[] cols = new Vector[TABLENAME.length];
    Message[] msgArray = new Message[TABLENAME.length];
    
    for (int j=0; j < TABLENAME.length; j++)
    {
      // Create the Message objects for output
      msgArray[j] = new Message(TABLENAME[j]);
      cols[j] = tables[j].getColumns();
      // add Column headers:
      String[] headers = new String[cols[j].size()];
      for (int i = 0; i < cols[j].size(); ++i)
        headers[i] = ((CollectorTable.Column)cols[j].elementAt(i)).getName();
      // The header row is always the first element of each data vector, so data rows start at
      // index 1.
      msgArray[j].getDataVector().addElement(headers);
    }

    EXEDataCollector objEXEDataColl = new EXEDataCollector(this);
    // All data is gathered in this one call, before either list is read.
    objEXEDataColl.runDataCollector();
    
    AbstractList servicesList = objEXEDataColl.getServicesDataBean();
    AbstractList filesList = objEXEDataColl.getFilesDataBean();
    Vector objServicesVector = msgArray[0].getDataVector();
    
    for (Iterator iterator = servicesList.iterator(); iterator.hasNext(); ) {
    	
      memoServ = (ServicesDataBean) iterator.next();    
      Object objOneRec[] = memoServ.getServiceDataV3();
      
      for (int i=0; i < objOneRec.length; i++)  
      {
      	Object value = objOneRec[i];
      	// The record is matched to the columns by position, so getServiceDataV3 must return values
      	// in the order of TABLE_DEFINITION[0]. A longer array throws ArrayIndexOutOfBounds here.
      	int maxSize = TABLE_DEFINITION[0][i].getSize();
      	// The record array is overwritten in place before it is added as a row.
      	objOneRec[i] = cutTextFld (value, maxSize);
   
      }
      objServicesVector.addElement(objOneRec);
    }
    
    Vector objFilesVector = msgArray[1].getDataVector();
    for (Iterator iterator = filesList.iterator(); iterator.hasNext(); ) {
        
      memoFile = (FilesDataBean) iterator.next();    
      Object objOneRec[] = memoFile.getFileDataV3();

      for (int i=0; i < objOneRec.length; i++)  
      {
      	Object value = objOneRec[i];
      	// File records must likewise follow the column order of TABLE_DEFINITION[1].
      	int maxSize = TABLE_DEFINITION[1][i].getSize();
      	objOneRec[i] = cutTextFld (value, maxSize);
   
      }
      objFilesVector.addElement(objOneRec);
    }

    return msgArray;
  }
  
  private Object cutTextFld (Object value, int maxSize) {
  	// Only non-null strings are shortened, so numeric, date and null values pass through
  	// unchanged, and so does any column declared with size 0 or less.
  	if (value == null || maxSize <= 0 || !(value instanceof String)) return value;
  	
  	// Cut text fields to 3/4 max size
  	int cut = 3 * maxSize / 4;
  	// The limit is three quarters of the declared size, rounded down, so a 1024 column keeps at
  	// most 768 characters and an 8192 column keeps 6144.
  	if (((String)value).length() > cut) {
  		String newVal = ((String)value).substring(0, cut);
  		// The warning logs the full original value before the shortened one, so long fields appear
  		// in full in the log.
  		log.warn("Field " + value.toString() + " is cut to declared len " + cut + ": " + newVal);
  		return newVal;
  	} else {
  		return value;
  	}
  	
  }
  
  
}
