/*
 * Supplies the text for a Windows domain-membership collector as a ListResourceBundle, where the
 * public String constants are the lookup keys. One entry describes the command and its defaults,
 * and the other is a warning template whose {0} takes a domain name.
 */
package win.any;

import java.util.ListResourceBundle;

public class DomainMembersV1Messages extends ListResourceBundle
{
    private static final String COPYRIGHT =
            "Acme Confidential OCO Source Materials 5724-F82 (C) Copyright Acme " +
            "Corp. 2004 The source code for this program is not published or " +
            "otherwise divested of its trade secrets, irrespective of what has " +
            "been deposited with the U.S. Copyright Office.";

    public static final String CLASS_NAME
            = "win.any.DomainMembersV1Messages";

    /**
     * Returns the shared static table itself, not a copy.
     */
    public Object[][] getContents()
    {
        return contents_;
    }

    public static final String description = "description";
    public static final String HCVWA0250W = "HCVWA0250W";

    /**
     * Each row pairs a key with its text, and the warning text begins with its own code.
     */
    private static final Object[][] contents_ =
    {
        {description, "Collects information about the domain membership of " +
        "a Windows system, both for NT and AD domains.\n" +
        "Command: DomainMembers.exe\n"
                + "Default parameters:\n"
                + "Parameter Name:\n"
                + "DOMAIN_NAME Default Value: Workstation domain of the client " +
        "machine.\nSERVER_TYPE Default Value: All server types."},
        {HCVWA0250W, "HCVWA0250W  {0} domain not found."},
    };
}
