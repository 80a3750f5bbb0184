/*
 * Reports Windows permissions of the files named by the ifile parameter for one SID. getCommands
 * supplies the query. execute first instantiates a CollectorV2 by reflection, then obtains or
 * builds the message, passes it through ReadOraLstFilesTask, and finally gives it to
 * WindowsFilePermsActivity.gatherFileInfo together with that instance. A failed instantiation
 * throws CollectorException before the context or message is touched.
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

public class ConfigFilesV1
  implements Activity
  {
  private static Logger log = Logger.getInstance();

  private static final String[] COMPATIBLE_RELEASES = {"8.0.4", "8.1", "9.2", "10", "11"};
  private static final String EMPTY = "";

  private static final CollectorV2.CollectorTable TABLE = new CollectorV2.CollectorTable( "WIN_ORA_CONFIG_FILES_V1" );

  /**
   * Nineteen columns: SID, FILE_NAME and USER_NAME as text, fifteen SMALLINT columns from
   * PERMS_TYPE to SYNCHRONIZE, and an INTEGER ERROR_CODE. Only SID gets the EMPTY default; the
   * others use the three-argument constructor.
   */
  static
    {
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( "SID",                  Types.VARCHAR, 64, EMPTY ) );
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( "FILE_NAME",            Types.VARCHAR, 256 ) );
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( "USER_NAME",            Types.VARCHAR, 64  ) );
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( "PERMS_TYPE",           Types.SMALLINT,  0   ) );
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( "FILE_READ_DATA",       Types.SMALLINT,  0   ) );
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( "FILE_WRITE_DATA",      Types.SMALLINT,  0   ) );
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( "FILE_APPEND_DATA",     Types.SMALLINT,  0   ) );
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( "FILE_READ_EA",         Types.SMALLINT,  0   ) );
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( "FILE_WRITE_EA",        Types.SMALLINT,  0   ) );
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( "FILE_EXECUTE",         Types.SMALLINT,  0   ) );
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( "FILE_DELETE_CHILD",    Types.SMALLINT,  0   ) );
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( "FILE_READ_ATTRIBUTE",  Types.SMALLINT,  0   ) );
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( "FILE_WRITE_ATTRIBUTE", Types.SMALLINT,  0   ) );
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( "DELETE",               Types.SMALLINT,  0   ) );
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( "READ_CONTROL",         Types.SMALLINT,  0   ) );
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( "WRITE_DAC",            Types.SMALLINT,  0   ) );
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( "WRITE_OWNER",          Types.SMALLINT,  0   ) );
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( "SYNCHRONIZE",          Types.SMALLINT,  0   ) );
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( "ERROR_CODE",           Types.INTEGER,  0   ) );
    }

  /**
   * LIKE without % or _ matches only the exact name 'ifile'. DISTINCT drops repeated file values,
   * and the alias names the result column FILE_NAME to match the table column.
   */
  private static final String SQL_QUERY = "SELECT DISTINCT value as FILE_NAME FROM v$parameter WHERE name LIKE 'ifile'";

  public String[] getCompatibleReleases()
    {
    return COMPATIBLE_RELEASES;
    }

  public CollectorV2.CollectorTable getTable()
    {
    return TABLE;
    }

  public String[] getCommands()
    {
    final String[] sqlCommands = { SQL_QUERY };
    return sqlCommands;
    }

  public void init( CollectorContext  context )
    {

    }

  public Message execute( CollectorContext   context  ) throws CollectorException
    {
    Message message = (Message) context.getAttribute( "CTXT_MESSAGE_DATA" );
    // This fallback name is used only when this class was not loaded by a CollectorClassLoader;
    // under that loader the name comes from getCollectorClassName instead.
    String classname = "win.any.OracleQueriesV1";
    CollectorV2 oraQueries = null;

    ClassLoader classLoader = getClass().getClassLoader();
    if (classLoader instanceof CollectorClassLoader)
      {
      classname = ((CollectorClassLoader)classLoader).getCollectorClassName();
      try
        {
        // The cast sits inside the try, so a missing class, a failed instantiation or a class that
        // is not a CollectorV2 all become a CollectorException carrying only the original message.
        oraQueries = (CollectorV2)Class.forName(classname).newInstance();
        }
      catch (Exception e )
        {
        throw new CollectorException( e.getMessage());
        }
      }
    else try
      {
      oraQueries = (CollectorV2)Class.forName(classname).newInstance();
      }
    catch (Exception e )
      {
      throw new CollectorException( e.getMessage() );
      }

    // A message already in the context is reused. Otherwise one is built for TABLE, with the table
    // placed under CTXT_COLLECTOR_TABLE only for the InitMessageTask call and removed right after.
    if ( message == null )
      {
      message = new Message( TABLE.getTableName() );
      context.setAttribute( "CTXT_COLLECTOR_TABLE", TABLE );
      InitMessageTask.getInstance().process( message, context );
      context.removeAttribute( "CTXT_COLLECTOR_TABLE" );
      }

    // The same message object flows through this task and then through the permission step below,
    // in this order.
    ReadOraLstFilesTask.getInstance().process( message, context );

    // add the Windows permissions of each listed file
    WindowsFilePermsActivity.gatherFileInfo(message,oraQueries);

    return( message );
    }
  }
