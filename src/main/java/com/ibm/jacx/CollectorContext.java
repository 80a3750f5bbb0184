package com.ibm.jacx;

/**
 * The context a collector shares with its activities and tasks: named attributes
 * that one step sets and a later step reads.
 */
public interface CollectorContext {

    /** The key of the message that earlier instances already filled for an activity's table. */
    public static final String CTXT_MESSAGE_DATA = "CTXT_MESSAGE_DATA";

    /** The key of the name of the file an activity reads. */
    public static final String CTXT_FILE_NAME = "CTXT_FILE_NAME";

    /** The key of an incident's details: an array of level, actor and details. */
    public static final String CTXT_INCIDENT_DETAILS = "CTXT_INCIDENT_DETAILS";

    /**
     * Returns the object stored under a key.
     * @param key the object's key
     * @return the object, or <code>null</code> when there is none
     */
    public Object getAttribute(String key);

    /**
     * Stores an object under a key, in place of any earlier one.
     * @param key the object's key
     * @param value the object
     */
    public void setAttribute(String key, Object value);

    /**
     * Removes the object stored under a key.
     * @param key the object's key
     */
    public void removeAttribute(String key);
}
