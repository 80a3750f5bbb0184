package win.any.services;

import any.common.CollectorException;
import any.common.Logger;
import any.common.RuntimeHelper;

import com.ibm.jac.CollectorV2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import win.utils.regadapter.WMIAdapter;
import win.utils.regadapter.WQLException;

/**
 * Gathers the services through WMI (Win32_Service), one ServicesDataBean each, and their
 * executables, one FilesDataBean per distinct file: size and modification time through
 * java.io.File, version through the VersionInfo.exe helper. Each run replaces both result vectors.
 */
public class EXEDataCollector {

	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
	private static final String VERSION_EXE = "VersionInfo.exe";
	private static final String VERSION_IND = "VERSION:";
	private static final String ERROR_IND = "ERROR:";

	private Vector servicesDataBeans = new Vector();
	private Vector filesDataBeans = new Vector();

	private CollectorV2 collector = null;
	private Logger log = null;

	public EXEDataCollector(CollectorV2 collector) {
		this.collector = collector;
		log = Logger.getInstance();
	}

	public void runDataCollector() throws CollectorException {
		log.info("======= START: gathering services ========================================");
		servicesDataBeans = new Vector();
		filesDataBeans = new Vector();
		// FILE_ID of each executable already seen, by its path in upper case (Windows paths are
		// not case-sensitive). IDs count from 1 in the order the files are first met.
		Hashtable fileIds = new Hashtable();

		WMIAdapter wmi_adapter = new WMIAdapter();
		try {
			// The order of this property array fixes the indexes used below: 0 DisplayName, 1 Name,
			// 2 State, 3 StartMode, 4 DelayedAutoStart, 5 StartName, 6 PathName, 7 Description.
			wmi_adapter.executeWQLQuery("SELECT * FROM Win32_Service",
								new String[] {"DisplayName", "Name", "State", "StartMode", "DelayedAutoStart",
											  "StartName", "PathName", "Description"});
		} catch(WQLException e) {
			log.error("WQLException: " + e.getMessage());
			throw new CollectorException(
				"HCVHC0000E",
				COMMON_MESSAGE_CATALOG,
				"The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
				new Object[] { collector.getClass().getName(), "runDataCollector()", "WQLException (" + e.getMessage() + ")" }
			);
		}
		ArrayList result = wmi_adapter.getWQLResults();
		for(Iterator it = result.iterator(); it.hasNext(); ) {
			String [] query_props = (String[])it.next();
			log.debug("Service = " + query_props[1] + ", path = " + query_props[6]);
			Integer file_id = null;
			String parameters = null;
			if(query_props[6] != null) {
				String[] path_and_parameters = splitPathName(query_props[6]);
				parameters = path_and_parameters[1];
				file_id = (Integer)fileIds.get(path_and_parameters[0].toUpperCase());
				if(file_id == null) {
					file_id = new Integer(filesDataBeans.size() + 1);
					fileIds.put(path_and_parameters[0].toUpperCase(), file_id);
					filesDataBeans.add(getFileData(file_id, path_and_parameters[0], query_props[1]));
				}
			}
			servicesDataBeans.add(new ServicesDataBean(query_props[0], query_props[1], query_props[2],
					query_props[3], "true".equalsIgnoreCase(query_props[4]), query_props[5], file_id,
					parameters, query_props[7]));
		}
		log.info("======= END: gathering services ==========================================");
	}

	/**
	 * Splits a PathName into the executable's path and the invocation parameters (empty when
	 * there are none). A quoted path ends at its closing quote; an unquoted one after ".exe", or
	 * at the first space when it has no ".exe".
	 */
	private static String[] splitPathName(String pathName) {
		String path = pathName.trim();
		int end;
		if(path.startsWith("\"")) {
			end = path.indexOf('"', 1);
			if(end < 0) {
				end = path.length();
			}
			return new String[] {path.substring(1, end), path.substring(Math.min(end + 1, path.length())).trim()};
		}
		end = path.toLowerCase().indexOf(".exe");
		end = end >= 0 ? end + 4 : path.indexOf(' ');
		if(end < 0) {
			end = path.length();
		}
		return new String[] {path.substring(0, end), path.substring(end).trim()};
	}

	/**
	 * A missing file gets a row with its path alone, and a logged warning.
	 */
	private FilesDataBean getFileData(Integer fileId, String path, String service) throws CollectorException {
		File file = new File(path);
		if(!file.isFile()) {
			log.warn("The executable " + path + " of the " + service + " service was not found.");
			collector.logMessage("HCVHC0011W", COMMON_MESSAGE_CATALOG, "File {0} does not exist.", new Object[] {path});
			return new FilesDataBean(fileId, path, null, null, null);
		}
		return new FilesDataBean(fileId, path, new Timestamp(file.lastModified()), new Long(file.length()),
				getVersion(path));
	}

	/**
	 * Runs VersionInfo.exe on the file. Its output is "Unicode" text after one throw-away
	 * character: VERSION:<version>, or ERROR:<system error code * 100 + 1> <API> with a non-zero
	 * exit code. A version that cannot be read is logged and given as null.
	 */
	private String getVersion(String path) throws CollectorException {
		Process process = null;
		String version = null;
		String error = null;
		try {
			process = RuntimeHelper.exec(VERSION_EXE, new String[] {path}, collector);
		} catch(IOException e) {
			throw new CollectorException("HCVHC0012E", COMMON_MESSAGE_CATALOG,
				"An error occurred attempting to run the following executable file: {0}.", new Object[] {VERSION_EXE});
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UNICODE"));
			reader.read();
			for(String line; (line = reader.readLine()) != null; ) {
				if(line.startsWith(VERSION_IND)) {
					version = line.substring(VERSION_IND.length()).trim();
				} else if(line.startsWith(ERROR_IND)) {
					error = line.substring(ERROR_IND.length()).trim();
				}
			}
			reader.close();
			process.waitFor();
		} catch(IOException e) {
			throw new CollectorException("HCVHC0013E", COMMON_MESSAGE_CATALOG,
				"An error occurred when attempting to read the output from the following executable file: {0}.", new Object[] {VERSION_EXE});
		} catch(InterruptedException e) {
			throw new CollectorException("HCVHC0013E", COMMON_MESSAGE_CATALOG,
				"An error occurred when attempting to read the output from the following executable file: {0}.", new Object[] {VERSION_EXE});
		}
		if(process.exitValue() == 0 && version != null) {
			return version;
		}
		String[] words = error == null ? new String[0] : error.split(" ");
		if(words.length > 1 && words[0].matches("[0-9]{0,7}01")) {
			collector.logMessage("HCVHC0041W", COMMON_MESSAGE_CATALOG,
				"An error occurred during the {0} API call in the {1} executable file. The file being processed was {2}. The error code returned was: {3}.",
				new Object[] {words[1], VERSION_EXE, path, new Integer(Integer.parseInt(words[0]) / 100)});
		} else {
			collector.logMessage("HCVWA0212W", COMMON_MESSAGE_CATALOG,
				"An exception occurred when obtaining the version of file: {0}.", new Object[] {path});
		}
		return null;
	}

	//=======================
	// Accesors
	//=======================
	public Vector getServicesDataBean() {
		return servicesDataBeans;
	}

	public Vector getFilesDataBean() {
		return filesDataBeans;
	}

}
