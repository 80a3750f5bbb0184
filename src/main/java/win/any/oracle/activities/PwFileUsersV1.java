/*
 * Collects the users listed in v$pwfile_users, with their SYSDBA and SYSOPER flags, into
 * WIN_ORA_PWFILE_USERS_V1. Message setup works as in the sibling activities. This one also sets
 * CTXT_LST_FILE_NAME to the table name for as long as ReadOraLstFilesTask processes the message.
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
 * Password file users activity for Oracle databases on Windows platforms.
 */
public class PwFileUsersV1 implements Activity {
  private static Logger log = Logger.getInstance();
  private static final String M_INIT = "init() - ";

  private static final String[] COMPATIBLE_RELEASES = { "8.0.4", "8.1", "9.2", "10", "11" };
  private static final String EMPTY = "";
  private static final String UNDERSCORE = "_";

  private static final CollectorTable TABLE = new CollectorTable("WIN_ORA_PWFILE_USERS_V1");

  static {
    TABLE.addColumn(new Column("SID", Types.VARCHAR, 64, EMPTY));
    TABLE.addColumn(new Column("USERNAME", Types.VARCHAR, 32, EMPTY));
    TABLE.addColumn(new Column("SYSDBA", Types.VARCHAR, 8, EMPTY));
    TABLE.addColumn(new Column("SYSOPER", Types.VARCHAR, 8, EMPTY));
  }

  /**
   * The command is SQL*Plus script text, not bare SQL. Each COLUMN FORMAT width equals the length
   * of the column's own name (sysdba 6, sysoper 7), so the headings are not cut short. ORDER BY
   * username returns rows in name order.
   */
  private static final String SQL_QUERY_1 = "" +
  "COLUMN sysdba FORMAT A6\n" +
  "COLUMN sysoper FORMAT A7\n" +
  "SELECT username, sysdba, sysoper\n" +
  "FROM v$pwfile_users\n" +
  "ORDER BY username";

  public String[] getCompatibleReleases() { return COMPATIBLE_RELEASES; }

  public CollectorTable getTable() { return TABLE; }

  public String[] getCommands() {
    return new String[] { SQL_QUERY_1 };
  }

  public void init(CollectorContext context) {
  }

  public Message execute(CollectorContext context) {
    // Reuses a message already in the context. Otherwise a new one named after the table is
    // initialised, with TABLE exposed under CTXT_COLLECTOR_TABLE only during that call.
    Message message = (Message) context.getAttribute("CTXT_MESSAGE_DATA");
    if (message == null) {
      message = new Message(TABLE.getTableName());
      context.setAttribute("CTXT_COLLECTOR_TABLE", TABLE);
      InitMessageTask.getInstance().process(message, context);
      context.removeAttribute("CTXT_COLLECTOR_TABLE");
    }

    // CTXT_LST_FILE_NAME holds WIN_ORA_PWFILE_USERS_V1 only while ReadOraLstFilesTask runs. It is
    // removed afterwards so it does not stay in the shared context for the next activity.
    context.setAttribute("CTXT_LST_FILE_NAME", TABLE.getTableName());
    ReadOraLstFilesTask.getInstance().process(message, context);
    context.removeAttribute("CTXT_LST_FILE_NAME");

    return message;
  }
}
