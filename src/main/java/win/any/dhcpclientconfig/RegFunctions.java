package win.any.dhcpclientconfig;

import any.common.Logger;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;

import java.sql.Timestamp;

import win.utils.regadapter.HandleNotClosedException;
import win.utils.regadapter.KeyNotRetrievedException;
import win.utils.regadapter.RegistryAdapter;
import win.utils.regadapter.SubkeysNotRetrievedException;
import win.utils.regadapter.ValueNotRetrievedException;
import win.utils.regadapter.WrongDataTypeException;

/**
 * This class contains the routines and functions needed to read
 * the collector's information from the registry using the
 * RegistryAdapter class, including any translation of the data.
 * All keys are read from HKEY_LOCAL_MACHINE (root key 4).
 */

public class RegFunctions {

	//Private Constants used to hard-code values into the regfunctions class
	private static final String DHCP_OPTIONS_KEY_NAME = "SYSTEM\\CurrentControlSet" +
														"\\Services\\Dhcp" +
														"\\Parameters\\Options";
	private static final String WIN_REGISTRY_MESSAGE_CATALOG = "win.utils.WinRegistryMessages";														
	/**
	 * Values stored in the Short flags: 1 for true and 0 for false.
	 */
	private static final short TRUE = 1;
	private static final short FALSE = 0;

	//Private Member Fields that make up RegFunctions
	private CollectorV2 collector = null;
	private Logger log = null;

	/**
	 * Constructor for all RegFunctions objects, to be called by the implementation classes
	 **/
	public RegFunctions(CollectorV2 collector){
		// The collector must also be a Collector, because catalogue messages are logged through a
		// cast to Collector. Any other type fails there with a ClassCastException.
		this.collector = collector;
		log = Logger.getInstance();
	}

	/**
	 * Routine to load in a value at a specific location in the registry
	 * and return it as a string to the caller.
	 *
	 * @param keyName - name of the key you are trying to retrieve.
	 * The prefix HKLM\ is automatically added to this parameter, so
	 * using the inital prefix would only cause this variable to
	 * search for the non-existent key HKLM\HKLM\.
	 *
	 * @param valueName - name of the value to be obtained at
	 * the key indicated by keyName.
	 *
	 * @param required - "1" if this value is required by the
	 * collector. used for logging purposes.
	 *
	 * @return String representation of the value
     */
	public String getRegValueAsString(String keyName, String valueName, String required){
		// Returns null when the value cannot be read. required is only compared when the value is
		// missing, and must then be non-null. A missing key is always logged as an error with a
		// catalogue message, whatever required says. A wrong data type is only logged.
		RegistryAdapter adapth = new RegistryAdapter();
		String value = null;
		try{
			adapth.loadData(RegistryAdapter.HKEY_LOCAL_MACHINE, keyName, valueName);
			value = adapth.getDataAsString();
		} catch (ValueNotRetrievedException e1){
			if (required.equals("1")){
				log.error("The " + valueName + " value does not exist for the HKLM\\" + keyName +
						" key.");
				((Collector) collector).logMessage("HCVWU0001E", WIN_REGISTRY_MESSAGE_CATALOG,
						"The value {0} does not exist for the key {1} in the Windows registry.",
						new Object[] { valueName, keyName });
			}
			else
				log.info("The " + valueName + " value does not exist for the HKLM\\" + keyName +
						" key.");
		} catch (KeyNotRetrievedException e3){
			log.error("The " + valueName + " value does not exist for the HKLM\\" + keyName +
					" key.");
			((Collector) collector).logMessage("HCVWU0000E", WIN_REGISTRY_MESSAGE_CATALOG,
					"The registry key {0} was not found in the Windows registry.",
					new Object[] { keyName });
		} catch (WrongDataTypeException e4){
			log.error("Wrong data type of the " + valueName + " value. " +
				"(key: HKLM\\" + keyName + ")");
		} catch (HandleNotClosedException e5){}

		// A HandleNotClosedException is ignored, so any value read before it is still returned.
		return value;
	}

	/**
	 * Routine to load in a value at a specific location in the registry
	 * and return it as a string array to the caller.
	 *
	 * @param keyName - name of the key you are trying to retrieve.
	 * The prefix HKLM\ is automatically added to this parameter, so
	 * using the inital prefix would only cause this variable to
	 * search for the non-existent key HKLM\HKLM\.
	 *
	 * @param valueName - name of the value to be obtained at
	 * the key indicated by keyName.
	 *
	 * @param required - "1" if this value is required by the
	 * collector. used for logging purposes.
	 *
	 * @return String array representation of the value
     */
	public String[] getRegValueAsStrArray(String keyName, String valueName, String required){
		// Follows the same rules as getRegValueAsString and returns null when the value is
		// unreadable. The array may also be empty, which getOptionData treats like null.
		RegistryAdapter adapth = new RegistryAdapter();
		String[] value = null;
		try{
			adapth.loadData(RegistryAdapter.HKEY_LOCAL_MACHINE, keyName, valueName);
			value = adapth.getDataAsStringsArray();
		} catch (ValueNotRetrievedException e1){
			if (required.equals("1")){
				log.error("The " + valueName + " value does not exist for the HKLM\\" + keyName +
						" key.");
				((Collector) collector).logMessage("HCVWU0001E", WIN_REGISTRY_MESSAGE_CATALOG,
						"The value {0} does not exist for the key {1} in the Windows registry.",
						new Object[] { valueName, keyName });
			}
			else
				log.info("The " + valueName + " value does not exist for the HKLM\\" + keyName +
						" key.");
		} catch (KeyNotRetrievedException e3){
			log.error("The " + valueName + " value does not exist for the HKLM\\" + keyName +
					" key.");
			((Collector) collector).logMessage("HCVWU0000E", WIN_REGISTRY_MESSAGE_CATALOG,
					"The registry key {0} was not found in the Windows registry.",
					new Object[] { keyName });
		} catch (WrongDataTypeException e4){
			log.error("Wrong data type of the " + valueName + " value. " +
				"(key: HKLM\\" + keyName + ")");
		} catch (HandleNotClosedException e5){}

		return value;
	}

	/**
	 * Routine to load in a value at a specific location in the registry
	 * and return it as a Short to the caller.
	 *
	 * @param keyName - name of the key you are trying to retrieve.
	 * The prefix HKLM\ is automatically added to this parameter, so
	 * using the inital prefix would only cause this variable to
	 * search for the non-existent key HKLM\HKLM\.
	 *
	 * @param valueName - name of the value to be obtained at
	 * the key indicated by keyName.
	 *
	 * @param required - "1" if this value is required by the
	 * collector. used for logging purposes.
	 *
	 * @return Short representation of the value
     */
	public Short getRegValueAsShort(String keyName, String valueName, String required){
		RegistryAdapter adapth = new RegistryAdapter();
		// Starts at 0 and becomes 1 only when the data reads as true. A missing key, a missing
		// value or a wrong type all yield 0, never null.
		Short value = new Short(FALSE);
		try{
			adapth.loadData(RegistryAdapter.HKEY_LOCAL_MACHINE, keyName, valueName);
			if (adapth.getDataAsBoolean()){
				value = new Short(TRUE);
			}
		} catch (ValueNotRetrievedException e1){
			if (required.equals("1")){
				log.error("The " + valueName + " value does not exist for the HKLM\\" + keyName +
						" key.");
				((Collector) collector).logMessage("HCVWU0001E", WIN_REGISTRY_MESSAGE_CATALOG,
						"The value {0} does not exist for the key {1} in the Windows registry.",
						new Object[] { valueName, keyName });
			}
			else
				log.info("The " + valueName + " value does not exist for the HKLM\\" + keyName +
						" key.");
		} catch (KeyNotRetrievedException e3){
			log.error("The " + valueName + " value does not exist for the HKLM\\" + keyName +
					" key.");
			((Collector) collector).logMessage("HCVWU0000E", WIN_REGISTRY_MESSAGE_CATALOG,
					"The registry key {0} was not found in the Windows registry.",
					new Object[] { keyName });
		} catch (WrongDataTypeException e4){
			log.error("Wrong data type of the " + valueName + " value. " +
				"(key: HKLM\\" + keyName + ")");
		} catch (HandleNotClosedException e5){}

		return value;
	}

	/**
	 * Routine to load in a value at a specific location in the registry
	 * and return it as a int to the caller.
	 *
	 * @param keyName - name of the key you are trying to retrieve.
	 * The prefix HKLM\ is automatically added to this parameter, so
	 * using the inital prefix would only cause this variable to
	 * search for the non-existent key HKLM\HKLM\.
	 *
	 * @param valueName - name of the value to be obtained at
	 * the key indicated by keyName.
	 *
	 * @param required - "1" if this value is required by the
	 * collector. used for logging purposes.
	 *
	 * @return Integer representation of the value
     */
	public int getRegValueAsInt(String keyName, String valueName, String required){
		RegistryAdapter adapth = new RegistryAdapter();
		// Returns 0 on any read failure, so a stored 0 and a failed read look the same to callers.
		int value = 0;
		try{
			adapth.loadData(RegistryAdapter.HKEY_LOCAL_MACHINE, keyName, valueName);
			value = adapth.getDataAsInt();
		} catch (ValueNotRetrievedException e1){
			if (required.equals("1")){
				log.error("The " + valueName + " value does not exist for the HKLM\\" + keyName +
						" key.");
				((Collector) collector).logMessage("HCVWU0001E", WIN_REGISTRY_MESSAGE_CATALOG,
						"The value {0} does not exist for the key {1} in the Windows registry.",
						new Object[] { valueName, keyName });
			}
			else
				log.info("The " + valueName + " value does not exist for the HKLM\\" + keyName +
						" key.");
		} catch (KeyNotRetrievedException e3){
			log.error("The " + valueName + " value does not exist for the HKLM\\" + keyName +
					" key.");
			((Collector) collector).logMessage("HCVWU0000E", WIN_REGISTRY_MESSAGE_CATALOG,
					"The registry key {0} was not found in the Windows registry.",
					new Object[] { keyName });
		} catch (WrongDataTypeException e4){
			log.error("Wrong data type of the " + valueName + " value. " +
				"(key: HKLM\\" + keyName + ")");
		} catch (HandleNotClosedException e5){}

		return value;
	}

	/**
	 * Routine to load the subkeys found at a location in the Registry into a string array
	 *
	 * @param keyName - key in the registry to load the subkeys from.
	 * The prefix HKLM\ is automatically added to this parameter, so
	 * using the inital prefix would only cause this variable to
	 * search for the non-existent key HKLM\HKLM\.
     */
	public String[] getRegSubKeys(String keyName){
		// Returns null when the key is missing or has no subkeys. Only the missing-key case logs a
		// catalogue message.
		RegistryAdapter adapth = new RegistryAdapter();
		String subkeys[] = null;
		try{
			subkeys = adapth.getRegistrySubKeys(RegistryAdapter.HKEY_LOCAL_MACHINE, keyName);
		} catch (KeyNotRetrievedException e1){
			log.error("The HKLM\\" + keyName +
				" key was not found in the Windows registry.");
			((Collector) collector).logMessage("HCVWU0000E", WIN_REGISTRY_MESSAGE_CATALOG,
					"The registry key {0} was not found in the Windows registry.",
					new Object[] { keyName });
		} catch(SubkeysNotRetrievedException e2){
			log.warn("There were no subkeys found for the HKLM\\" + keyName +
			" registry key.");
		} catch(HandleNotClosedException e3){}

		return subkeys;

	}

	/**
	 * Routine called to calculate the state of autoconfiguration for an
	 * adapter. If the IPAutoconfigurationEnabled value cannot be read,
	 * the default value is 1, or true.
	 *
	 * @param keyName - name of the key you are trying to retrieve.
	 * The prefix HKLM\ is automatically added to this parameter, so
	 * using the inital prefix would only cause this variable to
	 * search for the non-existent key HKLM\HKLM\.
     */
	public Short getAutoConfState(String keyName){
		RegistryAdapter adapth = new RegistryAdapter();
		// The default is the reverse of getRegValueAsShort: the result is 1 unless the value reads
		// as false, so any read failure yields 1. No catalogue message is logged here, even when
		// the key is missing.
		Short value = new Short(TRUE);
		try{
			adapth.loadData(RegistryAdapter.HKEY_LOCAL_MACHINE, keyName,
										"IPAutoconfigurationEnabled");
			if (!adapth.getDataAsBoolean()){
				value = new Short(FALSE);
			}
		} catch (ValueNotRetrievedException e1){
			log.info("The IPAutoconfigurationEnabled value does not exist for the HKLM\\" + keyName +
					" key.");
		} catch (KeyNotRetrievedException e3){
			log.error("The registry key HKLM\\" + keyName + " was not found in the Windows registry");
		} catch (WrongDataTypeException e4){
			log.error("Wrong data type of the IPAutoconfigurationEnabled value. " +
			"(key: HKLM\\" + keyName + ")");
		} catch (HandleNotClosedException e5){}

		return value;
	}

	/**
	 * Routine to load a registry value holding a number of seconds since
	 * the epoch and return it as a Timestamp, or null if it cannot be read.
	 *
	 * @param keyName - name of the key you are trying to retrieve.
	 * The prefix HKLM\ is automatically added to this parameter, so
	 * using the inital prefix would only cause this variable to
	 * search for the non-existent key HKLM\HKLM\.
	 *
	 * @param valueName - name of the value to be obtained at
	 * the key indicated by keyName.
	 *
	 * @param required - "1" if this value is required by the
	 * collector. used for logging purposes.
     */
	public Timestamp getRegValAsTimestamp(String keyName, String valueName, String required){
		RegistryAdapter adapth = new RegistryAdapter();
		// Stays null on any failure, so the column is left empty rather than set to the epoch.
		Timestamp ts = null;
		try{
			adapth.loadData(RegistryAdapter.HKEY_LOCAL_MACHINE, keyName, valueName);
			// The seconds are multiplied as a long. In int arithmetic, anything above 2147483
			// seconds would overflow. For example, 1000000000 seconds gives 1000000000000 ms.
			ts = new Timestamp(adapth.getDataAsInt()*1000L);
		} catch (ValueNotRetrievedException e1){
			if(required.equals("1")){
				log.error("The " + valueName + " value does not exist for the HKLM\\" + keyName +
						" key.");
				((Collector) collector).logMessage("HCVWU0001E", WIN_REGISTRY_MESSAGE_CATALOG,
						"The value {0} does not exist for the key {1} in the Windows registry.",
						new Object[] { valueName, keyName });			
			}
			else
				log.info("The " + valueName + " value does not exist for the HKLM\\" + keyName +
						" key.");
		} catch (KeyNotRetrievedException e3){
			log.error("The registry key HKLM\\" + keyName + " was not found in the Windows registry.");
			((Collector) collector).logMessage("HCVWU0000E", WIN_REGISTRY_MESSAGE_CATALOG,
					"The registry key {0} was not found in the Windows registry.",
					new Object[] { keyName });			
		} catch (WrongDataTypeException e4){
			log.error("Wrong data type of the " + valueName + " value. " +
				"(key: HKLM\\" + keyName + ")");
		} catch (HandleNotClosedException e5){}

		return ts;
	}

	/**
	 * Routine called to obtain the necessary value for a specific DHCP option.
	 *
	 * @param optNum - number of the option you want to get the value for.
	 * @param adapterName - name of the adapter that replaces the ? in the option's records.
     */
	public String[] getOptionData(int optNum, String adapterName){
		// Reads the option's RegLocation records, and a missing option is logged as an error
		// because required is "1". Records are tried in order, and the first non-empty result is
		// returned.
		log.info("Using option " + optNum + " to obtain value");
		String[] ret = null;
		String keyName = null;
		String valueName = null;
		
		// records holds the records for registry values that need to be
		// checked.  A record may contain a placeholder adapter name that needs
		// to be replaced.
		String[] records = getRegValueAsStrArray(DHCP_OPTIONS_KEY_NAME + "\\" +
		                                      optNum, "RegLocation", "1");
		
		
		// We perform this check just in case we are unable to obtain data for
		// the option.
		if (records !=  null && records.length > 0){
			// While we have more records to check
			for(int i=0; i < records.length; i++){
				StringBuffer record = new StringBuffer(records[i]);
				
				// now we search from the location of the adapter, represented by the
				//  ? in the record and replace that value with the adapter name.
				try{
					// Only the first ? is replaced. When a record has none, indexOf returns -1 and
					// replace throws, which the catch below relies on.
					record.replace(records[i].indexOf("?"), 
					    	records[i].indexOf("?") + 1, adapterName);
				}
				catch(StringIndexOutOfBoundsException sEx){
					// The record has no ? placeholder; it is used unchanged.
				}
				// Writes the substituted record back into records, so the key and value split below
				// uses the adapter-specific path.
				records[i] = record.toString();

				// We now have the full key and value name to use.
				keyName = records[i].substring(0,records[i].lastIndexOf('\\'));
				valueName = records[i].substring(records[i].lastIndexOf('\\')+1);
				log.info("Checking the " + valueName + " value for the HKLM\\" +
										keyName + " key");
				// We obtain the data at the location and return it as a string array.
				// This would return null if there was no data at that location.
				ret = getRegValueAsStrArray(keyName, valueName, "0");
					
				// If no values were returned at this location, the next one is checked.
					if (ret == null || ret.length == 0){
						// An empty array counts as no data, so the next record is tried.
						continue;
					}
					else{
						log.debug("Obtained value = " + java.util.Arrays.asList(ret));
						return ret;
					}
			} 
		}
		
		// Reached only when no record gave data. ret is then null, or the empty array returned for
		// the last record.
		if (ret == null){
			log.debug("Obtained value = null");
		}
		else{
			log.debug("Obtained value = " + ret.toString());
		}
				// We return our result if we found one.
				return ret;
	}
}
