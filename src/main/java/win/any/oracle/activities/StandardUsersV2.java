/*
 * Defines an Oracle collector activity that reports, per SID, the accounts in dba_users whose
 * username and password column match one of a fixed list of pairs. The pairs are split across four
 * SELECT statements, which getCommands returns in a fixed order. execute first makes sure a
 * Message exists for the WIN_ORA_STRD_USERS_V2 table, then feeds it through ReadOraLstFilesTask
 * once per command. Each pass is pointed at a list file named after the table plus the command's
 * index. The activity and the tasks share data only through CollectorContext attributes, which
 * execute sets just before each task call and removes right after it.
 */
package win.any.oracle.activities;

import java.sql.Types;

import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jacx.Activity;
import com.ibm.jacx.CollectorContext;
import com.ibm.jacx.db.tasks.ReadOraLstFilesTask;
import com.ibm.jacx.tasks.InitMessageTask;

/**
 * Holds no per-instance state: the table, the releases and the queries are static constants, so
 * every instance returns the same data.
 */
public class StandardUsersV2 implements Activity {
	private static Logger log = Logger.getInstance();
	private static final String M_INIT = "init() - ";
        	
	/**
	 * Release strings handed back unchanged by getCompatibleReleases; the array itself is
	 * returned, not a copy.
	 */
	private static final String[] COMPATIBLE_RELEASES = new String[] {
		"8.0.4",
		"8.1",
                "9.2",
                "10",
		"11"
		};

        /**
         * Passed as the last argument of each Column built in the static block below.
         */
        private static final String EMPTY = "";
        /**
         * Joins the table name and the command index when execute builds each list-file name.
         */
        private static final String UNDERSCORE = "_";

        /**
         * Result table shared by getTable, by the message created in execute and by the list-file
         * names, which all derive from its name WIN_ORA_STRD_USERS_V2.
         */
        private static final CollectorV2.CollectorTable TABLE = new CollectorV2.CollectorTable(
                "WIN_ORA_STRD_USERS_V2");
        static {
                // SID column, VARCHAR with size 64; it is added before USERNAME, which fixes the
                // column order.
                TABLE.addColumn(new CollectorV2.CollectorTable.Column("SID",Types.VARCHAR,64,EMPTY));
                // USERNAME column, VARCHAR with size 32, holding the value each query selects.
                TABLE.addColumn(new CollectorV2.CollectorTable.Column("USERNAME",Types.VARCHAR,32,EMPTY));
        }
        
	/**
	 * Returns the shared static array, so a caller that changes an element changes it for every
	 * instance.
	 */
	public String[] getCompatibleReleases() {
		return COMPATIBLE_RELEASES;
	}
        
	/**
	 * Returns the same static table object that execute uses to name the message and the list
	 * files.
	 */
	public CollectorV2.CollectorTable getTable() {
		return TABLE;
	}
        
 
        /**
         * First of four queries, all with the same shape: one SELECT of username, with a WHERE
         * made of OR-ed pairs, each pair requiring both the username and the password column to
         * equal the given literals. A row matches only when both values match exactly.
         */
        private static final String SQL_QUERY_1 = 
               "SELECT username FROM dba_users\n" +
               "WHERE (username = 'SYS'  AND password =  'D41329585D57D58E')\n" +
               "OR (username = 'SYSTEM'  AND password =  'D4DA0F1EF5FFB02F')\n" +
               "OR (username = 'DBSNMP'  AND password =  'E03FFBD23B4882A0')\n" +
               "OR (username = 'SCOTT'  AND password =  'F8FF713E879AA630')\n" +
               "OR (username = 'DEMO'  AND password =  '4646116A123897CF')\n" +
               "OR (username = 'PO8'  AND password =  '7ECCCBBB07E17F7B')\n" +
               "OR (username = 'OUTLN'  AND password =  '4A21CE9D697AD46C')\n" +
               "OR (username = 'MTSSYS'  AND password =  '64175BE105871794')\n" +
               "OR (username = 'CTXSYS'  AND password =  '247BB05D2E92E0A9')\n" +
               "OR (username = 'MDSYS'  AND password =  '72643958355587A3')\n" +
               "OR (username = 'ORDSYS'  AND password =  '7E9B650F93871ED0')\n" +
               "OR (username = 'ORDPLUGINS'  AND password =  '888B4F47C48E795B')\n" +
               "OR (username = 'COMDEMO'  AND password =  '7F4A16BD784E640E')\n" +
               "OR (username = 'PERFSTAT'  AND password =  'AC98877DE1297365')\n" +
               "OR (username = 'SAP'  AND password =  'BEC9D57B7CD8207C')\n" +
               "OR (username = 'TRACESVR'  AND password =  'F96076C726939120')\n" +
               "OR (username = 'CTXDEMO'  AND password =  'CB04CDD4C8285F17')\n" +
               "OR (username = 'APPLSYS'  AND password =  '0FD3FBACF40F8812')\n" +
               "OR (username = 'NAMES'  AND password =  '9B25CE736C67B27E')\n" +
               "OR (username = 'SYSADM'  AND password =  'BA102629434AD294')\n" +
               "OR (username = 'ADAMS'  AND password =  '72C864760C18AB9F')\n" +
               "OR (username = 'BLAKE'  AND password =  '94AA5AFF1301D036')\n" +
               "OR (username = 'JONES'  AND password =  'B9BDECEE7B0D4751')\n" +
               "OR (username = 'CLARK'  AND password =  '7AA6A50228AAAEBC')\n" +
               "OR (username = 'AURORA$ORB$UNAUTHENTICATED'  AND password =  '801173494C7DA3A7')\n" +
               "OR (username = 'APPS'  AND password =  'D7589C900A76E9D0')";

        /**
         * Second query, same shape as the first; its position in getCommands gives it list-file
         * index 1.
         */
        private static final String SQL_QUERY_2 =
               "SELECT username FROM dba_users\n" +
               "WHERE (username = 'ADLDEMO'  AND password =  '1460A136B90CBD94')\n" +
               "OR (username = 'APPLYSYSPUB'  AND password =  'A590DFF1A1D498DF')\n" +
               "OR (username = 'AQDEMO'  AND password =  '5140E342712061DD')\n" +
               "OR (username = 'AQJAVA'  AND password =  '877187FE4564322B')\n" +
               "OR (username = 'AQUSER'  AND password =  '4C798DBAA51B0861')\n" +
               "OR (username = 'AUDIOUSER'  AND password =  'CBB54DD0B1B6B163')\n" +
               "OR (username = 'CATALOG'  AND password =  '397129246919E8DA')\n" +
               "OR (username = 'CDEMO82'  AND password =  '72A7272A9B5EA1E0')\n" +
               "OR (username = 'CDEMOCOR'  AND password =  '3AF46B6EE8194BBA')\n" +
               "OR (username = 'CDEMOUCB'  AND password =  'CE4E4E42771CC474')\n" +
               "OR (username = 'CDEMORID'  AND password =  'E36AB5B137709C58')\n" +
               "OR (username = 'CENTRA'  AND password =  '6328792C04EF9491')\n" +
               "OR (username = 'COMPANY'  AND password =  '40C9128BEF44F511')\n" +
               "OR (username = 'CSMIG'  AND password =  '09EE78F926971C22')\n" +
               "OR (username = 'DEMO8'  AND password =  '0EC5C54C5AD5AE4A')\n" +
               "OR (username = 'EMP'  AND password =  'B446857121986089')\n" +
               "OR (username = 'EVENT'  AND password =  '7CE396753DB10269')\n" +
               "OR (username = 'FINANCE'  AND password =  '6C1D0F56E80A75BA')\n" +
               "OR (username = 'FND'  AND password =  '0CE537903CE51B1A')\n" +
               "OR (username = 'GPFD'  AND password =  'BAC778E3EED308E9')\n" +
               "OR (username = 'GPLD'  AND password =  '9D3A43D2F5A5B2B0')\n" +
               "OR (username = 'HR'  AND password =  '4CAE7CFB271A7D10')\n" +
               "OR (username = 'HLW'  AND password =  '855296220C095810')\n" +
               "OR (username = 'IMAGEUSER'  AND password =  'E07CFD4F2522B35E')\n" +
               "OR (username = 'IMEDIA'  AND password =  '8F5FDBE5EBC421D8')\n" +
               "OR (username = 'JMUSER'  AND password =  '068762D24D72BAC1')\n" +
               "OR (username = 'LBACSYS'  AND password =  'AC4B4C4B7D6CF25F')";

        /**
         * Third query, list-file index 2; it has the same single-column result as the others, so
         * all four feed the same USERNAME column.
         */
        private static final String SQL_QUERY_3 = 
               "SELECT username FROM dba_users\n" +
               "WHERE (username = 'MFG'  AND password =  'FCD537B61694A425')\n" +
               "OR (username = 'MIGRATE'  AND password =  '5A94ABABF72E51D2')\n" +
               "OR (username = 'MILLER'  AND password =  'D0D046E149232155')\n" +
               "OR (username = 'MMO2'  AND password =  'AE128772645F6709')\n" +
               "OR (username = 'MODTEST'  AND password =  'BB8B2044EEEEBBE1')\n" +
               "OR (username = 'MOREAU'  AND password =  'CF4E1B23B4F20134')\n" +
               "OR (username = 'MXAGENT'  AND password =  'C5BD211CF34803AE')\n" +
               "OR (username = 'OCITEST'  AND password =  'C074A1F5BC5C381C')\n" +
               "OR (username = 'ODS'  AND password =  '89804494ADFC71BC')\n" +
               "OR (username = 'ODSCOMMON'  AND password =  '5928517D857E1B27')\n" +
               "OR (username = 'OE'  AND password =  'D1E8AA9B24121C85')\n" +
               "OR (username = 'OEMADM'  AND password =  '9D1FED2B0D34D274')\n" +
               "OR (username = 'OLAPDBA'  AND password =  '1AE228FEF925DEC7')\n" +
               "OR (username = 'OLAPSVR'  AND password =  'AF90B8FA2B3CD6C5')\n" +
               "OR (username = 'OLAPSYS'  AND password =  '3FC746275CAC925C')\n" +
               "OR (username = 'ORAREGSYS'  AND password =  '284326CBF732A44A')\n" +
               "OR (username = 'PM'  AND password =  'C767FF751BEA9551')\n" +
               "OR (username = 'PO'  AND password =  '354349EC63450252')\n" +
               "OR (username = 'PO7'  AND password =  '6B2318E1BB8B591F')\n" +
               "OR (username = 'PORTAL30'  AND password =  'D3FF098F132A59E7')\n" +
               "OR (username = 'PORTAL30_DEMO'  AND password =  'CFD87E1D468D255B')\n" +
               "OR (username = 'PORTAL30_PUBLIC'  AND password =  '42672D265DDC2138')\n" +
               "OR (username = 'PORTAL30_SSO'  AND password =  '884016586327AB21')\n" +
               "OR (username = 'PORTAL30_SSO_PS'  AND password =  'F25D701970ACF7CB')\n" +
               "OR (username = 'PORTAL30_SSO_PUBLIC'  AND password =  '987799916FD75F98')\n" +
               "OR (username = 'POWERCARTUSER'  AND password =  '2C71915FDB858C62')\n" +
               "OR (username = 'PRIMARY'  AND password =  '7082EBEF0D8E24DC')\n" +
               "OR (username = 'PUBSUB'  AND password =  '803AC41563566803')";

        /**
         * Fourth query, list-file index 3; the literals are compared as written, so any change to
         * one must keep the quotes and the OR joins intact.
         */
        private static final String SQL_QUERY_4 = 
               "SELECT username FROM dba_users\n" +
               "WHERE   (username = 'QS'  AND password =  '46D45AF7C052173E')\n" +
               "OR (username = 'QS_ADM'  AND password =  '39D93C81E9FBFA87')\n" +
               "OR (username = 'QS_CB'  AND password =  '87C3460E92E32527')\n" +
               "OR (username = 'QS_CBADM'  AND password =  '20036D1187E8353C')\n" +
               "OR (username = 'QS_CS'  AND password =  '2CAF3F44B89707F8')\n" +
               "OR (username = 'QS_ES'  AND password =  '9A344BF29C8183CC')\n" +
               "OR (username = 'QS_OS'  AND password =  '0E4E5F47754A9E52')\n" +
               "OR (username = 'QS_WS'  AND password =  '04E060AE73E14838')\n" +
               "OR (username = 'RE'  AND password =  '93FD7C134D989DAF')\n" +
               "OR (username = 'REPADMIN'  AND password =  '91951BEA0211744A')\n" +
               "OR (username = 'RMAIL'  AND password =  'DA3EDCACC51E448F')\n" +
               "OR (username = 'RMAN'  AND password =  'E7D74EF268975578')\n" +
               "OR (username = 'SAMPLE'  AND password =  'E7D1E4D8AC3B29CA')\n" +
               "OR (username = 'SDOS_ICSAP'  AND password =  'C7E3D5EDEF2ECFA6')\n" +
               "OR (username = 'SECDEMO'  AND password =  '00E764D58C1CB257')\n" +
               "OR (username = 'SH'  AND password =  '545B4FC1DE11B782')\n" +
               "OR (username = 'TAHITI'  AND password =  'F3FDA1C25F5F2C9F')\n" +
               "OR (username = 'TDOS_ICSAP'  AND password =  '7CFED8DA1BE51EB8')\n" +
               "OR (username = 'TSDEV'  AND password =  '29D810A81E2167D7')\n" +
               "OR (username = 'TSUSER'  AND password =  '90449279F4694ACF')\n" +
               "OR (username = 'USER0'  AND password =  '8ACBC92C7FC35461')\n" +
               "OR (username = 'USER1'  AND password =  'BBA3BAD4805F77B5')\n" +
               "OR (username = 'USER2'  AND password =  '1724B473DCF2F3DD')\n" +
               "OR (username = 'USER3'  AND password =  '94BDF073FB12123B')\n" +
               "OR (username = 'USER4'  AND password =  '29F7526EDF7B2628')\n" +
               "OR (username = 'USER5'  AND password =  '6EFC91CFD4CE8ACA')\n" +
               "OR (username = 'USER6'  AND password =  'F7D3AC7C97EE5FA6')\n" +
               "OR (username = 'USER7'  AND password =  '3EBA5B7D8B5F591E')\n" +
               "OR (username = 'USER8'  AND password =  'D1A2DA62D0617528')\n" +
               "OR (username = 'USER9'  AND password =  '04A118A36DA86E41')\n" +
               "OR (username = 'UTLBSTATU'  AND password =  'C4656C77E4A0F4CC')\n" +
               "OR (username = 'VIDEOUSER'  AND password =  '29C6ED85616798CF')\n" +
               "OR (username = 'VIF_DEVELOPER'  AND password =  '9A89B72D30B3D5F4')\n" +
               "OR (username = 'VIRUSER'  AND password =  '401C6E400435C90F')\n" +
               "OR (username = 'VRR1'  AND password =  '819CF5BFB7E2FD2D')\n" +
               "OR (username = 'WEBDB'  AND password =  'D4DB4EEE243549A1')\n" +
               "OR (username = 'WKSYS'  AND password =  '54F09E3501D5FB10')\n" +
               "OR (username = 'RMAIL'  AND password =  'DA3EDCACC51E448F')\n" +
               "OR (username = 'SAPR3'  AND password =  '58153ABBD027EABF')";
        
        /**
         * Builds a new array on each call, in the order 1 to 4. The index of a query in this array
         * is the suffix that execute puts on its list-file name, so reordering or inserting
         * queries shifts which file each one maps to.
         */
        public String[] getCommands(){
                return new String[]{
                        SQL_QUERY_1,
                        SQL_QUERY_2,
                        SQL_QUERY_3,
                        SQL_QUERY_4
                        };
        }
	
	/**
	 * Does no setup; execute builds or fetches everything it needs on each call.
	 */
	public void init(CollectorContext context) {
        }

        /**
         * Returns the message that the tasks filled from the list files, either the one found in
         * the context or a newly made one.
         */
        public Message execute(CollectorContext context) {
                // Reuses a message already stored under CTXT_MESSAGE_DATA, so this activity's rows
                // go into it rather than into a new one.
                Message message = (Message) context.getAttribute("CTXT_MESSAGE_DATA");

                // Only when no message is stored is a new one made and initialised; a reused
                // message skips the InitMessageTask step.
                if(message == null) {
                        // Names the new message after the result table so it matches the columns
                        // defined above.
                        message = new Message(TABLE.getTableName());

                        // create an InitMessageTask

                        InitMessageTask task = InitMessageTask.getInstance();
                        // InitMessageTask reads the table from the context, so it must be set
                        // before process is called.
                        context.setAttribute("CTXT_COLLECTOR_TABLE",TABLE);
                        // Initialises the new message with this table's definition before any list
                        // file is read into it.
                        task.process(message,context);
                        // Removed right after the init call so no later task finds this table left
                        // in the shared context.
                        context.removeAttribute("CTXT_COLLECTOR_TABLE");
                }
                // the sql commands are grouped into multiple files, one per command
                
                for(int i=0; i<getCommands().length; i++){
                        // Builds the list-file name from the table name, an underscore and the
                        // loop index; for example, i = 2 gives WIN_ORA_STRD_USERS_V2_2. The loop
                        // bound is the number of commands, so the four queries map to suffixes 0
                        // to 3.
                        context.setAttribute("CTXT_LST_FILE_NAME", new StringBuffer(TABLE.getTableName()).append(UNDERSCORE).append(i).toString());
                        // Fetched inside the loop, once per command, and run against the file name
                        // just set.
                        ReadOraLstFilesTask task = ReadOraLstFilesTask.getInstance();
                        // Reads the list file named in the context into the same message on each
                        // pass, so the results of all four queries add up in one message.
                        task.process(message, context);
                        // Cleared after each pass so the next pass sets its own name and no file
                        // name stays in the context once the loop ends.
                        context.removeAttribute("CTXT_LST_FILE_NAME");
                }

                // Returned whether the message was new or reused; when none of the four files
                // holds a match, it carries only what was in it before the loop.
                return message;
        }

}
