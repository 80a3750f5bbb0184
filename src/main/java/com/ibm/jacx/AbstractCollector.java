package com.ibm.jacx;

import any.common.Logger;

import com.ibm.jac.CollectorV2;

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
import java.util.Vector;

/**
 * Extract from Collector with the more important methods for building a new Collector 
 * except the <code>do_collector</code> Method.
 */
public abstract class AbstractCollector extends CollectorV2 {
	private static final String M_FIND_ALL 		= "findAll() - ";
	private static final String M_READ_FILE 	= "readFile() - ";
	private static final String M_EXEC		 	= "exec() - ";
	
	/**
	 * Read once at class load. Every exec variant that is given no encoding decodes process output
	 * with this value.
	 */
	private static final String DEFAULT_ENCODING = System.getProperty("file.encoding"); 
	private static final String EMPTY 			= "";
	private static final String HASH 			= "#";
	
	/** standard logger for collectors */
	Logger log = new Logger(this);
	
	private int RELEASE = 1;
	
	/**
	 * These cache fields are static, so the last findAll result is shared by every collector in
	 * the JVM. Path, prefix and suffix together form the cache key.
	 */
	private static ArrayList oracleFiles 		= null;
	private static String _prefix		 		= "";
	private static String _suffix 				= "";
	private static String _absolutePath 		= "";
	private static Date oracleFilesExpiry 		= null;
	
	private static final int TIMEOUT = 15 * 1000;

	public int getReleaseNumber() {
		return RELEASE;
	}

	/**
	 * A new empty Vector is returned on every call, so this collector declares no parameters.
	 */
	public Vector getParameters() {
	    return new Vector();
	}

	
	/**
	 * The output reader thread gets at most TIMEOUT (15 s). After that the process is destroyed
	 * either way, so a slower command returns only the lines read so far. An InterruptedException
	 * is logged, and the lines collected up to that point are returned.
	 */
	protected Iterator exec (String command) throws IOException {

		ArrayList processOutput = new ArrayList();
		Process proc = null;
		ExecProcessReader exeProcReader = null;
		
		try {
			proc = Runtime.getRuntime().exec(command);
			exeProcReader = new ExecProcessReader(this, proc, processOutput, DEFAULT_ENCODING);
			exeProcReader.start();
			// The reader thread cannot throw to this thread. It stores its IOException, and the
			// exception is rethrown here after the join.
			exeProcReader.join(TIMEOUT);
			if(exeProcReader.getIOException() != null)
			{
				throw exeProcReader.getIOException();
			}
		} catch (InterruptedException e) {
			log.debug(M_EXEC+"InterruptedException caught: " + e.getMessage());
		} finally {
			if (proc != null) {
				proc.destroy();
			}
		}
		return processOutput.iterator();
	}
	
	/**<CODE>secureExec()</CODE> provides some basic functionality for
	 * running a UNIX command line and returns data retrieved from the outside to the
	 * collector.
	 * <BR>
	 * security aspect:
	 * in contrary to <code>exec(String command)</code>
	 * this method passes given <code>password</code> to <code>stdin</code> enabling processes to evaluate passwords of captures processes<br>
	 * 
	 * @param command the command to be executed
	 * @param password the password which should be passed to the <code>stdin</code> of the gathered <code>Process</code>  
	 * 
	 * @return an iterator on components defined by the <code>command</code> output
	 * 
	 * @throws IOException if a command execution error occurs.
	 */
	protected Iterator secureExec (String command, String password) throws IOException {

		ArrayList processOutput = new ArrayList();
		Process proc = null;
		SecureExecProcessReader exeProcReader = null;
		
		try {
			proc = Runtime.getRuntime().exec(command);
			exeProcReader = new SecureExecProcessReader(this, proc, processOutput, DEFAULT_ENCODING, password);
			exeProcReader.start();
			exeProcReader.join(TIMEOUT);
			if(exeProcReader.getIOException() != null)
			{
				throw exeProcReader.getIOException();
			}
		} catch (InterruptedException e) {
			log.debug(M_EXEC+"InterruptedException caught: " + e.getMessage());
		} finally {
			if (proc != null) {
				proc.destroy();
			}
		}
		return processOutput.iterator();
	}
	
	/**<CODE>exec()</CODE> provides some basic functionality for
	 * running a UNIX command line and returns data retrieved from the outside to the
	 * collector.<br>
	 * <br>
	 * This method just reads the output of the executed command and returns the given data.
	 * caution: this method uses the platform default encoding (<CODE>file.encoding</CODE>) in case
	 * no encoding type passed to the method.
	 * 
	 * @param command the command to be executed
	 * 
	 * @return an iterator on components defined by the <code>command</code> output
	 * 
	 * @throws IOException if a command execution error occurs.
	 */
	protected Iterator exec (String command[]) throws IOException {
		return exec(command, null, null);
	}
	
	/**<CODE>exec()</CODE>
	 * this method provide functionality to execute a commanLine <code>command</code> with an encoding type <code>enc</code>
	 * 
	 * @param command the <code>String</code> array as command to be executed
	 * @param enc the encoding type dedicated to this command <code>Process</code>
	 * @return an iterator on the lines of the <code>command</code> output
	 * @throws IOException if a command execution error occurs.
	 */
 	protected Iterator exec (String command[], String enc) throws IOException {
		return exec(command, null, enc);
	}
	
	/**<CODE>exec()</CODE>
	 * this method provide functionality to execute a commanLine <code>command</code> with an encoding type <code>enc</code>.
	 * While execution the gathered execution environment variables are refreshed with the delivered variables in form of <code>String[]</code> also.
	 * 
	 * @param command the <code>String</code> array as command to be executed
	 * @param env the environment variables for the <code>Process</code>, or <code>null</code> to inherit them
	 * @param enc the encoding type dedicated to this command <code>Process</code>
	 * @return an iterator on the lines of the <code>command</code> output
	 * @throws IOException if a command execution error occurs.
	 */
 	protected Iterator exec (String command[], String[] env, String enc) throws IOException {

		ArrayList processOutput = new ArrayList();
		Process proc = null;
		ArrayExecProcessReader exeProcReader = null;
		
		try {
			// A null enc falls back to DEFAULT_ENCODING. A null env makes the process inherit this
			// JVM's environment.
			if(enc == null){
				enc = DEFAULT_ENCODING;				
			}
			proc = Runtime.getRuntime().exec(command, env);
			exeProcReader = new ArrayExecProcessReader(this, proc, processOutput, enc);
			exeProcReader.start();
			exeProcReader.join(TIMEOUT);
			if(exeProcReader.getIOException() != null)
			{
				throw exeProcReader.getIOException();
			}
		} catch (InterruptedException e) {
			log.debug(M_EXEC+"InterruptedException caught: " + e.getMessage());
		} finally {
			if (proc != null) {
				proc.destroy();
			}
		}
		return processOutput.iterator();
	}
	
	/**<CODE>find()</CODE> provides the ability to implement a find method which takes beside Path aspects prefix and suffix as criteria
	 *
	 * @param absolutePath: the root dir where find should start the search at 
	 * @param prefix: prefix searchcriteria of a file
	 * @param suffix: searchcriteria of a file
	 *  
	 * @return a <code>List</code> including all files according to given prefix and suffix directly under the dir <code>absolutePath</code>
	*/
	protected List find (String absolutePath, String prefix, String suffix) {
		
		/*
		 * the class represent a classical Filefilter according to prefix and suffix search criteria
		 */
		class PrefixAndSuffixFilter implements FileFilter {
	    	private String prefix;
	    	private String suffix;
	    	PrefixAndSuffixFilter(String prefix, String suffix) {
	        // A null prefix or suffix becomes empty and so matches every name. Only regular files
	        // are accepted.
	        this.prefix = (prefix==null) ? EMPTY : prefix;
	        this.suffix = (suffix==null) ? EMPTY : suffix;
		    }
		    public boolean accept(File pathname) {
		        return (pathname.isFile() && 
		    		pathname.getName().startsWith(prefix) &&
		    		pathname.getName().endsWith(suffix));
		    }
		}
		
		// listFiles returns null when the path is not a directory or cannot be listed. That case
		// gives an empty list.
		File[] files = new File(absolutePath).listFiles(
					new PrefixAndSuffixFilter(prefix, suffix) // FileFilter 
				);
		if (files == null) {
			return new ArrayList();
		}
		// Arrays.asList gives a fixed-size list, so callers cannot add to or remove from the
		// result.
		return Arrays.asList(files);

	}
	
	/**<CODE>findAll()</CODE> provides the ability to implement a find method which takes beside Path aspects prefix and suffix as criteria.
	 * The search is first done with the <code>find</code> command line tool and falls back to a recursive directory walk;
	 * the result is cached for one day.
	 * 
	 * @param absolutePath: the root dir where find should start the search at 
	 * @param prefix: prefix searchcriteria of a file
	 * @param suffix: searchcriteria of a file
	 *  
	 * @return an <code>ArrayList</code> including all files according to given prefix and suffix under the commen root dir <code>absolutePath</code>
	 * 
	 * @throws IOException never: a find command that fails gives way to the directory walk
	 */
	protected List findAll (String absolutePath, String prefix, String suffix) throws IOException {
		
		log.debug(M_FIND_ALL+"try to find file with following prefix and suffix");
		log.debug(M_FIND_ALL+"prefix: "+prefix +" \t_prefix: "+_prefix);
		log.debug(M_FIND_ALL+"suffix: "+suffix +" \t_prefix: "+_suffix);
		log.debug(M_FIND_ALL+"absolutePath: "+absolutePath +" \t_absolutePath: "+_absolutePath);
		
		/*
		 * the class represent a classical Filefilter according to prefix and suffix search criteria
		 */
		class PrefixAndSuffixFilter implements FileFilter { 	
	    	private String prefix;
	    	private String suffix;
	    	PrefixAndSuffixFilter(String prefix, String suffix) {
	        this.prefix = (prefix==null) ? EMPTY : prefix;
	        this.suffix = (suffix==null) ? EMPTY : suffix;
		    }
		    public boolean accept(File pathname) {
		        // Directories always pass, so the recursive walk can descend into them. Plain
		        // files must match both prefix and suffix.
		        return (pathname.isDirectory() || 
			    		pathname.getName().startsWith(prefix)&&
			    		pathname.getName().endsWith(suffix));
		    }
		}
		
		/*
		 * maximal validation time of one day for reference pathlist
		 */
		Date compareOracleFilesExpiry = new Date();
		// The cutoff is 86,400,000 ms before now. A cached list counts only if it was stored at or
		// after the cutoff, that is, at most 24 h ago. A null argument matches only a null key.
		compareOracleFilesExpiry = new Date(compareOracleFilesExpiry.getTime() - (long) 24*60*60*1000);
		if ((Objects.equals(_absolutePath, absolutePath)) && (Objects.equals(_suffix, suffix)) && (Objects.equals(_prefix, prefix)) && 
				(oracleFiles != null) && (oracleFilesExpiry != null) && (!oracleFilesExpiry.before(compareOracleFilesExpiry)) ) {
			// Callers get a copy, so changing the returned list leaves the cache intact.
			return new ArrayList(oracleFiles);
		}
		
		PrefixAndSuffixFilter filter = new PrefixAndSuffixFilter (prefix, suffix);
		_prefix = prefix;
		_suffix = suffix;
		_absolutePath = absolutePath;
		// the old list must not answer for the new key if the search below throws
		oracleFiles = null;
		
		ArrayList paths = new ArrayList();
		
		// path, prefix and suffix are passed as positional shell arguments, not spliced into the script
		// find's error lines (unreadable directories) are dropped, as nothing reads them
		String command = "find \"$1\" ! -type d -name \"$2*\" 2>/dev/null | grep \"$3$\"";
		log.debug(M_FIND_ALL+"command: "+command+" with path: "+absolutePath+", prefix: "+prefix+", suffix: "+suffix);
		
	    // The second "sh" fills $0, so path, prefix and suffix arrive as $1, $2 and $3.
	    String[] commandArray = {
	    		"sh",
	    		"-c",
	    		command,
	    		"sh",
	    		String.valueOf(absolutePath),
	    		String.valueOf(prefix),
	    		String.valueOf(suffix)};
			
        ArrayList inputList = new ArrayList();
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(commandArray);
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
	        
	        String line;
	        while ((line = in.readLine()) != null) {
	        	log.debug(M_FIND_ALL+"output of the command: "+line);
	        	inputList.add(line);
	        }
		} catch (IOException e) {
			// without a shell, or when its output cannot be read, the tree is walked below
			log.debug(M_FIND_ALL+"the find command failed: "+e.getMessage());
			inputList.clear();
		} finally {
			// destroy also closes the process streams
			if (process != null) {
				process.destroy();
			}
		}
        Iterator inputIterator = inputList.iterator();
        
        // grep reads the suffix as a regular expression. The filter then checks it again literally
        // with endsWith, so only names that really end with the suffix are kept.
        while(inputIterator.hasNext()) {
        	File oracleFile = new File((String) inputIterator.next());
        	if(filter.accept(oracleFile)) {
        		log.debug(M_FIND_ALL+"the file: "+oracleFile.getAbsolutePath()+" is considered as propper oracle bin file");
        		paths.add(oracleFile);
        	}
        }
		// If find yields nothing, including when the command or the shell is unavailable, the tree
		// is walked in Java instead. Either result is cached, even an empty one, which is then served
		// for up to a day.
		if ( paths.size() > 0) {
			oracleFiles = new ArrayList(paths);
			oracleFilesExpiry = new Date();
			return paths;
		} else {
			// fall back to walking the directory tree
			paths = new ArrayList(findAll(absolutePath, filter, new ArrayList()));
			oracleFiles = new ArrayList(paths);
			oracleFilesExpiry = new Date();
			return paths;
		}
	}

	/**
	 * Adds matching files under absolutePath to list, depth first, and returns that same list. A
	 * directory that throws SecurityException is skipped, and files already gathered are kept.
	 */
	private List findAll (String absolutePath, FileFilter fileFilter, List list) {
		try {
			File[] filesInDir = new File(absolutePath).listFiles(fileFilter);
			List filesInDirList = null;
			if (filesInDir != null) {
				filesInDirList = Arrays.asList(filesInDir);
			}
			if (filesInDirList == null) {
				filesInDirList = new ArrayList();
			}
			ListIterator i = filesInDirList.listIterator();
			while (i.hasNext()) {
				File file = (File) i.next();
				if (file.isDirectory()) {
					list = findAll(file.getAbsolutePath(), fileFilter, list);
				} else {
					list.add(file);
				}
			}
		} catch (SecurityException e) {
			log.debug(M_FIND_ALL+"omitting recursion for "+absolutePath);
			log.warn(e);
		}
		return list;
	}
	
	/**<CODE>readFile()</CODE>
	 * returns an iterator over the lines of the file that is identified by the String parameter <code>fileName</code>.
	 * caution: this method reads the file with the platform default encoding.
	 * 
	 * @param filename: full path of the file (relative paths are also allowed)
	 * @param ignoreHashs: flag (true) enables the reader to ignore lines begin with a hash sign  
	 *  
	 * @return an iterator of the file's lines
	 * 
	 * @throws IOException if the file does not exist, is not readable or reading it fails
	 */
	protected Iterator readFile(String filename, boolean ignoreHashs) throws IOException {
		// Existence and readability are checked before opening, so a missing file gives an
		// IOException that names it.
		File fileTest= new File(filename);
        if(fileTest.exists() && fileTest.canRead()) {
        	BufferedReader in = null;
            String line = null;
            ArrayList list = new ArrayList();
            try {
                in = new BufferedReader(new FileReader(filename));

                while ((line = in.readLine()) != null) {
                	if(ignoreHashs){
                		// Only lines whose very first character is '#' are dropped. An indented
                		// '#' line is kept.
                		if(!line.startsWith(HASH)){
                    		list.add(line);                  			
                		}
                	} else {
                		list.add(line);
                	}
                }
            } finally {
                if (in != null) {
                    // Close errors are ignored, so they never replace the read result or the
                    // exception from reading.
                    try { in.close(); } catch (Throwable ex) {}
                }
            }
            return list.iterator();
        }
        throw new IOException(M_READ_FILE+"Error reading file '" + filename + "', does not exists or is not readable.");
	}

}
