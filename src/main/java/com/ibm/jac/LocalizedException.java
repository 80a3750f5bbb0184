/*
 * Checked exception that carries a message key, a message catalog name and optional substitution
 * parameters, along with a plain fallback text. Each constructor passes the fallback text to
 * Exception as its detail message and also keeps it in defaultMessage. The getters return the
 * stored fields unchanged. Every constructor and getter records its entry and exit through
 * CommonLog.
 */
package com.ibm.jac;

import com.ibm.jac.utils.CommonLog;

public class LocalizedException extends Exception
{
	private static final String CLASS_NAME = "com.ibm.jac.utils.LocalizedException";
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5799-SCM\n\nCopyright Example Corp. 2003 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";
	private static final String revision = " @(#)36  1.3  src/hc/com/ibm/jac/LocalizedException.java, hc.common, scmweb, 080912a  4/28/05  14:47:59";

	/**
	 * The empty-string defaults are always overwritten by the constructors, which store whatever
	 * is passed, null included.
	 */
	private String messageKey = "";
	private String messageCatalog = "";
	/**
	 * Stays null when the three-argument constructor is used, so callers of getMessageParameters
	 * must handle null.
	 */
	private Object[] messageParameters = null;
	private String defaultMessage = "";
	
	/**
	* The public constructor method which creates an instance of this object 
	* with the parameters specified.
	*/
    public LocalizedException(String key, String msgCatalog, String message)  {
    	
		// The super call must be the first statement of a constructor, so entry tracing can only
		// come after it.
		super(message);
		CommonLog.entry (CLASS_NAME, "LocalizedException(String, String, String)");
		
		messageKey = key;
		messageCatalog = msgCatalog;
		defaultMessage = message;
		
		CommonLog.exit(CLASS_NAME, "LocalizedException(String, String, String)");
    }

	/**
	* The public constructor method which creates an instance of this object 
	* with the parameters specified.
	*/
    public LocalizedException(String key, String msgCatalog, String message, Object[] msgParameters)  {
    	
		super(message);
		CommonLog.entry (CLASS_NAME, "LocalizedException(String, String, String, Object[])");
		
		messageKey = key;
		messageCatalog = msgCatalog;
		messageParameters = msgParameters;
		defaultMessage = message;

		CommonLog.exit (CLASS_NAME, "LocalizedException(String, String, String, Object[])");
    }
    
    public String getMessageKey() {
		CommonLog.entryExit(CLASS_NAME, "getMessageKey");
		return messageKey;
	}

	public String getMessageCatalog() {
		CommonLog.entryExit(CLASS_NAME, "getMessageCatalog");
		return messageCatalog;
	}
	
	public String getDefaultMessage() {
		CommonLog.entryExit(CLASS_NAME, "getDefaultMessage");
		return defaultMessage;
	}
	
	public Object[] getMessageParameters() {
		CommonLog.entryExit(CLASS_NAME, "getMessageParameters");
		// Returns the stored array reference itself, so changes made by a caller show up in this
		// exception.
		return messageParameters;
	}   

}
