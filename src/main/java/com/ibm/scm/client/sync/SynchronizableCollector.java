package com.ibm.scm.client.sync;

/** Implemented by collectors that provide a synchronization string.
 */
public interface SynchronizableCollector {
    
    /** Called by the collector framework to get the synchronization string.
     *  @return a collector-specific String value that indicates the state
     *  used for synchronization
     */
    public String getSynchronizationString();
            
}
