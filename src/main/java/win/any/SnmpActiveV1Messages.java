/*
 * Resource bundle holding the text for the "description" key and for HCVWA0170W, the warning
 * SnmpActiveV1 logs when the ValidCommunities registry key is missing. getContents returns the key
 * and text pairs that the bundle lookup searches.
 */
package win.any;

import java.util.ListResourceBundle;

public class SnmpActiveV1Messages extends ListResourceBundle
{
  private static final String COPYRIGHT =
    "Example Confidential OCO Source Materials "
    + "5724-F82 (C) Copyright Example Corp. 2003, 2004 "
    + "The source code for this program is not published or otherwise divested "
    + "of its trade secrets, irrespective of what has been deposited with "
    + "the U.S. Copyright Office.";
    
  
  
  /**
   * Matches the catalog name SnmpActiveV1 builds from its class name plus "Messages".
   */
  public static final String CLASS_NAME = "win.any.SnmpActiveV1Messages";
  
  
  public static final String description = "description";
  public static final String HCVWA0170W = "HCVWA0170W";
  
  public Object[] [] getContents()
  {
    return contents_;
  }
  
  /**
   * In HCVWA0170W's text, {0} receives the full registry key path.
   */
  private static final Object [] [] contents_ =
  {
    {description,
     "Description: Returns indication if 'public' and 'private' in the SNMP Registry sub key exist."
     + "\nKey: HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\SNMP\\Parameters\\ValidCommunities."}, 
     
      {  /* HCVWA0170W */
         HCVWA0170W, 
         "HCVWA0170W The {0} registry key does not exist."
      }
  };
}
