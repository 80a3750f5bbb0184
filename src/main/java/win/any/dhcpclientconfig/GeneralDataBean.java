/*
 * Holds one row of host-wide settings for the WIN_DHCP_IP_CONFIG_V2 table; the constructor sets
 * every field once and only getters follow, and DhcpClientConfigV2 reads them in column order.
 */
package win.any.dhcpclientconfig;

public class GeneralDataBean
{
	private String hostName;
	private String primDnsSuff;
	private String nodeType;
	/**
	 * Short rather than boolean, so each value maps straight onto a SMALLINT column.
	 */
	private Short ipRouting;
	private Short winsProxy;
	private String dnsSuffSearchList;

	/**
	 * Arguments are stored unchecked, so a null reaches the row as a null column value.
	 */
	public GeneralDataBean(String hostName, String primDnsSuff, String nodeType, Short ipRouting, Short winsProxy, String dnsSuffSearchList){
		this.hostName = hostName;
		this.primDnsSuff = primDnsSuff;
		this.nodeType = nodeType;
		this.ipRouting = ipRouting;
		this.winsProxy = winsProxy;
		this.dnsSuffSearchList = dnsSuffSearchList;
	}

	// DATA GETTERS
	public String getHostName(){
		return hostName;
	}

	public String getPrimDnsSuff(){
		return primDnsSuff;
	}

	public String getNodeType(){
		return nodeType;
	}

	public Short getIpRouting(){
		return ipRouting;
	}

	public Short getWinsProxy(){
		return winsProxy;
	}

	public String getDnsSuffSearchList(){
		return dnsSuffSearchList;
	}
}
