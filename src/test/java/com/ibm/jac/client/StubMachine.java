package com.ibm.jac.client;

import com.ibm.jac.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/** Test helper: a changed copy of the stand-in machine, and collector runs on it in a child JVM. */
public class StubMachine
{
	/** A copy of stubs/machine in a new temporary folder (the tests run in stubs/). */
	public static File copy() throws IOException
	{
		Path from = new File("machine").toPath();
		Path to = Files.createTempDirectory("machine");
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
		}
		return to.toFile();
	}

	/** Replaces text in a file of the machine copy. */
	public static void edit(File machine, String file, String from, String to) throws IOException
	{
		Path path = new File(machine, file).toPath();
		String text = new String(Files.readAllBytes(path), "UTF-8");
		if (!text.contains(from)) {
			throw new IllegalArgumentException(file + " does not hold " + from);
		}
		Files.write(path, text.replace(from, to).getBytes("UTF-8"));
	}

	/** Runs the collector in this JVM on stubs/machine with its NAME=value arguments; returns its Messages. */
	public static Message[] collect(String collector, String... args) throws Exception
	{
		String[] all = new String[args.length + 1];
		all[0] = collector;
		System.arraycopy(args, 0, all, 1, args.length);
		return CollectorRunner.run(all);
	}

	/**
	 * Runs CollectorRunner with args on the machine folder; returns what it printed. A first
	 * argument os.name=<name> is no runner argument: the collector sees that os.name (STUB_OS_NAME).
	 */
	public static String run(File machine, String... args) throws Exception
	{
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), CollectorRunner.class.getName()));
		command.addAll(Arrays.asList(args));
		String osName = args[0].startsWith("os.name=") ? command.remove(4).substring(8) : null;
		ProcessBuilder builder = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT);
		builder.environment().put("STUB_MACHINE", machine.getAbsolutePath());
		if (osName != null) {
			builder.environment().put("STUB_OS_NAME", osName);
		}
		Process process = builder.start();
		InputStream out = process.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = out.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		process.waitFor();
		return bytes.toString();
	}
}
