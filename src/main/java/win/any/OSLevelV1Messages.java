/*
 * Supplies the collector's description text as a one-entry resource bundle; getContents returns
 * the static key and value table, and ListResourceBundle uses it to look strings up by key.
 */
package win.any;

import java.util.ListResourceBundle;

//----------------------------------------------------------------
// Message contents for OSLevelV1.java
//----------------------------------------------------------------

public class OSLevelV1Messages extends ListResourceBundle
{
  
    private static final String COPYRIGHT = "Acme Confidential OCO Source Materials 5724-F82 (C) Copyright Acme Corp. 2003, 2004 The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

    /**
     * Same as this class's package and name, as a bundle base name must be for ResourceBundle to
     * load this class.
     */
    public static final String CLASS_NAME = "win.any.OSLevelV1Messages";

    /**
     * Key of the description entry in contents_.
     */
    public static final String description = "description";

    public Object[][] getContents()
    {
        return contents_;
    }

    /**
     * Each row pairs a String key with its text.
     */
    static private final Object[][] contents_ =
    {
		{ description, 
		  "Description: Returns the operating system name, level, service pack, "+
		  "and build level.\n"+
		  "Registry key: HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion"
		}
    } ;
}
