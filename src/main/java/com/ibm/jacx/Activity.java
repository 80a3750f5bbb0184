package com.ibm.jacx;

import any.common.CollectorException;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.IOException;

/**
 * One step of a <code>SequenceCollector</code>: it fills the message of one table.
 */
public interface Activity {

    /**
     * Sets up the activity before a run.
     * @param context the collector's context
     */
    public void init(CollectorContext context);

    /**
     * Gathers the activity's data.
     * @param context the collector's context
     * @return the message of the activity's table
     */
    public Message execute(CollectorContext context) throws IOException, CollectorException;

    /**
     * Returns the release prefixes the activity runs on.
     * @return the releases, e.g. <code>"10"</code> for 10.2.0.4.0
     */
    public String[] getCompatibleReleases();

    /**
     * Returns the commands the activity has run for it, or <code>null</code>.
     * @return the commands
     */
    public String[] getCommands();

    /**
     * Returns the table the activity fills.
     * @return the table
     */
    public CollectorV2.CollectorTable getTable();
}
