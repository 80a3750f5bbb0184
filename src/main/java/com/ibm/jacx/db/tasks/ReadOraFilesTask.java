/*
 * Appends one data row per Oracle text file found for the current instance. `process` collects the
 * search directories (the instance directory plus any extra paths from the parameter map) and
 * formats each file pattern with the instance name. For each matching file it fills the file-name
 * column and, when keywords are given, the keyword and comment columns from the first matching
 * line, then sets the file type and SID. The class is a lazily created singleton.
 */
package com.ibm.jacx.db.tasks;

import any.common.Logger;

import com.ibm.jac.Message;
import com.ibm.jacx.CollectorContext;
import com.ibm.jacx.tasks.AbstractFileTask;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This task reads Oracle text files
 * 
 */

public class ReadOraFilesTask extends AbstractFileTask {
	/** <BR>Logger instance */
	private static final Logger log = Logger.getInstance();
	
	private static final String 
	M_PROCESS = "process() - ",
	EMPTY = "",
	SAMPLE = "sample",
	HASH = "#",
	TRUE = "true",
	FALSE = "false";
	
	private static final String
	FILE_TYPE = "FILE_TYPE",
	SID = "SID",
	COMMENT = "COMMENT";
	
	/** array of keywords to search for */
	public static final String 
	CTXT_ORA_FILE_KEYWORDS = "CTXT_ORA_FILE_KEYWORDS",
	/** array of file patterns to search for */
	CTXT_ORA_FILE_PATTERNS = "CTXT_ORA_FILE_PATTERNS",
	/** the column in the table holding the file name */
	CTXT_ORA_FILE_COLUMN = "CTXT_ORA_FILE_COLUMN)",
	/** key of the additional search paths within the parameter map */
	CTXT_ORA_SEARCH_PATH_PARAM = "CTXT_ORA_SEARCH_PATH_PARAM";

	/** <BR>Prevents from creating more than one instance of this class */
    private static ReadOraFilesTask instance;

	/**
	 * This is a singleton class therefore, its constructor is turned to private
	 * 
	 */
    private ReadOraFilesTask() {
	}

	/**
	 * Gets the only instance of this class
	 * 
	 * @return instance of ReadOraFilesTask
	 */
	public static synchronized ReadOraFilesTask getInstance() {
		if (instance == null) {
			instance = new ReadOraFilesTask();
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	public void process(Message msg, CollectorContext ctxt) throws IOException {
		
		// Used as a set of absolute paths already handled, so a file matched by several patterns
		// or directories yields only one row.
		final Map 
		map = new HashMap();
		
		final String[] sid = (String[])ctxt.getAttribute("CTXT_ORA_SID_ATTS");
		final Object[] pattern = (Object[])ctxt.getAttribute(CTXT_ORA_FILE_PATTERNS);	
		// Without patterns, one entry is used whose pattern is empty and whose file type is null.
		final Object[] pat = pattern == null? new String[][]{{EMPTY, null}}: pattern;
		final String column = (String)ctxt.getAttribute(CTXT_ORA_FILE_COLUMN);
		final Object[] key = (Object[])ctxt.getAttribute(CTXT_ORA_FILE_KEYWORDS);

		final List<String> path = new ArrayList<String>();
		
		// sid[1] is searched first; sid[0] is the instance name used in patterns and in the SID
		// column.
		path.add(sid[1]);

		Map<String, Vector> params = (Map<String, Vector>)ctxt.getAttribute("CTXT_PARAMS_MAP");
		if (params != null) {
			Vector<String> searchPaths = params.get(CTXT_ORA_SEARCH_PATH_PARAM);
			if (searchPaths != null && searchPaths.size() > 0) {
				path.addAll(searchPaths);
			}
		}
		
        Iterator lines;
		int idx = -1;
		boolean validLineFound = false;
		for (int i = 0; i < pat.length; i++) {
			
			// MessageFormat replaces {0} with sid[0], e.g. "init{0}.ora" with SID "ORCL" gives
			// "initORCL.ora".
			String filePattern = MessageFormat.format(((String[])pat[i])[0], sid[0]);
			for (Iterator<String> iter = path.iterator(); iter.hasNext(); ) {
				for (Iterator<File> j = findAll(iter.next(), filePattern, filePattern).iterator(); j.hasNext(); ) {
					String name = j.next().getAbsolutePath();
					
					if (map.containsKey(name)) {
						continue;
					} else {
						map.put(name, EMPTY);
					}
					
					if (name.indexOf(SAMPLE) > -1) {
						continue;
					}

					// Row 0 of the data vector holds the column names, so each new row gets one
					// slot per column.
					String result[] = new String[((String[])msg.getDataVector().get(0)).length];
					
					result[getColumnIndex(column, msg)] = name;
					if (key != null) {
						try {
							lines = readFile(name, false);
							while (lines.hasNext()) {
								
								String text = (String)lines.next();
								// Scanning stops after the first line that matches a keyword while
								// a COMMENT column exists; without that column every line is
								// scanned and later matches overwrite earlier ones.
								validLineFound = false;
								for (int k = 0; k < key.length; k++) {
									if (text.indexOf(((String[])key[k])[0]) > -1) {
										// Each keyword entry is {text to find, target column}; a
										// trimmed line starting with "#" marks COMMENT true.
										result[getColumnIndex(((String[])key[k])[1], msg)] = text.trim();
										
										if ((idx = getColumnIndex(COMMENT, msg)) > -1) {
											result[idx] = text.trim().startsWith(HASH)? TRUE: FALSE;
											validLineFound = true;
										}
									}
								}
								
								if (validLineFound) {
									break;
								}
							}
						} catch (IOException e) {
							// An unreadable file still gets a row holding its name, file type and
							// SID.
							log.debug(M_PROCESS + "caught :" + e.getMessage());
						}
					}
					if ((idx = getColumnIndex(FILE_TYPE, msg)) > -1) {
						// The file type is the second element of the pattern entry that found this
						// file.
						result[idx] = ((String[])pat[i])[1];
					}
					if ((idx = getColumnIndex(SID, msg)) > -1) {
						result[idx] = sid[0];
					}
					msg.getDataVector().add(result);
				}
			}
		}
	}
}
