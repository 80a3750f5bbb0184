/*
 * Serves the collector's message text as a ListResourceBundle, where getContents hands back the
 * static contents_ table of key and text pairs, with description as the only key.
 */
package win.any;

import java.util.ListResourceBundle;

/**
 * The messages needed by the WIN_DHCP_CLIENT_CONFIG_V2 collector.
 *
 */


public class DhcpClientConfigV2Messages extends ListResourceBundle{
	private static final String COPYRIGHT = "Acme Confidential OCO Source Materials " +
	"5724-F82 (C) Copyright Acme 2004 " +
	"The source code for this program is not published or otherwise divested " +
	"of its trade secrets, irrespective of what has been deposited with the " + "U.S. Copyright Office.";

	/**
	 * Fully qualified name of this bundle, in the form a ResourceBundle lookup takes as its base
	 * name.
	 */
	public static final String CLASS_NAME = "win.any.DhcpClientConfigV2Messages";

	public Object[][] getContents(){
		return contents_;
	}

	/**
	 * Key under which contents_ stores the description text.
	 */
	public static final String description = "description";

	private static final Object[][] contents_ =
	{ {description, "Description: This collector gathers information about " +
		"the DHCP client configuration.\n" +
		"Utility: winregistry\n"}
	};
}
