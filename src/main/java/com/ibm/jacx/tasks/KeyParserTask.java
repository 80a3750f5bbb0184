package com.ibm.jacx.tasks;

import com.ibm.jac.Message;
import com.ibm.jacx.CollectorContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Extracts values from the retrieved cmd response and puts them to the message, 
 * using provided column names and key-column pairs from script configuration.
 */
public class KeyParserTask extends AbstractTask {

	private static final String EMPTY = "";
	private static final String COMMA = ",";
	private static final String LF = "\n";
	
	/**
	 * The collector context attribute key for retrieving the
	 * mapping from key values to column names, as defined in the
	 * script configuration.
	 */		
	public static final String CTXT_KEY_TO_COLUMN_NAME = "CTXT_KEY_TO_COLUMN_NAME";
		
	private static KeyParserTask instance;
			
	/**
	 * Singleton pattern. 
	 */
	private KeyParserTask() {
	}
	
	/**
	 * returns the singleton instance
	 */
	public synchronized static KeyParserTask getInstance() {
		if (instance == null) {
			instance = new KeyParserTask();
		}
		return instance;
	}
	
	/** 
	 * Extracts values from the retrieved cmd response and puts them to the message, 
	 * using provided column names and key-column pairs from script configuration.
	 * 
	 * @param msg The message the parsed row is added to.
	 * @param ctxt The collector context with given data
	 */
	public void process(Message msg, CollectorContext ctxt) {

		// retrieve the key/column names from the context
		Object[] keyColumn = (Object[])ctxt.getAttribute(CTXT_KEY_TO_COLUMN_NAME);
		// copy and cast for fast search
		String[][] keys = new String[keyColumn.length][];
		for (int i=0; i<keyColumn.length; i++) {
			keys[i] = (String[])keyColumn[i];
		}
		// retrieve the cmd response from the context
		String response = (String)ctxt.getAttribute("CTXT_CMD_RESPONSE");
		
		if (response != null) {
			// result - key is the column name, value the comma separated values found
			HashMap results = new HashMap();
			String value = null;
			// tokenize the response to pick out key and value
			StringTokenizer lines = new StringTokenizer(response, LF);
			while (lines.hasMoreTokens()) {
				String line = lines.nextToken();
				for (int i=0; i<keys.length; i++) {
					int pos = -1;
					if ((pos = line.indexOf(keys[i][0])) > -1) {
						value = (String)results.get(keys[i][1]);
						value = value == null ? EMPTY : value + COMMA; 
						value += line.substring(pos + keys[i][0].length(), line.length()).trim(); 
						results.put(keys[i][1], value);
						break;
					}
				}
			}
			// find the column index for the column name and put
			// the value into the row array
			String[] row = new String[((String[]) msg.getDataVector()
			.get(0)).length];			

			for (Iterator it=results.keySet().iterator(); it.hasNext(); ) {
				String name = (String)it.next();
				int index = -1;
				if ((index = getColumnIndex(name, msg)) > -1) {
					row[index] = (String)results.get(name);
				}					
			}
			
			// add the row to the message data vector
			msg.getDataVector().add(row);
			
		}
	}
}
