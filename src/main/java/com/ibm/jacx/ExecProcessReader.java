/*
 * Works like the array variant but is started by the single-string exec. It decodes the process's
 * standard output, appends each line to the caller's list, and stores any IOException for the
 * caller to rethrow after join.
 */
package com.ibm.jacx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

class ExecProcessReader extends Thread {

	Process process = null;
	ArrayList input;
	String enc;
	String line = null;
	BufferedReader in = null;
	IOException ioException = null;
	private final AbstractCollector collector;
	
	ExecProcessReader(AbstractCollector c, Process process, ArrayList input, String enc) {
		this.collector = c;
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
			// Lines read before the failure stay in the list.
			ioException = ioe;
		}
		return;
	}
}
