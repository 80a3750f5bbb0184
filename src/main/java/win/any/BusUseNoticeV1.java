/*
 * Reads the Windows logon legal-notice caption and text and the DisableCAD flag from the local
 * machine registry and reports them as one row of a single-table collector result. getTables
 * builds the table schema from TABLE_DEFINITION, and executeV2 turns that schema into a header row
 * of column names before reading the registry. The os.name property picks the key: otherwise the
 * policies key is read first, with a fallback to the Winlogon key, while any name containing NT
 * reads Winlogon directly. Registry failures replace the whole result with a single error message.
 */
package win.any;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.sql.Types;
import java.util.Vector;

import win.utils.NoSuchKeyException;
import win.utils.NoSuchValueException;
import win.utils.RegistryException;
import win.utils.RegistryKey;

public class BusUseNoticeV1 extends CollectorV2 {

    private static final String DISABLE_CAD = "DisableCAD";
    private static final String LEGAL_NOTICE_TEXT = "LegalNoticeText";
    private static final String LEGAL_NOTICE_CAPTION = "LegalNoticeCaption";
    
    private static final String rootHive = "HKEY_LOCAL_MACHINE";
    private static final String registrySubkey1 = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Policies\\system";
    private static final String registrySubkey2 = "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Winlogon";

    private static final int RELEASE = 6;
    private static final String[] TABLENAME = new String[] { "WIN_BUSUSENOTICE_V1" };
    private static final String DESCRIPTION = "Description: Collects the values for "
        + LEGAL_NOTICE_CAPTION + ", " + LEGAL_NOTICE_TEXT + ", and " + DISABLE_CAD
        + " from the registry from " + rootHive + "\\" + registrySubkey1 + " or " + registrySubkey2;
    /**
     * Each entry is parallel to TABLENAME, so index i here describes the columns of table i;
     * ENABLED is derived from DisableCAD rather than copied from it.
     */
    private static final CollectorTable.Column[][] TABLE_DEFINITION = new CollectorTable.Column[][] { {
        new CollectorTable.Column("LEGAL_NOTICE_CAPTION", Types.VARCHAR, 1024),
        new CollectorTable.Column("LEGAL_NOTICE_TEXT", Types.VARCHAR, 1024),
        new CollectorTable.Column("ENABLED", Types.SMALLINT, 0), } };
    private static final String[] COMPATIBLE_OS = new String[] { "WINDOWS" };
    
    /**
     * Taken from the runtime class, so a subclass reports its own name in the unhandled-exception
     * message.
     */
    private final String COLLECTOR_NAME = this.getClass().getName();
    private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
    private static final String EXECUTE_METHOD_NAME = "executeV2()";

	public String[] getCompatibleOS() {
		return COMPATIBLE_OS;
	}
	
	/**
	 * Builds new tables on every call, adding columns in TABLE_DEFINITION order; executeV2 relies
	 * on that order for both the header and the data row.
	 */
	public CollectorTable[] getTables() {
		CollectorTable[] retval = new CollectorTable[TABLENAME.length];
		for (int i = 0; i < TABLENAME.length; i++) {
			retval[i] = new CollectorV2.CollectorTable(TABLENAME[i]);
			for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
				retval[i].addColumn(TABLE_DEFINITION[i][j]);
			} // end of for (int j=0; j<TABLE_DEFINITION[i].length; j++)
		} // end of for (int i=0; i<TABLENAME.length; i++)
		return retval;
	}
	
	public int getReleaseNumber() {
		return RELEASE;
	}
	
	public String getDescription() {
		return DESCRIPTION;
	}
	
	public Vector getParameters() {
		return new Vector();
	}

    public Message[] executeV2() {
    	entry(this, EXECUTE_METHOD_NAME);
    	boolean error = true;
        // One message per table; each message starts with a header row of column names taken from
        // getTables.
        Message[] messages = new Message[TABLENAME.length];
        Vector[] cols = new Vector[TABLENAME.length];
    	CollectorTable[] tables = getTables();
        for (int i = 0; i < TABLENAME.length; i++) {
            messages[i] = new Message(TABLENAME[i]);
            cols[i] = tables[i].getColumns();
            String[] col = new String[cols[i].size()];
            for (int j = 0; j < cols[i].size(); j++) {
                col[j] = ((CollectorV2.CollectorTable.Column) cols[i].elementAt(j)).getName();
            } // end of for (int j = 0; j<cols[i].size();j++)
            messages[i].getDataVector().addElement(col);
        }

        RegistryKey registryKey = null;
        // Slots follow the column order: caption, text, then the ENABLED flag.
        Object row[] = new Object[3];
        boolean registryOnNT = System.getProperty("os.name").indexOf("NT") != -1;
        String result;
        String str = null;
        // Starts true so the later check passes unless a probe proves the key absent.
        boolean exists = true;
        try {
        	
        	if (!registryOnNT) {
	            registryKey = new RegistryKey(rootHive + "\\" + registrySubkey1);
	            // The DisableCAD value read here from the policies key stays in result even when
	            // the code falls back to Winlogon below, so on this branch ENABLED always reflects
	            // the policies key.
	            result = getRegistryStringValue(registryKey, DISABLE_CAD);
	            exists = exists(registryKey);
				// Falls back when the policies key is missing, or when either its caption or its
				// text is missing or blank.
				if (!exists || !containsLegalNotice(registryKey)) {
					registryKey = new RegistryKey(rootHive + "\\" + registrySubkey2);
					exists = exists(registryKey);
				} // end of if(!exists || !containsLegalNotice(registryKey))
        	} // end of if (!registryOnNT)
			else {
				// registry on Asset is Windows NT
	            registryKey = new RegistryKey(rootHive + "\\" + registrySubkey2);
	            result = getRegistryStringValue(registryKey, DISABLE_CAD);
	            exists = exists(registryKey);
			} // end of else (registryOnNT)
			
            // A row is built if the chosen key exists or a DisableCAD value was found; otherwise
            // only a warning is logged, error stays true, and the result holds just the header
            // row.
            if (exists || result != null) { 
                for (int i = 0; i < 3; i++) {
                    String name = "";
                    if (i == 0) {
                        name = LEGAL_NOTICE_CAPTION;
                    } else if (i == 1) {
                        name = LEGAL_NOTICE_TEXT;
                    } else {
                        name = DISABLE_CAD;
                    }
                    // Caption and text come from whichever key was chosen above; a missing value
                    // yields null in the row.
                    String s = getRegistryStringValue(registryKey, name);
                    if (i == 2) {
                    	// DisableCAD has a default value of 0 which means enabled
                        str = result;
                        if (str == null) {
                            row[i] = new Short((short) 1);
                            continue;
                        } // end of if(str == null)
                        try {
                            int k = -1;
                            // Strips a hex prefix, so "0x00000001" becomes "00000001", parses to 1
                            // and gives ENABLED 0, while "0" gives ENABLED 1.
                            if ((k = str.indexOf('x')) != -1) {
                                str = str.substring(k + 1, str.length());
                            }
                            k = Integer.parseInt(str, 16);
                            // Only 0 and 1 set the slot; another parsed value such as 2 leaves
                            // row[2] null.
                            if (k == 0) {
                                row[i] = new Short((short) 1);
                            }
                            else if (k == 1) {
                                row[i] = new Short((short) 0);
                            }
                        } // end of try
                        catch (NumberFormatException e) {
                            // Text that is not valid hex is reported as ENABLED 0.
                            row[i] = new Short((short) 0);
                        } // end of try - catch
                    } else {
                        row[i] = s;
                    } // end of if(i == 2)
                }
                error = false;
            } // end of if(exists || result != null)
            else { 
            	logMessage("HCVHC0019W", COMMON_MESSAGE_CATALOG, 
						"The registry key {0} was not found in the Windows registry.", 
						new Object[] {registryKey.getFullName()});
            } // end of else
        } // end of try
        catch (RegistryException e) {
        	stackTrace(e, this, EXECUTE_METHOD_NAME);
            // Replaces the header-only messages with a single error message; error is still true,
            // so no row is appended.
            messages = new Message[] { errorMessage(e) };
        } // end of try - catch
        catch (Exception e) {
        	stackTrace(e, this, EXECUTE_METHOD_NAME);
            messages = new Message[] { errorMessage(
            		"HCVHC0000E", 
            		COMMON_MESSAGE_CATALOG,
					"The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}",
					new Object[] {COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()}) };
        } // end of try - catch
        // The row is appended after the header only when it was fully built.
        if (!error) {
        	messages[0].getDataVector().addElement(row);
        }
    	exit(this, EXECUTE_METHOD_NAME);
        return messages;
    }
    
    /**
     * Returns null, after logging a warning, when the key or value is missing; any other
     * RegistryException propagates to executeV2.
     */
    private String getRegistryStringValue(RegistryKey registryKey, String valueName) throws RegistryException {
        String s = null;
        try { 
            s = registryKey.getStringValue(valueName);
        } catch (NoSuchKeyException e) { 
        	logMessage("HCVHC0019W", COMMON_MESSAGE_CATALOG, 
						"The registry key {0} was not found in the Windows registry.", 
						new Object[] {registryKey.getFullName()});
        } catch (NoSuchValueException e) { 
        	logMessage("HCVHC0020W", COMMON_MESSAGE_CATALOG, 
						"The value {0} does not exist for the key {1} in the Windows registry.", 
						new Object[] {valueName, registryKey.getFullName()});
        } // end of try - catch
		    return s;
    }

    /**
     * Counting subkeys serves only as a probe: NoSuchKeyException means the key is absent, and any
     * other exception propagates to the caller.
     */
    private boolean exists(RegistryKey registryKey) throws Exception {
        boolean returnStatus = true;
		try {
			registryKey.getNumberSubkeys();
		} catch (NoSuchKeyException e) {
			returnStatus = false;
		}
        return returnStatus;
    }

    /**
     * True only when both caption and text exist and are non-blank after trimming; a missing key
     * or value gives false.
     */
    private boolean containsLegalNotice(RegistryKey registryKey) throws Exception {
        boolean returnStatus = true;
		try {
			String s = registryKey.getStringValue(LEGAL_NOTICE_CAPTION);
			returnStatus &= (s != null && s.trim().length() > 0 );
			s = registryKey.getStringValue(LEGAL_NOTICE_TEXT);
			returnStatus &= (s != null && s.trim().length() > 0 );
		} catch (NoSuchKeyException e) {
			returnStatus = false;
		} catch (NoSuchValueException e) {
			returnStatus = false;
		}
        return returnStatus;
    }
}
