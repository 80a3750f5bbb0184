package com.ibm.jacx;

import any.common.CollectorException;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import win.utils.fileSystem.OriginalFilePermsACLScrutinizer;

/**
 * <b>WindowsFilePermsActivity</b> class collects file permissions for all Windows unreadable files gathered by previous activities
 * in any windows collector.
 * 
 * 
 * Structure of execution: gatherFileInfo (message, collector)		
 */
public class WindowsFilePermsActivity {
	
	/**
	 * Rows start at index 1. Row 0 sets the row width, and column 0 of the last row holds the
	 * table number. A String[] row whose column 2 is null is replaced by one appended row per matching ACL
	 * entry, or dropped if nothing matches.
	 */
	public static void gatherFileInfo(Message message, CollectorV2 collector) throws CollectorException {
		
		Vector data = message.getDataVector();
		Vector fileNames = null;
		String messageTableNum = (String) ( ( (Object[]) data.lastElement())[0]);
		String fileName;
		
		fileNames = new Vector();
		
		//reads file list
		for(int i=1; i < data.size(); i++)
		{
			// Only the String[] rows read from the spool wait for their permissions; the Object[]
			// rows appended below for an earlier SID are done, even without a user.
			if (data.get(i) instanceof String[] && ( (Object[]) data.get(i))[2] == null)
			{
				fileName = ( (String[])data.get(i))[1];
				if(fileName != null)
				{
					fileNames.add(fileName);
				}
			}
		}
		if(fileNames.size() > 0)
		{
			// gathers execution results in the Collection
			Collection fileProps = new OriginalFilePermsACLScrutinizer(fileNames, collector).scrutinizeACL();
			
			// incoming message Vector size
			int datasize = data.size();
			
			// Enter ACL properties in message data table
			for(int i=1; i < datasize; i++) {
				Object fileRow[] = (Object[]) data.get(i);
				if (fileRow instanceof String[] && fileRow[2] == null) {
					String fileKey = (String) fileRow[1];				
					// remove node from data vector
					message.getDataVector().remove(i);
					// decrement needed, because the message data vector size was decremented
					i--;
					// The appended rows land at or past datasize, so this loop never revisits
					// them.
					datasize--;
					
					Iterator fileIter = fileProps.iterator();
					while (fileIter.hasNext())
					{
						Object destFileRow[] = (Object[]) fileIter.next();
						if ( destFileRow[0].toString().equals(fileKey) ) {
							// adds data into message
							Object msgData[] = new Object[((Object[])data.get(0)).length];
							msgData[0] = messageTableNum;
							for (int j=1; j<msgData.length; j++)
							{
								msgData[j] = destFileRow[j-1];
							}
							message.getDataVector().add(msgData);
						}
					}
				}
			}
		}	
	}
}
