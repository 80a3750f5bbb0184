package win.any.oracle.activities;

import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jacx.Activity;
import com.ibm.jacx.CollectorContext;
import com.ibm.jacx.tasks.InitMessageTask;

import java.io.File;
import java.sql.Types;
import java.util.StringTokenizer;

/**
 * Collects the Oracle version levels of a SID and whether it is an SAP
 * installation.
 */
public class VersionV1 implements Activity
{

  /** This initializes the log and trace mechanism. */
  private static Logger log = Logger.getInstance();

  /** Init. **/
  private static final String M_INIT = "init() - ";

  /** Compatible Oracle releases. **/
  private static final String[] COMPATIBLE_RELEASES =
  { "8.0.4", "8.1", "9.2", "10", "11" };

  /** Empty string constant. */
  private static final String EMPTY = "";

  /** Dot. **/
  private static final String DOT = ".";

  /** False. **/
  private static final String FALSE = "false";

  /** True. **/
  private static final String TRUE = "true";

  /** Sap path. **/
  private static final String PATH_USR_SAP = "/usr/sap/";

  /** Collector table. */
  private static final CollectorV2.CollectorTable TABLE =
      new CollectorV2.CollectorTable("WIN_ORA_VERSION_V1");
  /**
   * SAP is VARCHAR of size 5, which holds both "false" (five characters) and "true".
   */
  static
  {
    TABLE.addColumn(new CollectorV2.CollectorTable.Column("SID", Types.VARCHAR, 64, EMPTY));
    TABLE.addColumn(new CollectorV2.CollectorTable.Column("LEVEL_1", Types.INTEGER, 4,
        EMPTY));
    TABLE.addColumn(new CollectorV2.CollectorTable.Column("LEVEL_2", Types.INTEGER, 4,
        EMPTY));
    TABLE.addColumn(new CollectorV2.CollectorTable.Column("LEVEL_3", Types.INTEGER, 4,
        EMPTY));
    TABLE.addColumn(new CollectorV2.CollectorTable.Column("LEVEL_4", Types.INTEGER, 4,
        EMPTY));
    TABLE.addColumn(new CollectorV2.CollectorTable.Column("LEVEL_5", Types.INTEGER, 4,
        EMPTY));
    TABLE.addColumn(new CollectorV2.CollectorTable.Column("SAP", Types.VARCHAR, 5, EMPTY));
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.jacx.Activity#getCompatibleReleases()
   */
  public String[] getCompatibleReleases()
  {
    return COMPATIBLE_RELEASES;
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.jacx.Activity#getTable()
   */
  public CollectorV2.CollectorTable getTable()
  {
    return TABLE;
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.jacx.Activity#getCommands()
   */
  public String[] getCommands()
  {
    // Returning null means this activity runs no SQL command.
    return null;
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.jacx.Activity#init(com.ibm.jacx.CollectorContext)
   */
  public void init(CollectorContext context)
  {
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.jacx.Activity#execute(com.ibm.jacx.CollectorContext)
   */
  public Message execute(CollectorContext context)
  {
    Message msg = (Message) context.getAttribute("CTXT_MESSAGE_DATA");
    if (msg == null)
    {
      msg = new Message(TABLE.getTableName());
      context.setAttribute("CTXT_COLLECTOR_TABLE", TABLE);
      InitMessageTask.getInstance().process(msg, context);
      context.removeAttribute("CTXT_COLLECTOR_TABLE");
    }
    // sidAtts must be non-null and have at least 7 entries: index 0 is the SID and index 6 is the
    // dotted version. The row width is taken from the first row of the message, so the message
    // must already hold a row.
    String[] sidAtts = (String[]) context.getAttribute("CTXT_ORA_SID_ATTS");
    // Set sid
    String[] row = new String[((String[]) msg.getDataVector().get(0)).length];
    // The version is split on dots, for example "10.2.0.4.0" gives row[1..5] = 10, 2, 0, 4, 0.
    // Only five tokens fit in LEVEL_1 to LEVEL_5.
    StringTokenizer levels = new StringTokenizer(sidAtts[6], DOT);
    int i = 0;
    row[i] = sidAtts[0];
    // Add sap value
    row[6] = new File(PATH_USR_SAP + sidAtts[0]).exists() ? TRUE : FALSE;
    i = 1;
    while (levels.hasMoreTokens())
    {
      row[i++] = levels.nextToken();
    }
    // The new row is appended after any rows the message already has.
    msg.getDataVector().add(row);

    return msg;
  }
}
