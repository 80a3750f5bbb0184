/*
 * Reads a started process's standard output on its own thread. It decodes the output with the
 * given encoding and adds each line to a list the caller owns. A read failure is kept rather than
 * thrown, so the caller can fetch it after joining.
 */
package com.ibm.jacx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

class ArrayExecProcessReader extends Thread {

	Process process;
	ArrayList input;
	String enc;
	String line;
	BufferedReader in;
	IOException ioException;
	private final AbstractCollector collector;
	
	ArrayExecProcessReader(AbstractCollector c, Process process, ArrayList input, String enc) {
		collector = c;
		line = null;
		in = null;
		ioException = null;
		this.process = process;
		this.input = input;
		this.enc = enc;

	}
	
	IOException getIOException() {

		return ioException;
	}

	public void run() {

		collector.log.setAppendToStdout(true);
		try {
			in = new BufferedReader(new InputStreamReader(process.getInputStream(), enc));
			while ( (line = in.readLine()) != null) {
				input.add(line);
			}
		} catch (IOException ioe) {
			collector.log.debug("run() - Error ocured while executing the command ");
			ioe.printStackTrace();
			// Kept for getIOException, because run cannot throw a checked exception.
			ioException = ioe;
		}
		return;
	}
}
