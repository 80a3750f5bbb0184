package win.any;

import any.common.CollectorException;
import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.sql.Types;
import java.util.AbstractList;
import java.util.Vector;

import win.any.dhcpclientconfig.AdapterDataBean;
import win.any.dhcpclientconfig.DataCollector;
import win.any.dhcpclientconfig.GeneralDataBean;
import win.utils.regadapter.WQLException;

/**
 * Fills two tables: host-wide DHCP settings, and one row for each enabled adapter.
 */
public class DhcpClientConfigV2 extends CollectorV2{
	private final static int  RELEASE    = 2;
	/**
	 * TABLENAME and COLUMNS are parallel arrays. Entry i of each describes the same table, so both
	 * must keep the same length and order.
	 */
	private final static String TABLENAME[] = {"WIN_DHCP_IP_CONFIG_V2", "WIN_DHCP_CLIENT_CONFIG_V2"};
	private final static String DESCRIPTION = "Description: This collector gathers " +
		"information about the DHCP client configuration. \n" +
		" Utility: WMI classes & registry.";

	private final static String COMPATIBLE_OS[] = {"Windows"};
	private final static CollectorTable.Column COLUMNS[][] = {{new CollectorTable.Column("HOST_NAME", Types.VARCHAR, 64),
														  new CollectorTable.Column("PRIMARY_DNS_SUFFIX", Types.VARCHAR, 256),
														  new CollectorTable.Column("NODE_TYPE", Types.VARCHAR, 14),
														  new CollectorTable.Column("IP_ROUTING_ENABLED", Types.SMALLINT, 0),
														  new CollectorTable.Column("WINS_PROXY_ENABLED", Types.SMALLINT, 0),
														  new CollectorTable.Column("DNS_SUFFIX_SEARCH_LIST", Types.VARCHAR, 512)
													  },
													  {new CollectorTable.Column("CONNECTION_NAME", Types.VARCHAR, 256),
														  new CollectorTable.Column("DNS_SUFFIX", Types.VARCHAR, 256),
														  new CollectorTable.Column("DHCP_ENABLED", Types.SMALLINT, 0),
														  new CollectorTable.Column("AUTOCONFIG_ENABLED", Types.SMALLINT, 0),
														  new CollectorTable.Column("IP_ADDRESS", Types.VARCHAR, 128),
														  new CollectorTable.Column("SUBNET_MASK", Types.VARCHAR, 128),
														  new CollectorTable.Column("DEFAULT_GATEWAY", Types.VARCHAR, 128),
														  new CollectorTable.Column("DHCP_SERVER", Types.VARCHAR, 128),
														  new CollectorTable.Column("DNS_SERVERS", Types.VARCHAR,512),
														  new CollectorTable.Column("PRIMARY_WINS_SERVER", Types.VARCHAR, 128),
														  new CollectorTable.Column("SECONDARY_WINS_SERVERS", Types.VARCHAR, 128*11),
														  new CollectorTable.Column("LEASE_OBTAINED", Types.TIMESTAMP, 0),
														  new CollectorTable.Column("LEASE_EXPIRES", Types.TIMESTAMP, 0)
													  }
											  };

	/**
	 * Taken from the runtime class, so a subclass reports its own name in error messages.
	 */
	private final String COLLECTOR_NAME = this.getClass().getName();

	private final static String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	private Logger log = new Logger(this);

	public DhcpClientConfigV2(){
	}

	/**
	 * Returns a list of the platforms that this collector supports as possible targets on
	 * which it can run. The list is formatted as an array of Strings, for example,
	 * ["Windows", "AIX", "OS2", "HP-UX"].
	 */
	public String[] getCompatibleOS(){
		return COMPATIBLE_OS;
	}

	/**
	 * Returns the release number or version of this collector. This is an incremental number
	 * with no upper bound.
	 */
	public int getReleaseNumber(){
		return RELEASE;
	}

	/**
	 * Returns a description of what this collector does and which utility it uses.
	 */
	public String getDescription(){
		return DESCRIPTION;
	}

	/**
	 * Returns a Vector of the properties used as parameters by this collector.
	 * This collector takes no parameters, so the Vector is empty.
	 */
	public Vector getParameters(){
		// A new empty Vector is built on each call, so a caller that modifies it does not affect
		// later calls.
		return new Vector();
	}

	/**
	 * This method returns a description of each table this collector may produce.
	 * Each table description includes the table name and its columns.
	 * @return	a list of Collector tables
	 */
	public CollectorTable[] getTables(){
		// Columns are added in COLUMNS order, which fixes the index each value takes in the rows
		// built by internalExecute.
		CollectorTable tables[] = new CollectorTable[TABLENAME.length];
		for (int i=0; i < TABLENAME.length; i++){
			tables[i] = new CollectorTable(TABLENAME[i]);
			for (int j=0; j < COLUMNS[i].length; j++)
				tables[i].addColumn(COLUMNS[i][j]);
		}

		return tables;
	}

	/**
	 * This is the main method that is called by the framework to tell the
	 * Collector to perform its data collection.
	 *
	 * @return the collected messages, or error messages if the collection failed.
	 */
	public Message[] executeV2(){
		log.logCollectorEntryInformation();

		Message result[] = null;

		// A CollectorException supplies its own error messages, and any other exception is turned
		// into error messages. In both cases logResultMessages is skipped.
		try {
			result = internalExecute();
		} catch (CollectorException CE){
			return CE.getErrorMessages(this);
		} catch (Exception e) {
			return CollectorException.createErrorMessagesFromException(this, e);
		}

		log.logResultMessages(result);

		return result;
	}

	/**
	 * Returns one Message per table, in TABLENAME order. Row 0 of each holds the column names and
	 * data rows follow. With no beans, each message holds only that header row.
	 */
	public Message[] internalExecute() throws CollectorException{
		CollectorTable tables[] = null;
		String[] header = null;
		Vector[] colvect = null;
		tables = getTables();
		colvect = new Vector[TABLENAME.length];
		Message msg[] = new Message[TABLENAME.length];
		for (int i=0; i< msg.length; i++){
			msg[i] = new Message(TABLENAME[i]);

			colvect[i] = tables[i].getColumns();
			header = new String[colvect[i].size()];
			for(int j=0; j<colvect[i].size(); j++){
				header[j] = ((CollectorTable.Column)colvect[i].elementAt(j)).getName();
			}

			// The header row must stay first, ahead of any data row.
			msg[i].getDataVector().addElement(header);
		}
		// Start retrieving the data from registry
		try{
			DataCollector col = new DataCollector(this);
			col.runDataCollector(System.getProperty("os.name"));
			AbstractList GeneList = col.getGeneralDataBeans();
			AbstractList AdapList = col.getAdapterDataBeans();
			// Loop the General List

			Vector vRec = msg[0].getDataVector();
			GeneralDataBean GeDaBe = null;

			for(int j=0; j < GeneList.size(); j++){
				GeDaBe = (GeneralDataBean)GeneList.get(j);
				// Indices 0 to 5 follow the column order of WIN_DHCP_IP_CONFIG_V2. Reordering
				// COLUMNS requires reordering these assignments.
				Object record[] = new Object[colvect[0].size()];

				record[0] = GeDaBe.getHostName();
				record[1] = GeDaBe.getPrimDnsSuff();
				record[2] = GeDaBe.getNodeType();
				record[3] = GeDaBe.getIpRouting();
				record[4] = GeDaBe.getWinsProxy();
				record[5] = GeDaBe.getDnsSuffSearchList();

				vRec.addElement(record);
			}

			AdapterDataBean AdDaBe = null;

			Vector aRec = msg[1].getDataVector();

			for (int i=0 ; i < AdapList.size(); i++){
				AdDaBe = (AdapterDataBean)AdapList.get(i);

				// No row is created for an adapter that is not enabled.
				if (!AdDaBe.isEnabled())
					continue;

				// Thirteen slots, indexed in the column order of WIN_DHCP_CLIENT_CONFIG_V2.
				Object record[] = new Object[colvect[1].size()];

				record[0] = AdDaBe.getConnectionName();
				record[1] = AdDaBe.getDnsSuffix();
				record[2] = AdDaBe.getDhcpEnabled();
				record[3] = AdDaBe.getAutocfgEnabled();
				record[4] = AdDaBe.getIpAddress();
				record[5] = AdDaBe.getSubnetMask();
				record[6] = AdDaBe.getDefGateway();
				record[7] = AdDaBe.getDhcpServer();
				record[8] = AdDaBe.getDnsServers();
				record[9] = AdDaBe.getPrimWinsSever();
				record[10] = AdDaBe.getSecWinsServers();
				record[11] = AdDaBe.getLeaseObtDate();
				record[12] = AdDaBe.getLeaseExpDate();

				aRec.addElement(record);
			}

		}
		catch(WQLException WQLEx){
			// Only WQLException is mapped here, and other failures reach the handlers in
			// executeV2. Either way the messages and any rows already added are discarded.
			throw new CollectorException(
				"HCVHC0000E",
				COMMON_MESSAGE_CATALOG,
				"The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
				new Object[] { COLLECTOR_NAME, "internalExecute()", "WQLException (" + WQLEx.getMessage() + ")" }
			);
		}

		return msg;
	}
}
