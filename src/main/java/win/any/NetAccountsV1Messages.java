/*
 * Supplies the English message text for a Windows account-settings collector as a
 * ListResourceBundle. Public string constants act as lookup keys, and contents_ pairs each key
 * with its text. A caller fetches a string by key through the ResourceBundle API, which reads the
 * pairs from getContents. Texts with {0} or {1} placeholders expect their arguments to be filled
 * in by message formatting.
 */
package win.any;

import java.util.ListResourceBundle;

/**
 * This resource bundle defines the messages used by the Microsoft Windows Net Accounts Version 1 collector.
 */
public class NetAccountsV1Messages extends ListResourceBundle
{
    private final static String       COPYRIGHT  = "Northwind Confidential OCO Source Materials 5724-F82 (C) Copyright Northwind Software 2003, 2004 The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office."; //$NON-NLS-1$

    /**
     * Holds this class's fully qualified name, the base name that ResourceBundle.getBundle needs
     * to load this bundle.
     */
    public final static String        CLASS_NAME                                                    = "win.any.NetAccountsV1Messages"; //$NON-NLS-1$

    /**
     * Keys the collector's summary of what it gathers and from which command and registry key,
     * rather than a numbered message.
     */
    public final static String description = "description"; //$NON-NLS-1$
    
    /**
     * Each key string is repeated at the start of its own message text, so the formatted output
     * carries its identifier.
     */
    public final static String HCVWA0110E = "HCVWA0110E"; //$NON-NLS-1$
    public final static String HCVWA0111W = "HCVWA0111W"; //$NON-NLS-1$
    public final static String HCVWA0112W = "HCVWA0112W"; //$NON-NLS-1$
    public final static String HCVWA0113W = "HCVWA0113W"; //$NON-NLS-1$
    public final static String HCVWA0114E = "HCVWA0114E"; //$NON-NLS-1$
    public final static String HCVWA0115E = "HCVWA0115E"; //$NON-NLS-1$
    public final static String HCVWA0116E = "HCVWA0116E"; //$NON-NLS-1$
    public final static String HCVWA0117E = "HCVWA0117E"; //$NON-NLS-1$

    // contents for the class
    static private final Object contents_[][] = { 

      // Collector information
      {description,
       "Description: Collects account settings, including the password settings.\n" +
       "Command: GetNetAccounts.exe\n" +
       "Registry key: HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows NT\\CurrentVersion\\Winlogon."},

      {HCVWA0114E, "HCVWA0114E An error occurred while collecting password age information. The GetNetAccounts command encountered an access denied error in the NetUserModalsGet call."},
     
      {HCVWA0115E, "HCVWA0115E An error occurred while collecting account lockout information. The GetNetAccounts command encountered an access denied error in the NetUserModalsGet call."},
      	     
      {HCVWA0116E, "HCVWA0116E An error occurred while collecting password age information. The GetNetAccounts command encountered a data buffer error in the NetUserModalsGet call."},
     
      {HCVWA0117E, "HCVWA0117E An error occurred while collecting account lockout information. The GetNetAccounts command encountered a data buffer error in the NetUserModalsGet call."},
      	     

        {HCVWA0110E, "HCVWA0110E An error occurred obtaining the {0} information using the GetNetAccounts command. " +
            		"The NetUserModalsGet function was unable to access the requested information."},
       
        {HCVWA0111W, "HCVWA0111W The registry key {0} was not found in the Windows registry."},
       
        {HCVWA0112W, "HCVWA0112W The value {0} does not exist for the key {1} in the Windows registry."},

        {HCVWA0113W, "HCVWA0113W An error occurred while attempting to read the value {0} for the key {1} in " +
        			"the Windows registry."},

    };

    /**
     * ResourceBundle calls this to build its key-to-text lookup, so the order of the pairs in
     * contents_ does not affect lookups by key.
     */
    public Object[][] getContents()
    {
      // Returns the shared array itself, not a copy, so any caller that changes it alters this
      // bundle's source data.
      return contents_;
    }
}
