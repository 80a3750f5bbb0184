package com.ibm.jac;

import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;

import java.io.Serializable;
import java.util.Vector;

/**
 * Serializable value object for one table's rows, tagged with the originating client, collector
 * instance, host, alias and route. serialVersionUID is fixed, so field changes must stay
 * compatible with already serialized messages.
 */
public class Message implements Serializable
{
	private final static String CLASS_NAME = "com.ibm.jac.Message";
	public final static String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5799-SCM\n\nCopyright Example Corp. 2003 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";
	private static final String revision = " @(#)80  1.9  src/hc/com/ibm/jac/Message.java, hc.common, scmweb, 080912a  4/28/05  14:48:02";
	// Constants.

	static final long serialVersionUID = 179247951128141522L;

	// Message priority class constants (to allow prioritization of messages).
	public static final int HIGH_PRIORITY = 1; // highest
	public static final int NORMAL_PRIORITY = 3; // default
	// Stores the priority associated with the message object.
	private int priority_;
	// client host name
	private String hostname_;

	// Stores the the state flag which defines whether the field denoting the
	// dependent table should be
	// cleared before the message is processed.
	private boolean remove_existing_;
	// Stores the the used to contain the name of the table
	private String table_;
	// Stores the data rows of the message
	private Vector values_;
	
	private String alias;

	// ClientID that originated this message
	private Integer client_id;

	private String jacroute_;

	/**
	 * Set to 0 by the main constructor; it stays 0 unless setCollectorInstanceId is called.
	 */
	private Integer CollectorInstanceID; // ID of the Collector Instance from
									// which the message originated
	/*************************************************************************/
	// Constructor method. Initialize the instance variables.
	/*************************************************************************/
	public Message(Integer client_id, String table)
	{
		CommonLog.entry (CLASS_NAME, "Message(Integer, String)");
		// Goes through setPriority so that priority_ holds only HIGH_PRIORITY or NORMAL_PRIORITY
		// from the start.
		setPriority(NORMAL_PRIORITY);
		setTable(table);
		// New messages default to clearing existing dependent data before processing; callers must
		// turn this off for incremental updates.
		setRemoveExisting(true);
		this.client_id = client_id;
		// Starts with an empty row vector, so toString works before any data is added.
		setDataVector(new Vector());
		CollectorInstanceID = new Integer(0);
		CommonLog.exit (CLASS_NAME, "Message(Integer, String)");
	}
	
	
	public Message(String table)
	{
		// Reads the client_id system property, or -1 when it is unset. A non-numeric value makes
		// the Integer constructor throw NumberFormatException, so no message is built.
		this(new Integer(System.getProperty("client_id", "-1")), table);
		CommonLog.entryExit (CLASS_NAME, "Message(String)");
	}
	
	
	/********************************************************************/
	/* Sets the Collector Instance ID from which the message originated */
	/********************************************************************/
	
	public void setCollectorInstanceId(Integer collectorInstanceId){
		CommonLog.entry (CLASS_NAME, "setCollectorInstanceId");
		
		CollectorInstanceID = collectorInstanceId;
		
		CommonLog.exit (CLASS_NAME, "setCollectorInstanceId");
	}
	
	/********************************************************************/
	/* Returns the Collector Instance ID from which the message originated */
	/********************************************************************/
	public Integer getCollectorInstanceId(){
		CommonLog.entryExit (CLASS_NAME, "getCollectorInstanceId");
		return CollectorInstanceID;
	}
	
	/***********************************************/
	/* Allows the client_id originator to be set */
	/***********************************************/
	public void setClientId(Integer client_id)
	{
		CommonLog.entry (CLASS_NAME, "setClientId");
		this.client_id = client_id;
		CommonLog.exit (CLASS_NAME, "setClientId");
	}

	/**********************************************************/
	/* Returns the client_id which originated this message */
	/**********************************************************/
	public Integer getClientId()
	{
		CommonLog.entryExit (CLASS_NAME, "getClientId");
		return client_id;
	}

	/*************************************************************************/
	// Returns the alias name of this node
	/*************************************************************************/
	public String getAlias()
	{
		CommonLog.entryExit (CLASS_NAME, "getAlias");
		return alias;
	}
	/*************************************************************************/
	// Sets the alias name of this node
	/*************************************************************************/
	public void setAlias(String alias)
	{
		CommonLog.entry (CLASS_NAME, "setAlias");
		this.alias = alias;
		CommonLog.exit (CLASS_NAME, "setAlias");
	}
	
	/*************************************************************************/
	// Sets the JACROUTE for message
	/*************************************************************************/
	public void setJACRoute(String jacroute)
	{
		CommonLog.entry (CLASS_NAME, "setJACRoute");
		jacroute_ = jacroute;
		CommonLog.exit (CLASS_NAME, "setJACRoute");
	}
	
	/*************************************************************************/
	// appends the JACROUTE for message with segment value and "/"
	/*************************************************************************/
	public void appendJACRoute(String segment)
	{
		// Each call adds "/" plus the segment. Starting from null, "a" then "b" gives "/a/b".
		// After setJACRoute("x"), appending "y" gives "x/y". A null segment is appended as the
		// text "null".
		CommonLog.entry (CLASS_NAME, "appendJACRoute");
		if (jacroute_ == null) {
			jacroute_ = new StringBuffer().append ("/").append (segment).toString();
		} else {
			jacroute_ = new StringBuffer().append (jacroute_).append("/").append(segment).toString();
		}
		CommonLog.exit (CLASS_NAME, "appendJACRoute");
	}
	
	/*************************************************************************/
	// Returns the JACROUTE for message
	/*************************************************************************/
	public String getJACRoute()
	{
		CommonLog.entryExit (CLASS_NAME, "getJACRoute");
		return jacroute_;
	}
	
	
	/*********************************************************************************************************************/
	// Retreives the state of the flag which defines whether the field denoting the dependent table should be cleared
	// before the message is processed.
	/*********************************************************************************************************************/
	public boolean getRemoveExisting()
	{
		CommonLog.entryExit (CLASS_NAME, "getRemoveExisting");
		return remove_existing_;
	}

	/*********************************************************************************************************************/
	// Allows the state of the flag - which defines whether the field denoting the dependent table should be cleared before
	// the message is processed - to be set.
	/*********************************************************************************************************************/
	public void setRemoveExisting(boolean remove_existing)
	{
		CommonLog.entry (CLASS_NAME, "setRemoveExisting");
		remove_existing_ = remove_existing;
		CommonLog.exit (CLASS_NAME, "setRemoveExisting");
	}

	/*********************************************************************************************************************/
	// Returns the name of the table associated with this message.
	/*********************************************************************************************************************/
	public String getTable()
	{
		CommonLog.entryExit (CLASS_NAME, "getTable");
		return table_;
	}

	/*************************************************************************/
	// Allows the TABLE to be set.
	/*************************************************************************/
	public void setTable(String table)
	{
		CommonLog.entry (CLASS_NAME, "setTable");
		table_ = table;
		CommonLog.exit (CLASS_NAME, "setTable");
	}

	/*************************************************************************/
	// Returns the data associated with this message object.
	/*************************************************************************/
	public Vector getDataVector()
	{
		CommonLog.entryExit (CLASS_NAME, "getDataVector");
		// Returns the live vector, not a copy: changes the caller makes are seen by this message.
		return values_;
	}

	/*************************************************************************/
	// Allows the VALUES to be set.
	/*************************************************************************/
	public void setDataVector(Vector values)
	{
		CommonLog.entry (CLASS_NAME, "setDataVector");
		values_ = values;
		CommonLog.exit (CLASS_NAME, "setDataVector");
	}

	/*************************************************************************/
	// Returns the priority associated with this message object.
	/*************************************************************************/
	public int getPriority()
	{
		CommonLog.entryExit (CLASS_NAME, "getPriority");
		return priority_;
	}

	/**
	 * Returns the Hostname associated with this message object.
	 */
	public String getHostname()
	{
		CommonLog.entryExit (CLASS_NAME, "getHostname");
		return hostname_;
	}

	/**
	 * Sets the Hostname associated with this message object.
	 */
	public void setHostname(String hostname)
	{
		CommonLog.entry (CLASS_NAME, "setHostname");
		hostname_ = hostname;
		CommonLog.exit (CLASS_NAME, "setHostname");
	}

	/*************************************************************************/

	// Allows the priority to be assigned to this message (see public
	// constants).

	/*************************************************************************/

	public void setPriority(int priority)

	{
		CommonLog.entry (CLASS_NAME, "setPriority");
		// Any value other than HIGH_PRIORITY, including 2 or 0, is stored as NORMAL_PRIORITY, so
		// priority_ is always 1 or 3.
		if (priority == HIGH_PRIORITY)

			priority_ = HIGH_PRIORITY;

		else

			priority_ = NORMAL_PRIORITY;
		CommonLog.exit (CLASS_NAME, "setPriority");
	}

	/*************************************************************************/

	// Redefines 'equals' so that two messages can be compared on the ClientId
	// and the Table name.

	// In this case, two messages will be equal
	// (equal()) if from the same collector (CLIENT_ID), and the same table.

	/*************************************************************************/

	public boolean equals(Object that)

	{
		// Only client ID and table are compared; priority, rows, route, host, alias and collector
		// instance are ignored. This message's client ID and table must be non-null for the
		// comparison to work.
		CommonLog.entry (CLASS_NAME, "equals");
		// Check the Object is of the right type (if not you can return false).
		if (that instanceof Message)
		{

			Message msg = (Message) that;
			CommonLog.exit (CLASS_NAME, "equals");
			return (this.getClientId().equals(msg.getClientId()) && this.getTable().equals(msg.getTable())); 
		}
		CommonLog.exit (CLASS_NAME, "equals");
		return false;

	}

	/*************************************************************************/
	// Hashes the ClientId and the Table name, the fields that 'equals' compares.
	/*************************************************************************/
	public int hashCode()
	{
		CommonLog.entryExit (CLASS_NAME, "hashCode");
		return 31 * (client_id == null ? 0 : client_id.hashCode()) + (table_ == null ? 0 : table_.hashCode());
	}

	/*************************************************************************/
	// Returns a String representation of this message object.
	/*************************************************************************/
	public String toString() 
	{
		CommonLog.entry (CLASS_NAME, "toString");
		StringBuffer text = new StringBuffer();
		text.append(" Priority: "+priority_ + "\n");
		text.append("Client ID: "+client_id + "\n");
		text.append("Collector Instance ID: "+CollectorInstanceID+ "\n");
		text.append("   Table: "+table_ + "\n");
		text.append("=========================================\n");
		// Every element of values_ must be an Object[]. Row {"a", 1} prints as "a, 1\n". A
		// zero-length row adds nothing, not even a newline.
		for ( int row = 0; row < values_.size(); row++ ) {
			Object[] columnValues = (Object[])values_.elementAt(row);
			for ( int column = 0; column < columnValues.length; column++ ) {
				if ( column == columnValues.length - 1 ) {
					text.append (columnValues[column] + "\n" );
				} else {
					text.append ( columnValues[column] + ", " );
				}
			}
		}

		CommonLog.exit (CLASS_NAME, "toString");
		return text.toString();
	}

	/*************************************************************************/
	// Prints the content of this message object.
	/*************************************************************************/
	public void print()
	{
		// toString() is built before the call, whatever the active trace level.
		CommonLog.traceMessage (Level.DEBUG_MIN,
			CLASS_NAME,
			"print",
			"printString",
			"com.ibm.jac.msg.CommonLabels",
			new Object[] {this.toString()});
	}
}
