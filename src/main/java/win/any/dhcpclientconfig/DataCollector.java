/*
 * Collects a Windows host's TCP/IP and DHCP client settings into beans: one AdapterDataBean per
 * network connection and a single GeneralDataBean for host-wide values. runDataCollector gathers
 * the per-connection data first and the general data second, because the general step reads the
 * DNS suffixes stored in adapterDataBeans and the isWinsServerConfigured flag set while adapters
 * are parsed. The OS name picks one of three adapter paths: "Windows NT" reads only the registry;
 * "Windows 2000" lists connections from the registry and fills them from WMI; any other name lists
 * and fills them from WMI. Callers read the results through the two getters.
 */
package win.any.dhcpclientconfig;

import any.common.Logger;

import com.ibm.jac.CollectorV2;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import win.utils.regadapter.WMIAdapter;
import win.utils.regadapter.WQLException;

/**
 * Each run assigns fresh result vectors and resets the WINS flag, so results from one run never
 * mix with an earlier one.
 */
public class DataCollector {

	private static final String TCPIP_PARAM_KEY_NAME = "SYSTEM\\CurrentControlSet\\Services\\Tcpip\\Parameters";
	private static final String NETBT_PARAM_KEY_NAME = "SYSTEM\\CurrentControlSet\\Services\\NetBT\\Parameters";
	private static final String NET_CONN_KEY_NAME = "SYSTEM\\CurrentControlSet\\Control\\Network\\{4D36E972-E325-11CE-BFC1-08002BE10318}";
	private static final String NET_ADAPTER_NT_KEY_NAME = "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\NetworkCards";
	/**
	 * Ends in a backslash so a connection's service name can be appended directly to form its
	 * NetBT adapter key.
	 */
	private static final String NETBT_ADAPTER_KEY_NAME = "SYSTEM\\CurrentControlSet\\Services\\NetBT\\Adapters\\";
	private static final String SERVICE_KEY_NAME = "SYSTEM\\CurrentControlSet\\Services\\";
	/**
	 * Appended after SERVICE_KEY_NAME plus a service name, giving keys of the form
	 * Services\<ServiceName>\Parameters\Tcpip on the NT path.
	 */
	private static final String NT_TCPIP_PARAM_KEY_NAME = "\\Parameters\\Tcpip";
	/**
	 * Used with "Tcpip_" plus the adapter's SettingID appended to reach its NetBT interface key.
	 */
	private static final String NETBT_INTERFACES_KEY_NAME = "SYSTEM\\CurrentControlSet\\Services\\NetBT\\Parameters\\Interfaces\\";
	/**
	 * Used with the adapter's SettingID appended to reach the key passed to getAutoConfState.
	 */
	private static final String TCPIP_INTERFACES_KEY_NAME = "SYSTEM\\CurrentControlSet\\Services\\Tcpip\\Parameters\\Interfaces\\";

	/**
	 * Short flag values stored in the beans' Short fields and compared against registry values
	 * read as Short.
	 */
	private static final short TRUE = 1;
	private static final short FALSE = 0;

	/**
	 * Set to true by either adapter path as soon as any connection has a non-empty primary WINS
	 * server; gatherGeneralData reads it to choose the default node type, so adapters must be
	 * gathered first.
	 */
	private boolean isWinsServerConfigured = false;
	/**
	 * Filled by gatherAdaptersData; gatherGeneralData iterates it to build the DNS suffix search
	 * list when the registry holds none.
	 */
	private Vector adapterDataBeans = new Vector();
	private Vector generalDataBeans = new Vector();

	/**
	 * Handed to every RegFunctions instance this class creates for registry access.
	 */
	private CollectorV2 collector = null;
	private Logger log = null;

	public DataCollector(CollectorV2 collector) {
		this.collector = collector;
		log = Logger.getInstance();
	}

	/**
	 * If adapter gathering throws, general data is not gathered and generalDataBeans keeps
	 * whatever an earlier run left in it.
	 */
	public void runDataCollector(String os_name) throws WQLException {
		try {
			gatherAdaptersData(os_name);
			gatherGeneralData(os_name);
		} catch(WQLException e) {
			throw e;
		}
	}



	//=======================
	// General data
	//=======================
	private void gatherGeneralData(String os_name) {
		String hostname;					// Hostname
		String primary_dns_suffix = "";		// Primary DNS suffix (Domain)
		int node_type;						// NodeType
		String node_type_name;
		Short ip_routing_enabled;			// IP routing
		Short WINS_proxy_enabled;			// WINS proxy
		String search_list;					// DNS suffix search list

		log.info("======= START: gathering general data ====================================");
		generalDataBeans = new Vector();

		RegFunctions reg_handler = new RegFunctions(this.collector);

		WMIAdapter wmi_adapter = new WMIAdapter();


		// Gather general data;
		log.info("------- obtaining 'Hostname' -------");
		hostname = reg_handler.getRegValueAsString(
				TCPIP_PARAM_KEY_NAME, "Hostname", "1");
		log.debug("Hostname = " + hostname);

		log.info("------- obtaining 'Primary DNS suffix' -------");
		primary_dns_suffix = reg_handler.getRegValueAsString(
				TCPIP_PARAM_KEY_NAME, "Domain", "1");
		// Falls back to "NV Domain" when "Domain" is missing or empty, and turns null into ""
		// because the search-list code below passes this value to the StringBuffer constructor and
		// calls indexOf on it.
		if(primary_dns_suffix == null || primary_dns_suffix.length() == 0) {
			primary_dns_suffix = reg_handler.getRegValueAsString(
					TCPIP_PARAM_KEY_NAME, "NV Domain", "0");
			if(primary_dns_suffix == null) {
				primary_dns_suffix = "";
			}
		}
		log.debug("Primary DNS suffix = " + primary_dns_suffix);

		log.info("------- obtaining 'NodeType' -------");
		node_type = reg_handler.getRegValueAsInt(
				NETBT_PARAM_KEY_NAME, "NodeType", "0");
		// A value of 0 counts as unset: NodeType is tried, then DhcpNodeType, and if both are 0
		// the type becomes 8 when any adapter had a WINS server, otherwise 1.
		if(node_type == 0) {
			node_type = reg_handler.getRegValueAsInt(
					NETBT_PARAM_KEY_NAME, "DhcpNodeType", "0");
			if(node_type == 0) {
				if(isWinsServerConfigured) {
					node_type = 8;		// Hybrid
				} else {
					node_type = 1;		// Broadcast
				}
			}
		}
		log.debug("Node type = " + node_type);

		// Only the four single-bit values have names; anything else, such as 3, is reported as
		// "Unknown".
		switch(node_type) {
		case 1:	node_type_name = "Broadcast";
				break;
		case 2:	node_type_name = "Point-to-Point";
				break;
		case 4:	node_type_name = "Mixed";
				break;
		case 8:	node_type_name = "Hybrid";
				break;
		default:node_type_name = "Unknown";
				break;
		}

		log.info("------- obtaining 'IP routing' status -------");
		ip_routing_enabled = reg_handler.getRegValueAsShort(
				TCPIP_PARAM_KEY_NAME, "IPEnableRouter","1");
		// Routing counts as on only when IPEnableRouter equals TRUE. Otherwise, on systems other
		// than NT, a row for the Routing and Remote Access service whose State is Running or
		// Paused sets it to TRUE. If no check succeeds, the value stays null or whatever the
		// registry held.
		if((ip_routing_enabled == null || ip_routing_enabled.shortValue() != TRUE)
				&& !os_name.equalsIgnoreCase("Windows NT")) {
			// Additionally check on systems other than Windows NT
			log.info("Checking if if the Routing and Remote Access service is running.");
			try {
				wmi_adapter.executeWQLQuery(
						"SELECT * FROM Win32_Service WHERE Caption='Routing and Remote Access'",
						new String[] {"State"});
				ArrayList result = wmi_adapter.getWQLResults();
				String [] query_props;
				// Each result row is a String array in the order of the requested properties, so
				// index 0 is State; any single matching row is enough.
				for(Iterator it = result.iterator(); it.hasNext(); ) {
					query_props = (String[])it.next();
					if(query_props[0] != null && (query_props[0].trim().equalsIgnoreCase("Running") ||
							query_props[0].trim().equalsIgnoreCase("Paused"))) {
						ip_routing_enabled = new Short(TRUE);
					}
				}
			} catch(WQLException e) {
				log.error("WQLException: " + e.getMessage());
			}
		}
		// A second fallback, skipped for NT and 2000, queries the HomeNet WMI namespace given as
		// the third argument. Routing is set to TRUE only if one connection is ICS-private
		// (IsIcsPrivate True, IsIcsPublic False) and another is ICS-public (the reverse).
		if((ip_routing_enabled == null || ip_routing_enabled.shortValue() != TRUE)
				&& !os_name.equalsIgnoreCase("Windows NT") && !os_name.equalsIgnoreCase("Windows 2000")) {
			// XP and W2K3 only
			log.info("Checking if any connection is shared.");
			try {
				boolean is_ICS_private_found = false;
				boolean is_ICS_public_found = false;
				wmi_adapter.executeWQLQuery("SELECT * FROM HNet_ConnectionProperties",
						new String[] {"IsIcsPrivate", "IsIcsPublic"},
						"ROOT\\Microsoft\\HomeNet");
				ArrayList result = wmi_adapter.getWQLResults();
				String [] query_props;
				for(Iterator it = result.iterator(); it.hasNext(); ) {
					query_props = (String[])it.next();
					// Rows where both flags read True, or both read False, count as neither
					// private nor public.
					if(query_props[0].trim().equalsIgnoreCase("True") &&
							query_props[1].trim().equalsIgnoreCase("False")) {
						is_ICS_private_found = true;
					}
					if(query_props[0].trim().equalsIgnoreCase("False") &&
							query_props[1].trim().equalsIgnoreCase("True")) {
						is_ICS_public_found = true;
					}
				}
				if(is_ICS_private_found == true && is_ICS_public_found == true) {
					ip_routing_enabled = new Short(TRUE);
				}
			} catch(WQLException e) {
				log.error("WQLException: " + e.getMessage());
			}
		}
		// May log null here when the registry value is absent and neither WMI check applied or
		// succeeded.
		log.debug("IP routing enabled = " + ip_routing_enabled);

		log.info("------- obtaining 'WINS proxy' status -------");
		// Kept as the raw Short from the registry, possibly null; no fallback is attempted.
		WINS_proxy_enabled = reg_handler.getRegValueAsShort(
				NETBT_PARAM_KEY_NAME, "EnableProxy","0");
		log.debug("WINS proxy enabled = " + WINS_proxy_enabled);

		log.info("------- obtaining 'DNS suffix search list' -------");
		search_list = reg_handler.getRegValueAsString(
				TCPIP_PARAM_KEY_NAME, "SearchList","1");
		// With no SearchList in the registry, the list starts with the primary suffix. On systems
		// other than NT, each non-empty adapter suffix is added after ", ". When devolution is on,
		// parent domains of the primary suffix follow after a bare ",". On NT the list is just the
		// primary suffix.
		if(search_list == null || search_list.length() == 0) {
			log.info("DNS suff search list either null or empty.");
			StringBuffer new_search_list = new StringBuffer(primary_dns_suffix);
			if(!os_name.equalsIgnoreCase("Windows NT")) {
				log.info("'Not Windows NT' path.");
				for(Iterator it = adapterDataBeans.iterator(); it.hasNext(); ) {
					String current_dns_suffix = ((AdapterDataBean)it.next()).getDnsSuffix();
					if(current_dns_suffix != null && current_dns_suffix.length() != 0) {
						// Avoids a leading separator when the primary suffix was empty.
						if(new_search_list.length() > 0) {
							new_search_list.append(", " + current_dns_suffix);
						} else {
							new_search_list.append(current_dns_suffix);
						}
					}
				}
				int use_domain_name_devolution = reg_handler.getRegValueAsInt(
						TCPIP_PARAM_KEY_NAME, "UseDomainNameDevolution","1");
				log.debug("UseDomainNameDevolution = " + use_domain_name_devolution);
				// Devolution appends each parent of the primary suffix until one dot remains:
				// "a.b.c.com" gives ",b.c.com" and then ",c.com". The loop stops when first equals
				// last, which also covers a suffix with no dot, where both are -1.
				if(use_domain_name_devolution == 1) {
					String partial_dns_suffix = primary_dns_suffix;
					int first = partial_dns_suffix.indexOf(".");
					int last = partial_dns_suffix.lastIndexOf(".");
					while(first != last) {
						new_search_list = new_search_list.append(","+partial_dns_suffix.substring(first+1));
						partial_dns_suffix = partial_dns_suffix.substring(first+1);
						first = partial_dns_suffix.indexOf(".");
						last = partial_dns_suffix.lastIndexOf(".");
					}
				}
			}
			search_list = new_search_list.toString();
		} else {
			// A registry list separated by spaces becomes comma-separated, so "a.com b.com"
			// becomes "a.com,b.com".
			search_list = search_list.replace(' ', ',');
		}
		log.debug("Search list = " + search_list);

		// Exactly one general bean is produced per run.
		GeneralDataBean general_data_bean = new GeneralDataBean(hostname,
				primary_dns_suffix, node_type_name, ip_routing_enabled,
				WINS_proxy_enabled, search_list);
		generalDataBeans.add(general_data_bean);
		log.info("======= END: gathering general data ======================================");
	}



	//=======================
	// Connection specific data
	//=======================
	private void gatherAdaptersData(String os_name) throws WQLException {

		log.info("======= START: gathering connection specific data ========================");

		WMIAdapter wmi_adapter = new WMIAdapter();
		RegFunctions reg_handler = new RegFunctions(this.collector);
		// Resets the adapter list and the WINS flag so this run's general data depends only on
		// adapters found now.
		adapterDataBeans = new Vector();
		isWinsServerConfigured = false;
		// The NT path enumerates the NetworkCards subkeys. Each subkey's ServiceName becomes the
		// connection name. Its Title, or the service name when Title is empty, fills the bean's
		// second constructor argument, which getAdapterId returns.
		if(os_name.equalsIgnoreCase("Windows NT")) {
			log.info("------- Windows NT way -------");
			log.info("******* Checking how many connections are configured in the system *******");
			String [] nt_subkeys = reg_handler.getRegSubKeys(NET_ADAPTER_NT_KEY_NAME);
			for(int i = 0; i<nt_subkeys.length; i++) {
				String connection_name = reg_handler.getRegValueAsString(NET_ADAPTER_NT_KEY_NAME + "\\" + nt_subkeys[i],
								"ServiceName", "1");
				String adapter_name = reg_handler.getRegValueAsString(NET_ADAPTER_NT_KEY_NAME + "\\" + nt_subkeys[i],
								"Title", "0");
				if(adapter_name == null || adapter_name.length() == 0) {
					adapter_name = connection_name;
				}
				AdapterDataBean adapter_data_bean = new AdapterDataBean(connection_name, adapter_name);
				adapterDataBeans.add(adapter_data_bean);
				log.debug("Connection name = " + connection_name);
				log.debug("Adapter name = " + adapter_name);
			}

			log.info("******* Collecting data for each of defined connections ******************");
			for(Iterator it = adapterDataBeans.iterator(); it.hasNext(); ) {
				AdapterDataBean adapter_data_bean = (AdapterDataBean)it.next();
				log.info("Retrieving data for: \n"
						+ "   Connecion name: " + adapter_data_bean.getConnectionName() + "\n"
						+ "   Adapter ID: " + adapter_data_bean.getAdapterId());

				// On NT every listed connection is marked enabled; the WMI paths enable only
				// connections matched to an IP-enabled configuration row.
				adapter_data_bean.setEnabled(true);
				String connection_key_name = SERVICE_KEY_NAME + adapter_data_bean.getConnectionName() + NT_TCPIP_PARAM_KEY_NAME;

				log.info("------- Obtaining DNS suffix -------");
				// The suffix is read from the global Tcpip Parameters key, first "Domain" and then
				// "DhcpDomain". After that it falls back to option data code 15 for this
				// connection's service name.
				String dns_suffix = reg_handler.getRegValueAsString(
						TCPIP_PARAM_KEY_NAME, "Domain", "1");
				if(dns_suffix == null || dns_suffix.length() == 0) {
					dns_suffix = reg_handler.getRegValueAsString(
							TCPIP_PARAM_KEY_NAME, "DhcpDomain", "1");
					if(dns_suffix == null || dns_suffix.length() == 0) {
						String[] option_data = reg_handler.getOptionData(15, 
								adapter_data_bean.getConnectionName());
						if(option_data != null && option_data.length > 0) {
							for(int i=0; i<option_data.length; i++) {
								// The i == 0 reset discards the null or empty value left by the
								// failed lookups, so it is never concatenated in. Entries are
								// joined with a trailing comma: {"x","y"} becomes "x,y," and is
								// trimmed to "x,y" below.
								dns_suffix = (i == 0 ? "" : dns_suffix) + option_data[i] + ",";
							}
						}
					}
				}
				if(dns_suffix != null && dns_suffix.length() > 0) {
					// Spaces become commas before one trailing ';' or ',' is removed.
					dns_suffix = dns_suffix.replace(' ', ',');
				}
				if(dns_suffix != null && (dns_suffix.endsWith(";") || dns_suffix.endsWith(","))) {
					dns_suffix = dns_suffix.substring(0, dns_suffix.length()-1);
				}
				adapter_data_bean.setDnsSuffix(dns_suffix);
				log.debug("DNS suffix = " + dns_suffix);

				log.info("------- Obtaining DHCP state -------");						
				Short is_dhcp_enabled = reg_handler.getRegValueAsShort(
						connection_key_name, "EnableDHCP","1");
				adapter_data_bean.setDhcpEnabled(is_dhcp_enabled);
				log.debug("DHCP enabled = " + is_dhcp_enabled);

				log.info("------- Obtaining Autoconfiguration state -------");						
				Short is_autocfg_enabled = new Short(FALSE);
				// Autoconfiguration is looked up unless DHCP is known to be FALSE; a missing
				// EnableDHCP value (null) still triggers the lookup.
				if(is_dhcp_enabled == null || is_dhcp_enabled.shortValue() != FALSE) {
					is_autocfg_enabled = reg_handler.getAutoConfState(connection_key_name);
				}
				adapter_data_bean.setAutocfgEnabled(is_autocfg_enabled);
				log.debug("Autoconfig enabled = " + is_autocfg_enabled);

				log.info("------- Obtaining IP address -------");						
				String ip_address = null;
				String[] ip_addresses = reg_handler.getRegValueAsStrArray(
						connection_key_name, "IPAddress", "0");
				if(ip_addresses == null || ip_addresses.length == 0 || ip_addresses[0].startsWith("0.0.0.0")) {
					ip_addresses = reg_handler.getRegValueAsStrArray(
							connection_key_name, "DhcpIPAddress", "0");
				}
				if(ip_addresses != null && ip_addresses.length > 0) {
					ip_address = ip_addresses[0];
					if(ip_address != null && ip_address.endsWith(";")) {
						ip_address = ip_address.substring(0, ip_address.length()-1);
					}
				}
				adapter_data_bean.setIpAddress(ip_address);
				log.debug("IP address = " + ip_address);

				log.info("------- Obtaining Subnet mask -------");						
				String subnet_mask = "";
				String [] subnet_masks = reg_handler.getRegValueAsStrArray(connection_key_name,
						"SubnetMask","0");
				if(subnet_masks == null || subnet_masks.length == 0 || subnet_masks[0].startsWith("0.0.0.0")) {
					subnet_masks = reg_handler.getRegValueAsStrArray(connection_key_name, 
							"DhcpSubnetMask", "0");
					if(subnet_masks == null || subnet_masks.length == 0 || subnet_masks[0].startsWith("0.0.0.0")) {
						subnet_masks = reg_handler.getOptionData(1,
								adapter_data_bean.getConnectionName());
					}
				}
				if(subnet_masks != null && subnet_masks.length > 0) {
					subnet_mask = subnet_masks[0];
				}
				if(subnet_mask != null && subnet_mask.endsWith(";")) {
					subnet_mask = subnet_mask.substring(0, subnet_mask.length()-1);
				}
				adapter_data_bean.setSubnetMask(subnet_mask);
				log.debug("Subnet mask = " + subnet_mask);

				log.info("------- Obtaining Default gateway -------");						
				String default_gateway = "";
				String [] default_gateways = reg_handler.getRegValueAsStrArray(
						connection_key_name, "DefaultGateway", "0");
				if(default_gateways == null || default_gateways.length == 0) {
					default_gateways = reg_handler.getRegValueAsStrArray(
							connection_key_name, "DhcpDefaultGateway", "0");
					if(default_gateways == null || default_gateways.length == 0) {
						default_gateways = reg_handler.getOptionData(3,
								adapter_data_bean.getConnectionName());
					}
				}
				if(default_gateways != null && default_gateways.length > 0) {
					default_gateway = default_gateways[0];
					if(default_gateway != null && default_gateway.endsWith(";")) {
						default_gateway = default_gateway.substring(0, default_gateway.length()-1);
					}
				}
				adapter_data_bean.setDefGateway(default_gateway);
				log.debug("Default gateway = " + default_gateway);

				// reg_flag is "1" only when EnableDHCP was read as TRUE; it is passed to the
				// DhcpServer and both lease-time lookups.
				String reg_flag = "0";
				if(is_dhcp_enabled != null && is_dhcp_enabled.shortValue() == TRUE) {
					reg_flag = "1";
				}

				log.info("------- Obtaining DHCP server -------");						
				String dhcp_server = "";
				String [] dhcp_servers = reg_handler.getRegValueAsStrArray(connection_key_name,
						"DhcpServer", reg_flag);
				if(dhcp_servers != null && dhcp_servers.length > 0) {
					dhcp_server = dhcp_servers[0];
					if(dhcp_server != null && dhcp_server.endsWith(";")) {
						dhcp_server = dhcp_server.substring(0, dhcp_server.length()-1);
					}
				}
				adapter_data_bean.setDhcpServer(dhcp_server);
				log.debug("DHCP server = " + dhcp_server);

				log.info("------- Obtaining DNS servers -------");						
				// DNS servers come from the global Tcpip Parameters key (NameServer, then
				// DhcpNameServer) and then from option data code 6. They are joined and trimmed
				// the same way as the DNS suffix above.
				String dns_servers = reg_handler.getRegValueAsString(TCPIP_PARAM_KEY_NAME,
						"NameServer","0");
				if(dns_servers == null || dns_servers.length() == 0) {
					dns_servers = reg_handler.getRegValueAsString(TCPIP_PARAM_KEY_NAME,
							"DhcpNameServer","0");
					if(dns_servers == null || dns_servers.length() == 0) {
						String [] option_data = reg_handler.getOptionData(6,
								adapter_data_bean.getConnectionName());
						if(option_data != null && option_data.length > 0) {
							for(int i=0; i<option_data.length; i++) {
								dns_servers = (i == 0 ? "" : dns_servers) + option_data[i] + ",";
							}
						}
					}
				}
				if(dns_servers != null && dns_servers.length() > 0) {
					dns_servers = dns_servers.replace(' ', ',');
				}
				if(dns_servers != null && (dns_servers.endsWith(";") || dns_servers.endsWith(","))) {
					dns_servers = dns_servers.substring(0, dns_servers.length()-1);
				}
				adapter_data_bean.setDnsServers(dns_servers);
				log.debug("DNS servers = " + dns_servers);

				log.info("------- Obtaining Primary WINS server -------");						
				// The primary WINS server is read from this connection's NetBT adapter key,
				// NameServer then DhcpNameServer. After that only the first entry of option data
				// code 44 is used. A non-empty result sets isWinsServerConfigured.
				String primary_WINS_server = reg_handler.getRegValueAsString(
						NETBT_ADAPTER_KEY_NAME + adapter_data_bean.getConnectionName(),
						"NameServer","0");
				if(primary_WINS_server == null || primary_WINS_server.length()==0) {
					primary_WINS_server = reg_handler.getRegValueAsString(
							NETBT_ADAPTER_KEY_NAME + adapter_data_bean.getConnectionName(),
							"DhcpNameServer","0");
					if(primary_WINS_server == null || primary_WINS_server.length() == 0) {
						String[] option_data = reg_handler.getOptionData(44, 
								adapter_data_bean.getConnectionName());
						if(option_data != null && option_data.length > 0) {
							primary_WINS_server = option_data[0];
						}
					}
				}
				if(primary_WINS_server != null && primary_WINS_server.endsWith(";")) {
					primary_WINS_server = primary_WINS_server.substring(0, primary_WINS_server.length()-1);
				}
				adapter_data_bean.setPrimWinsSever(primary_WINS_server);
				log.debug("Primary WINS server = " + primary_WINS_server);
				if(primary_WINS_server != null && primary_WINS_server.length()>0) {
					isWinsServerConfigured = true;
					log.info("The 'isWinsServerConfigured' variable is set to 'true'.");
				}

				log.info("------- Obtaining Secondary WINS servers -------");						
				// The secondary list has only the two registry fallbacks and no option-data step.
				// Spaces become commas and a trailing ';' is dropped.
				String secondary_WINS_servers = "";
				secondary_WINS_servers = reg_handler.getRegValueAsString(
						NETBT_ADAPTER_KEY_NAME + adapter_data_bean.getConnectionName(),
						"NameServerBackup","0");
				if(secondary_WINS_servers == null || secondary_WINS_servers.length() == 0) {
					secondary_WINS_servers = reg_handler.getRegValueAsString(
							NETBT_ADAPTER_KEY_NAME + adapter_data_bean.getConnectionName(),
							"DhcpNameServerBackup","0");
				}
				if(secondary_WINS_servers != null && secondary_WINS_servers.length() > 0) {
					secondary_WINS_servers = secondary_WINS_servers.replace(' ', ',');
				}
				if(secondary_WINS_servers != null && secondary_WINS_servers.endsWith(";")) {
					secondary_WINS_servers = secondary_WINS_servers.substring(0, secondary_WINS_servers.length()-1);
				}
				adapter_data_bean.setSecWinsServers(secondary_WINS_servers);
				log.debug("Secondary WINS server = " + secondary_WINS_servers);

				log.info("------- Obtaining Lease obtaining date -------");						
				Timestamp lo_date = null;
				// Both lease times may be null when the values are missing.
				lo_date = reg_handler.getRegValAsTimestamp(connection_key_name,
								"LeaseObtainedTime", reg_flag);
				adapter_data_bean.setLeaseObtDate(lo_date);
				log.debug("Lease obtaining date = " + lo_date);

				log.info("------- Obtaining Lease expiration date -------");						
				Timestamp le_date = null;
				le_date = reg_handler.getRegValAsTimestamp(connection_key_name,
								"LeaseTerminatesTime", reg_flag);
				adapter_data_bean.setLeaseExpDate(le_date);
				log.debug("Lease expiration date = " + le_date);
			}
		} else if(os_name.equalsIgnoreCase("Windows 2000")) {
			// The Windows 2000 path takes connections from subkeys of the network class key whose
			// names are wrapped in braces. Each subkey's Connection\Name is the connection name
			// and the braced subkey name is the adapter ID. IP-enabled WMI configuration rows are
			// then matched to these IDs through SettingID.
			log.info("------- Windows 2000 way -------");
			try {
				log.info("******* Checking how many connections are configured in the system *******");
				String [] netcon_subkeys = reg_handler.getRegSubKeys(NET_CONN_KEY_NAME);
				for(int i = 0; i<netcon_subkeys.length; i++) {
					if(netcon_subkeys[i].startsWith("{") && netcon_subkeys[i].endsWith("}")) {
						String connection_name = reg_handler.getRegValueAsString(
								NET_CONN_KEY_NAME + "\\" + netcon_subkeys[i] + "\\Connection",
								"Name","1");
						AdapterDataBean adapter_data_bean = new AdapterDataBean(connection_name, netcon_subkeys[i]);
						adapterDataBeans.add(adapter_data_bean);
						log.debug("Connection name = " + connection_name);
						log.debug("Adapter ID = " + netcon_subkeys[i]);
					}
				}

				log.info("******* Collecting data for each of defined connections ******************");
				// The order of these thirteen property names fixes the array indices that
				// parseQueryResult reads, 0 for Caption through 12 for SettingID, so the list must
				// not be reordered. The same list is used on the XP/2003 path.
				wmi_adapter.executeWQLQuery("SELECT * FROM Win32_NetworkAdapterConfiguration WHERE IPEnabled=TRUE",
									new String[] {"Caption", "DNSDomain", "DHCPEnabled", "IPAddress",
												  "IPSubnet", "DefaultIPGateway", "DHCPServer",
												  "DNSServerSearchOrder", "WINSPrimaryServer",
												  "WINSSecondaryServer", "DHCPLeaseObtained",
												  "DHCPLeaseExpires", "SettingID"});
				ArrayList result = wmi_adapter.getWQLResults();
				String adapter_id = null;
				for(Iterator it = result.iterator(); it.hasNext(); ) {
					String [] query_props = (String[])it.next();

					if(query_props[12] != null) {
						adapter_id = query_props[12].trim();
						log.debug("Adapter ID = " + adapter_id);
						for(Iterator it_bean = adapterDataBeans.iterator(); it_bean.hasNext(); ) {
							AdapterDataBean adapter_data_bean = (AdapterDataBean)it_bean.next();
							// The match is an exact, case-sensitive comparison of the trimmed
							// SettingID with the braced subkey name. The else branch logs once for
							// every bean that does not match, not once per row.
							if(adapter_id.equals(adapter_data_bean.getAdapterId())) {
								adapter_data_bean.setEnabled(true);
								log.info("This (" + adapter_id + ") adapter is used.");
								parseQueryResult(query_props, adapter_data_bean, reg_handler);
							} else {
								log.info("TCP/IP is either not bound or not enabled on" +
											  " this (" + adapter_id + ") network adapter.");
							}
						}
					} else {
						log.error("Setting ID is null for the adapter with caption: " + query_props[0]);
					}
				}
			} catch(WQLException e) {
				log.error("WQLException: " + e.getMessage());
				// The exception is logged and rethrown, which stops runDataCollector before
				// general data is gathered.
				throw e;
			}
		} else {
			// The XP/2003 path, taken for any OS name other than NT and 2000, lists connections
			// from Win32_NetworkAdapter rows that have a NetConnectionID. It uses NetConnectionID
			// as the connection name and DeviceID as the adapter ID.
			log.info("------- Windows 2003 and XP way -------");
			try {
				log.info("******* Checking how many connections are configured in the system *******");
				wmi_adapter.executeWQLQuery("SELECT * FROM Win32_NetworkAdapter WHERE NetConnectionID<>NULL",
									new String[] {"NetConnectionID", "DeviceID"});
				ArrayList result = wmi_adapter.getWQLResults();
				for(Iterator it = result.iterator(); it.hasNext(); ) {
					String [] query_props = (String[])it.next();
					AdapterDataBean adapter_data_bean = new AdapterDataBean(query_props[0], query_props[1]);
					adapterDataBeans.add(adapter_data_bean);
					log.debug("Connection name = " + query_props[0]);
					log.debug("Adapter ID = " + query_props[1]);
				}

				log.info("******* Collecting data for each of defined connections ******************");
				wmi_adapter.executeWQLQuery("SELECT * FROM Win32_NetworkAdapterConfiguration WHERE IPEnabled=TRUE",
										new String[] {"Caption", "DNSDomain", "DHCPEnabled", "IPAddress",
													  "IPSubnet", "DefaultIPGateway", "DHCPServer",
													  "DNSServerSearchOrder", "WINSPrimaryServer",
													  "WINSSecondaryServer", "DHCPLeaseObtained",
													  "DHCPLeaseExpires", "SettingID"});

				result = wmi_adapter.getWQLResults();
				String adapter_id = null;
				for(Iterator it = result.iterator(); it.hasNext(); ) {
					String [] query_props = (String[])it.next();
					if(query_props[0] != null) {
						// The adapter ID is the text between '[' and ']' in the Caption,
						// normalised through parseInt so a padded number matches DeviceID. For
						// example, "[00000007] Some Adapter" gives "00000007", which becomes "7".
						// If parsing fails, the bracketed text is kept as cut and compared as is.
						adapter_id = query_props[0].substring(query_props[0].indexOf("[")+1, query_props[0].indexOf("]"));				
						try {
							adapter_id = Integer.toString(Integer.parseInt(adapter_id));
							log.debug("Adapter ID = " + adapter_id);
						} catch(NumberFormatException e) {
							log.error("Attempt to obtain the Adapter Id from caption failed!");
						}
						for(Iterator it_bean = adapterDataBeans.iterator(); it_bean.hasNext(); ) {
							AdapterDataBean adapter_data_bean = (AdapterDataBean)it_bean.next();
							if(adapter_id.equals(adapter_data_bean.getAdapterId())) {
								adapter_data_bean.setEnabled(true);
								log.info("This (" + query_props[0] + ") adapter is used.");
								parseQueryResult(query_props, adapter_data_bean, reg_handler);
							} else {
								log.info("TCP/IP is either not bound or not enabled on" +
											  " this (" + query_props[0] + ") network adapter.");
							}
						}						
					} else {
						log.error("Caption is null for the adapter with setting ID: " + query_props[12]);
					}
				}
			} catch(WQLException e) {
				log.error(e.getMessage());
				throw e;
			}
		}

		log.info("======= END: gathering connection specific data ==========================");
	}



	//=======================
	// Parse the result of the WQL result
	//=======================
	private void parseQueryResult(String[] query_props, AdapterDataBean adapterDataBean,
								  RegFunctions reg_handler) {
		String dns_suffix = "";
		if(query_props[1] != null) {
			dns_suffix = query_props[1].trim();
		}
		adapterDataBean.setDnsSuffix(dns_suffix);
		log.debug("DNS suffix = " + dns_suffix);

		Short is_dhcp_enabled = new Short(TRUE);
		// Only a DHCPEnabled value equal to "true", ignoring case, gives TRUE; any other text
		// gives FALSE.
		if(query_props[2].trim() != null && query_props[2].trim().equalsIgnoreCase("true")) {
			is_dhcp_enabled = new Short(TRUE);
		} else {
			is_dhcp_enabled = new Short(FALSE);
		}
		adapterDataBean.setDhcpEnabled(is_dhcp_enabled);
		log.debug("DHCP enabled = " + is_dhcp_enabled);

		Short is_autocfg_enabled = new Short(FALSE);
		// The autoconfiguration state is read from the Tcpip Interfaces key named by the adapter's
		// SettingID GUID (the adapter ID is a DeviceID on the XP and 2003 path).
		if(!is_dhcp_enabled.equals(new Short(FALSE))) {
			is_autocfg_enabled = reg_handler.getAutoConfState(TCPIP_INTERFACES_KEY_NAME + query_props[12].trim());
		}
		adapterDataBean.setAutocfgEnabled(is_autocfg_enabled);
		log.debug("Autoconfig enabled = " + is_autocfg_enabled);

		String ip_address = "";
		if(query_props[3] != null) {
			ip_address = query_props[3].trim();
		}
		adapterDataBean.setIpAddress(ip_address);
		log.debug("IP address = " + ip_address);

		String subnet_mask = "";
		if(query_props[4] != null) {
			subnet_mask = query_props[4].trim();
		}
		adapterDataBean.setSubnetMask(subnet_mask);
		log.debug("Subnet mask = " + subnet_mask);

		String default_gateway = "";
		if(query_props[5] != null) {
			// A ';'-separated gateway list becomes comma-separated; the DNS server list below is
			// treated the same way.
			default_gateway = query_props[5].trim().replace(';', ',');
		}
		adapterDataBean.setDefGateway(default_gateway);
		log.debug("Default gateway = " + default_gateway);

		String dhcp_server = "";
		if(query_props[6] != null) {
			dhcp_server = query_props[6].trim();
		}
		adapterDataBean.setDhcpServer(dhcp_server);
		log.debug("DHCP server" + dhcp_server);

		String dns_servers = "";
		if(query_props[7] != null) {
			dns_servers = query_props[7].trim().replace(';', ',');
		}
		adapterDataBean.setDnsServers(dns_servers);
		log.debug("DNS servers = " + dns_servers);

		String primary_WINS_server = "";
		if(query_props[8] != null && !query_props[8].equals("127.0.0.0")) {
			primary_WINS_server = query_props[8].trim();
		}
		adapterDataBean.setPrimWinsSever(primary_WINS_server);
		log.debug("Primary WINS server = " + primary_WINS_server);
		if(primary_WINS_server.length() != 0) {
			isWinsServerConfigured = true;
			log.info("The 'isWinsServerConfigured' variable is set to 'true'.");
		}

		String secondary_WINS_servers = "";
		String[] secWINSfromNameServerList = null;
		// The WMI secondary server comes first. Further entries come from NameServerList,
		// DhcpNameServerList, then option data code 44 keyed by SettingID rather than a service
		// name. This list is consulted only when WMI reported a secondary server.
		if(query_props[9] != null && !query_props[9].equals("127.0.0.0")) {
			secondary_WINS_servers = query_props[9].trim();
			secWINSfromNameServerList = reg_handler.getRegValueAsStrArray(
					NETBT_INTERFACES_KEY_NAME + "Tcpip_" + query_props[12].trim(),
					"NameServerList", "0");
			if(secWINSfromNameServerList == null || secWINSfromNameServerList.length == 0) {
				secWINSfromNameServerList = reg_handler.getRegValueAsStrArray(
						NETBT_INTERFACES_KEY_NAME + "Tcpip_" + query_props[12].trim(),
						"DhcpNameServerList", "0");
				if(secWINSfromNameServerList == null || secWINSfromNameServerList.length == 0) {
					secWINSfromNameServerList = reg_handler.getOptionData(44, query_props[12].trim());
				}
			}
			if(secWINSfromNameServerList != null && secWINSfromNameServerList.length > 0) {
				for(int i=0; i<secWINSfromNameServerList.length; i++) {
					if(!secWINSfromNameServerList[i].equals("0.0.0.0") &&
					   !secWINSfromNameServerList[i].equals("127.0.0.0") &&
					   !secWINSfromNameServerList[i].equals(primary_WINS_server) &&
					   !secWINSfromNameServerList[i].equals(secondary_WINS_servers)) {
						secondary_WINS_servers += "," + secWINSfromNameServerList[i];
					}
				}
			}
		}
		adapterDataBean.setSecWinsServers(secondary_WINS_servers);
		log.debug("Secondary WINS servers = " + secondary_WINS_servers);

		Timestamp lease_obtained = null;
		// Empty or missing lease times stay null instead of being passed to toTimestamp.
		if(query_props[10] != null && query_props[10].trim().length() != 0) {
			lease_obtained = this.toTimestamp(query_props[10].trim());
		}
		adapterDataBean.setLeaseObtDate(lease_obtained);
		log.debug("Lease obtained = " + lease_obtained);

		Timestamp lease_expires = null;
		if(query_props[11] != null && query_props[11].trim().length() != 0) {
			lease_expires = toTimestamp(query_props[11].trim());
		}
		adapterDataBean.setLeaseExpDate(lease_expires);
		log.debug("Lease expires = " + lease_expires);

	}



	// Converts a WMI datetime string (yyyyMMddHHmmss.ffffff+UUU) into a Timestamp
	private Timestamp toTimestamp(String dateTime) {
		Timestamp timestamp = null;
		StringBuffer formatedDate = null;
		try {
			// Fixed offsets pick year (0-3), month (4-5), day (6-7), hour (8-9) and minute
			// (10-11). They build "yyyy-MM-dd HH:mm:ss.ffffff", the text form Timestamp.valueOf
			// accepts.
			formatedDate = new StringBuffer(dateTime.substring(0, 4));
			formatedDate = formatedDate.append("-");
			formatedDate = formatedDate.append(dateTime.substring(4, 6));
			formatedDate = formatedDate.append( "-");
			formatedDate = formatedDate.append( dateTime.substring(6, 8));
			formatedDate = formatedDate.append( " ");
			formatedDate = formatedDate.append( dateTime.substring(8, 10));
			formatedDate = formatedDate.append( ":");
			formatedDate = formatedDate.append( dateTime.substring(10, 12));
			formatedDate = formatedDate.append( ":");
			// Seconds and fraction run up to the '+' or '-' of the offset, and the offset after it
			// is dropped, so the fields stay as written without any zone shift. A malformed value
			// yields null, not an exception.
			formatedDate = formatedDate.append( dateTime.substring(12, Math.max(dateTime.indexOf("+"), dateTime.indexOf("-"))));
			timestamp = Timestamp.valueOf(formatedDate.toString());
		} catch(IndexOutOfBoundsException e) {
			log.error("The 'dateTime' parameter has wrong value (" + dateTime + ").");
		} catch(IllegalArgumentException e) {
			log.error("Attempt to convert the 'formatedDate' value (" + formatedDate + ") failed.");
		}
		return timestamp;
	}



	//=======================
	// Accesors
	//=======================
	public Vector getAdapterDataBeans() {
		// Returns the vector the last run filled. Because a new run assigns a new vector, a
		// reference taken earlier keeps the earlier results.
		return adapterDataBeans;
	}

	public Vector getGeneralDataBeans() {
		// Holds at most one GeneralDataBean after a completed run.
		return generalDataBeans;
	}

}
