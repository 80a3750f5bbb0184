/*
 * Writes one password line to a process's standard input, then reads its standard output line by
 * line into the caller's list. Both streams use the given encoding. An IOException from either
 * stream is stored so that secureExec can rethrow it after join.
 */
package com.ibm.jacx;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

class SecureExecProcessReader extends Thread {

	Process process = null;
	String password;
	ArrayList input;
	String enc;
	String line = null;
	BufferedReader in = null;
	IOException ioException = null;
	private final AbstractCollector collector;
	
	SecureExecProcessReader(AbstractCollector c, Process process, ArrayList input, String enc, String password) {
		this.collector = c;
		this.password = password;
		this.process = process;
		this.input = input;
		this.enc = enc;

	}
	
	IOException getIOException() {

		return ioException;
	}

	public void run() {

		try {
			in = new BufferedReader(new InputStreamReader(process.getInputStream(), enc));
			BufferedWriter bw_stdin = new BufferedWriter(new OutputStreamWriter(process.getOutputStream(), enc));
			bw_stdin.write(password);
			bw_stdin.newLine();
			bw_stdin.flush();
			// Closing stdin signals end of input, so a process that reads until EOF can go on to
			// produce its output.
			bw_stdin.close();
			while ( (line = in.readLine()) != null)  {
				input.add(line);
			}
		} catch (IOException ioe) {
			collector.log.debug("run() - Error ocured while executing the command ");
			ioe.printStackTrace();
			ioException = ioe;
		}
		return;
	}
}
