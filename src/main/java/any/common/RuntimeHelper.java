package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the helper programs a collector ships: each lies in scripts/<collector class>/ under the
 * working directory, the collectors' install folder.
 */
public class RuntimeHelper
{
	public static Process exec(String exeName, String[] args, CollectorV2 collector) throws IOException
	{
		return exec(exeName, args, collector, false);
	}

	public static Process exec(String exeName, CollectorV2 collector) throws IOException
	{
		return exec(exeName, new String[0], collector);
	}

	public static Process exec(String exeName, CollectorV2 collector, boolean force32Bit) throws IOException
	{
		return exec(exeName, new String[0], collector, force32Bit);
	}

	/**
	 * With force32Bit the helper sees the registry as a 32-bit process on 64-bit Windows does, and
	 * is told so in its environment, as Windows tells such a process.
	 */
	private static Process exec(String exeName, String[] args, CollectorV2 collector, boolean force32Bit) throws IOException
	{
		String[] command = new String[args.length + 1];
		command[0] = getRuntimePath(exeName, collector);
		System.arraycopy(args, 0, command, 1, args.length);
		ProcessBuilder builder = new ProcessBuilder(command);
		if (force32Bit) {
			builder.environment().put("PROCESSOR_ARCHITECTURE", "x86");
		}
		return new HelperProcess(builder.start());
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

	/**
	 * The helpers end with -1 to -5 on errors; where only the low byte of an exit status is kept
	 * (Linux), those arrive as 251 to 255 and are given back as the helpers wrote them.
	 */
	private static class HelperProcess extends Process
	{
		private final Process process;

		HelperProcess(Process process)
		{
			this.process = process;
		}

		public OutputStream getOutputStream()
		{
			return process.getOutputStream();
		}

		public InputStream getInputStream()
		{
			return process.getInputStream();
		}

		public InputStream getErrorStream()
		{
			return process.getErrorStream();
		}

		public int waitFor() throws InterruptedException
		{
			return helperStatus(process.waitFor());
		}

		public int exitValue()
		{
			return helperStatus(process.exitValue());
		}

		public void destroy()
		{
			process.destroy();
		}

		private static int helperStatus(int status)
		{
			return status >= 251 && status <= 255 ? status - 256 : status;
		}
	}
}
