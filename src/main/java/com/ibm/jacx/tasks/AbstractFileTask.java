package com.ibm.jacx.tasks;

import any.common.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

abstract public class AbstractFileTask extends AbstractTask {

	/**
	* logger 
	*/
	private static final Logger log = Logger.getInstance();


	private static final String M_FIND_ALL = "find() - ";
	private static final String EMPTY = "";
	private static final String HASH = "#";
	/** Local cache of all the found files  */
	private static ArrayList oracleFiles = null;
	/** check prefix */
	private static String _prefix = EMPTY;
	/** check suffix */
	private static String _suffix = EMPTY;
	/** check absolute path  */
	private static String _absolutePath = EMPTY;
	/**
	 * time the cache was filled
	 */
	private static Date oracleFilesExpiry = null;

	/**
	 * Searching only for the files right under the given path 
	 */
	protected List find(String dirToSearch, final String prefix, final String suffix) {

		File file = new File(dirToSearch);
		if (file.exists() && file.isDirectory()) {

			class PrefixAndSuffixFilter implements FileFilter {
				private String prefix;
				private String suffix;

				PrefixAndSuffixFilter(String prefix, String suffix) {
					this.prefix = prefix == null ? EMPTY : prefix;
					this.suffix = suffix == null ? EMPTY : suffix;
				}

				public boolean accept(File file) {
					return file.isFile()
						&& file.getName().startsWith(this.prefix)
						&& file.getName().endsWith(this.suffix); 
				}
			}
			FileFilter filter = new PrefixAndSuffixFilter(prefix, suffix);

			File[] files = file.listFiles(filter);
			return Arrays.asList(files);
		}
		return new ArrayList();
	}
	
	/**
	 * Searching for files with given mark in name right under the given path
	 */
	protected List findMarkedFile(String dirToSearch, final String mark, final String prefix, final String suffix) {
		
		File file = new File(dirToSearch);
		if (file.exists() && file.isDirectory()) {

			class PrefixAndSuffixIgnoreCaseFilter implements FileFilter {
				private String prefix;
				private String suffix;
				private String mark;

				PrefixAndSuffixIgnoreCaseFilter(String mark, String prefix, String suffix) {
					this.prefix = prefix == null ? EMPTY : prefix;
					this.suffix = suffix == null ? EMPTY : suffix;
					this.mark = mark == null ? EMPTY : mark;
				}

				public boolean accept(File file) {
					String fileName = file.getName();
					boolean result = false;
					if ((file.isFile()) && (fileName.startsWith(this.prefix)) && (fileName.indexOf(mark) > -1)
							&& (fileName.length() >= suffix.length())) {
						String fileSuffix = fileName.substring(fileName.length() - suffix.length(), fileName.length());
						result = suffix.equalsIgnoreCase(fileSuffix);
					}
					return result;
				}
			}
			FileFilter filter = new PrefixAndSuffixIgnoreCaseFilter(mark, prefix, suffix);
		
			File[] files = file.listFiles(filter);
			return Arrays.asList(files);
		}
		return new ArrayList();
	}

	/**
	 * Searching for the files beneath the given path, using the shell 'find'
	 * command first and a recursive directory walk as fallback; results are
	 * cached for one hour
	 */
	protected List findAll(String dirToSearch, final String prefix, final String suffix) throws IOException {

		log.debug(M_FIND_ALL + "path to search: '" + dirToSearch + "', prefix: '"
			+ prefix + "', suffix: '" + suffix + "'");

		Date expirationDate = new Date(new Date().getTime() - (60 * 60 * 1000));
		
		if (Objects.equals(_suffix, suffix) 
			&& Objects.equals(_prefix, prefix)
			&& oracleFiles != null 
			&& oracleFilesExpiry != null 
			&& !oracleFilesExpiry.before(expirationDate)
			&& Objects.equals(_absolutePath, dirToSearch)) 
		{
			return new ArrayList(oracleFiles);
		}

		class PrefixAndSuffixFilter implements FileFilter {
			private String prefix;
			private String suffix;

			PrefixAndSuffixFilter(String prefix, String suffix) {
				this.prefix = prefix == null ? EMPTY : prefix;
				this.suffix = suffix == null ? EMPTY : suffix;
			}

			/**
			 * accepts directories and matching files
			 */
			public boolean accept(File file) {
				return 	file.isDirectory() ||
				        (file.getName().startsWith(this.prefix)
				            && file.getName().endsWith(this.suffix));
			}
		}
		FileFilter filter = new PrefixAndSuffixFilter(prefix, suffix);

		_prefix = prefix;
		_suffix = suffix;
		_absolutePath = dirToSearch;
		// the old list must not answer for the new key if the search below throws
		oracleFiles = null;
		
		ArrayList foundFiles = new ArrayList();
		// path, prefix and suffix are passed as positional shell parameters; find's error lines
		// (unreadable directories) are dropped, as nothing reads them
		String command = "find \"$1\" ! -type d -name \"$2*\" 2>/dev/null | grep \"$3$\"";
		
		log.debug(M_FIND_ALL + "executing '" + command + "' with path '" + dirToSearch
			+ "', prefix '" + prefix + "', suffix '" + suffix + "'");
		String commandArray[] = new String[] { "sh", "-c", command, "sh",
			String.valueOf(dirToSearch), String.valueOf(prefix), String.valueOf(suffix) };
		List candidates = new ArrayList();
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(commandArray);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				candidates.add(line);
			}
		} catch (IOException e) {
			// without a shell, or when its output cannot be read, the tree is walked below
			log.debug(M_FIND_ALL + "the find command failed: " + e.getMessage());
			candidates.clear();
		} finally {
			// destroy also closes the process streams
			if (process != null) {
				process.destroy();
			}
		}
		Iterator it = candidates.iterator();
		while (it.hasNext()) {
			File file = new File((String) it.next());
			if (!filter.accept(file)) continue;
			foundFiles.add(file);
		}

		// store them in local cache
		if (foundFiles.size() > 0) {
			oracleFiles = new ArrayList(foundFiles);
			oracleFilesExpiry = new Date();
			return foundFiles;
		}
		
		foundFiles = new ArrayList(this.findAll(dirToSearch, filter, new ArrayList()));
		// store them in local cache
                oracleFiles = new ArrayList(foundFiles);
		oracleFilesExpiry = new Date();
		return foundFiles;
	}
	
	/**
	 * Collect list of all files on path and subpaths 
	 */
	private List findAll(String startPath, FileFilter filter, List foundFiles) {
		
		log.debug(M_FIND_ALL + "path to search: '" 
					+ startPath + "'");

		try { // omit errors on security problems
			File loadedFile = new File(startPath);
			if (loadedFile.exists()) {
				
				if (!loadedFile.isDirectory()) {
					log.debug(M_FIND_ALL + "'"
							+ loadedFile.getAbsolutePath()
							+ "' exists but is NOT a directory");
					return new ArrayList();
				}

			} else {
				log.debug(M_FIND_ALL + "'"
						+ loadedFile.getAbsolutePath()
						+ "' does not exist");
				return new ArrayList();
			}

			// notice that this time we're listing files and folders
			File[] files = loadedFile.listFiles(filter);

			if (files != null) {
				ListIterator fileIterator = Arrays.asList(files).listIterator();

				while (fileIterator.hasNext()) {
					File searchedFile = (File) fileIterator.next();

					if (searchedFile.isDirectory()) {
						foundFiles = findAll(searchedFile.getAbsolutePath(), filter, foundFiles);
					} else {
						foundFiles.add(searchedFile);
					}
				}
			} else {
				log.error(M_FIND_ALL + "'"
					+ loadedFile.getAbsolutePath()
					+ "' listing files returned NULL");
				return new ArrayList();
			}

		} catch (SecurityException e) {
			log.debug(M_FIND_ALL
				+ "omitting recursion for "
				+ startPath);
			log.warn(e);
		}

		return foundFiles;
	}

	/** Reads the whole given file
	 *  @param	filename		file to read
	 *  @param 	omitComment		omit line started with # char
	 *  @return Iterator	of strings, each represents one row
	 *  @throws IOException if the file does not exist, is not readable or cannot be read
	*/
	protected Iterator readFile(String filename, boolean omitComment) throws IOException {		

		File fileToRead = new File(filename);
		if (!fileToRead.exists() || !fileToRead.canRead()) {
			throw new IOException("Error reading file '" + filename 
						+ "' does not exists or is not readable.");
		}
		
		BufferedReader reader = null;
		try {
						
			String line = null;
			List rows = new ArrayList();
			reader = new BufferedReader(new FileReader(filename));
			while ((line = reader.readLine()) != null) {
				if ((omitComment) && (line.startsWith(HASH))) continue;
				rows.add(line);
			}
			return rows.iterator();

		} finally {
			try { 
				if (reader != null) reader.close();
			} catch (Throwable e) { }
		}
	}
}
