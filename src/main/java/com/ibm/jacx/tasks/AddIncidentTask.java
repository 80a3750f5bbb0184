package com.ibm.jacx.tasks;

import any.common.Logger;

import com.ibm.jac.Message;
import com.ibm.jacx.CollectorContext;

import java.sql.Date;
import java.text.DateFormat;
import java.util.Vector;

/**
 * Adds an incident to the internal incident set.
 */
public class AddIncidentTask extends AbstractTask {

	private static final Logger log = Logger.getInstance();

	//logging constants	
	private static final String M_PROCESS = "process() - ";

	/*
	 * Named constants for parsing, message types, data retrieved from 
	 * context
	 */
	private static final String TIMESTAMP = "TIMESTAMP";
	private static final String LEVEL = "LEVEL";
	private static final String ACTOR = "ACTOR";
	private static final String DETAILS = "DETAILS";

	/**
	 * The collector context attribute key for retrieving a string, which 
	 * represents the level of an incident.
	 */		
	public static final String CTXT_INCIDENT_LEVEL = "CTXT_INCIDENT_LEVEL";
	
	/**
	 * The collector context attribute key for retrieving a string, which 
	 * represents the actor of an incident.
	 */		
	public static final String CTXT_INCIDENT_ACTOR = "CTXT_INCIDENT_ACTOR";

	/**
	 * The collector context attribute key for retrieving the incident
	 * details as an array of level, actor and details.
	 */		
	public static final String CTXT_INCIDENT_DETAILS = "CTXT_INCIDENT_DETAILS";

	private static AddIncidentTask instance;
			
	/**
	 * Singleton pattern. 
	 */
	private AddIncidentTask() {
	}
	
	/**
	 * returns the singleton instance
	 */
	public synchronized static AddIncidentTask getInstance() {
		if (instance == null) {
			instance = new AddIncidentTask();
		}
		return instance;
	}
	
	/**
	 * Gets the current timestamp, which is used to mark the time an incident
	 * occurs.
	 * 
	 * @return The current timestamp in the default date/time format of the locale.
	 */
	private String getTimestamp() {
		Date d = new Date(System.currentTimeMillis());
		DateFormat df = DateFormat.getDateTimeInstance();
		return df.format(d);
	}
	
	/** 
	 * Adds the current timestamp, and data given in the collector context
	 * to the incidents data result of the given message.
	 * 
	 * @param msg The message, from that incidents are retrieved and added.
	 * @param ctxt The collector context with given data
	 */
	public void process(Message msg, CollectorContext ctxt) {

		if (msg == null)
			return;
						
		String[] details = (String[])ctxt.getAttribute(CTXT_INCIDENT_DETAILS);
		
		Vector data = msg.getDataVector();

		// add an incident to data only when necessary		
		if (data.size() > 0 && details != null && details.length == 3) {
			String[] row = new String[((String[]) data.get(0)).length];
			row[getColumnIndex(TIMESTAMP, msg)] = getTimestamp();
			row[getColumnIndex(LEVEL, msg)] = details[0]; 
			row[getColumnIndex(ACTOR, msg)] = details[1]; 
			row[getColumnIndex(DETAILS, msg)] = details[2];
			
			data.add(row);			
		} else if (details != null && details.length == 3) {
			log.debug(M_PROCESS
						+ "skipping incident: 'level' = '"
						+ details[0] + "', 'actor' = '"
						+  details[1] + "', 'details' = '"
						+  details[2] + "'");
		} else {
			log.debug(M_PROCESS + "skipping incident: no valid incident details");
		}
	}	
}
