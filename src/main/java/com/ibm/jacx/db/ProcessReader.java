/*
 * Runs on its own thread to drive one sqlplus process: it writes the old password to standard
 * input, then reads standard output line by line into the caller's results list. When a line
 * reports ORA-28001, it answers with the new password twice and skips the lines that follow. The
 * results list is also the lock: each change to it happens under that lock after an interrupt
 * check. So once the caller interrupts while holding the lock, no more lines are added.
 */
package com.ibm.jacx.db;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

class ProcessReader extends Thread
{
	
	
	Process process;
	ArrayList results;
	String enc;
	String line = null;
	BufferedReader in = null;
	BufferedReader err = null;
	BufferedWriter out = null;
	String newPassword = "";
	String oldPassword = "";
	
	/**
	 * results belongs to the caller, which reads it after join. enc is the charset for all three
	 * streams; oldPassword logs in, and newPassword answers the expiry prompts.
	 */
	ProcessReader( Process process, ArrayList results, String enc, String oldPassword, String newPassword) {
		this.newPassword = newPassword;
		this.oldPassword = oldPassword;
	    this.process = process;
	    this.results = results;
	    this.enc = enc;
	}

	public void run()
	  {
	    try
	    {
	      this.in = new BufferedReader(new InputStreamReader(this.process.getInputStream(), this.enc));
	      this.err = new BufferedReader(new InputStreamReader(this.process.getErrorStream(), this.enc));
	      this.out = new BufferedWriter(new OutputStreamWriter(this.process.getOutputStream(), this.enc));
	      
	      // Now we have to put the old password into the standard input
	      OraPassMaintainer.log.debug("OraPassMaintainer.executeQuery().run() - putting old password");
	      // The connect string built by executeQuery holds only user and SID, so the first line
	      // sqlplus reads answers its password prompt.
	      this.out.write(oldPassword);
	      this.out.newLine();
	      this.out.flush();
	      
	       
	      // Blocks until sqlplus writes a line or closes its output. A hang here is ended only by
	      // the caller's join timeout and process destroy.
	      while ((this.line = this.in.readLine()) != null) {
	    	  
	    	// Here check the output and if we get text that the we have to put the new password put it
	    	String tmpLine = this.line;
	        OraPassMaintainer.log.debug("OraPassMaintainer.executeQuery().run() - read line: " + tmpLine);
	        // Check if there is a log stating that the old password has expired, if yes we have to put a new password again
	        if (tmpLine.indexOf("ORA-28001") != -1) {
	          OraPassMaintainer.log.debug("OraPassMaintainer.executeQuery().run() - oracle password expired, will set new one");
	          OraPassMaintainer.log.debug("OraPassMaintainer.executeQuery().run() - sqlpus output: " + tmpLine);
	          
	          OraPassMaintainer.log.debug("OraPassMaintainer.executeQuery().run() - putting new password");
	          this.out.write(newPassword);
	          this.out.newLine(); // answers "New password:"; the second line answers "Retype new password:"
	          
	          OraPassMaintainer.log.debug("OraPassMaintainer.executeQuery().run() - putting new password again");
	          this.out.write(newPassword);
	          
	          OraPassMaintainer.log.debug("OraPassMaintainer.executeQuery().run() - putting new line");
	          this.out.newLine();
	          this.out.flush();
	          OraPassMaintainer.log.debug("OraPassMaintainer.executeQuery().run() - preparing result collection");
	          
	          synchronized (this.results) {
	            // Checked under the lock, so the list stays unchanged once the caller has
	            // interrupted.
	            if (isInterrupted()) {
	            	OraPassMaintainer.log.debug("OraPassMaintainer.executeQuery().run() - interrupted #1");
	            	return;
	            }
	            // Drops the most recently stored line, the one read just before the ORA-28001
	            // line.
	            this.results.remove(this.results.size() -1);
	          }
	          OraPassMaintainer.log.debug("OraPassMaintainer.executeQuery().run() - oracle password has been changed");
	          
	          // skip the blank lines and the sqlplus banner
	          OraPassMaintainer.log.debug("OraPassMaintainer.executeQuery().run() - reading blank line #1");
	          // Five lines after the new password are consumed without being stored: two here, two
	          // logged, and one blank.
	          this.in.readLine();
	          OraPassMaintainer.log.debug("OraPassMaintainer.executeQuery().run() - reading blank line #2");
	          this.in.readLine();
	        
	          // log the next two lines of the sqlplus output
	          OraPassMaintainer.log.debug("OraPassMaintainer.executeQuery().run() - slqplus output: " + this.in.readLine());
	          OraPassMaintainer.log.debug("OraPassMaintainer.executeQuery().run() - slqplus output: " + this.in.readLine());
	          OraPassMaintainer.log.debug("OraPassMaintainer.executeQuery().run() - reading blank line #3");
	          this.in.readLine();
	        }
	        
	        synchronized (this.results) {
	          if (isInterrupted()) {
	        	  OraPassMaintainer.log.debug("OraPassMaintainer.executeQuery().run() - interrupted #2");
	        	  return;
	          }
	          // Every stdout line is stored here, including the ORA-28001 line once its follow-up
	          // lines have been skipped.
	          this.results.add(tmpLine);
	        }
	      }
	      
	      // Read only after standard output ends. Error-stream text is only logged and never added
	      // to results.
	      while ((this.line = this.err.readLine()) != null) {
	    	  OraPassMaintainer.log.debug("OraPassMaintainer.executeQuery().run() - error stream: " + this.line);
	      }
	    } catch (IOException ioe) {
	      OraPassMaintainer.log.debug("ProcessReader.executeQuery().run() - Error ocured while executing the command : " + ioe.getMessage());
	    } finally {
	      try {
	        this.out.close();
	        this.in.close();
	        this.err.close();
	      } catch (IOException ioe) {
	    	  OraPassMaintainer.log.debug("ProcessReader.executeQuery().run() - Error ocured while closing streams : " + ioe.getMessage());
	      }
	    }
	  }
}
