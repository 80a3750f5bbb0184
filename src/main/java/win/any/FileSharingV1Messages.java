/*
 * Supplies the English text for a collector that reports on each shared folder of a host, as a
 * Java resource bundle. Public string constants serve as lookup keys, and getContents hands the
 * key and text pairs to ListResourceBundle, which answers lookups by those keys. Most message
 * texts carry numbered placeholders such as {0} that callers fill in.
 */
package win.any;

import java.util.ListResourceBundle;

public class FileSharingV1Messages extends ListResourceBundle {
    private static final String COPYRIGHT = "Acme Confidential OCO Source Materials 5724-F82 (C) Copyright Acme Corp. 2004 The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office."; //$NON-NLS-1$

    /**
     * Equals the package plus the class name, so it can serve as the base name when loading this
     * bundle.
     */
    public static final String CLASS_NAME = "win.any.FileSharingV1Messages"; //$NON-NLS-1$

	/* Messages */

    public static final String description = "description"; //$NON-NLS-1$
    /**
     * Each key's value equals its own name, which is also the prefix of its message text.
     */
    public static final String HCVWA0240W = "HCVWA0240W"; //$NON-NLS-1$
    public static final String HCVWA0241W = "HCVWA0241W"; //$NON-NLS-1$
    public static final String HCVWA0242W = "HCVWA0242W"; //$NON-NLS-1$
    public static final String HCVWA0243E = "HCVWA0243E"; //$NON-NLS-1$

    /* Contents */

    private static final Object[][] contents_ = {

	/* Description */
	{ description, "Description: This collector retrieves information about each shared folder on a host computer.\nCommand: FileSharing.exe\n" }, //$NON-NLS-1$

	/* Messages */
	{ HCVWA0240W, "HCVWA0240W An error occurred while running the {0} API in the {1} executable file for the folder {2}. The following system error code was returned: {3}." }, //$NON-NLS-1$
	{ HCVWA0241W, "HCVWA0241W A security descriptor without a DACL was found in the {0} executable file while getting the access permissions for folder {1}." }, //$NON-NLS-1$
	{ HCVWA0242W, "HCVWA0242W Unknown ACE type encountered in the {0} executable file while obtaining the access permissions for folder {1}." }, //$NON-NLS-1$
	{ HCVWA0243E, "HCVWA0243E Required parameter {0} is either not passed to the executable FileSharing.exe or contains no value." }, //$NON-NLS-1$

    };

    /**
     * Returns the same static array on every call; each row holds a key followed by its text.
     */
    public Object[][] getContents() {
	return contents_;
    }

}
