/*
 * Gathers Windows file permission rows for the Oracle UTL_FILE_DIR setting into a message for the
 * WIN_ORA_UTLPWD_FILES_V1 table. execute first creates a CollectorV2 instance by reflection. It
 * reuses the message held in the context, or builds one through InitMessageTask. It then runs
 * ReadOraLstFilesTask on that message and hands the message and collector to
 * WindowsFilePermsActivity.gatherFileInfo. getCommands exposes the single query that reads
 * utl_file_dir from v$parameter.
 */
package win.any.oracle.activities;

import any.common.CollectorException;
import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorClassLoader;
import com.ibm.jacx.Activity;
import com.ibm.jacx.CollectorContext;
import com.ibm.jacx.WindowsFilePermsActivity;
import com.ibm.jacx.db.tasks.ReadOraLstFilesTask;
import com.ibm.jacx.tasks.InitMessageTask;

import java.sql.Types;

/**
 * Collects the Windows file permissions of the Oracle UTL_FILE_DIR files.
 */
public class UtlpwdFilesV1 implements Activity
{
   
   /**
    * This initializes the log and trace mechanism.
    */
   private static Logger log = Logger.getInstance();
   
   /**
    * Compatible Oracle releases.
    */
   private static final String[ ] COMPATIBLE_RELEASES =
      {
         "8.0.4", "8.1", "9.2", "10", "11"
      };
   
   /**
    * Empty string constant.
    */
   private static final String EMPTY = "";
   
   /**
    * Collector table.
    */
   private static final CollectorV2.CollectorTable TABLE =
      new CollectorV2.CollectorTable( "WIN_ORA_UTLPWD_FILES_V1" );
   /**
    * Columns are added once, when the class loads, in a fixed order: SID, FILE_NAME, USER_NAME,
    * PERMS_TYPE, then one SMALLINT per access right, and ERROR_CODE last. Row arrays built against
    * this table follow that order.
    */
   static
   {
      // SID is the only column given the four-argument form with EMPTY; every other column uses
      // the three-argument constructor.
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "SID",
                                                  Types.VARCHAR,
                                                  64,
                                                  EMPTY ) );
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "FILE_NAME",
                                                  Types.VARCHAR,
                                                  256 ) );
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "USER_NAME",
                                                  Types.VARCHAR,
                                                  64 ) );
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "PERMS_TYPE", Types.SMALLINT, 0 ) );
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "FILE_READ_DATA",
                                                  Types.SMALLINT, 0 ) );
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "FILE_WRITE_DATA",
                                                  Types.SMALLINT, 0 ) );
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "FILE_APPEND_DATA",
                                                  Types.SMALLINT, 0 ) );
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "FILE_READ_EA",
                                                  Types.SMALLINT, 0 ) );
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "FILE_WRITE_EA",
                                                  Types.SMALLINT, 0 ) );
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "FILE_EXECUTE",
                                                  Types.SMALLINT, 0 ) );
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "FILE_DELETE_CHILD",
                                                  Types.SMALLINT, 0 ) );
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "FILE_READ_ATTRIBUTE",
                                                  Types.SMALLINT, 0 ) );
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "FILE_WRITE_ATTRIBUTE",
                                                  Types.SMALLINT, 0 ) );
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "DELETE", Types.SMALLINT, 0 ) );
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "READ_CONTROL",
                                                  Types.SMALLINT, 0 ) );
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "WRITE_DAC", Types.SMALLINT, 0 ) );
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "WRITE_OWNER",
                                                  Types.SMALLINT, 0 ) );
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "SYNCHRONIZE",
                                                  Types.SMALLINT, 0 ) );
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "ERROR_CODE", Types.INTEGER, 0 ) );
   }
   
   /**
    * SQL for getting the UTL_FILE_DIR parameter.
    */
   private static final String SQL_QUERY =
      "select value as FILE_NAME from v$parameter where name like 'utl_file_dir'";
   
   /*
    * (non-Javadoc)
    * @see com.ibm.jacx.Activity#getCompatibleReleases()
    */
   public String[ ] getCompatibleReleases( )
   {
      // The shared static array itself is returned, so any change a caller makes to it is seen by
      // every later caller.
      return COMPATIBLE_RELEASES;
   }
   
   /*
    * (non-Javadoc)
    * @see com.ibm.jacx.Activity#getTable()
    */
   public CollectorV2.CollectorTable getTable( )
   {
      return TABLE;
   }
   
   /*
    * (non-Javadoc)
    * @see com.ibm.jacx.Activity#getCommands()
    */
   public String[ ] getCommands( )
   {
      // A fresh one-element array is built on each call, so callers cannot alter the shared query.
      return new String[ ]
         {
            SQL_QUERY
         };
   }
   
   /*
    * (non-Javadoc)
    * @see com.ibm.jacx.Activity#init(com.ibm.jacx.CollectorContext)
    */
   public void init( CollectorContext context )
   {
   }
   
   /*
    * (non-Javadoc)
    * @see com.ibm.jacx.Activity#execute(com.ibm.jacx.CollectorContext)
    */
   public Message execute( CollectorContext context )
      throws CollectorException
   {
      // A message is present here when earlier work stored one under CTXT_MESSAGE_DATA; in that
      // case it is reused, and no new message is initialised.
      Message msg =  (Message) context.getAttribute( "CTXT_MESSAGE_DATA" );
      String collectorName = null;
      Class collectorClass = null;
      CollectorV2 collector = null;
      
      final String defaultCollectorClassName = "win.any.OracleQueriesV1";
      // The collector class is taken from the CollectorClassLoader when this class was loaded by
      // it; otherwise the fixed defaultCollectorClassName is used.
      ClassLoader classLoader = getClass( ).getClassLoader( );
      if ( classLoader instanceof CollectorClassLoader )
      {
         CollectorClassLoader collectorLoader = (CollectorClassLoader) classLoader;
         collectorName = collectorLoader.getCollectorClassName( );
         try
         {
            collectorClass = Class.forName( collectorName );
            // newInstance needs an accessible no-argument constructor. The cast sits inside the
            // try, so a loaded class that is not a CollectorV2 also ends up as a
            // CollectorException.
            collector = (CollectorV2) collectorClass.newInstance( );
         }
         catch ( Exception ex )
         {
            // Only the original exception's message is kept; the cause and stack trace are
            // dropped.
            throw new CollectorException( ex.getMessage( ) );
         }
      }
      else
      {
         try
         {
            collectorClass = Class.forName( defaultCollectorClassName );
            // Same reflective creation as above, but with the fixed default class name. The
            // CollectorClassLoader branch is skipped when another loader loaded this class.
            collector = (CollectorV2) collectorClass.newInstance( );
         }
         catch ( Exception ex )
         {
            throw new CollectorException( ex.getMessage( ) );
         }
      }
      
      // A new message takes its name from TABLE. InitMessageTask is the only call made while
      // CTXT_COLLECTOR_TABLE is set.
      if ( msg == null )
      {
         msg = new Message( TABLE.getTableName( ) );
         context.setAttribute( "CTXT_COLLECTOR_TABLE", TABLE );
         InitMessageTask.getInstance( ).process( msg, context );
         // The attribute is removed right after initialisation, so the tasks below run without
         // CTXT_COLLECTOR_TABLE in the context.
         context.removeAttribute( "CTXT_COLLECTOR_TABLE" );
      }
      
      // This task works on the message before gatherFileInfo does, so whatever it puts into the
      // message is in place when permissions are gathered.
      ReadOraLstFilesTask.getInstance( ).process( msg, context );
      
      // The collector created above is passed along with the message; the collector class chosen
      // by the loader check is the one used here.
      WindowsFilePermsActivity.gatherFileInfo( msg, collector );
      
      // The returned message is the same object taken from the context when one existed; otherwise
      // it is the newly built one.
      return msg;
   }
}
