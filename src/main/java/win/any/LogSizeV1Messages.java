/*
 * Supplies the text, keyed by message identifier, that LogSizeV1 looks up for its description and
 * its three collector-specific errors; it is found because LogSizeV1 names its catalog by
 * appending "Messages" to its own class name.
 */
package win.any;

import java.util.ListResourceBundle;

/**
 * This is the message catalog for the LogSizeV1 collector 
 **/
public class LogSizeV1Messages extends ListResourceBundle
{
   private final static String COPYRIGHT = "Example Corp Confidential "  +
                                           "OCO Source Materials " +
                                           "5724-F82 " +
                                           "(C) Copyright Example Corp. 2003, 2004 " +
                                           "The source code for this program is not published or " + 
                                           "otherwise divested of its trade secrets, " + 
                                           "irrespective of what has been deposited with the U.S. Copyright Office.";

   /**
    * Equals the catalog name LogSizeV1 builds from its class name, so it must change if either
    * class is renamed or moved.
    */
   public static final String CLASS_NAME = "win.any.LogSizeV1Messages";
   
   // description
   public static final String description =                                "description";
   
   // Local message identifiers
   public static final String HCVWA0090E =                                "HCVWA0090E";
   /**
    * Raised by executeV2 when MaxSize is not valid hexadecimal.
    */
   public static final String HCVWA0091E =                                "HCVWA0091E";
   /**
    * Raised by executeV2 when a Retention value other than 0xffffffff cannot be read as
    * hexadecimal.
    */
   public static final String HCVWA0092E =                                "HCVWA0092E";
   
   
   public Object[][] getContents()
   {
      return contents;
   }

   /**
    * Each entry's text repeats its own key at the start; in HCVWA0090E, {0} receives the unknown
    * variable name that executeV2 passes.
    */
   private final static Object[][] contents = {                                       
       { description,       "Description: Retrieves the log file information for the Application, System, and Security logs. Uses the registry key for each type of log in HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\Eventlog." },  
       { HCVWA0090E,        "HCVWA0090E An unknown environment variable {0} was found in the log file path specified in the registry." },
       { HCVWA0091E,        "HCVWA0091E An error occurred while processing the MaxSize value." },
       { HCVWA0092E,        "HCVWA0092E An error occurred while processing the Retention value." }

   };
}
