package com.ibm.jacx.db.tasks;

import any.common.Logger;

import com.ibm.jac.Message;
import com.ibm.jacx.CollectorContext;
import com.ibm.jacx.tasks.AbstractFileTask;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

/**
 * A task used to find archived redo logs
 * 
 */

public class FindOraArchivesTask extends AbstractFileTask {
	/** <BR>Logger instance */
	private static final Logger log = Logger.getInstance();
	
	private static final String 
	M_PROCESS = "process() - ",
	EMPTY = "", 
	EQ = "=",
	PERCENT = "%",
	SID = "SID",
	LOCATION = "location";
	
	/** in: String */
	public static final String
	CTXT_VPARAM_VALUE = "CTXT_VPARAM_VALUE";
	
	/** <BR>Prevents from creating more than one instance of this class */
    private static FindOraArchivesTask instance;

	/**
	 * This is a singleton class therefore, its constructor is turned to private
	 * 
	 */
	private FindOraArchivesTask() {
	}

	/**
	 * Gets the only instance of this class
	 * 
	 * @return instance of FindOraArchivesTask
	 */
	public static synchronized FindOraArchivesTask getInstance() {
		// Created lazily; the synchronized getter keeps two threads from each building one.
		if (instance == null) {
			instance = new FindOraArchivesTask();
		}
		return instance;
	}
	
	/**
	 * Copies argument array
	 * @param ary source array
	 * @return a copy of source
	 */
	private String[] copy(final String[] ary) {
		// Shallow copy, so each added row can get its own path without altering the source row.
		String[] cpy = new String[ary.length];
		for (int i = 0; i < ary.length; i++) {
			cpy[i] = ary[i];
		}
		return cpy;
	}
	
	/**
	 * First pass extracts the archive name format for this SID; second pass replaces each
	 * destination row with one row per matching archive file.
	 */
	public void process(Message msg, CollectorContext ctxt) {
		final int valueIdx = getColumnIndex((String)ctxt.getAttribute(CTXT_VPARAM_VALUE), msg);
		final int sidIdx = getColumnIndex(SID, msg);
		final String sid = ((String[])ctxt.getAttribute("CTXT_ORA_SID_ATTS"))[0];

		Vector data = msg.getDataVector();
		String row[] = null;
		
		String prefix = EMPTY, suffix = EMPTY;
		int idx;

		// Scans from the end down to index 2, so the last matching format row wins and rows 0 and
		// 1 are never examined.
		for (int i = data.size() - 1; i > 1; i--) {
			row = (String[])data.get(i);
			if (row != null 
			&& row.length > sidIdx
			&& row.length > valueIdx
			&& row[sidIdx] != null
			&& row[valueIdx] != null
			&& row[sidIdx].equals(sid)
			&& (idx = row[valueIdx].indexOf(PERCENT)) > -1) {

//				this is log_archive_format part
				prefix = new StringBuffer(prefix).append(row[valueIdx].substring(0, idx)).toString();
				
				// idx + 2 skips the '%' and the one character after it, e.g. "arch_%s.arc" gives
				// prefix "arch_" and suffix ".arc".
				if((idx = row[valueIdx].lastIndexOf(PERCENT)) > -1 && (idx + 2) < row[valueIdx].length()) { // there is something following %s
					suffix = row[valueIdx].substring(idx + 2, row[valueIdx].length());
				}
				
				log.debug(M_PROCESS 
						  + "log_archive_format = '" 
						  + row[valueIdx] 
						  + "', prefix = '" 
						  + prefix 
						  + "', suffix = '" 
						  + suffix + "'");
				
				data.remove(i);
				break;
			}
		}

//		this is log_archive_dest_x part
		String newRow[];
		File file;
		// Scanning downward means rows inserted at i sit above the next index and are not scanned
		// again.
		for (int i = data.size() -1; i > 0; i--) {
			row = (String[])data.get(i);
			if (row[sidIdx].equals(sid)) {
				data.remove(i);
				if (row[valueIdx] == null || row[valueIdx].trim().length() == 0) {
					continue;
				}
				
				String filePrefix = prefix;
				String lowerValue = row[valueIdx].toLowerCase();
				// For a "location=..." value the path is the text after the first '='.
				if (lowerValue.startsWith(LOCATION) && (idx = lowerValue.indexOf(EQ)) > -1) {
					file = new File(
							row[valueIdx].substring(
									idx + EQ.length(), 
									row[valueIdx].length()));
				} else {
					file = new File(row[valueIdx]);
				}

//				the destination does not exist: its last component is taken as a file name prefix
				if (!file.exists() 
					&& (idx = file.getAbsolutePath().lastIndexOf(File.separator)) > -1) {
					
					File dir = new File(file.getAbsolutePath().substring(0, idx));
//					this will happen if the path is not a valid path otherwise file probably doesn't exist
					if (!dir.exists()) {
						log.debug(M_PROCESS + "invalid log destination '" + file.getAbsolutePath() + "'");
						continue;
					}
//					this is directory -grep for files-
					filePrefix = new StringBuffer(file.getName()).append(prefix).toString();
					file = dir;
				}
				
				log.debug(M_PROCESS 
						+ "searching for matching files [prefix = '" 
						+ filePrefix 
						+ "', suffix = '" 
						+ suffix 
						+ "'] in '" 
						+ file.getAbsolutePath() + "'");				
				
				for (Iterator j = find(file.getAbsolutePath(), filePrefix, suffix).iterator(); j.hasNext();) {
					newRow = copy(row);
					
					newRow[valueIdx] = ((File)j.next()).getAbsolutePath();
					data.add(i, newRow);
					
					log.debug(M_PROCESS + "adding log file '" + newRow[valueIdx] + "'");
				}
			}
		}

		msg.setDataVector(data);
	}
}
