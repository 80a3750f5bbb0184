/*
 * Lists every database role in dba_roles with its password requirement into the WIN_ORA_ROLES_V1
 * table. getCommands supplies the SQL*Plus script. execute reuses the context's message or
 * initialises a new one before ReadOraLstFilesTask processes it.
 */
package win.any.oracle.activities;

import any.common.Logger;

import com.ibm.jac.CollectorV2.CollectorTable;
import com.ibm.jac.CollectorV2.CollectorTable.Column;
import com.ibm.jac.Message;
import com.ibm.jacx.Activity;
import com.ibm.jacx.CollectorContext;
import com.ibm.jacx.db.tasks.ReadOraLstFilesTask;
import com.ibm.jacx.tasks.InitMessageTask;
import java.sql.Types;

/**
 * Roles and their password requirement activity for Oracle databases on Windows platforms.
 */
public class RolePwdRequiredV1 implements Activity {
  private static Logger log = Logger.getInstance();
  private static final String M_INIT = "init() - ";

  private static final String[] COMPATIBLE_RELEASES = { "8.0.4", "8.1", "9.2", "10", "11" };
  private static final String EMPTY = "";

  private static final CollectorTable TABLE = new CollectorTable("WIN_ORA_ROLES_V1");

  static {
    // SID first, then role and password_required in select-list order, each defaulting to an empty
    // string.
    TABLE.addColumn(new Column("SID", Types.VARCHAR, 64, EMPTY));
    TABLE.addColumn(new Column("ROLE", Types.VARCHAR, 30, EMPTY));
    TABLE.addColumn(new Column("PASSWORD_REQUIRED", Types.VARCHAR, 8, EMPTY));
  }

  /**
   * A17 equals the length of the name password_required, so the SQL*Plus heading is not truncated
   * to the narrower data width.
   */
  private static final String SQL_QUERY = "" +
  "COLUMN password_required FORMAT A17\n" +
  "SELECT role, password_required FROM dba_roles";

  public String[] getCompatibleReleases() { return COMPATIBLE_RELEASES; }

  public CollectorTable getTable() { return TABLE; }

  public String[] getCommands() {
    return new String[] { SQL_QUERY };
  }

  public void init(CollectorContext context) {
  }

  public Message execute(CollectorContext context) {
    // When the context carries no message, one named WIN_ORA_ROLES_V1 is built and initialised.
    // TABLE is exposed under CTXT_COLLECTOR_TABLE only for that call.
    Message message = (Message) context.getAttribute("CTXT_MESSAGE_DATA");
    if (message == null) {
      message = new Message(TABLE.getTableName());
      context.setAttribute("CTXT_COLLECTOR_TABLE", TABLE);
      InitMessageTask.getInstance().process(message, context);
      context.removeAttribute("CTXT_COLLECTOR_TABLE");
    }

    ReadOraLstFilesTask.getInstance().process(message, context);

    return message;
  }
}
