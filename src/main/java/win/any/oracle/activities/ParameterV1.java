/*
 * Collects initialization parameter names and values for a SID. getCommands supplies the query,
 * and execute obtains or builds the message and passes it with the context to ReadOraLstFilesTask
 * before returning it.
 */
package win.any.oracle.activities;

import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jacx.Activity;
import com.ibm.jacx.CollectorContext;
import com.ibm.jacx.db.tasks.ReadOraLstFilesTask;
import com.ibm.jacx.tasks.InitMessageTask;
import java.sql.Types;

public class ParameterV1
    implements Activity
    {
    private static Logger log = Logger.getInstance();
    private static final String M_INIT = "init() - ";

    private static final String[] COMPATIBLE_RELEASES = {"8.0.4", "8.1", "9.2", "10", "11"};
    private static final String EMPTY = "";

    private static final CollectorV2.CollectorTable TABLE = new CollectorV2.CollectorTable( "WIN_ORA_PARAMETER_V1" );

    static
      {
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "SID",   Types.VARCHAR, 64,  EMPTY ) );
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "NAME",  Types.VARCHAR, 260, EMPTY ) );
      TABLE.addColumn( new CollectorV2.CollectorTable.Column( "VALUE", Types.VARCHAR, 512, EMPTY ) );
      }

    /**
     * With no DISTINCT or WHERE, every row of v$parameter is requested; the NAME and VALUE columns
     * are 260 and 512 wide.
     */
    private static final String SQL_QUERY = "SELECT name, value FROM v$parameter";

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
      // A new array is built on each call, so callers can't alter the query that later calls
      // return.
      final String[] sqlCommands = { SQL_QUERY };
      return sqlCommands;
      }
    public void init( CollectorContext  context )
      {

      }

    public Message execute( CollectorContext   context  )
      {
      // A message already in the context is reused. Otherwise one is built for TABLE, with the
      // table exposed under CTXT_COLLECTOR_TABLE only while InitMessageTask runs.
      Message message = (Message) context.getAttribute( "CTXT_MESSAGE_DATA" );
      if ( message == null )
        {
        message = new Message( TABLE.getTableName() );
        context.setAttribute( "CTXT_COLLECTOR_TABLE", TABLE );
        InitMessageTask.getInstance().process( message, context );
        context.removeAttribute( "CTXT_COLLECTOR_TABLE" );
        }

      ReadOraLstFilesTask.getInstance().process( message, context );

      return( message );
      }
    }
