package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the helper programs a collector ships: each lies in scripts/<collector class>/ under the
 * working directory, the collectors' install folder.
 */
public class RuntimeHelper
{
	public static Process exec(String exeName, String[] args, CollectorV2 collector) throws IOException
	{
		String[] command = new String[args.length + 1];
		command[0] = getRuntimePath(exeName, collector);
		System.arraycopy(args, 0, command, 1, args.length);
		return Runtime.getRuntime().exec(command);
	}

	public static Process exec(String exeName, CollectorV2 collector) throws IOException
	{
		return exec(exeName, new String[0], collector);
	}

	/** The 32-bit flag matters to the registry view only; the helper is started the same way. */
	public static Process exec(String exeName, CollectorV2 collector, boolean force32Bit) throws IOException
	{
		return exec(exeName, collector);
	}

	public static String getRuntimePath(String exeName, CollectorV2 collector)
	{
		return "scripts" + File.separator + getRunningCollectorName(collector) + File.separator + exeName;
	}

	/** The collector name the host loaded, else the collector's class name. */
	public static String getRunningCollectorName(CollectorV2 collector)
	{
		ClassLoader loader = collector.getClass().getClassLoader();
		if (loader instanceof CollectorClassLoader) {
			return ((CollectorClassLoader) loader).getCollectorClassName();
		}
		return collector.getClass().getName();
	}

	public static boolean is64BitArchitecture()
	{
		return System.getProperty("os.arch").indexOf("64") != -1;
	}

	/** Writes one line to the process's standard input. */
	public static void procPassStringByPipe(Process process, String line) throws IOException
	{
		OutputStream in = process.getOutputStream();
		in.write((line + System.getProperty("line.separator")).getBytes());
		in.flush();
	}
}
