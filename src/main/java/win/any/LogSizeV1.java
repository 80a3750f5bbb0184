package win.any;

import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.Vector;

import win.utils.RegistryException;
import win.utils.RegistryKey;

/**
 * This collector collects the log file information for the
 * Application, System, and Security logs for Windows computers.
 *
 *
 * The collector returns the following column attributes in the WIN_LOG_SIZE_V1
 * table:
 *
 * LOG_NAME          Log file name
 * FILE_NAME         Log file path
 * MAX_SIZE_MB       Maximum size in MB
 * RETENTION         Retention period in days, or -1
 *
 **/
public class LogSizeV1 extends CollectorV2
{
   // used in getReleaseNumber() method
   private static final int RELEASE =                                 7;

   // array of tables provided by this collector
   private static final String[] TABLENAME =                          { "WIN_LOG_SIZE_V1" };

   // registry key
   private static final String REGISTRY_KEY =                         "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\Eventlog";

   // description of the collector
   private static final String DESCRIPTION =                          "Description: Retrieves the log file information for Application, System and Security logs. It uses the registry key " + REGISTRY_KEY;

   // operating systems that the collector can run on
   private static final String[] COMPATIBLE_OS =                      { "Windows" };

   // used as one of the registry keys
   private static final String ENVIRON_KEY =                          "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment";

   // subkeys under REGISTRY_KEY
   private static final String[] SUB_KEYS =                           { "Application", "Security", "System" };

   // used for Retention conversion
   private static final long TOTAL_SECONDS_PER_DAY =                  (24 * 60 * 60);

   // name of the collector
   private final String COLLECTOR_NAME =                              this.getClass().getName();

   // where the collector's messages can be found
   private static final String COMMON_MESSAGE_CATALOG =               "com.ibm.jac.msg.CollectorMessages";
   /**
    * Resolves to "win.any.LogSizeV1Messages", the bundle that holds the HCVWA message ids.
    */
   private final String COLLECTOR_MESSAGE_CATALOG =                   COLLECTOR_NAME + "Messages";

   // name of execute method
   private static final String EXECUTE_METHOD_NAME =                  "executeV2()";

   // Logger
   private static Logger logger;


   /**
    * The definition is a 2D array allocated per table, and in each is
    * one array of columns per table.
    *
    * The definition includes:
    * Column name
    * Data type
    * Data size
    **/
   private static final CollectorTable.Column[][] TABLE_DEFINITION =
   {
      {
         new CollectorTable.Column( "LOG_NAME",                           Types.VARCHAR,      15 ),
         new CollectorTable.Column( "FILE_NAME",                          Types.VARCHAR,      256 ),
         new CollectorTable.Column( "MAX_SIZE_MB",                        Types.BIGINT,       0 ),
         new CollectorTable.Column( "RETENTION",                          Types.BIGINT,       0 )
      }
   };

   private static final String ENV_COMMAND = "cmd /C set System";

   /**
    * Default constructor
    **/
   public LogSizeV1()
   {
      // logger is static, so each new instance replaces the logger that all instances use.
      logger = new Logger(this);
   }

   /**
    * Returns the operating systems that the collector can run on.
    *
    * @return String[]
    **/
   public String[] getCompatibleOS()
   {
      return COMPATIBLE_OS;
   }

   /**
    * This API contains the current release number of this module.
    *
    * @return int current version of the module.
    **/
   public int getReleaseNumber()
   {
      return RELEASE;
   }

   /**
    * This API contains the current description for this module.
    *
    * @return String module description.
    **/
   public String getDescription()
   {
      return DESCRIPTION;
   } // getDescription()

   /**
    * This API contains the current parameters for this module.
    *
    * @return Vector module's parameters.
    **/
   public Vector getParameters()
   {
      // This collector takes no parameters, so the list is always empty.
      return new Vector();
   } // getParameters()

   /**
    * This API contains the current tables for this module.
    *
    * @return CollectorTable[] module's tables.
    **/
   public CollectorTable[] getTables()
   {
      // instantiating the appropriate table objects for this collector
      CollectorTable[] tables = new CollectorTable[ TABLENAME.length ];
      // TABLENAME and TABLE_DEFINITION are indexed together and must keep the same length and
      // order.
      for ( int ii = 0; ii < TABLENAME.length; ++ii ) {
         tables[ii] = new CollectorTable( TABLENAME[ii] );
         for ( int jj = 0; jj < TABLE_DEFINITION[ii].length; ++jj )
         {
            tables[ii].addColumn( TABLE_DEFINITION[ii][jj] );
         }
      }
      return tables;
   } // getTables()

   /**
    * Collects the log file information for each of the sub keys.
    * The Message[] returned includes the actual data for each sample.
    * Note: The Message objects must match the tables returned by the getTables() API.
    * @return Message[] array of Message objects containing header and collection data.
    **/
   public Message[] executeV2()
   {
     logger.info("-- enter executeV2");
     logger.setAppendToStdout(true);
     logger.logCollectorEntryInformation();
      entry( this, EXECUTE_METHOD_NAME );

      // Message[] that will contain the actual collection data for each Table.
      CollectorTable[] tables = getTables();
      Vector[] columns = new Vector[ TABLENAME.length ];
      Message[] messages = new Message[ TABLENAME.length ];

      // Construct the arrays and objects to hold the collection
      for ( int ii = 0; ii < TABLENAME.length; ++ii ) {
         // instantiating the appropriate message objects for this collector
         messages[ii] = new Message( TABLENAME[ii] );
         columns[ii] = tables[ii].getColumns();

         // populating the header record with the table's column names
         String[] row = new String[ columns[ii].size() ];
         for ( int jj = 0 ; jj < columns[ii].size() ; ++jj )
         {
            row[jj] = ((CollectorTable.Column)(columns[ii].elementAt(jj))).getName();
         }
         // The first row of every message holds the column names, and data rows are appended after
         // it.
         messages[ii].getDataVector().addElement( row );
      }

      String lineRead = null;
      BufferedReader inStream = null;
      String sDrive = "";
      String sRoot = "";
      try
      {
         // Runs a command to get the system root and system drive variables, storing it in a local variables
         Process process = null;
         try
         {
            // A single command string is split on spaces. cmd /C is needed because set is a shell
            // builtin, not a program.
            process = Runtime.getRuntime().exec( ENV_COMMAND );
             inStream = new BufferedReader(
                                 new InputStreamReader( process.getInputStream() ) );
         }
         catch ( IOException ioe )
         {
            stackTrace ( ioe, this, EXECUTE_METHOD_NAME );
            // Every return path calls exit, so each entry() is matched exactly once.
            exit( this, EXECUTE_METHOD_NAME );
            Message[] ioError = new Message[1];
            // On failure a single error message is returned in place of the table data.
            ioError[0] = errorMessage( "HCVHC0006E",  COMMON_MESSAGE_CATALOG,  "An error occurred running the {0} command.", new Object[]{new String( ENV_COMMAND )} );
            return ioError;
         }
         try
         {
            // "set System" prints every variable whose name starts with System. Only SystemDrive
            // and SystemRoot are kept, and a later line overwrites an earlier one. If either is
            // absent, its local stays empty.
            while ( (lineRead = inStream.readLine()) != null )
            {
               if ( lineRead.startsWith( "SystemDrive=" ) )
               {
                  sDrive = lineRead.substring( lineRead.indexOf( "=" ) + 1 , lineRead.length() );
               }
               else
               {
                  if ( lineRead.startsWith( "SystemRoot=" ) )
                  {
                     sRoot = lineRead.substring( lineRead.indexOf( "=" ) + 1 , lineRead.length() );
                  }
               }
            }
         }
         catch ( Exception e )
         {
            stackTrace( e, this, EXECUTE_METHOD_NAME );
            exit( this, EXECUTE_METHOD_NAME );
            Message[] excp = new Message[1];
            excp[0] = errorMessage( "HCVHC0007E", COMMON_MESSAGE_CATALOG, "An error occurred while reading the output from the {0} command.", new Object[]{new String( ENV_COMMAND )} );
            return excp;
         }
         finally
         {
             // Runs on every path out of the read loop, including the early return, so the stream
             // is closed and the child process destroyed. Failures during cleanup are ignored so
             // they cannot replace the result.
             try
            {
              if ( inStream != null )
               {
                  inStream.close();
               }
               inStream = null;
               if ( process != null )
               {
                  process.destroy();
               }
               process = null;
            }
            catch ( Exception et )
            {
            }
         }

         // Variables used to hold the return values
         StringBuffer lLocation;
         long lSize;
         long lExpire;

         // Gets a handle to the registry and the environment variables
         RegistryKey registryKeys = new RegistryKey( REGISTRY_KEY );
         RegistryKey environment = null;
         environment = new RegistryKey( ENVIRON_KEY );

         // For each sub key, process the data associated with it
         for ( int ii = 0; ii < SUB_KEYS.length; ++ii )
         {
            RegistryKey targetKey = null;
            targetKey = registryKeys.getSubKey( SUB_KEYS[ii] );
            // Reads the File value of each log. A missing subkey or value raises
            // RegistryException, which the outer handler turns into a single error message in
            // place of all rows.
            lLocation = new StringBuffer( targetKey.getStringValue( "File" ) );

            String temp = null;
            String sysDrive = null;
            String sysRoot = null;
            // Expand each %VARIABLE% in the log file path
            while ( lLocation.indexOf( "%" ) >= 0 )
            {
               int lBound = lLocation.indexOf( "%" );
               // lBound is never -1 here, because the loop only runs while a "%" exists. A missing
               // closing "%", or a SystemRoot or SystemDrive that the command did not print, stops
               // expansion and keeps the rest of the path as it is.
               int uBound = lLocation.indexOf( "%" , lBound + 1 );
               if ( lBound == -1 || uBound == -1 )
               {
                  break;
               }
               else
               {
                  // temp is the name between the percent signs. SystemRoot and SystemDrive are
                  // matched ignoring case.
                  temp = lLocation.substring( lBound + 1 , uBound );
                  if ( temp.equalsIgnoreCase( "SystemRoot" ) )
                  {
                     if ( sRoot.length() != 0 )
                     {
                        if ( lBound > 0 )
                        {
                           // Rebuilds the path as prefix + value + suffix. For example,
                           // "%SystemRoot%\system32\config\AppEvent.Evt" with SystemRoot
                           // "C:\WINDOWS" becomes "C:\WINDOWS\system32\config\AppEvent.Evt". The
                           // new buffer is scanned again from the start, so each pass handles only
                           // the first "%" pair.
                           sysRoot = lLocation.substring( 0 , lBound );
                           sysRoot = sysRoot.concat( sRoot );
                           sysRoot = sysRoot.concat( lLocation.substring( uBound + 1 ) );
                        }
                        else
                        {
                           sysRoot = sRoot;
                           sysRoot = sysRoot.concat( lLocation.substring( uBound + 1 ) );
                        }
                        // If the system root was replaced in the original string,
                        // replace the original string with the new one
                        lLocation = new StringBuffer( sysRoot );
                     }
                     else
                     {
                        break;
                     }
                  }
                  else
                  {
                     if ( temp.equalsIgnoreCase( "SystemDrive" ) )
                     {
                        if ( sDrive.length() != 0 )
                        {
                           if ( lBound > 0 )
                           {
                              sysDrive = lLocation.substring( 0 , lBound );
                              sysDrive = sysDrive.concat( sDrive );
                              sysDrive = sysDrive.concat( lLocation.substring( uBound + 1 ) );
                           }
                           else
                           {
                              sysDrive = sDrive;
                              sysDrive = sysDrive.concat( lLocation.substring( uBound + 1 ) );
                           }
                           // If the system drive was replaced in the original string,
                           // replace the original string with the new one
                           lLocation = new StringBuffer( sysDrive );
                        }
                        else
                        {
                           break;
                        }
                     }
                     else
                     {
                        // If this is not a system root or system drive variable, search
                        // the existing environment for this variable
                        try
                        {
                           // Any name other than SystemRoot or SystemDrive is looked up as a value
                           // under ENVIRON_KEY in the registry, not in the process environment.
                           temp = String.valueOf( environment.getStringValue( temp ) );

                           // If the variable is found in the environment
                           // replace its occurrence with its value
                           if ( lBound > 0 )
                           {
                              sysDrive = lLocation.substring( 0 , lBound );
                              if ( uBound < lLocation.length() )
                              {
                                 sysDrive = sysDrive.concat( temp );
                                 sysDrive = sysDrive.concat( lLocation.substring( uBound + 1 ) );
                              }
                              else
                              {
                                 sysDrive = sysDrive.concat( temp );
                              }
                              // replace the original string with the new one
                              lLocation = new StringBuffer( sysDrive );
                           }
                           else
                           {
                              sysDrive = temp;
                              if ( uBound < lLocation.length() )
                              {
                                 sysDrive = sysDrive.concat( lLocation.substring( uBound + 1 ) );
                              }
                              // replace the original string with the new one
                              lLocation = new StringBuffer( sysDrive );
                           }
                        }
                        catch ( RegistryException re )
                        {
                           stackTrace ( re, this, EXECUTE_METHOD_NAME );
                           exit( this, EXECUTE_METHOD_NAME );
                           // temp still holds the variable name here, because the lookup above
                           // threw before assigning to it. One unknown variable aborts the whole
                           // collection, not just this log.
                           return new Message[]{ errorMessage( "HCVWA0090E", COLLECTOR_MESSAGE_CATALOG, "An unknown environment variable {0} was found in the log file path specified in the registry.", new Object[]{new String( temp )} ) };
                        }
                     }
                  }
               }
            }
            try
            {
               // Drops the first two characters of MaxSize, reads the rest as hexadecimal bytes and
               // divides by 1024 * 1024 to give megabytes, truncating. For example, "0x01400000"
               // gives 20971520 / 1048576 = 20. A value shorter than two characters throws
               // StringIndexOutOfBoundsException, which
               // reaches the generic handler below rather than HCVWA0091E.
               lSize = Long.parseLong( targetKey.getStringValue( "MaxSize" ).substring( 2 ) , 16 ) / ( 1024 * 1024 );
            }
            catch ( NumberFormatException nf )
            {
               stackTrace ( nf, this, EXECUTE_METHOD_NAME );
               exit( this, EXECUTE_METHOD_NAME );
               return new Message[]{ errorMessage( "HCVWA0091E", COLLECTOR_MESSAGE_CATALOG, "An error occurred while processing the MaxSize value." ) };
            }
            try
            {
               temp = targetKey.getStringValue( "Retention" );
                  if ( temp.equalsIgnoreCase( "0xffffffff" ) )
                  {
                     lExpire = -1;
                  }
                  else
                  {
                     // Retention 0xffffffff (never overwrite) is reported as -1 without parsing.
                     // Otherwise the text after the first two characters is read as hexadecimal
                     // seconds and turned into whole days by truncating division. For example,
                     // "0x93a80" is 604800 seconds, and 604800 / 86400 = 7.
                     lExpire = Long.parseLong( temp.substring( 2 ) , 16 ) / TOTAL_SECONDS_PER_DAY;
                  }
            }
            catch ( NumberFormatException nf )
            {
               stackTrace ( nf, this, EXECUTE_METHOD_NAME );
               exit( this, EXECUTE_METHOD_NAME );
               return new Message[]{ errorMessage( "HCVWA0092E", COLLECTOR_MESSAGE_CATALOG, "An error occurred while processing the Retention value." ) };
            }
            // Positions must follow the column order in TABLE_DEFINITION: LOG_NAME, FILE_NAME,
            // MAX_SIZE_MB, RETENTION. Every row goes to the single table at index 0.
            Object[] values = new Object[columns[0].size()];
            values[0] = SUB_KEYS[ii];
            values[1] = lLocation.toString();
            values[2] = new Long ( lSize );
            values[3] = new Long ( lExpire );
            // adding the processed values to the Message[]
            messages[0].getDataVector().addElement( values );
         }
      }
      catch ( RegistryException re )
      {
          stackTrace ( re, this, EXECUTE_METHOD_NAME );
          exit( this, EXECUTE_METHOD_NAME );
          return new Message[]{ errorMessage( re ) };
      }
      catch ( Exception e )
      {
         stackTrace ( e, this, EXECUTE_METHOD_NAME );
         exit( this, EXECUTE_METHOD_NAME );
         Message[] excp = new Message[1];
         excp[0] = errorMessage( "HCVHC0000E", COMMON_MESSAGE_CATALOG, "The {0} collector encountered an exception in the {1} method.  The exception that was not handled: {2}",
            new Object[]{COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()} );
         return excp;
      }

      exit( this, EXECUTE_METHOD_NAME );
      logger.info("-- exit executeV2");
      return messages;
   } // executeV2()
}
