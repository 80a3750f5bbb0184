package win.any;

import any.common.CollectorException;
import any.common.Logger;
import any.common.PropertiesRuntimeParser;
import any.common.ScriptRuntime;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * AdminPassPropV1.java
 *
 * The AdminPassPropV1 collector is used to get the current password properties of the
 * windows domain. The values are collected by the adminpassprop.vbs script and
 * reported in the WIN_ADMINPASSPROP_V1 table.
 */
public class AdminPassPropV1 extends CollectorV2 {

  private static final int RELEASE=3;
  private static final String[] TABLENAME={
                                        "WIN_ADMINPASSPROP_V1"
                                         };
  private static final String DESCRIPTION=
    "The collector checks the Domain Password policy.\nUses VBS script: "+
    AdminPassPropV1.VBS_SCRIPT;
  public static final String[] COMPATIBLE_OS={"Windows"};
  private static final String VBS_SCRIPT="adminpassprop.vbs";
  /**
   * Row i lists the columns of TABLENAME[i]; the column order must match the order of values in
   * each row that parsePasswordProperties adds.
   */
  private static final CollectorV2.CollectorTable.Column[][] TABLE_DEFINITION={
          {
            new CollectorV2.CollectorTable.Column("DOMAIN_PASSWORD_COMPLEX", Types.SMALLINT, 0),
            new CollectorV2.CollectorTable.Column("DOMAIN_LOCKOUT_ADMINS", Types.SMALLINT, 0),
          }
  };

  /**
   * Shared by all instances, and each constructor call replaces it with a logger for the newest
   * instance.
   */
  private static Logger logger;

  public AdminPassPropV1() {
    logger=new Logger(this);
  }

  public String[] getCompatibleOS() {
    return COMPATIBLE_OS;
  }

  public int getReleaseNumber() {
    return RELEASE;
  }

 public String getDescription() {
    return DESCRIPTION;
  }

  public CollectorV2.CollectorTable[] getTables() {
    // Builds new table objects on every call from the static definitions.
    CollectorV2.CollectorTable[] tables=new CollectorV2.CollectorTable[TABLENAME.length];
    for(int i=0; i<tables.length; i++) {
      tables[i]=new CollectorV2.CollectorTable(TABLENAME[i]);
      for(int j=0; j<TABLE_DEFINITION[i].length; j++) {
        tables[i].addColumn(TABLE_DEFINITION[i][j]);
      }
    }
    return tables;
  }

  public Vector getParameters() {
    return new Vector();
  }

  /**
   * Errors come back as error messages rather than exceptions, so callers always get a Message
   * array.
   */
  public Message[] executeV2() {
    logger.logCollectorEntryInformation();
    logger.setAppendToStdout(true);
    try{
      Message[] responses=internalExecute();
      logger.logResultMessages(responses);
      return responses;
    }
    catch(CollectorException ce) {
      stackTrace(ce, this, "runCollector()");
      return ce.getErrorMessages(this);
    }
    catch(Exception e) {
      stackTrace(e, this, "executeV2");
      return CollectorException.createErrorMessagesFromException(this, e);
    }
  }

  /**
   * Executes the vbs script that collects the properties on the system
   * and creates the Messages filling them with the properties collected.
   * @return Message[] the returned messages
   * @exception CollectorException if an error occurs
   */
  private Message[] internalExecute() throws CollectorException{
    logger.info("-- InternalExecute started");
//    Prepare the return value
    CollectorV2.CollectorTable[] tables=getTables();
    Vector columns[]=new Vector[TABLENAME.length];
    Message[] returnMessage=new Message[TABLENAME.length];
    for(int i=0; i<TABLENAME.length; i++) {
      returnMessage[i]=new Message(TABLENAME[i]);
      columns[i]=tables[i].getColumns();
      String[] header=new String[columns[i].size()];
      for(int h=0; h<columns[i].size(); h++) {
        header[h]=((CollectorV2.CollectorTable.Column)columns[i].elementAt(h)).getName();
      }
      // The header row goes in first, so data rows start at index 1 of the data vector.
      returnMessage[i].getDataVector().addElement(header);
    }
//    Run the script
    logger.info("-- Attempting to execute scripts");
    try {
      logger.info("-- Running ScriptRuntime for VBSscipt");
      PropertiesRuntimeParser prp=new PropertiesRuntimeParser(new ScriptRuntime(VBS_SCRIPT, this));
      prp.runAndParse();
      // A non-zero exit code aborts collection before any node is parsed, so no partial rows are
      // reported.
      if(prp.getScriptRuntime().getExitValue()!=0) {
         String messageDesc = prp.getErrorMessage();
         logger.error("-- ScriptRuntime returned exitValue != 0 and message: "+messageDesc);
         throw new CollectorException("HCVHC0014E", "The {0} executable file returned the following error message: {1}.", new Object[] {
                                        VBS_SCRIPT,
                                        messageDesc
                                        });
      }
//    Take the collected properties nodes
      ArrayList nodes=prp.getNodesWithName("AdminPasswordProperties");
      // Only the first table is filled; this relies on TABLENAME having exactly one entry.
      parsePasswordProperties(nodes, returnMessage[0]);
// Everything went fine
      logger.info("-- InternalExecute completed");
      return returnMessage;
    }
    catch (CollectorException ce) {
      // Rethrown as is, so script errors keep their own code instead of being wrapped by the
      // generic catch below.
      throw ce;
    }
    catch(Exception e) {
      // Any other failure is wrapped as HCVHC0000E with the original as its cause.
      throw new CollectorException("HCVHC0000E", "The {0} collector encountered an exception in the {1} method."+
                                        "The following exception was not handled: {2}", new Object[] {
                                        this.getClass().getName(),
                                        "runCollector()",
                                        e.getClass().toString()
                                        }, e);
    }
  }

  /**
   * Parses the nodes collected on the system and fill the returnMessage
   * @param nodes ArrayList - the nodes from the VBscript properties
   * @param returnMessage the message to fill
   */
  private void parsePasswordProperties(ArrayList nodes, Message returnMessage) {
    logger.info("-- Attempting to parse AdminPasswordProperties");
    // Each node adds one row; when there are no nodes, the message holds only the header row.
    for(Iterator nodesIterator=nodes.iterator();nodesIterator.hasNext();) {
//      read all values in node
      PropertiesRuntimeParser.Node node=(PropertiesRuntimeParser.Node)nodesIterator.next();
//      transfer collected to variables
      String DPC=node.getProperty("DOMAIN_PASSWORD_COMPLEX");
      logger.debug("Collected DOMAIN_PASSWORD_COMPLEX = "+DPC);
      String DLA=node.getProperty("DOMAIN_LOCKOUT_ADMINS");
      logger.debug("Collected DOMAIN_LOCKOUT_ADMINS   = "+DLA);
//      put the row in the message
      returnMessage.getDataVector().addElement(new Object[] {DPC, DLA});
      logger.info("-- SID node added to message object");
    }
  }

  /**
   * Runs the collector standalone and prints every returned message.
   */
  public static void main(String[] args) {
    AdminPassPropV1 collector=new AdminPassPropV1();
    Message[] msgs=collector.executeV2();
    for(int m=0; m<msgs.length; m++) {
      System.out.println(msgs[m]);
    }
  }
}
