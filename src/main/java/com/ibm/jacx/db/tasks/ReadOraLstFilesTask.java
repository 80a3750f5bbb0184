package com.ibm.jacx.db.tasks;

import any.common.Logger;

import com.ibm.jac.Message;
import com.ibm.jacx.CollectorContext;
import com.ibm.jacx.tasks.AbstractFileTask;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * This task reads an Oracle .lst file (Sql plus 'spool' output)
 * 
 */

public class ReadOraLstFilesTask extends AbstractFileTask {
	/** <BR>Logger instance */
	private static final Logger log = Logger.getInstance();
	
	private static final String M_GET_RESULT_SET = "getResultSet() - ";
	
	/** operating system / windows or otw */
	private static final String 
	OS_NAME = System.getProperty("os.name"),
	SUFFIX = OS_NAME.startsWith("Windows")? ".LST": ".lst",
	/** this string pattern is bound to be found at the end of this file */
	ELAPSED_TIME = ": 00:00:",
	MINUS = "-",
	SID = "SID",
	UNX_ORA_PARAMETER_V1 = "UNX_ORA_PARAMETER_V1",
	WIN_ORA_PARAMETER_V1 = "WIN_ORA_PARAMETER_V1",
	WIN_ORA_ARCHIVE_FILES_V1 = "WIN_ORA_ARCHIVE_FILES_V1",
	NAME = "NAME";
	
	/** in: String */
	public static final String
	CTXT_LST_FILE_NAME = "CTXT_LST_FILE_NAME";

	/** <BR>Prevents from creating more than one instance of this class */
    private static ReadOraLstFilesTask instance;

	/**
	 * This is a singleton class therefore, its constructor is turned to private
	 * 
	 */
	private ReadOraLstFilesTask() {
	}

	/**
	 * Gets the only instance of this class
	 * 
	 * @return instance of ReadOraLstFilesTask
	 */
	public static synchronized ReadOraLstFilesTask getInstance() {
		if (instance == null) {
			instance = new ReadOraLstFilesTask();
		}
		return instance;
	}
	
	/**
	 * Matches column names between an Oracle sql script output alias and the 
	 * collection message
	 * 
	 * @param header table column alias
	 * @param msg collection message
	 * @return for each alias, the index of the matching message column, or null
	 */
	private int[][] getTableMapping(final String header, final Message msg) {

		// Aliases are split on whitespace; an alias with no matching message column maps to null.
		StringTokenizer st = new StringTokenizer(header);
		String[] names = new String[st.countTokens()];
		for(int i = 0 ; st.hasMoreTokens(); )
			names[i++] = st.nextToken();

		String[] cols = (String[])msg.getDataVector().get(0);
		int[][] mapping = new int[names.length][];
		for(int i = 0; i < names.length; i++) {
			for(int j = 0; j < cols.length; j++) {
				if(names[i].equals(cols[j])) {
					mapping[i] = new int[]{j};
					break;
				}
			}
		}
		
		return mapping;
	}

	/**
	 * Gets current SID (Oracle instance) index within current message
	 * 
	 * @param msg input - collection message
	 * @return index of SID column
	 */
	private int getSIDIndex(final Message msg) {
		
		String[] cols = (String[])msg.getDataVector().get(0);
		for(int i = 0; i < cols.length; i++) {
			if(SID.equals(cols[i]))
				return i;
		}

		return -1;
	}

	/**
	 * Matches column size of names between an Oracle sql script output alias and
	 * the data rows
	 * 
	 * @param header column name alias used by output
	 * @return column sizes
	 */
	private int[][] getColumnSizes(final String header) {
		
		StringTokenizer st = new StringTokenizer(header);
		// Widths come from the dash underline, e.g. "---- ------" gives 4 and 6.
		int[][] sizes = new int[st.countTokens()][];
		for(int i = 0 ; i < sizes.length; i++)
			sizes[i] = new int[]{(st.nextToken()).length()};

		return sizes;
	}

	/**
	 * Gets current database message data set
	 * 
	 * @param row data set
	 * @param colSize sql ouput rule
	 * @return a data line eligible to Collector
	 */
	private String[] getResultSet(final String row, final int[][] colSize) {

		String[] result = new String[colSize.length];
		
		// Columns are taken as separated by one character, which end++ skips, e.g. widths 4 and 3
		// split "abcd efg" into "abcd" and "efg". A short row is cut at its end and the remaining
		// entries stay null.
		int end = 0, start = 0;
			for(int i = 0; i < colSize.length; i++) {
			end += colSize[i][0];
			end = row.length() < end ? row.length(): end;
			log.debug(M_GET_RESULT_SET + "row.length() < 'end', setting 'end' = row.length()");
			result[i] = row.substring(start, end++).trim();
			
			start = end;
			if(end > row.length())
				break;
		}
		
		return result;
	}

	/**
	 * Appends the rows of the spooled .lst files to the data vector
	 * 
	 * @param msg collection message
	 * @param ctxt context
	 */
	public void process(final Message msg, final CollectorContext ctxt) {
		
		// The temporary working directory takes precedence over the default one.
		final String 
		defaultDir = (String)ctxt.getAttribute("CTXT_DEFAULT_WORKING_DIR"),
		tempDir = (String)ctxt.getAttribute("CTXT_TEMPORARY_WORKING_DIR"),
		dir = tempDir == null ? defaultDir : tempDir,
		sid  = ((String[])ctxt.getAttribute("CTXT_ORA_SID_ATTS"))[0];

		int[][] columnMapping = null, columnSizes = null;

		String row, token = "", fileName;

        File file;

        int len = ((String[])msg.getDataVector().get(0)).length;

		fileName = (String)ctxt.getAttribute(CTXT_LST_FILE_NAME); 
		// Without an explicit file name the table name is used.
		fileName = fileName == null ? msg.getTable() : fileName;
		// v$parameter spools (ArchiveFilesV1 reads one too) may hold the layout with VALUE on a line of its own
		final boolean parameterSpool = fileName.equals(UNX_ORA_PARAMETER_V1) || fileName.equals(WIN_ORA_PARAMETER_V1)
				|| fileName.equals(WIN_ORA_ARCHIVE_FILES_V1);

		log.debug("fleName = " + fileName);
		
		for(Iterator files = findMarkedFile(dir, new StringBuffer().append(fileName).append("_").append(sid).append(SUFFIX).toString(), fileName, SUFFIX).iterator(); files.hasNext();) {

			file = (File)files.next();
			try {
				String pendingHeader = "";
				for(Iterator rowIter = readFile(file.getAbsolutePath(), false); rowIter.hasNext();) {
                        
			        // a NAME header already read by the inner loop is taken as the current row
                    row = parameterSpool && pendingHeader.equals(NAME) ? NAME : (String)rowIter.next();

					// Blank lines and the file's last line are never processed.
					if(row.trim().length() > 0 && rowIter.hasNext()) {
						
                        log.debug("1) received row = " + row);
						pendingHeader = "";
						// This marker ends the file's data.
						if(row.indexOf(ELAPSED_TIME) > -1)
							break;

                        // check if we receive (pfile / spfile values)
                        if(parameterSpool 
                                && (new StringTokenizer(row)).countTokens() == 1) {
                            
                            // skip the three header rows
                            log.debug("2) row = " + (row = (String)rowIter.next()));

                            // Three more lines must follow a single-token header; these calls do
                            // not check for them.
                            log.debug("3) row = " + (row = (String)rowIter.next()));
                            
                            log.debug("4) row = " + (row = (String)rowIter.next()));

                            while(rowIter.hasNext()) {

                                log.debug("5) row = " + (row = (String)rowIter.next()));
                                
    						    if(row.indexOf(ELAPSED_TIME) > -1)
        							break;
                                
                                if(row.trim().length() == 0)
                                    continue;
                                
                                if(row.trim().equals(NAME)) {
                                    pendingHeader = NAME;
                                    break;
                                }
    							
                                // Parameter rows hold exactly three entries, SID, name and value,
                                // whatever the header width; each name line is followed by its
                                // value line. Both are trimmed of their column padding.
                                String[] messageSet = new String[3];
    							messageSet[0] = sid;
                                log.debug("1) messageSet[0] = " + messageSet[0]);
    							messageSet[1] = row.trim();
                                log.debug("2) messageSet[1] = " + messageSet[1]);

    							log.debug("6) row = " + (row = (String)rowIter.next()));
    							messageSet[2] = row.trim();
                                log.debug("3) messageSet[2] = " + messageSet[2]);

    							msg.getDataVector().add(messageSet);
                            }
                            continue;
                        }
                        else if(columnMapping == null) {
							// The column mapping from the first header is reused for every later
							// block and file.
							columnMapping = getTableMapping(row, msg);
						}
						
						// The line after a header must start with '-' for the block to be read;
						// otherwise both lines are dropped.
						if((token = (String)rowIter.next()).startsWith(MINUS)) {
							if(columnSizes == null) {
								// Column widths are likewise fixed by the first underline seen.
								columnSizes = getColumnSizes(token);
							}
							
							while(rowIter.hasNext()) {
								if((token = (String)rowIter.next()).indexOf(ELAPSED_TIME) > -1) {
									break;
								}
								
								// A blank line ends the data block.
								if(token.trim().length() == 0)
									break;
								
								String[] messageSet = getResultSet(token, columnSizes);
								String[] data = new String[len];
								for(int i = 0; i < columnMapping.length; i++)
									if(columnMapping[i] != null)
										data[columnMapping[i][0]] = messageSet[i];
								
								// The message must have a SID column; it is filled with the
								// current SID on every row.
								data[getSIDIndex(msg)] = sid;
								msg.getDataVector().add(data);
							}
							
							continue;
						}
					}
				}
			} catch(IOException e) { 
				// A failed read does not stop the other files, and the file is still deleted.
				e.printStackTrace(); 
			}
			
            file.delete();
		}
	}
}
