package win.any.oracle.activities;

import any.common.Logger;

import com.ibm.jac.CollectorV2.CollectorTable;
import com.ibm.jac.CollectorV2.CollectorTable.Column;
import com.ibm.jac.Message;
import com.ibm.jacx.Activity;
import com.ibm.jacx.CollectorContext;
import com.ibm.jacx.db.tasks.ReadOraLstFilesTask;
import com.ibm.jacx.tasks.InitMessageTask;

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
    TABLE.addColumn(new Column("SID", 12, 64, EMPTY));
    TABLE.addColumn(new Column("PROFILE", 12, 30, EMPTY));
    TABLE.addColumn(new Column("RESOURCE_NAME", 12, 32, EMPTY));
    TABLE.addColumn(new Column("LIMIT", 12, 32, EMPTY));
  }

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
