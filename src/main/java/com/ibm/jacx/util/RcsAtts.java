package com.ibm.jacx.util;

import java.util.Arrays;
import java.util.List;

/**
 * Attributes of the collector context, which are used within provider.
 * 
 */
public class RcsAtts {

	/** 
	 * Mandatory attribute.
	 * The ip address of the network device server. Example: 203.0.113.11 
	 */	
	public static final String IP_ADDRESS = "ip_address"; //$NON-NLS-1$
	/** 
	 * Mandatory attribute.
	 * The password of the user that logs in. Example: remotepassword. 
	 */
	public static final String PASSWORD = "password"; //$NON-NLS-1$
	/** 
	 * Mandatory attribute.
	 * The protocol used to access the network device. Example: ssh 
	 */
	public static final String PROTOCOL = "protocol"; //$NON-NLS-1$
	/** 
	 * Mandatory attribute.
	 * The port used by the server to listen to queries. Example: 512
	 */
	public static final String PORT = "port"; //$NON-NLS-1$

	/** 
	 * Mandatory attribute.
	 * The rcs_queries package identifier. Example: rcs_basic
	 */
	public static final String PACKAGE = "package"; //$NON-NLS-1$
	/** 
	 * Mandatory attribute.
	 * The user to log in the network device. Example: remoteuser
	 */
	public static final String USER = "user"; //$NON-NLS-1$
	/** 
	 * Optional attribute.
	 * The enable password of the user that logs in. Example: enablepassword
	 */
	public static final String ENABLE_PASSWORD = "enable_password"; //$NON-NLS-1$
	/** 
	 * Optional attribute.
	 * The session input timeout in ms. Example: 5000 ms
	 */
	public static final String TIMEOUT = "timeout"; //$NON-NLS-1$
	/** 
	 * Mandatory attribute.
	 * The network device name.  Example: XXXXXXXM21
	 */ 	
	public static final String NET_DEVICE_NAME = "net_device_name"; //$NON-NLS-1$
	/** 
	 * Mandatory attribute.
	 * The network device group.  Example: LISBON
	 */ 	
	public static final String NET_DEVICE_GROUP = "net_device_group"; //$NON-NLS-1$
	
	/** 
	 * Protocol : ssh2 
	 */ 	
	public static final String PROTOCOL_SSH_2 = "ssh2"; 
	/** 
	 * Protocol : telnet 
	 */ 	
	public static final String PROTOCOL_TELNET = "telnet"; 
	/** 
	 * File transfer : Secure Copy
	 */ 	
	public static final String SECOM = "secom"; 
	
	
	// mandatory attributes
	private static final String[] RCS_ATTS_MANDATORY = {
		IP_ADDRESS, USER, PASSWORD, PROTOCOL, PORT, PACKAGE
	};
	
	static List getMandatoryAttributes() {
		return Arrays.asList(RCS_ATTS_MANDATORY);
	}
}
