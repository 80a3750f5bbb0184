package com.ibm.jacx.util;

import any.common.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import win.utils.NoSuchKeyException;
import win.utils.NoSuchValueException;
import win.utils.RegistryException;
import win.utils.RegistryKey;

/**
 * This utility class deals with windows central configuration 
 * info in the registry and with the started windows services.
 * 
 * Example: an app server can be checked under
 * HKEY_LOCAL_MACHINE\SOFTWARE\IBM\WebSphere Qualifier Node\Was_Cell_Name
 * 
 **/
public class WinUtility {

	private static final Logger log = Logger.getInstance();

	private static final String CMD_NET_START = "net start";
	private static final String PREFIX_NET_START = "   ";

	private static final String HKEY_SERVICES = 
		"HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services";

	private static final String EMPTY = "";

	/**
	 * Method getRegValues
	 * 
	 * @param	keyName the name of the registry key to be inspected, such as 
	 * 			"HKEY_CURRENT_USER\\Software\\Office15.0_256bit\\Command Processor"
	 * @param	prefix,	only `value names' matching this prefix will be included,
	 *			null will be treated as an empty string (which matches everything)
	 * @return	HashMap of matching value name/value pairs;
	 *			value names (in lower case) and associated data that match prefix
	 * 
	 * @throws	NoSuchKeyException if keyName refers to a non-existent key
	 * @throws	RegistryException if the underlying registry code raises an exception
	 *			besides NoSuchKeyException or AccessDeniedException
	 *
	 **/

	public HashMap getRegValues(String keyName, String prefix)
		throws NoSuchKeyException, RegistryException {
			
		log.debug("WinUtility - getRegValues() - keyName: '"
			+ keyName + "', prefix: '" + prefix + "'");			

		RegistryKey key = new RegistryKey(keyName);
		HashMap result = new HashMap();
		if (prefix == null) prefix = EMPTY;		

		for (Enumeration val = key.valueElements(); val.hasMoreElements();) {
			String valName = (String)val.nextElement();
			if (! valName.startsWith(prefix)) continue;
			String valData = null;
			try {
				valData = key.getStringValue(valName);
			} catch (NoSuchValueException ie) {
				valData = EMPTY;
				
			}
			result.put(valName.toLowerCase(), valData);
		}

		return result;
	}

	/**
	 * Method getRegValueData returns the value data for particular
	 * value name under given registry key.
	 *
	 *	@param	keyName the name of the registry key to be inspected, such as 
	 * 			"HKEY_CURRENT_USER\\Software\\Office15.0_256bit\\Command Processor"
	 *	@param	valueName of the value to be returned; it is looked up in lower case.
	 * @return	valueData the string representation of the value data
	 * @throws NoSuchKeyException if keyName refers to a non-existent key
	 * @throws RegistryException if the underlying registry code raises an exception
	 *		   besides NoSuchKeyException or AccessDeniedException
	 */
	public String getRegValueData(String keyName, String valueName)
		throws NoSuchKeyException, RegistryException {
		
		HashMap regValues = getRegValues(keyName, EMPTY);
		return (String)regValues.get(valueName.toLowerCase());
	}

	/**
	 * Method getRegServices.
	 * 
	 * @return Iterator
	 */
	public Iterator getRegServices(String prefix)
		throws NoSuchKeyException, RegistryException {

		return getSubKeys(HKEY_SERVICES, prefix);
	}

	/**
	 * Method getSubKeys.
	 * 
	 * @param keyName
	 * @return Iterator
	 */
	public Iterator getSubKeys(String keyName, String prefix)
		throws NoSuchKeyException, RegistryException {

		log.debug("WinUtility - getSubKeys() - keyName: '"
				+ keyName + "', prefix: '" + prefix + "'");

		RegistryKey key = new RegistryKey(keyName);
		List result = new ArrayList();
		if (prefix == null) prefix = EMPTY;		

		for (Enumeration sub = key.getSubKeys(); sub.hasMoreElements();) {
			RegistryKey subKey = (RegistryKey)sub.nextElement();
			String subName = subKey.getName();
			if (! subName.startsWith(prefix)) continue;
			result.add(subName);
		}
		return result.iterator();
	}

	public Iterator getStartedServices(String serviceName)
		throws IOException {

		log.debug("WinUtility - getStartedServices() - keyName: '"
				+ serviceName + "'");

		BufferedReader reader = null;
		List result = new ArrayList();
		if (serviceName == null) serviceName = EMPTY;

		try {			
			Process process = Runtime.getRuntime().exec(CMD_NET_START);
				
			reader = new BufferedReader(
						new InputStreamReader(process.getInputStream()));

			String line = null;
			String findString = PREFIX_NET_START+serviceName;

			while ((line = reader.readLine()) != null) {
				if (line.startsWith(findString)) {
					String data = line.trim();
					if (data.length() > 0)
						result.add(line);
				}
			}
		} finally {
			if (reader != null) reader.close();
		}
		return result.iterator();
	}
	
	public boolean isStartedService(String serviceName) throws IOException{

		BufferedReader reader = null;

		try {
			Process process = Runtime.getRuntime().exec(CMD_NET_START);

			reader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));

			String line = null;

			while ((line = reader.readLine()) != null) {
				if (line.toUpperCase().endsWith(serviceName.toUpperCase())) return true;
			}
		}finally{
			if (reader != null) reader.close();
		}
		return false;

	}
	
	public boolean isStarted(String serviceName)throws IOException{
		
		for(Iterator i = getStartedServices(serviceName); i.hasNext();){
			String name = ((String)i.next()).trim();
			if (serviceName.equals(name)) {
				return true;
			}	
		}		
		return false;
	}
}
