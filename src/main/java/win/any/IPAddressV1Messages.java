package win.any;

import java.util.ListResourceBundle;

/**
 * Messages supported by IP address collector.
 */
public class IPAddressV1Messages extends ListResourceBundle {
    
    private static final String COPYRIGHT = "Example Corp. Confidential Source Materials. "
	    + "All rights reserved.";

    public static final String CLASS_NAME = IPAddressV1Messages.class.getName();
    
    //------------------------
    // MESSAGE IDs
    //------------------------
    public static final String description = "description";
    
    //------------
    // Messages.
    //------------
    public Object[][] getContents() {
        // The single entry, keyed by description, holds the same text as DESCRIPTION in
        // IPAddressV1. They are separate copies, so a change to one must also be made to the
        // other.
        return contents_;
    }

    /**
     * These are the static definitions for the messages used by the IP address collector.
     */
    static final private Object[][] contents_ = {

        {
            description,
"Description: Collects the information regarding the IP Addresses configured on the client machine.\n" +
"Command: GetIPAddresses.exe\n"
        }
        
    };

}
