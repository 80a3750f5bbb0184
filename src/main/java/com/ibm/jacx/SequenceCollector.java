package com.ibm.jacx;

import any.common.CollectorException;
import any.common.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * An abstract superclass for CollectorV2 implementations that use a sequence
 * of activities to gather data. 
 * <P>
 * This collector class defines a common context that can be used to share
 * data between activities. It can define a list of activities that are
 * initialised with this collector as their context.
 */

public abstract class SequenceCollector extends AbstractCollector implements CollectorContext {
    /**
     * Inside this class, this static logger hides the instance log field inherited from
     * AbstractCollector.
     */
    private static Logger log = Logger.getInstance();

    private static final String M_INIT = "init() - ";

    public static final String CTXT_INCIDENTS_MESSAGE = "CTXT_INCIDENTS_MESSAGE";
    public static final String CTXT_PARAMS_MAP = "CTXT_PARAMS_MAP";
    public static final String INCIDENT_ERROR = "ERROR";
    public static final String INCIDENT_INFO = "INFO";

    /**
     * HashMap accepts null keys and values. getAttribute returns null both for a missing key and
     * for a stored null, and setAttribute replaces any earlier value.
     */
    private HashMap context = new HashMap();

    /**
     * Returns a <code>List</code> of <code>Activity</code> impelementations of this collector.
     * @return a <code>List</code> of <code>Activity</code>
     */
    protected abstract List getActivities();

    protected SequenceCollector() {
    }

    /**
     * getActivities is called up to three times, so it must return the same list each time. A null
     * list means no activities. Activities are initialised in list order with this collector as
     * their context.
     */
    protected void init() throws IOException, CollectorException {
        log.debug(M_INIT + (getActivities() == null ? "no collector activities registerd" : getActivities().size() + " activities registered"));
        if (getActivities() != null) {
            Iterator i = getActivities().iterator();
            while(i.hasNext()) {
                Activity activity = (Activity) i.next();
                activity.init(this);
            }
        }
    }

    /**
     * Returns the object object corresponding to a context key.
     * @param key the object's key
     * @return the object stored under the key, or <code>null</code>
     */
    public Object getAttribute(String key) {
        return context.get(key);
    }

    /**
     * Removes a key/value pair from the context of this collector.
     * @param key the object's key
     */
    public void removeAttribute(String key) {
        context.remove(key);
    }

   /**
     * Set the context value for this collector.
     *
     * @param key the context key
     * @param value the value
     */
    public void setAttribute(String key, Object value) {
        context.put(key, value);
    }
}
