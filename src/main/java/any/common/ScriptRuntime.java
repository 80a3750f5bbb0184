package any.common;

import com.ibm.jac.CollectorV2;

import java.io.IOException;
import java.util.Vector;

/**
 * One run of a script the collector ships, through the Windows script host:
 * cscript //nologo scripts/<collector class>/<script> <arguments>. Arguments that start with //
 * are options of the script host (//U: Unicode output).
 */
public class ScriptRuntime
{
	private static final String SCRIPT_HOST = "cscript";

	private final String scriptName;
	private final CollectorV2 collector;
	private final Vector arguments = new Vector();
	private int exitValue = -1;

	public ScriptRuntime(String scriptName, CollectorV2 collector)
	{
		this.scriptName = scriptName;
		this.collector = collector;
	}

	public void addArgument(String argument)
	{
		arguments.addElement(argument);
	}

	/** The script's exit code once it has ended, else -1. */
	public int getExitValue()
	{
		return exitValue;
	}

	String getScriptName()
	{
		return scriptName;
	}

	Process start() throws IOException
	{
		String[] command = new String[arguments.size() + 3];
		command[0] = SCRIPT_HOST;
		command[1] = "//nologo";
		command[2] = RuntimeHelper.getRuntimePath(scriptName, collector);
		for (int i = 0; i < arguments.size(); i++) {
			command[i + 3] = (String) arguments.elementAt(i);
		}
		Process process = Runtime.getRuntime().exec(command);
		process.getOutputStream().close();
		return process;
	}

	int waitFor(Process process) throws InterruptedException
	{
		exitValue = process.waitFor();
		return exitValue;
	}
}
