package win.utils.fileSystem;

import any.common.CollectorException;
import any.common.Logger;
import any.common.RuntimeHelper;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This utility will obtain Windows file information, such as File Name,
 * Timestamp, Version, and Size, using the VersionInfo.exe utility.
 */
public class FileInfoObtainer
{
  /** This initializes the log and trace mechanism. */
  private Logger log = Logger.getInstance();
  /** Collector. */
  private CollectorV2 collector;
  /** Name of Collector. */
  private String collectorName = null;

  /** Vector of files names. */
  private Vector files = null;

  /** Command that runs the version utility. */
  private final String VERSION_COMMAND;
  /** Version Indicator. */
  private static final String VERSION_IND = "VERSION:";
  /** Version operation failure - other than Bit mode - no code of failure. */
  private static final int VER_RET_FAILURE = -1;
  /** Version operation failure - bit mode setting. */
  private static final int VER_RET_MODE = -2;
  /** Version operation failure - Allocation Problem. */
  private static final int VER_RET_MEM_ERROR = -3;
  /** API Error Code. */
  private static final int VER_API_ERROR = 1;
  /** General Error Code. */
  private static final int VER_GENERAL_ERROR = 2;
  /** Error indicator. */
  private static final String ERROR_IND = "ERROR:";

  /** Collector table definition. */
  private static final CollectorV2.CollectorTable.Column[] TABLE_DEFINITION =
  {
      new CollectorV2.CollectorTable.Column("FILE_NAME", Types.VARCHAR, 256, "not null"),
      new CollectorV2.CollectorTable.Column("TIMESTAMP", Types.TIMESTAMP, 0),
      new CollectorV2.CollectorTable.Column("VERSION", Types.VARCHAR, 32),
      new CollectorV2.CollectorTable.Column("SIZE", Types.BIGINT, 0),
      new CollectorV2.CollectorTable.Column("ERROR_CODE", Types.INTEGER, 0) };

  /**
   * Read information about the files received for which the time and version
   * will be obtained.
   * 
   * @param files
   *          Vector
   * @param collector
   *          Used to log messages; its class name locates the version
   *          utility.
   */
  public FileInfoObtainer(Vector files, CollectorV2 collector)
  {
    // collector must be non-null, because its class name is read here.
    this.files = files;
    this.collector = collector;
    collectorName = collector.getClass().getName();
    // The path is relative to the working directory. For a collector class named a.B it becomes
    // scripts\a.B\VersionInfo.exe.
    VERSION_COMMAND = "scripts\\" + collectorName + "\\VersionInfo.exe";
  }

  /**
   * Builds the table proposed for the file information, with the columns of
   * the table definition and the given name.
   * 
   * @param tableName
   *          String
   * @return The table with the file definition.
   */
  public static CollectorV2.CollectorTable getProposedTable(String tableName)
  {
    // Each call builds a new table, but all tables share the same Column objects from
    // TABLE_DEFINITION.
    CollectorV2.CollectorTable table = new CollectorV2.CollectorTable(tableName);
    for (int i = 0; i < TABLE_DEFINITION.length; i++)
    {
      table.addColumn(TABLE_DEFINITION[i]);
    }
    return table;
  }

  /**
   * Obtains the file time information as an array using a utility that obtains
   * the information about a file.
   * 
   * <ol>
   * <li>Receives a vector with the file names whose information will be
   * collected (each one with a proper extension). (Ex.: 4nt.exe, notepad.exe)
   * </li>
   * <li>Returns a vector with the following information for each file.
   * <ul>
   * <li>File Name
   * <li>TimeStamp
   * <li>Version
   * <li>Size
   * <li>Error Code
   * </ul>
   * </ol>
   * 
   * @throws CollectorException
   *           See com.ibm.jac.exc.CollectorException for more information.
   * @return A vector containing the file information.
   */
  public Vector getFileInfo() throws CollectorException
  {
    // One Object[] row is added per file, in the iteration order of files.
    Vector data = new Vector();// Vector with the file data

    // Values obtained from the version utility.
    String version = null;// Version of the file being processed.
    int errorCode = 0;// Version error code.
    String apiName = null;// API name

    // Variables for obtaining file stats
    Timestamp ts = null;
    long size = 0;
    String fname = null;
    // Objects for capturing the version utility output
    Process process = null;
    BufferedReader reader = null;
    String line = null;
    Object errorMsg = null;
    int returnCode = 0;
    for (Iterator it = files.iterator(); it.hasNext();)
    {

      fname = (String) it.next();
      // These are reset per file so values from the previous file do not carry into this row.
      version = null;
      errorCode = 0;
      apiName = null;
      log.info("--- Obtaining file version " + "information for " + fname
          + "---");
      File f = null;
      // A two-character name such as "C:" gets a trailing backslash. Without it, File would refer
      // to the current directory on that drive instead of the drive root.
      if (fname.length() == 2)
      {
        f = new File(fname + "\\");
      }
      else
      {
        f = new File(fname);
      }
      ts = new Timestamp(f.lastModified());

      //If every value in the Timestamp object is 0,
      //it means the file does not exist so we will show
      //null as a value
      if (ts.equals(new Timestamp(0l)))
      {
        ts = null;
      }
      // File.length() also returns 0 for a missing file, so SIZE is 0 in that case, not null.
      size = f.length();
      try
      {
        // The file name is one argument, and RuntimeHelper gives the utility's exit codes as it
        // wrote them.
        process = RuntimeHelper.exec("VersionInfo.exe", new String[] { fname }, collector);
        reader =
            new BufferedReader(new InputStreamReader(process.getInputStream(),
                "UNICODE"));
        errorMsg = null;
      }
      catch (java.io.IOException e)
      {
        throw new CollectorException("HCVHC0012E"
            , "com.ibm.jac.msg.CollectorMessages"
            , "An error occurred attempting to "
                + "run the following executable file: {0}."
            , new Object[]
              { new String(VERSION_COMMAND) });
      }
      try
      {
        reader.read(); //Read the UniCode expected character
        log.debug("VersionInfo.exe stdout: ");
        // Blank lines are skipped, a later VERSION: line overwrites an earlier one, ERROR: ends
        // the reading, and any other line aborts the whole collection.
        while ((line = reader.readLine()) != null)
        {
          if (line.trim().equals(""))
          {
            continue;
          }

          log.debug(line);
          if (line.startsWith(VERSION_IND))
          {
            // Remove the indicator of version
            version = line.substring(VERSION_IND.length());
          }
          else if (line.startsWith(ERROR_IND))
          {
            errorMsg = line.substring(ERROR_IND.length());
            break;
          }
          else
          {
            // Output does not match to the one expected.
            throw new CollectorException("HCVHC0018E",
                                          "com.ibm.jac.msg.CollectorMessages",
                                          "Unexpected output was returned by" +
                                          " the {0} command. The unexpected" +
                                          " data was: {1}.",
                                          new Object[ ]{new String ( VERSION_COMMAND +
                                                                     " " + '"' + fname + '"'),
                                                        new String ( line )} );
          }

        }
        log.debug("VersionInfo.exe end of stdout");
        // Empty output, or output holding only blank lines, also ends up here.
        if (version == null && errorMsg == null)
        {
          // Output does not match to Expected
          throw new CollectorException("HCVHC0018E",
                                        "com.ibm.jac.msg.CollectorMessages",
                                        "Unexpected output was returned by " +
                                        "the {0} command. The unexpected data " +
                                        "was: {1}.",
                                        new Object[]{new String ( VERSION_COMMAND +
                                                                  " " + '"' + fname +'"' ),
                                                     new String("Null")} );
        }
      }
      catch (IOException e0)
      {
        throw new CollectorException("HCVHC0013E"
            , "com.ibm.jac.msg.CollectorMessages"
            , "An error occurred when attempting to read the output from"
                + " the following executable file: VersionInfo.exe."
            , null);
      }
      try
      {
        // The exit code is read only after stdout has been consumed.
        returnCode = process.waitFor();
      }
      catch (InterruptedException e0)
      {
        throw new CollectorException("HCVHC0013E"
                                     , "com.ibm.jac.msg.CollectorMessages"
                                     , "An error occurred when attempting to"
                                     + " read the output from the following "
                                     + "executable file: {0}."
                                     , new Object[]
                                       { new String(VERSION_COMMAND) });
      }
      finally
      {
        process.destroy();
      }
      log.debug("VersionInfo.exe return code: " + returnCode);
      // If the VersionInfo.exe scripts is unsuccessful
      if (returnCode != 0)
      {
        // Exit code -3 or -2 aborts the collection. Exit code -1 is decoded from the ERROR: text,
        // and any other non-zero value also aborts.
        switch(returnCode)
        {
          case (VER_RET_MEM_ERROR):
          //Memory allocation problem.
          throw new CollectorException("HCVHC0025E"
              , "com.ibm.jac.msg.CollectorMessages"
              , "A memory allocation error occurred in the "
                  + "VersionInfo.exe executable file."
              , null);
          case (VER_RET_MODE):
          //VersionInfo.exe could not set its stdout to binary mode
          throw new CollectorException(
              "HCVHC0016E"
            , "com.ibm.jac.msg.CollectorMessages"
            , "An error occurred while setting the {0} to binary mode in the"
                + " following executable file: VersionInfo.exe."
              , new Object[]
              { "stdout" });
          // This case relies on an ERROR: line having been read; its first token must be numeric,
          // or NumberFormatException is thrown. For example, "301 X" gives errorCode 3 and
          // errorFamily 1 (API error, with apiName "X"), while "502" gives errorCode 5 and
          // errorFamily 2 (general error).
          case (VER_RET_FAILURE):
          //Log a message for known error codes and keep executing the collector
          StringTokenizer errorWordsST =
              new StringTokenizer(((String) errorMsg).trim(), " ");
          long errorValue = Integer.parseInt(errorWordsST.nextToken());
          errorCode = ((int) errorValue) / 100;
          int errorFamily = (int) (errorValue % 100);
          if (errorWordsST.hasMoreTokens())
          {
            apiName = errorWordsST.nextToken();
          }
          switch (errorFamily)
          {
            // Only a warning is logged here. The row is still added with errorCode and a null
            // version.
            case VER_GENERAL_ERROR:
            ( (Collector) collector).logMessage("HCVWA0212W"
                                    ,
                                    null
                                    ,
                                    "An exception occurred when obtaining the"
                                        + " version "
                                        + "of file: {0}.",
                                    new Object[]
                                      { new String(fname) });
            break;
            case VER_API_ERROR:
            ( (Collector) collector).logMessage("HCVHC0041W"
                                    ,
                                    null
                                    ,
                                    "An error occurred during the {0} API call"
                                        + " in the {1} executable file."
                                        + " The file being processed was {2}."
                                        + " The error code returned was: {3}.",
                                    new Object[]
                                      { apiName,
                                        new String(VERSION_COMMAND),
                                        new String(fname),
                                        new Integer(errorCode) });
  
            break;
            default:
            //This is an unexpected error, please throw an exception.
            throw new CollectorException("HCVHC0012E"
                , "com.ibm.jac.msg.CollectorMessages"
                , "An error occurred attempting to run the following executable"
                    + " file: VersionInfo.exe."
                , null);
          }
          // This is reached only for the low parts 1 and 2. Execution falls through to add the
          // row, so collection continues with the next file.
          break;
          default:
          //To capture unexpected return values.
          throw new CollectorException("HCVHC0012E"
              , "com.ibm.jac.msg.CollectorMessages"
              , "An error occurred attempting to run the following executable"
                  + " file: VersionInfo.exe."
              , null);
        }//switch
      }//if(returnCode!=0

      // The row values follow the TABLE_DEFINITION column order: FILE_NAME, TIMESTAMP, VERSION,
      // SIZE, ERROR_CODE.
      log.info("--- File version for file " + fname + "obtained ---");
      // Add the information to a vector.
      data.add(new Object[]
                         {
        new String(fname), ts, version, new Long(size),
        new Long(errorCode)
                         });
    }// for
    return data;
  }
}
