package win.any;

import java.util.ListResourceBundle;

/**
 * Message resources for the PartitionV1 collector.
 */

public class PartitionV1Messages extends ListResourceBundle
{
    private static final String COPYRIGHT =
    "IBM Confidential OCO Source Materials " +
    "5724-F82 " +
    "(C) Copyright IBM Corp. 2003, 2004 " +
    "The source code for this program is not published " +
    "or otherwise divested of its trade secrets, irrespective " +
    "of what has been deposited with the U.S. Copyright Office.";

    /**
     * This must equal the fully qualified class name for lookups by this constant to find the
     * bundle.
     */
    public static final String CLASS_NAME = "win.any.PartitionV1Messages";

    //
    // Message keys.
    //
    public static final String description = "description";
    /**
     * Each key equals its own text, and each message text begins with that same key.
     */
    public static final String HCVWA0130E = "HCVWA0130E";
    public static final String HCVWA0131E = "HCVWA0131E";
    public static final String HCVWA0132E = "HCVWA0132E";
    public static final String HCVWA0133E = "HCVWA0133E";

	/**
     * This method returns an array of key value pairs.
     *
     * @return the array of key value pairs.
	 */
    public Object[][] getContents() {
            // The shared static array is returned as it is, so callers should treat it as
            // read-only.
            return contents_;
    }

    //
    // Replaceable parameters, if any. Parameters use a
    // {<number>} pattern. For example {0} is the first replaceable parameter.
    // See java.text.MessageFormat and java.text.ChoiceFormat for some
    // details on using variable parameters in messages.
    //
    private static final Object[][] contents_ = {
        { description, "Description: This collector returns the drive letter, drive type, " +
                       "file system type, and drive size in bytes for each " +
                       "drive on the system.\nCommand: PartInfo.exe\n"},

        { HCVWA0130E, "HCVWA0130E An error occurred determining the buffer size required." },
        { HCVWA0131E, "HCVWA0131E An error occurred obtaining the logical drive letter names." },
        { HCVWA0132E, "HCVWA0132E An error occurred obtaining the size of the logical drive." },
        { HCVWA0133E, "HCVWA0133E An error occurred setting the mode of standard output to binary." },
    }; // End of contents_.
} // End of PartitionV1Messages.
