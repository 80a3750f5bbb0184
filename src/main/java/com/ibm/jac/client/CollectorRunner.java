package com.ibm.jac.client;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The start: plays the host's part for one collector. Usage:
 * CollectorRunner <collector class> [NAME=value ...]
 * A NAME=value given more than once makes a parameter with several values.
 */
public class CollectorRunner
{
	public static void main(String[] args) throws Exception
	{
		if (args.length == 0) {
			System.err.println("usage: CollectorRunner <collector class> [NAME=value ...]");
			System.exit(2);
		}
		// STUB_OS_NAME: the os.name the collector sees, as on that Windows version. It is set once the
		// JDK has chosen its process launcher and socket options by the real os.name.
		if (System.getenv("STUB_OS_NAME") != null) {
			Class.forName("java.lang.ProcessImpl");
			Class.forName("jdk.net.ExtendedSocketOptions");
			System.setProperty("os.name", System.getenv("STUB_OS_NAME"));
		}
		Message[] messages = run(args);
		for (int i = 0; i < messages.length; i++) {
			System.out.println(messages[i]);
		}
	}

	/** Loads the collector named by args[0], hands it the parameters that follow and runs it. */
	public static Message[] run(String[] args) throws Exception
	{
		CollectorClassLoader loader = new CollectorClassLoader(args[0], CollectorRunner.class.getClassLoader());
		CollectorV2 collector = (CollectorV2) loader.loadClass(args[0]).newInstance();
		Hashtable parameters = new Hashtable();
		for (int i = 1; i < args.length; i++) {
			int equals = args[i].indexOf('=');
			if (equals < 0) {
				throw new IllegalArgumentException("not NAME=value: " + args[i]);
			}
			String name = args[i].substring(0, equals);
			Vector values = (Vector) parameters.get(name);
			if (values == null) {
				values = new Vector();
				parameters.put(name, values);
			}
			values.addElement(args[i].substring(equals + 1));
		}
		for (Enumeration names = parameters.keys(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			collector.setParameterValues(name, (Vector) parameters.get(name));
		}
		return collector.executeV2();
	}
}
