package win.any.dhcpclientconfig;

import java.sql.Timestamp;

/**
 * Holds one adapter's settings. DhcpClientConfigV2 writes every field except adapterId into
 * WIN_DHCP_CLIENT_CONFIG_V2, in that table's column order.
 */
public class AdapterDataBean
{
	private String connectionName;
	private String adapterId;
	private String dnsSuffix;
	/**
	 * These flags use 1 for true and 0 for false and fill the boolean columns of the table.
	 */
	private Short dhcpEnabled;
	private Short autocfgEnabled;
	private String ipAddress;
	private String subnetMask;
	private String defGateway;
	private String dhcpServer;
	private String dnsServers;
	private String primWinsSever;
	private String secWinsServers;
	/**
	 * Both dates stay null until set, and the row then carries no lease time.
	 */
	private Timestamp leaseObtDate;
	private Timestamp leaseExpDate;
	/**
	 * False by default, so an adapter whose flag is never set produces no row.
	 */
	private boolean isEnabled = false;

	/**
	 * @return Returns the connectionName.
	 */
	public String getConnectionName(){
		return connectionName;
	}

	/**
	 * @param connectionName
	 * The connectionName to set.
	 */
	public void setConnectionName(String connectionName){
		// There is no length check, so a value longer than the 256-character column is stored as
		// given.
		this.connectionName = connectionName;
	}


	/**
	 * @return Returns the adapterId.
	 */
	public String getAdapterId(){
		return adapterId;
	}

	/**
	 * @param adapterId
	 * The adapterId to set.
	 */
	public void setAdapterId(String adapterId){
		this.adapterId = adapterId;
	}

	/**
	 * @return Returns the dnsSuffix.
	 */
	public String getDnsSuffix(){
		return dnsSuffix;
	}

	/**
	 * @param dnsSuffix
	 * The dnsSuffix to set.
	 */
	public void setDnsSuffix(String dnsSuffix){
		this.dnsSuffix = dnsSuffix;
	}

	/**
	 * @return Returns the dhcpEnabled.
	 */
	public Short getDhcpEnabled(){
		return dhcpEnabled;
	}

	/**
	 * @param dhcpEnabled
	 * The dhcpEnabled to set.
	 */
	public void setDhcpEnabled(Short dhcpEnabled){
		this.dhcpEnabled = dhcpEnabled;
	}

	/**
	 * @return Returns the autocfgEnabled.
	 */
	public Short getAutocfgEnabled(){
		return autocfgEnabled;
	}

	/**
	 * @param autocfgEnabled
	 * The autocfgEnabled to set.
	 */
	public void setAutocfgEnabled(Short autocfgEnabled){
		this.autocfgEnabled = autocfgEnabled;
	}

	/**
	 * @return Returns the ipAddress.
	 */
	public String getIpAddress(){
		return ipAddress;
	}

	/**
	 * @param ipAddress
	 * The ipAddress to set.
	 */
	public void setIpAddress(String ipAddress){
		this.ipAddress = ipAddress;
	}

	/**
	 * @return Returns the subnetMask.
	 */
	public String getSubnetMask(){
		return subnetMask;
	}

	/**
	 * @param subnetMask
	 * The subnetMask to set.
	 */
	public void setSubnetMask(String subnetMask){
		this.subnetMask = subnetMask;
	}

	/**
	 * @return Returns the defGateway.
	 */
	public String getDefGateway(){
		return defGateway;
	}

	/**
	 * @param defGateway
	 * The defGateway to set.
	 */
	public void setDefGateway(String defGateway){
		this.defGateway = defGateway;
	}

	/**
	 * @return Returns the dhcpServer.
	 */
	public String getDhcpServer(){
		return dhcpServer;
	}

	/**
	 * @param dhcpServer
	 * The dhcpServer to set.
	 */
	public void setDhcpServer(String dhcpServer){
		this.dhcpServer = dhcpServer;
	}

	/**
	 * @return Returns the dnsServers.
	 */
	public String getDnsServers(){
		return dnsServers;
	}

	/**
	 * @param dnsServers
	 * The dnsServers to set.
	 */
	public void setDnsServers(String dnsServers){
		this.dnsServers = dnsServers;
	}

	/**
	 * @return Returns the primWinsSever.
	 */
	public String getPrimWinsSever(){
		return primWinsSever;
	}

	/**
	 * @param primWinsSever
	 * The primWinsSever to set.
	 */
	public void setPrimWinsSever(String primWinsSever){
		this.primWinsSever = primWinsSever;
	}

	/**
	 * @return Returns the secWinsServers.
	 */
	public String getSecWinsServers(){
		return secWinsServers;
	}

	/**
	 * @param secWinsServers
	 * The secWinsServers to set.
	 */
	public void setSecWinsServers(String secWinsServers){
		this.secWinsServers = secWinsServers;
	}

	/**
	 * @return Returns the leaseObtDate.
	 */
	public Timestamp getLeaseObtDate(){
		return leaseObtDate;
	}

	/**
	 * @param leaseObtDate
	 * The leaseObtDate to set.
	 */
	public void setLeaseObtDate(Timestamp leaseObtDate){
		this.leaseObtDate = leaseObtDate;
	}

	/**
	 * @return Returns the leaseExpDate.
	 */
	public Timestamp getLeaseExpDate(){
		return leaseExpDate;
	}

	/**
	 * @param leaseExpDate
	 * The leaseExpDate to set.
	 */
	public void setLeaseExpDate(Timestamp leaseExpDate){
		this.leaseExpDate = leaseExpDate;
	}

	/**
	 * Only the name and id are set here. Every other field stays null until its setter runs.
	 */
	public AdapterDataBean(String connectionName, String adapterId){
		this.adapterId = adapterId;
		this.connectionName = connectionName;
	}

	public boolean isEnabled(){
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled){
		this.isEnabled = isEnabled;
	}
}
