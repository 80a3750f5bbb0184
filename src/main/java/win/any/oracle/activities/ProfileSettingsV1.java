/*
 * Collects Oracle account profile limits into the WIN_ORA_PROFILE_SETTINGS_V1 table. The framework
 * takes the SQL from getCommands, the release list from getCompatibleReleases and the row layout
 * from getTable. execute then either reuses the message already stored in the context or builds a
 * new one, and hands it to ReadOraLstFilesTask.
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
 * Account profile settings activity for Oracle databases on Windows platforms.
 */
public class ProfileSettingsV1 implements Activity {
  private static Logger log = Logger.getInstance();
  private static final String M_INIT = "init() - ";

  private static final String[] COMPATIBLE_RELEASES = { "8.0.4", "8.1", "9.2", "10", "11" };
  private static final String EMPTY = "";

  private static final CollectorTable TABLE = new CollectorTable("WIN_ORA_PROFILE_SETTINGS_V1");

  static {
    // SID comes first. The other three columns follow the query's select list in the same order
    // (profile, resource_name, limit), and each has an empty-string default.
    TABLE.addColumn(new Column("SID", Types.VARCHAR, 64, EMPTY));
    TABLE.addColumn(new Column("PROFILE", Types.VARCHAR, 30, EMPTY));
    TABLE.addColumn(new Column("RESOURCE_NAME", Types.VARCHAR, 32, EMPTY));
    TABLE.addColumn(new Column("LIMIT", Types.VARCHAR, 32, EMPTY));
  }

  /**
   * Only eight resource names are kept: seven password and login rules plus IDLE_TIME. Other
   * dba_profiles rows, such as CPU or session limits, never reach the table.
   */
  private static final String SQL_QUERY = "" +
  "SELECT profile, resource_name, limit\n" +
  "FROM dba_profiles\n" +
  "WHERE resource_name in ('PASSWORD_VERIFY_FUNCTION', 'PASSWORD_LIFE_TIME', " +
  "'PASSWORD_GRACE_TIME', 'PASSWORD_REUSE_TIME', 'PASSWORD_REUSE_MAX', " +
  "'FAILED_LOGIN_ATTEMPTS', 'PASSWORD_LOCK_TIME', 'IDLE_TIME')"
  ;

  public String[] getCompatibleReleases() { return COMPATIBLE_RELEASES; }

  public CollectorTable getTable() { return TABLE; }

  public String[] getCommands() {
    return new String[] { SQL_QUERY };
  }

  public void init(CollectorContext context) {
  }

  public Message execute(CollectorContext context) {
    // A message already stored under CTXT_MESSAGE_DATA is reused as is. A fresh one is created and
    // initialised only when none exists.
    Message message = (Message) context.getAttribute("CTXT_MESSAGE_DATA");
    if (message == null) {
      message = new Message(TABLE.getTableName());
      // The table is placed under CTXT_COLLECTOR_TABLE only for the InitMessageTask call and
      // removed right after, so the shared context does not keep pointing at this table.
      context.setAttribute("CTXT_COLLECTOR_TABLE", TABLE);
      InitMessageTask.getInstance().process(message, context);
      context.removeAttribute("CTXT_COLLECTOR_TABLE");
    }

    ReadOraLstFilesTask.getInstance().process(message, context);

    return message;
  }
}
