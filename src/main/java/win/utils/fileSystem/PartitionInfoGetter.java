/*
 * Runs a helper executable kept in a scripts folder named after the collector's class and reads
 * its UTF-16 standard output line by line. Each "name~type" line becomes a two-element array
 * holding the upper-cased first letter and the file system type. A line starting with the error
 * marker stops reading and keeps its remaining text. Once output ends, a non-zero exit code is
 * turned into a CollectorException, and code -1 is decoded from that saved text.
 */
package win.utils.fileSystem;

import any.common.CollectorException;
import any.common.Logger;

import com.ibm.jac.CollectorV2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

public class PartitionInfoGetter {

    /**
     * Shared static logger used for progress messages and for echoing each raw output line at
     * debug level.
     */
    private static Logger log = Logger.getInstance();

    // executable error start string
    private static final String ERROR_INDICATOR = "ERROR:";

    // error identifiers
    private static final int PART_RET_FAILURE = -1;
    /**
     * These two codes are compared with the low two digits of the number in the error line, not
     * with the exit code, while -1 and -2 are exit codes.
     */
    private static final int PART_API_ERROR = 1;
    private static final int PART_RET_MODE = -2;
    private static final int PART_ALLOC_BUFFER = 2;

    /**
     * Gets partition information for the Windows 32 file system.
     *
     * @param collector The handle to the collector.
     * @return A vector array in which each element is an array containing the partition name and the partition type.
     * @throws CollectorException If PartInfo.exe cannot be run, its output cannot be read or it reports an error.
     */
    public static Vector getPartitionInfo(CollectorV2 collector) throws CollectorException {
        String className = collector.getClass().getName();
        // The path is relative to the working directory, e.g. class a.b.C gives
        // scripts\a.b.C\PartInfo.exe.
        String strExecutable = "scripts\\" + className + "\\" + "PartInfo.exe";
        Process p = null;
        InputStream in = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String inline = null;
        String[] arrPartitionData = null;
        Vector vPartitions = new Vector();
        String strError = null;

        log.info("--- Obtainig information about partitions ---");
        try {
            p = Runtime.getRuntime().exec(strExecutable);
            in = p.getInputStream();
            // "UNICODE" is the Java charset alias for UTF-16, so the executable's output is
            // decoded as two-byte characters.
            isr = new InputStreamReader(in, "UNICODE");
            br = new BufferedReader(isr);
        } catch(IOException ioe) {
            // could not run the executable
            throw new CollectorException("HCVHC0012E", "com.ibm.jac.msg.CollectorMessages",
                    "An error occurred attempting to run the following executable file: {0}.",
                    new String[] {new String(strExecutable)});
        }

        try {
            // One decoded character is read and discarded before line parsing starts, so it never
            // becomes part of the first line.
            br.read();
            log.debug("PartInfo.exe stdout: ");
            while ((inline = br.readLine()) != null) {
                log.debug(inline);
                // Blank lines are skipped, so they add no entries.
                if (!inline.trim().equals("")) {
                    if (inline.startsWith(ERROR_INDICATOR)) {
                        // Keeps the text after "ERROR:", e.g. "ERROR:301 SomeApi" saves "301
                        // SomeApi" for decoding once the exit code is known.
                        strError = inline.substring(ERROR_INDICATOR.length());
                        break;
                    } else {
                        // E.g. "c:\~NTFS" yields {"C", "NTFS"}. Any tokens after the second are
                        // ignored, and a line without a second token throws
                        // NoSuchElementException, which no catch here handles.
                        StringTokenizer st = new StringTokenizer(inline.trim(), "~");
                        arrPartitionData = new String[2];
                        arrPartitionData[0] = st.nextToken().substring(0,1).toUpperCase(); // first letter (capitalize)
                        arrPartitionData[1] = st.nextToken(); // partition type ("NTFS" etc.)
                        vPartitions.add(arrPartitionData);
                    }
                }
            }
            log.debug("end of PartInfo.exe stdout");
            // Waits only after the output stream has been read to its end.
            int returnCode = p.waitFor();
            log.debug("return code: " + returnCode);
            if (returnCode!=0) {
                int clientErrorCode;
                int api = 0;
                String strApi = null;

                switch (returnCode) {
                    case PART_RET_MODE:
                        // could not set mode for stdout
                        String[] strings = {new String("stdout"), new String(strExecutable)};
                        throw new CollectorException("HCVHC0016E", "com.ibm.jac.msg.CollectorMessages",
                                "An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
                                strings);
                    // Relies on the error line saved during reading to supply the encoded failure.
                    case PART_RET_FAILURE:
                        // system error contained in strError
                        StringTokenizer st = new StringTokenizer(strError.trim(), " ");
                        int value = Integer.parseInt(st.nextToken());
                        // Splits the number into a system error code and an API error kind. E.g.
                        // 301 gives clientErrorCode 3 and api 1, which is PART_API_ERROR.
                        clientErrorCode = value / 100;
                        api = value % 100;
                        if (st.hasMoreTokens()) {
                            strApi = st.nextToken();
                        }
                        break;
                    default:
                        throw new CollectorException("HCVHC0012E", "com.ibm.jac.msg.CollectorMessages",
                                "An error occurred attempting to run the following executable file: {0}.",
                                new String[] {new String(strExecutable)});
                }
                // Only the -1 exit code reaches here, since the other cases throw. An api kind
                // other than 1 or 2 falls to the generic message.
                switch (api) {
                    case PART_ALLOC_BUFFER:
                        // buffer for parsing partition data cannot be allocated
                        Object[] args = {new String(strExecutable)};
                        throw new CollectorException("HCVHC0025E", "com.ibm.jac.msg.CollectorMessages",
                                "A memory allocation error occurred in the {0} executable file.",
                                args);
                    case PART_API_ERROR:
                        // a system API call failed in the executable
                        args = new Object[] {new String(strApi), new String(strExecutable), new Integer(clientErrorCode)};
                        throw new CollectorException("HCVHC0017E", "com.ibm.jac.msg.CollectorMessages",
                                "An error occurred while running the {0} API in the {1} executable file. The following system error code was returned: {2}.",
                                args);
                    default:
                        // unknown error
                        throw new CollectorException("HCVHC0012E", "com.ibm.jac.msg.CollectorMessages",
                                "An error occurred attempting to run the following executable file: {0}.",
                                new String[] {new String(strExecutable)});
                }
            }
        } catch(IOException ioe) {
            // error reading from pipe
            String[] strings = new String[] {new String(strExecutable)};
            throw new CollectorException("HCVHC0013E", "com.ibm.jac.msg.CollectorMessages",
                    "An error occurred when attempting to read the output from the following executable file: {0}.",
                    strings);
        } catch(InterruptedException e) {
            // error reading from pipe
            String[] strings = new String[] {new String(strExecutable)};
            throw new CollectorException("HCVHC0013E", "com.ibm.jac.msg.CollectorMessages",
                    "An error occurred when attempting to read the output from the following executable file: {0}.",
                    strings);
        } finally {
            // Close failures are ignored so they cannot replace an exception already being thrown.
            try {
                if (br != null) br.close();
            } catch(Exception e) {
                // ignore errors on close
            }
            // Ends the process whether or not an exception was thrown.
            if (p != null) p.destroy();
        }
        log.info("--- Information about partitions obtained ---");
        // Each element is a String[2] of letter and type. The Vector is empty when the exit code
        // is 0 and no partition lines were printed.
        return vPartitions;
    }

}
