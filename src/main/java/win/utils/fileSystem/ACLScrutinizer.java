package win.utils.fileSystem;

import any.common.CollectorException;

import java.util.Collection;

/**
 * Reads the access control lists of files.
 */
public interface ACLScrutinizer {

	/** Adds a file to scrutinize. */
	public void forFile(String file);

	/** Adds files to scrutinize. */
	public void forFiles(Collection files);

	/** Returns one record per file and account of the files' access control lists. */
	public Collection scrutinizeACL() throws CollectorException;
}
