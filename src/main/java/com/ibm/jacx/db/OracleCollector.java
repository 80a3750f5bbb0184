package com.ibm.jacx.db;

import any.common.CollectorException;
import any.common.Logger;

import com.ibm.jac.Message;
import com.ibm.jacx.Activity;
import com.ibm.jacx.SequenceCollector;
import com.ibm.jacx.tasks.AddIncidentTask;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * This abstract class <code>OracleCollector</code> provides functions 
 * to obtain Oracle specific information from the host.
 * SID is a unique identifier assigned to each Oracle database instance.
 */

public abstract class OracleCollector extends SequenceCollector {
  private static final Logger log = Logger.getInstance();
  
  private static final String M_EXECUTE_V2 = "OracleCollector.executeV2() - ";
  
  private static final String M_INIT = "OracleCollector.init() - ";
  private static final String M_GET_ORA_INSTANCE_RELEASE = 	"OracleCollector.getOraInstanceRelease() - ";
  private static final String M_GET_TNS_GNAMES = 			"OracleCollector.getTNSGlobalNames() - ";
  private static final String M_GET_LISTENER_DBNAME = 		"OracleCollector.getListenerGlobalNames() - ";
  private static final String M_GET_COMPATIBLE_ACTIVITIES = "OracleCollector.getCompatibleActivities() - ";
    
  private static final String MSG_EXECUTION_ERROR="Execution of collector instance has failed: ";
  
  private static final String EMPTY 		= "";
  private static final String DOT 			= ".";
  private static final String B_OPEN 		= "[";
  private static final String B_CLOSE 		= "]";
  private static final String BLANK 		= " ";
  private static final String TNS_GLOBAL_NAME = "global_name";
  private static final String TNS_SID		= "sid";
  private static final String TNS_HOST		= "host";
  private static final String RIGHT_PARENTHESIS = ")";
  private static final String EQ			= "=";
  private static final String LISTNER_SID_NAME = "sid_name";
  private static final String LISTNER_GLOBAL_DBNAME = "global_dbname";
  private static final String LISTNER_SID_DESC = "sid_desc";
  
  private static final String REGX_WSPACE = "\\s+";
  private static final String REGX_VERS   = "\\d+\\x2E\\d+\\x2E\\d+\\x2E\\d+\\x2E\\d+";
  
  protected static final int SID_ATTS_DIM = 8;
  
  public static final String TSCM_ORA_USER 		= "TSCM_USER";
  public static final String CTXT_ORA_PASSWORD 	= "ORACLE_PASSWORD";
  public static final String CTXT_VAULT_PASSWORD 	= "VAULT_PASSWORD";
	
  public static final String CTXT_ORA_SID_ATTS	= "CTXT_ORA_SID_ATTS";
  public static final String CTXT_DEFAULT_WORKING_DIR	= "CTXT_DEFAULT_WORKING_DIR";
  public static final String CTXT_TEMPORARY_WORKING_DIR	= "CTXT_TEMPORARY_WORKING_DIR";
  
  public static final String CTXT_ORA_VAULT_FILE_MAP	= "CTXT_ORA_VAULT_FILE_MAP";
  public static final String CTXT_TNS_GLOBAL_NAME_MAP	= "CTXT_TNS_GLOBAL_NAME_MAP";
 
  private static final String SYNCHRONIZATION_STRING = "OracleCollector";

  /* 
   * OracleCollector's internal representation of the active SIDs (see activeSID):
   * [n][0] - Oracle SID, 
   * [n][6] - Oracle release information.
   */
  private PatternMatcherInput input = new PatternMatcherInput(EMPTY);
  private PatternMatcher matcher = new Perl5Matcher();
  private PatternCompiler compiler = new Perl5Compiler();
  
  private Pattern pattern;
  private Pattern separator;
  
  private HashMap compatibleActivities;
  
  /**
   * One row per instance: index 0 holds the SID and index 6 the release. Rows may be null, and the
   * lookups skip them.
   */
  protected String[][] 	activeSID;
  	
  /** 
   * Initializes all static information related to every execution of the collector
   * == Initializing objects necessary to perform the CI lookup - matchers, patterns etc.
   * Returns: void
   * @exception CollectorException thorws subclasses according to the type of the exception
   * @exception IOException thrown if a regular expression pattern cannot be compiled
   */	
  protected void init() throws IOException, CollectorException {
	super.init();	
	
    /* 
     * Creating Patterns require relatively long time to process.
     * Creating regular expression patterns up front and cache objects for reuse.
     */
      try {
        // The patterns are compiled once per init and reused by getOraInstanceRelease. A compile
        // failure is reported as an IOException.
        pattern 	= compiler.compile(REGX_VERS);
        separator 	= compiler.compile(REGX_WSPACE);
      } catch (MalformedPatternException e) {
      	log.debug(M_INIT + "MalformedPatternException catched: " + e);
      	throw new IOException(e.getMessage());
      }
  	
      log.debug(M_INIT + "additional regex helper objects created for verfication of Oracle instance releases");  	
  }
  
  /**
   * Provides a hashtable that informs which activities are compatible with
   * a given SID.  The table key is the SID and the data is a List of
   * compatible activities. 
   */
  protected HashMap getCompatibleActivites () {
  	// The table is built once per object and reused on later calls, so changes made to activeSID
  	// afterwards are not reflected.
  	if (compatibleActivities != null) {
  		log.debug(M_GET_COMPATIBLE_ACTIVITIES + " returning previously obtained");
  		return compatibleActivities;
  	}
  	
  	compatibleActivities = new HashMap();
  	// activeSID must be set before the first call; null rows are skipped, and each other row
  	// needs index 0 (SID) and index 6 (release).
  	for(int i = 0; i < activeSID.length; i++) {
  		if (activeSID[i] == null)
  			continue;
  		ArrayList activities = new ArrayList();
  		for (Iterator it = getActivities().iterator(); it.hasNext(); ) {
  			Activity activity = (Activity)it.next();
  			String[] compatRels = activity.getCompatibleReleases();
  			
  			for (int k = 0; k < compatRels.length; k++) {
  				// A release matches when it starts with one of the activity's compatible release
  				// strings, so "10.2" accepts "10.2.0.4.0". The break means an activity is added at
  				// most once per SID, even if several of its strings match.
  				if ((activeSID[i][6] != null) && activeSID[i][6].startsWith(compatRels[k])){
  					 // -- compatible activity, and add it to the list, break the inner loop
  	  				activities.add(activity);
  	  				String act = activity.getClass().getName();
  	  				act = act.substring(act.lastIndexOf(DOT) + 1, act.length());
  	  				
  	  				log.debug (M_GET_COMPATIBLE_ACTIVITIES + " added compatible activity '"  +
                        activity.getClass().getName() + "' for '" + activeSID[i][0] +
                        "', release " + activeSID[i][6]);
  	  				
			    	break;
			    }
			}
  		}
  		
  		// SIDs with no compatible activity are left out of the table, so internalExecute never
  		// runs anything for them.
  		if (activities.size() == 0) {
  			// -- empty list
  			log.debug(M_GET_COMPATIBLE_ACTIVITIES + "'" + activeSID[i][0] + "' contains no compatible activities to Oracle release '" + activeSID[i][6] + "'");
  		}
  		else {
  			// -- add
  			compatibleActivities.put(activeSID[i][0], activities);
  		}
  	}
  	log.debug(M_GET_COMPATIBLE_ACTIVITIES + " returning newly obtained");
  	return compatibleActivities;
  }
  
 
  /** 
   * Detects Oracle BIN revision from the SQL*Plus eLogin text message
   * Returns String in the following format XX.XX.XX.XX.XX, or an empty String if none is found
   * @param rowIterator iterator to SQL*Plus eLogin text message
   */	
  protected String getOraInstanceRelease (Iterator rowIterator) {
  	MatchResult result;
  	StringBuffer response = new StringBuffer();
  	
  	while (rowIterator.hasNext()) {
  		String aResp = rowIterator.next().toString();
  		input.setInput(aResp);
  		response.append(aResp);
  	
  		// Try the version pattern at the current position. If it fails, contains() moves the input
  		// past the next run of whitespace, so every word start on the row is tested. The loop ends
  		// when no whitespace remains.
  		while (true){
  			// The first word made of five dot-separated digit groups wins, e.g. "9.2.0.1.0"; later
  			// rows are not read.
  			if (matcher.matchesPrefix(input, pattern)) {
  				result = matcher.getMatch();
  				log.debug (M_GET_ORA_INSTANCE_RELEASE + "instance release information detected: " + result.toString());
  				return result.toString();
  			}
  			
  			if (! matcher.contains(input, separator)) break;
  		}
  	}
  	
  	// The concatenated rows are logged only when no release was found, and the caller then gets
  	// the empty string.
  	log.debug(M_GET_ORA_INSTANCE_RELEASE + "Message returned by the sqlplus command: ");
  	log.debug(response.toString());
	return EMPTY;
  }
  
  /**
   * Extracts TNS logical entries from a plain text file tnsnames.ora
   * Returns an instance of HashMap with key and value being SID and TNS GLOBAL_NAME respectively,
   * for active SIDs whose host resolves to the local host.
   * @param tnsFile tnsnames.ora location, e.g. /opt/oracle/ora920/network/admin/tnsnames.ora
   */	
  protected HashMap getTNSGlobalNames (String tnsFile) throws IOException {
  	HashMap tnsMap = new HashMap();  // -- table key = SID, data = Global Name
  	String tmpContent = EMPTY;
  	int sidStart=-1, gnStart=-1, hStart=-1;
  	
  	Iterator tnsLines = readFile (tnsFile, true);
  	while (tnsLines.hasNext()) {
  		// The inner loop stops on a blank line or at end of file, so blocks separated by blank
  		// lines become one entity each. Trimmed lines are joined without separators, e.g. "(HOST =
  		// db1)" and "(PORT = 1521))" become "(HOST = db1)(PORT = 1521))".
  		StringBuffer tmpBuffer = new StringBuffer (tmpContent);
  		while(true) {
  			if (!tnsLines.hasNext())
  				break;

  			tmpContent = (String) tnsLines.next();
  			tmpContent = tmpContent.trim();
  			
  			if (tmpContent.length() <= 0)
  				break;
  			
  			tmpBuffer.append(tmpContent);
  		}
  		
  		String entity = tmpBuffer.toString();
  		log.debug(M_GET_TNS_GNAMES + "current logical TNS entity extracted: " + entity);
  		String lowerEntity = entity.toLowerCase();
  		
  		if((gnStart = lowerEntity.indexOf(TNS_GLOBAL_NAME)) <= -1 )
  			continue;
  		
  		log.debug(M_GET_TNS_GNAMES+"TNS attribute '"+ TNS_GLOBAL_NAME.toUpperCase() +"' current TNS entity at index = '"+ gnStart + "'");
  		
  		// -- looking for (SID = ...)
  		sidStart = lowerEntity.indexOf(EQ, lowerEntity.indexOf(TNS_SID)) + EQ.length();
  		// indexOf returns -1 when no '=' follows, so -1 plus the length of "=" gives 0.
  		if(sidStart == (-1+EQ.length()) ) {
  			log.debug(M_GET_TNS_GNAMES+"TNS attribute '(SID = ...)' is missing in current TNS entity.");
  			continue;
  		}
  		
  		// The value is the text between '=' and the next ')', trimmed, so "(SID = ORCL)" yields
  		// "ORCL". Positions found in lowerEntity are used on entity, which relies on lowercasing
  		// keeping the length, as it does for ASCII text.
  		String sid = entity.substring(sidStart, entity.indexOf(RIGHT_PARENTHESIS, sidStart)).trim();
 		log.debug(M_GET_TNS_GNAMES+"current TNS entry has TNS attribute '(SID = "+ sid + ")'");
 		
 		// -- check, if this an active SID. If not, continue
 		if (! isActive(sid)) {
 			log.debug(M_GET_TNS_GNAMES+"'"+ sid + "' is not active Oracle instance.");
 			continue;
 		}
 		
 		// -- looking for (HOST = ...)
 		hStart = lowerEntity.indexOf(EQ, lowerEntity.indexOf(TNS_HOST)) + EQ.length();
 		if(hStart == (-1+EQ.length()) ) {
 			log.debug(M_GET_TNS_GNAMES+"TNS attribute '(HOST = ...)' is missing in current TNS entity.");
  			continue;
 		}
  		
 		String host = entity.substring(hStart, entity.indexOf(RIGHT_PARENTHESIS, hStart)).trim();
 		log.debug(M_GET_TNS_GNAMES+"current TNS entry has TNS attribute '(HOST = "+ host + ")'");

 		// -- need to get IP address of the given 'host'
 		// -- continue, if the IP address of the 'host' cannot be resolved
 		String tnsIPAddress = null;
 		String hostIPAddress = null;
 		
 		try {
 			tnsIPAddress = InetAddress.getByName(host).getHostAddress();
 			hostIPAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			log.debug(M_GET_TNS_GNAMES+"UnknownHostException catched: " + e.getMessage() );
			continue;
		} finally {
			// This runs for both the success and the continue path, so a host that fails to
			// resolve is logged with a null address.
			log.debug(M_GET_TNS_GNAMES+"resolving '"+ host + "' to IP["+ tnsIPAddress + "]; localhost["+ hostIPAddress +"]" );
		}
		
		// Only entries whose HOST resolves to the same address as the local host are kept, so a
		// name that resolves to a different local address is dropped.
		if (hostIPAddress == null || (! hostIPAddress.equals(tnsIPAddress)) ) {
			continue;
		}
		
		// -- looking for (GLOBAL_NAME = ...)
		gnStart = entity.indexOf(EQ, gnStart) + EQ.length();
		String globalName = entity.substring(gnStart, entity.indexOf(RIGHT_PARENTHESIS, gnStart)).trim();
		tnsMap.put(sid, globalName);
 		log.debug(M_GET_TNS_GNAMES+"TNS attribute '(GLOBAL_NAME = "+ globalName + ")' successfully extracted)" );

	}
  	return tnsMap;
  }
  
  /**
   * Extracts LISTENER entries from a plain text file listener.ora
   * Returns an instance of HashMap with key and value being active SID and GLOBAL_DBNAME respectively.
   * @param listenerFile listener.ora location, e.g. /opt/oracle/ora920/network/admin/listener.ora
   */	
  protected HashMap getListenerGlobalNames (String listenerFile) throws IOException {
  	HashMap tnsMap = new HashMap();  // -- table key = SID, data = Global DB name
  	String tmpContent = EMPTY;
  	
  	int sidNameStart=-1, sidNameStop=-1, globalDbnameStart=-1, globalDbnameStop=-1;
  	Iterator listenerLines = readFile (listenerFile, true);
  	while (listenerLines.hasNext()) {
  		StringBuffer tmpBuffer = new StringBuffer (tmpContent);
  		while(true) {
  			if (!listenerLines.hasNext())
  				break;

  			tmpContent = (String) listenerLines.next();
  			tmpContent = tmpContent.trim();
  			
  			if (tmpContent.length() <= 0)
  				break;
  			
  			tmpBuffer.append(tmpContent);
  		}
  		
  		String entity = tmpBuffer.toString();
  		log.debug(M_GET_LISTENER_DBNAME + "current logical TNS entity extracted: " + entity);
  		String lowerEntity = entity.toLowerCase();

    	while(true){
    		if((sidNameStart=lowerEntity.indexOf(LISTNER_SID_DESC)) <= -1 )
    			break;
    		
    		log.debug(M_GET_LISTENER_DBNAME+"LISTENER attribute '"+ LISTNER_SID_DESC.toUpperCase() +"' at index = '"+ sidNameStart + "'");
            
    		// -- cut entities down to SID_DESC
    		lowerEntity = lowerEntity.substring(sidNameStart+1);
    		entity = entity.substring(sidNameStart+1); 
    		
    		String sidName=null, globalDbname=null;
    		// -- looking for global_dbname under sid_desc, if found store it
    		globalDbnameStart = lowerEntity.indexOf(LISTNER_GLOBAL_DBNAME);
    		// GLOBAL_DBNAME is taken only when it occurs before the next SID_DESC, or when no
    		// later SID_DESC exists. Otherwise globalDbname stays null and the SID maps to null.
    		if ( !((globalDbnameStart > lowerEntity.indexOf(LISTNER_SID_DESC) && lowerEntity.indexOf(LISTNER_SID_DESC)!=-1)
    			|| globalDbnameStart==-1) ) {
    			globalDbnameStart = lowerEntity.substring(globalDbnameStart).indexOf(EQ) + globalDbnameStart;
    			globalDbnameStop  = lowerEntity.substring(globalDbnameStart).indexOf(RIGHT_PARENTHESIS) + globalDbnameStart;
    			// The +1 skips the '=' itself.
    			globalDbname = entity.substring(globalDbnameStart+1, globalDbnameStop).trim();
    		}
    		
    		// -- looking for SID_NAME under SID_DESC, if found store it
    		sidNameStart = lowerEntity.indexOf(LISTNER_SID_NAME);
    		// SID_NAME is read only when it lies before the next SID_DESC, so a name belonging to
    		// a later block is not used; a SID_DESC without SID_NAME adds nothing.
    		if ( !((sidNameStart > lowerEntity.indexOf(LISTNER_SID_DESC) && lowerEntity.indexOf(LISTNER_SID_DESC)!=-1)
    			|| sidNameStart==-1) ) {
    			sidNameStart = lowerEntity.substring(sidNameStart).indexOf(EQ) + sidNameStart;
    			sidNameStop  = lowerEntity.substring(sidNameStart).indexOf(RIGHT_PARENTHESIS) + sidNameStart;
    			sidName 	 = entity.substring(sidNameStart+1, sidNameStop).trim();
    			if (isActive(sidName)) {
    				tnsMap.put(sidName, globalDbname);
    			}
    		}
 		} 		
  	}
  	return tnsMap;
  }
  
  private boolean isActive (String sid) {
	if (activeSID==null)
		return false;
  	// -- check, if this an active SID
   	for(int i=0; i<activeSID.length; i++) {
  		if(activeSID[i] == null )
  			continue;
  		
  		// Matching here ignores case, while getSidAttributes compares exactly.
  		if (sid.equalsIgnoreCase(activeSID[i][0]))
  			return true;
  	}
  	return false;
  }
  
  protected String[] getSidAttributes (String sid) {
  	if (activeSID==null) return null;
  	
  	for(int i = 0; i < activeSID.length; i++) {
  		if(activeSID[i] == null || activeSID[i].length<1)
  			continue;
  		
  		// The comparison is case-sensitive, unlike isActive.
  		if (activeSID[i][0].equals(sid))
  			return activeSID[i];
	}
	return null;
  }
  
  /**
   * A CollectorException yields its own error messages, and any other exception is turned into
   * messages. Results are logged only on success.
   */
  public Message[] executeV2 () {
  	debugLogCollectorStarted(log);
  	debugLogParameters(log);
  	Message[] results = null;
  	try {
  		results = internalExecute ();
	} catch (CollectorException e) {
  		log.error(MSG_EXECUTION_ERROR + e);
  		return e.getErrorMessages(this);
	} catch (Exception e) {
 		log.error(MSG_EXECUTION_ERROR+e);
 		return CollectorException.createErrorMessagesFromException(this, e);
	}

 	debugLogResults(log, results);
 	debugLogCollectorFinished(log);
  	return results;
  }
  
  public Message[] internalExecute () throws CollectorException {
  	HashMap collectorActContainer = new HashMap();
	Activity activity = null;
	
	try{
		init();
		log.debug(M_EXECUTE_V2 + "init ended");
 		// -- Execute every Activity for every valid Oracle SID.

		Set sids = compatibleActivities.keySet();
		for (Iterator sidItr = sids.iterator(); sidItr.hasNext(); ) {	
			String sid = (String)sidItr.next();
			String collName = null;
			log.debug(M_EXECUTE_V2 + "Oracle SID: " + sid);
			
			// -- Setting the current CTXT_ORA_SID_ATTS
			setAttribute (CTXT_ORA_SID_ATTS, getSidAttributes(sid));
			
			try{
				ArrayList activities = (ArrayList)compatibleActivities.get(sid);
				for (Iterator it = activities.iterator(); it.hasNext(); ) {
					activity = (Activity)it.next();
					if (activity == null){
			  			continue;
			  		}
						
			  		// Activities without a table are run for their side effects, and their result
			  		// is not kept.
			  		if (activity.getTable() == null) {	
						activity.execute (this);
			  			continue;
			  		}
						
			  		collName = activity.getTable().getTableName();
			  		log.debug (M_EXECUTE_V2 + "Activity: " + collName);
			  		//	Message returned by a previous activity for the same table
			  		setAttribute(CTXT_MESSAGE_DATA, collectorActContainer.get(collName));
			  			
					log.debug (M_EXECUTE_V2 + "...:::" + CTXT_MESSAGE_DATA +"::: " + getAttribute(CTXT_MESSAGE_DATA));
					log.debug (M_EXECUTE_V2 + "...:::" + CTXT_FILE_NAME + "::: " + getAttribute(CTXT_FILE_NAME));
					log.debug (M_EXECUTE_V2 + "...:::" + CTXT_DEFAULT_WORKING_DIR + "::: " + getAttribute(CTXT_DEFAULT_WORKING_DIR));
					log.debug (M_EXECUTE_V2 + "...:::" + CTXT_TEMPORARY_WORKING_DIR + "::: " +getAttribute(CTXT_TEMPORARY_WORKING_DIR));
					log.debug (M_EXECUTE_V2 + "...:::" + CTXT_ORA_SID_ATTS + "::: " +((String [])getAttribute(CTXT_ORA_SID_ATTS))[0]);
					
			  		log.debug (M_EXECUTE_V2 + "About to run execute method of the " + collName);
			  			
			  		Message resp = activity.execute(this);
					log.debug (M_EXECUTE_V2 + "Output of the execute method\n" + resp);
		  			if (resp != null)
		  				collectorActContainer.put(collName, resp);
		  			
		  			String act = activity.getClass().getName();
			  		act = act.substring(act.lastIndexOf(DOT) + 1, act.length());
			  			
		  			// The count is one less than the size of the data vector, so a vector of 4
		  			// rows is logged as 3 records.
		  			Integer numResps = resp==null?null:new Integer(resp.getDataVector().size()-1);
			  		log.debug(M_EXECUTE_V2+act+" processed ["+sid+"]: "+(resp==null?null:resp.getTable())+" contains "+numResps+" records");
				}
	  		}catch (Throwable e) {
	  			String act = activity.getClass().getName();
			  	act = act.substring(act.lastIndexOf(DOT) + 1, act.length());
			  	act = sid + BLANK + B_OPEN + act + B_CLOSE;
			  	  
			  	String errMess[] = new String[3];
			  	errMess[0] = "ERROR";
			  	errMess[1] = act;
			  	errMess[2] = e.getMessage();
			  	  
			  	log.debug(M_EXECUTE_V2+act+": "+e.getMessage()+e);
			  	//	====== Adding and saving Incident		
			  	setAttribute(CTXT_INCIDENT_DETAILS, errMess);
			  	// Incident details are set only for this call and are removed right after it.
			  	AddIncidentTask.getInstance().process((Message)getAttribute(CTXT_INCIDENTS_MESSAGE), this);
			  	removeAttribute(CTXT_INCIDENT_DETAILS);
			}finally{
				removeAttribute(CTXT_ORA_SID_ATTS);
			}
		}
	}catch (Throwable e) {
 		//	====== Adding and saving Exception reponse			
 		log.error(MSG_EXECUTION_ERROR+e);		
 		if (e instanceof CollectorException)
 			return ((CollectorException)e).getErrorMessages(this);
 		return new Message[] { errorMessage(M_EXECUTE_V2 + e.toString()) };
 	}		
		
 	int counter = 0;
 	// One slot per table plus one for incidents. When there are no incidents, the last slot stays
 	// null.
 	Message returnData[] = new Message[collectorActContainer.keySet().size()+1];
 	// -- ====== Return collected Incidents if available
 	Message incidents = (Message)getAttribute(CTXT_INCIDENTS_MESSAGE);
 	if (incidents != null)
 		returnData[counter++] = incidents;
 	removeAttribute(CTXT_INCIDENTS_MESSAGE);
 	// -- ======  Return Messages from the Activities processed
		
	Set tableNames = collectorActContainer.keySet();
	// The copy happens in the update part of the loop, taking one message per table.
	for(Iterator tableItr = tableNames.iterator(); tableItr.hasNext(); returnData[counter++]=((Message)collectorActContainer.get(tableItr.next())) );	  				
	return returnData;
  }

  protected void debugLogParameters(Logger log) {
  	// ================================================================
  	log.debug("=========================================");
  	log.debug("== Collector parameters =================");
  	log.debug("=========================================");
  	Iterator it = getParameters().iterator();
  	while(it.hasNext())
  	{
  		String paramID = (String)it.next();
  		log.debug("Parameter: '" + paramID + "'");
  		log.debug("-----------------------------------------");
  		for (Object value : getParameterValues(paramID)) 
  			log.debug("   '" + value + "'");
  		log.debug("=========================================");
  	}
  	log.debug("=========================================");
	// ================================================================
  }

  protected void debugLogResults(Logger log, Message[] results) {
  	// ================================================================
  	log.debug("=========================================");
  	log.debug("== Collector results ====================");
  	log.debug("=========================================");
  	// results must not be null, and each row in a data vector is expected to be an Object[].
  	for(int i=0;i<results.length;i++)
  	{
  		Message message = results[i];
  		String table = message.getTable();
  		AbstractList data = message.getDataVector();
  		log.debug("Table: '" + table + "'");
  		log.debug("-----------------------------------------");
  		Iterator rows = data.iterator();
  		while(rows.hasNext())
  		{
  			Object[] row = (Object[])rows.next();
  			StringBuffer sb = new StringBuffer("   ");
  			for(int j=0;j<row.length;j++) 
  			{
  				sb.append(row[j]);
  				if(j<row.length-1) sb.append(", ");
  			}
  			log.debug(sb.toString());
  		}
  		log.debug("=========================================");
  	}
  	log.debug("=========================================");
	// ================================================================
  }
  
  protected void debugLogCollectorStarted(Logger log) {
  	log.debug("---=== Collector " + this.getClass().getName() + " has started ===---");
  }

  protected void debugLogCollectorFinished(Logger log) {
  	log.debug("---=== Collector " + this.getClass().getName() + " has finished ===---");
  }

  /**
   * Returns a String used to synchronize calling of <code>execute</code>.
   *
   * @return a single word indicating the type of synchronization required
   */	
  public String getSynchronizationString() {
	// Every subclass returns the same string, so all of them share one synchronization key.
	return SYNCHRONIZATION_STRING;
  }
}
