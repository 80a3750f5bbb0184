package com.ibm.jacx.db.tasks;

import any.common.Logger;

import com.ibm.jac.Message;
import com.ibm.jacx.CollectorContext;
import com.ibm.jacx.tasks.AbstractFileTask;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * This task reads an Oracle .lst file (Sql plus 'spool' output)
 * 
 */

public class ReadOraArchiveFileTask extends AbstractFileTask {
	/** <BR>Logger instance */
	private static final Logger log = Logger.getInstance();
	
	/**
	 * The spool file suffix is upper case on Windows and lower case elsewhere.
	 */
	private static final String
	M_PROCESS = "process() - ",
	/** empty / blank */
	EMPTY = "",
	/** line feed */
	LF = "\n",

	/** operating system / windows or otw */
	OS_NAME = System.getProperty("os.name"),
	SUFFIX = OS_NAME.startsWith("Windows")? ".LST": ".lst";

	
	/** in/out: String */
	public static final String 
	CTXT_FILE_NAME = "CTXT_FILE_NAME",
	CTXT_FILE_CONTENT = "CTXT_FILE_CONTENT";

	/** <BR>Prevents from creating more than one instance of this class */
    private static ReadOraArchiveFileTask instance;

    /**
	 * This is a singleton class therefore, its constructor is turned to private
	 * 
	 */
	private ReadOraArchiveFileTask() {
	}

	/**
	 * Gets the only instance of this class
	 * 
	 * @return instance of ReadOraArchiveFileTask
	 */
	public static synchronized ReadOraArchiveFileTask getInstance() {
		if (instance == null) {
			instance = new ReadOraArchiveFileTask();
		}
		return instance;
	}

	public void process(Message msg, CollectorContext ctxt) {
		File file = null;
		
		String result = EMPTY;

		// A file is searched for only when no file name is set; otherwise the named file is read.
		if (ctxt.getAttribute(CTXT_FILE_NAME) == null) {
		
        	String defaultDir = (String)ctxt.getAttribute("CTXT_DEFAULT_WORKING_DIR");
        	String wrkDir = (String)ctxt.getAttribute("CTXT_TEMPORARY_WORKING_DIR");

			// The temporary working directory takes precedence over the default one.
			if (wrkDir == null) {
				wrkDir = defaultDir;
			}

			String tableName = msg.getTable();
			String[] sid = (String[])ctxt.getAttribute("CTXT_ORA_SID_ATTS");

			List lst = findMarkedFile(wrkDir, tableName + "_" + sid[0] + SUFFIX, tableName, SUFFIX);

			log.debug("ReadOraArchiveFileTask.process() - findMarkedFile: " + lst);

			// Exactly one match is needed; zero or several leave the file content attribute
			// unchanged.
			if (lst.size() == 1) {
				file = (File)lst.get(0);
			} else {
				log.debug(M_PROCESS 
						+ lst.size() 
						+ " files in '" + wrkDir 
						+ "' starting with '" + tableName + "'");
			}
		} else {
			file = new File((String)ctxt.getAttribute(CTXT_FILE_NAME));
		}

		if(file != null && file.exists()) {
			try {
				for(Iterator rowIter = readFile(file.getAbsolutePath(), false); rowIter.hasNext();) {
		   			// Lines are joined with LF, with no LF after the last one.
		   			result = result 
		   			+ ((String)rowIter.next()) 
		   			+ (rowIter.hasNext() ? LF: "");
		   		}
				// Only set after a complete read; on an IOException the previous value stays.
				ctxt.setAttribute(CTXT_FILE_CONTENT, result);
		   		
			} catch (IOException e) {
				log.debug(M_PROCESS + e.getMessage());
	   		} finally {
	   			// The file is deleted even when reading failed, so it is never read twice.
	   			if(file != null && file.exists()) {
	   				file.delete();
	   				file = null;
		   		}
			}
		}
	}
}
