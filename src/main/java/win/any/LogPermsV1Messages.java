/*
 * Holds the English texts for a Windows event log file-permission check as a ListResourceBundle.
 * Static String constants act as lookup keys, and getContents hands the key/text table to the
 * ResourceBundle machinery, which finds a text by its key. Most texts carry {0} or {1}
 * placeholders for values such as a file name.
 */
package win.any;

import java.util.ListResourceBundle;

public class LogPermsV1Messages extends java.util.ListResourceBundle
{
	private final static String COPYRIGHT = "Acme Confidential OCO Source Materials 5724-F82 " +
			"(C) Copyright Acme Inc. 2003, 2004 The source code for this program is not " +
			"published or otherwise divested of its trade secrets, irrespective of what has " +
			"been deposited with the U.S. Copyright Office.";
	
	/**
	 * Equals this class's fully qualified name, the form ResourceBundle.getBundle accepts as a
	 * base name.
	 */
	public final static String CLASS_NAME = "win.any.LogPermsV1Messages";
	
	// The key to each message is a unique String of this format HCxxxNNNNt 
	
	public static final String 	description = "description";	
	/**
	 * Each key's value equals its own name, and each matching text starts with that key, so the
	 * key appears in the printed message.
	 */
	public static final String	HCVWA0080E = "HCVWA0080E";
	public static final String	HCVWA0081E = "HCVWA0081E";
	public static final String	HCVWA0082E = "HCVWA0082E";
	public static final String	HCVWA0083E = "HCVWA0083E";
	public static final String	HCVWA0084E = "HCVWA0084E";
	public static final String	HCVWA0085E = "HCVWA0085E";
	public static final String	HCVWA0086E = "HCVWA0086E";
	public static final String	HCVWA0087E = "HCVWA0087E";
	public static final String	HCVWA0088W = "HCVWA0088W";
	public static final String	HCVWA0089W = "HCVWA0089W";
	
	/**
	 * Returns the shared static table itself, not a copy; ListResourceBundle reads it to build its
	 * key lookup.
	 */
	public Object[][] getContents()
    {
       return contents_;
    }
    /**
     * Each row is a {key, text} pair. The description text joins three lines with \n, and its
     * doubled backslashes print as single ones in the registry path.
     */
    private static final Object[][] contents_=
    {
    	{description, 
    		"Description: Returns the name of the file and the file permissions.\n" +
    		"Registry key: HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\Eventlog\n" +
    		"Command: FilePerms.exe"},
    	{HCVWA0080E, "HCVWA0080E An unknown environment variable {0} was found in the log file path specified in the registry."},
    	{HCVWA0081E, "HCVWA0081E An error occurred obtaining the {0} object while retrieving file permissions for file: {1}."},
    	{HCVWA0082E, "HCVWA0082E An out of memory condition occurred when processing object {0} while getting the file permissions for file: {1}."},
    	{HCVWA0083E, "HCVWA0083E A security descriptor without a DACL was found while getting the file permissions for file: {0}."},
    	{HCVWA0084E, "HCVWA0084E Incorrect SID encountered while obtaining the file permissions for file {0}."},
    	{HCVWA0085E, "HCVWA0085E Unknown ACE type encountered while obtaining the file permissions for file: {0}."},
    	{HCVWA0086E, "HCVWA0086E An error occurred retrieving the account name while obtaining file permissions for file {0}."},
    	{HCVWA0087E, "HCVWA0087E The RPC server was not available while getting file permissions for file: {0}."},
    	{HCVWA0088W, "HCVWA0088W Invalid log file name : {0}."},
    	{HCVWA0089W, "HCVWA0089W Error occurred while processing Registry to get the file name for {0} log."}
    };
}
