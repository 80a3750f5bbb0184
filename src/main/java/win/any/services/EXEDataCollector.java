package win.any.services;

import any.common.CollectorException;
import any.common.Logger;

import com.ibm.jac.CollectorV2;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import win.utils.fileSystem.FileInfoObtainer;
import win.utils.regadapter.WMIAdapter;
import win.utils.regadapter.WQLException;

/**
 * Gathers the services through WMI (Win32_Service), one ServicesDataBean each, and their
 * executables, one FilesDataBean per distinct file: modification time, size and version through
 * FileInfoObtainer. Each run replaces both result vectors.
 */
public class EXEDataCollector {

	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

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
		Vector files = new Vector();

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
					files.add(path_and_parameters[0]);
					file_id = new Integer(files.size());
					fileIds.put(path_and_parameters[0].toUpperCase(), file_id);
				}
			}
			servicesDataBeans.add(new ServicesDataBean(query_props[0], query_props[1], query_props[2],
					query_props[3], "true".equalsIgnoreCase(query_props[4]), query_props[5], file_id,
					parameters, query_props[7]));
		}
		// One row per file, in the order of files: FILE_NAME, TIMESTAMP, VERSION, SIZE, ERROR_CODE.
		Vector fileInfo = new FileInfoObtainer(files, collector).getFileInfo();
		for(int i = 0; i < fileInfo.size(); i++) {
			Object[] row = (Object[])fileInfo.get(i);
			filesDataBeans.add(new FilesDataBean(new Integer(i + 1), (String)row[0], (Timestamp)row[1], (Long)row[3], (String)row[2]));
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
