/*
 * A resource bundle that maps a single key, "description", to the collector's English description
 * text.
 */
package win.any;

import java.util.ListResourceBundle;

public class OracleQueriesV1Messages extends ListResourceBundle {

    private static final String COPYRIGHT = "Sample Vendor Confidential OCO Source Materials 5724-F82 (C) Copyright Sample Vendor Ltd. 2005 The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

    /**
     * Fully qualified name of this class, usable as the base name for ResourceBundle.getBundle.
     */
    public static final String CLASS_NAME = "win.any.OracleQueriesV1Messages";

    /**
     * The key's name and its value are the same string, so lookups can use either this constant or
     * the literal.
     */
    public static final String description = "description";

    /**
     * @see java.util.ListResourceBundle#getContents()
     */
    public Object[][] getContents() {
        return contents_;
    } // getContents()

    /**
     * A single key/value pair; ListResourceBundle builds its lookup from this array through
     * getContents().
     */
    private static final Object[][] contents_ = {
        { description, "Description: Sends structured queries to running Oracle instances and " +
            "checks for keywords in listener.ora and sqlnet.ora files." },

    };

} // OracleQueriesV1Messages
