package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.rdm.RdmException;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.TreeIter;
import com.cydavik.protocol.util.TreeNode;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Client side of the device "Database" service. Each direct call wraps one command in a "Database"
 * node, sends it and unpacks the reply. The trans* methods instead queue commands in transaction
 * until transCommit sends them together as one request.
 */
public class DatabaseService extends Service implements com.cydavik.protocol.rdm.DatabaseService
{
  //--- class constances and methodes -----------------------------------------
  private static final Logger log
    = Logger.getLogger(DatabaseService.class.getName());

  /**
   * Not read anywhere in this class.
   */
  private static final boolean RDM_RETRIEVE_SERVICE_INFO_FROM_DEVICE = false;

  //--- protected class constances --------------------------------------------
  protected static final int SERVICE_MAJVER = 1;
  protected static final int SERVICE_MINVER = 0;
  protected static final String SERVICE_NAME
    = "Database";
  /**
   * Evaluates to "Database Service Ver1.0" from the two version constants.
   */
  protected static final String SERVICE_DESC
    = "Database Service Ver" + SERVICE_MAJVER + "." + SERVICE_MINVER;

  //--- protected command constances ------------------------------------------
  protected static final String CMD_VERSION = "Version";
  protected static final String CMD_GET = "Get";
  protected static final String CMD_COUNT = "Count";
  protected static final String CMD_UPDATE = "Update";
  protected static final String CMD_APPEND = "Append";
  protected static final String CMD_DELETE = "Delete";
  protected static final String CMD_GET_UPDATED_ID = "GetUpdatedID";

  /**
   * Element names used inside commands. The other names here are the command names the device
   * echoes back in its replies.
   */
  protected static final String CMD_Select = "Select";
  protected static final String CMD_Nodes = "Nodes";
  protected static final String CMD_SubNodes = "SubNodes";
  protected static final String CMD_Depth = "Depth";
  protected static final String CMD_Data = "Data";

  /**
   * Child element names of the GetUpdatedID request and its reply.
   */
  protected static final String CMD_OldId = "OldID";
  protected static final String CMD_NewId = "NewID";

  //--- class variables -------------------------------------------------------
  protected Vector transaction = null;

 /**
   * Erzeugt ein Get Kommando.
   *
   * @param xpathSelect
   *        String mit dem XPath Ausdruck
   * @param nodes
   *        String mit der Liste der abzufragenden Untergruben (siehe RDM Protokoll Spec)
   * @param subNodes
   *        String mit dem Praefix von Untergruben (siehe RDM Protokoll Spec)
   * @param depth
   *        int mit der maximalen Knotentiefe der Ergebnisbaeume (siehe RDM
   *        Protokoll Spec)
   * @return Eine TreeNode mit dem Kommando.
   */
  protected TreeNode createGetCommand(String xpathSelect, 
                                      String nodes, 
                                      String subNodes, 
                                      int depth) {
    TreeNode cmd = new TreeNode(CMD_GET);
    if ((xpathSelect != null) && (xpathSelect.length() > 0))
      cmd.appendChild(new TreeNode(CMD_Select, (String) null, xpathSelect));
    // Nodes is always sent. With null or empty nodes it is "*", so the request never depends on a
    // device default for that field.
    if ((nodes != null) && (nodes.length() > 0))
      cmd.appendChild(new TreeNode(CMD_Nodes , (String) null, nodes));
    else  
      cmd.appendChild(new TreeNode(CMD_Nodes , (String) null, "*"));
    if ((subNodes != null) && (subNodes.length() > 0))
      cmd.appendChild(new TreeNode(CMD_SubNodes , (String) null, subNodes));
    // Depth is sent only when positive. Zero or a negative value means no Depth element at all.
    if (depth > 0)
      cmd.appendChild(new TreeNode(CMD_Depth, (String) null, Integer.toString(depth)));
    return cmd;
  }

  /**
   * Extrahiert das Ergebnis aus einem Get Kommando.
   *
   * @param cmd
   *        String mit dem Namen des Kommandos
   * @param resname
   *        String mit dem Namen des Ergebnisknotens
   * @param result
   *        TreeNode mit dem Ergebnisbaum
   * @return Eine TreeNode mit den extrahierten Ergebnisbaum.
   */
  protected TreeNode extractResult(String cmd, String resname, TreeNode result)
  throws RdmException
  {
    // A reply without children is taken as the bare result node. It is renamed to resname so
    // callers see the same node name either way.
    if (!result.hasChilds()) {
      result.setName(resname);
      return result;
    }
    // A reply may or may not be wrapped in a "Database" node. Only one level of that wrapper is
    // stripped before the command name is checked.
    if ("Database".equalsIgnoreCase(result.getName()))
      result = result.getFirstChild();
    // The reply must echo the command name, for example Get, and its first child must carry the
    // result name. Any other shape is reported as R0000.
    if (!cmd.equalsIgnoreCase(result.getName()))
      throwRdmException("R0000");
    result = result.getFirstChild();
    if (!resname.equalsIgnoreCase(result.getName()))
      throwRdmException("R0000");
    return result;
  }


  //--- implements/overwrites Service -----------------------------------------
  //============================================================================
  /**
   * Liest Daten aus der Device Datenbank ein.
   *
   * @param xpathSelect
   *        String mit dem XPath Ausdruck
   * @param nodes
   *        String mit der Liste der abzufragenden Untergruben (siehe RDM Protokoll Spec)
   * @param subNodes
   *        String mit dem Praefix von Untergruben (siehe RDM Protokoll Spec)
   * @param depth
   *        int mit der maximalen Knotentiefe der Ergebnisbaeume (siehe RDM
   *        Protokoll Spec)
   * @return Eine TreeNode mit den gelesenen Datensateenden.
   */
  public TreeNode get(String xpathSelect, String nodes, String subNodes, int depth) 
    throws IOException, RdmException
  {
    // Direct calls are refused while a transaction is queued. This keeps the device from seeing an
    // immediate command between the queued ones.
    if (this.isInTrans())
      throwRdmTransactionException("RT001");
    TreeNode cmd = createGetCommand(xpathSelect, nodes, subNodes, depth);
    TreeNode servicecmd = new TreeNode("Database");
    // Direct commands go out one at a time, each in its own Database wrapper, the same framing
    // transCommit uses for a whole batch.
    servicecmd.appendChild(cmd);
    TreeNode result = getConnection().send(servicecmd);
    if (log.isDebugEnabled()) {
      if (log.isFullDebugEnabled())
        log.full("\n===== DB GET =====\ncmd="+servicecmd.toString2()+"\n=====");
      else  
        log.debug("GET: cmd="+servicecmd.toString());
      if (result == null) 
        log.debug("GET: res=null!");
      else {
        if (log.isFullDebugEnabled())
          log.full("\n===== DB GET =====\nres="+result.toString2()+"\n=====");
        else  
          log.debug("GET: res="+result.toString());
      }
    }        
    // The error code is checked before extractResult, so a failing reply never reaches the shape
    // checks and surfaces with its own code.
    int errorcode = getErrorCode(result);
    if (errorcode != 0) {
      throwRdmException(String.valueOf(errorcode));
    }
    // The caller receives the Data node itself, not the Get or Database wrapper around it.
    return extractResult(CMD_GET, "Data", result);
  }

  /**
   * Extrahiert das Zahlenergebnis aus einem Append, Count, Delete oder
   * Update Kommando.
   *
   * @param cmd
   *        String mit dem Namen des Kommandos
   * @param result
   *        TreeNode mit dem Ergebnisbaum
   * @return int mit dem extrahierten Zahlenwert.
   */
  protected int extractIntResult(String cmd, TreeNode result) throws RdmException
  {
    // A childless reply carries the number directly as its text. Text that does not parse as an
    // int is reported as R0000.
    if (!result.hasChilds()) {

	  try {
		return Integer.parseInt(result.getText());
	  } catch (Exception e) {
		  throwRdmException("R0000");
	  }
	  
    }
    // Same unwrapping as extractResult, except that the number is the text of the command node
    // itself, for example <Append>3</Append> yields 3.
    if ("Database".equalsIgnoreCase(result.getName()))
      result = result.getFirstChild();
    if (!cmd.equalsIgnoreCase(result.getName()))
      throwRdmException("R0000");
      
	try {
	  return Integer.parseInt(result.getText());
	} catch (Exception e) {
	  throwRdmException("R0000");
	  // Only reached if throwRdmException returns. The method still needs a value here to compile.
	  return -1;
	}
  }
  	

 /**
   * Erzeugt ein Append Kommando.
   *
   * @param xpathSelect
   *        String mit dem XPath Ausdruck
   * @param data
   *        TreeNode mit dem einzufuegenden Ergebnisbaum 
   * @return Eine TreeNode mit dem Kommando.
   */
  protected TreeNode createAppendCommand(String xpathSelect, TreeNode data) {
    TreeNode cmd = new TreeNode(CMD_APPEND);
    if ((xpathSelect != null) && (xpathSelect.length() > 0))
      cmd.appendChild(new TreeNode(CMD_Select, (String) null, xpathSelect));
    // Data is always sent, even when data is null. The Select element is left out when the
    // expression is null or empty.
    TreeNode datacontainer = new TreeNode(CMD_Data);  
    datacontainer.appendChild(data);
    cmd.appendChild(datacontainer);
    return cmd;
  }
  
 /**
   * Erzeugt ein Append Kommando.
   *
   * @param xpathSelect
   *        String mit dem XPath Ausdruck
   * @param multidata
   *        TreeIter mit den einzufuegenden Ergebnisbaeumen 
   * @return Eine TreeNode mit dem Kommando.
   */
  protected TreeNode createAppendCommand(String xpathSelect, TreeIter multidata) {
    TreeNode cmd = new TreeNode(CMD_APPEND);
    if ((xpathSelect != null) && (xpathSelect.length() > 0))
      cmd.appendChild(new TreeNode(CMD_Select, (String) null, xpathSelect));
    TreeNode datacontainer = new TreeNode(CMD_Data);  
    while (multidata.hasNext()) datacontainer.appendChild(multidata.next());
    cmd.appendChild(datacontainer);
    return cmd;
  }

  /**
   * Fuegt Daten in die Device Datenbank ein.
   *
   * @param xpathSelect
   *        String mit dem XPath Ausdruck der den Elternknoten auswaehlen soll
   *        unter welchem die Daten einzufuegen sind.
   * @param data
   *        TreeNode mit dem einzufuegenden Ergebnisbaum 
   * @return int mit Anzahl der eingefuegten Datensaetze.
   */
  public int append(String xpathSelect, TreeNode data) throws IOException, RdmException
  {
    if (this.isInTrans())
      throwRdmTransactionException("RT002");
    TreeNode cmd = createAppendCommand(xpathSelect, data);
    TreeNode servicecmd = new TreeNode("Database");
    servicecmd.appendChild(cmd);
    TreeNode result = getConnection().send(servicecmd);
    if (log.isDebugEnabled()) {
      if (log.isFullDebugEnabled())
        log.full("\n===== DB APPEND =====\ncmd="+servicecmd.toString2()+"\n=====");
      else  
        log.debug("APPEND: cmd="+servicecmd.toString());
      if (result == null) 
        log.debug("APPEND: res=null!");
      else {
        if (log.isFullDebugEnabled())
          log.full("\n===== DB APPEND =====\nres="+result.toString2()+"\n=====");
        else  
          log.debug("APPEND: res="+result.toString());
      }
    }
    int errorcode = getErrorCode(result);      
    if (errorcode != 0) {
      throwRdmException(String.valueOf(errorcode));
    }
    return extractIntResult(CMD_APPEND, result);
  }
  
  /**
   * Fuegt mehrere Datensaetze in die Device Datenbank ein. 
   *
   * @param xpathSelect
   *        String mit dem XPath Ausdruck der den Elternknoten auswaehlen soll
   *        unter welchem die Daten einzufuegen sind.
   * @param multidata
   *        TreeIter mit den einzufuegenden Ergebnisbaeumen 
   * @return int mit Anzahl der eingefuegten Datensaetze.
   */
  public int append(String xpathSelect, TreeIter multidata) throws IOException, RdmException
  {
    if (this.isInTrans())
      throwRdmTransactionException("RT002");
    TreeNode cmd = createAppendCommand(xpathSelect, multidata);
    TreeNode servicecmd = new TreeNode("Database");
    servicecmd.appendChild(cmd);
    TreeNode result = getConnection().send(servicecmd);
    if (log.isDebugEnabled()) {
      if (log.isFullDebugEnabled())
        log.full("\n===== DB APPEND =====\ncmd="+servicecmd.toString2()+"\n=====");
      else  
        log.debug("APPEND: cmd="+servicecmd.toString());
      if (result == null) 
        log.debug("APPEND: res=null!");
      else {
        if (log.isFullDebugEnabled())
          log.full("\n===== DB APPEND =====\nres="+result.toString2()+"\n=====");
        else  
          log.debug("APPEND: res="+result.toString());
      }
    }        
    int errorcode = getErrorCode(result);
    if (errorcode != 0) {
      throwRdmException(String.valueOf(errorcode));
    }
    return extractIntResult(CMD_APPEND, result);
  }


 /**
   * Erzeugt ein Count Kommando.
   *
   * @param xpathSelect
   *        String mit dem XPath Ausdruck 
   * @return Eine TreeNode mit dem Kommando.
   */
  protected TreeNode createCountCommand(String xpathSelect) {
    TreeNode cmd = new TreeNode(CMD_COUNT);
    // Count and Delete always send a Select element. When there is no expression it is sent empty,
    // rather than left out as it is in Append and Update.
    if ((xpathSelect != null) && (xpathSelect.length() > 0))
      cmd.appendChild(new TreeNode(CMD_Select, (String) null, xpathSelect));
    else  
      cmd.appendChild(new TreeNode(CMD_Select));
    return cmd;
  }
  
  /**
   * Zaehle die Anzahl der Datensaetze die unter xpathSelect liegen.
   *
   * @param xpathSelect
   *        String mit dem XPath Ausdruck 
   * @return int mit Anzahl der Datensaetze unter dem mittels xpathSelect
   *         ausgewaehlten Knoten.
   */
  public int count(String xpathSelect) throws IOException, RdmException
  {
    if (this.isInTrans())
      throwRdmTransactionException("RT003");
    TreeNode cmd = createCountCommand(xpathSelect);
    TreeNode servicecmd = new TreeNode("Database");
    servicecmd.appendChild(cmd);
    TreeNode result = getConnection().send(servicecmd);
    if (log.isDebugEnabled()) {
      if (log.isFullDebugEnabled())
        log.full("\n===== DB COUNT =====\ncmd="+servicecmd.toString2()+"\n=====");
      else  
        log.debug("COUNT: cmd="+servicecmd.toString());
      if (result == null) 
        log.debug("COUNT: res=null!");
      else {
        if (log.isFullDebugEnabled())
          log.full("\n===== DB COUNT =====\nres="+result.toString2()+"\n=====");
        else  
          log.debug("COUNT: res="+result.toString());
      }
    }        
    int errorcode = getErrorCode(result);
    if (errorcode != 0) {
      throwRdmException(String.valueOf(errorcode));
    }
    return extractIntResult(CMD_COUNT, result);
  }


 /**
   * Erzeugt ein Delete Kommando.
   *
   * @param xpathSelect
   *        String mit dem XPath Ausdruck 
   * @return Eine TreeNode mit dem Kommando.
   */
  protected TreeNode createDeleteCommand(String xpathSelect) {
    TreeNode cmd = new TreeNode(CMD_DELETE);
    if ((xpathSelect != null) && (xpathSelect.length() > 0))
      cmd.appendChild(new TreeNode(CMD_Select, (String) null, xpathSelect));
    else  
      cmd.appendChild(new TreeNode(CMD_Select));
    return cmd;
  }
  
  /** 
   * Loesche alle Datensaetze die unter xpathSelect liegen.
   *
   * @param xpathSelect
   *        String mit dem XPath Ausdruck 
   * @return int mit Anzahl der geloeschten Datensaetze unter dem mittels xpathSelect
   *         ausgewaehlten Knoten.
   */
  public int delete(String xpathSelect) throws IOException, RdmException
  {
    if (this.isInTrans())
      throwRdmTransactionException("RT004");
    TreeNode cmd = createDeleteCommand(xpathSelect);
    TreeNode servicecmd = new TreeNode("Database");
    servicecmd.appendChild(cmd);
    TreeNode result = getConnection().send(servicecmd);
    if (log.isDebugEnabled()) {
      if (log.isFullDebugEnabled())
        log.full("\n===== DB DELETE =====\ncmd="+servicecmd.toString2()+"\n=====");
      else  
        log.debug("DELETE: cmd="+servicecmd.toString());
      if (result == null) 
        log.debug("DELETE: res=null!");
      else {
        if (log.isFullDebugEnabled())
          log.full("\n===== DB DELETE =====\nres="+result.toString2()+"\n=====");
        else  
          log.debug("DELETE: res="+result.toString());
      }
    }        
    int errorcode = getErrorCode(result);
    if (errorcode != 0) {
      throwRdmException(String.valueOf(errorcode));
    }
    return extractIntResult(CMD_DELETE, result);
  }

 /**
   * Erzeugt ein Update Kommando.
   *
   * @param xpathSelect
   *        String mit dem XPath Ausdruck 
   * @param data
   *        TreeNode mit dem neuen Ergebnisbaum 
   * @return Eine TreeNode mit dem Kommando.
   */
  protected TreeNode createUpdateCommand(String xpathSelect, TreeNode data) {
    TreeNode cmd = new TreeNode(CMD_UPDATE);
    if ((xpathSelect != null) && (xpathSelect.length() > 0))
      cmd.appendChild(new TreeNode(CMD_Select, (String) null, xpathSelect));
    TreeNode datacontainer = new TreeNode(CMD_Data);  
    datacontainer.appendChild(data);
    cmd.appendChild(datacontainer);
    return cmd;
  }
    
 /**
   * Erzeugt ein Update Kommando.
   *
   * @param xpathSelect
   *        String mit dem XPath Ausdruck 
   * @param multidata
   *        TreeIter mit den neuen Ergebnisbaeumen 
   * @return Eine TreeNode mit dem Kommando.
   */
  protected TreeNode createUpdateCommand(String xpathSelect, TreeIter multidata) {
    TreeNode cmd = new TreeNode(CMD_UPDATE);
    if ((xpathSelect != null) && (xpathSelect.length() > 0))
      cmd.appendChild(new TreeNode(CMD_Select, (String) null, xpathSelect));
    TreeNode datacontainer = new TreeNode(CMD_Data);  
    while (multidata.hasNext()) datacontainer.appendChild(multidata.next());
    cmd.appendChild(datacontainer);
    return cmd;
  }

  /**
   * Aktualisere die Bauemme welche mittels xpathSelect ausgewaehlt wurden.
   *
   * @param xpathSelect
   *        String mit dem XPath Ausdruck der die zu aktualisierenden Daten
   *        auswaehlt.
   * @param data
   *        TreeNode mit dem neuen Ergebnisbaum 
   * @return int mit Anzahl der aktualisierten Datensaetze.
   */
  public int update(String xpathSelect, TreeNode data) throws IOException, RdmException
  {
    if (this.isInTrans())
      throwRdmTransactionException("RT005");
    TreeNode cmd = createUpdateCommand(xpathSelect, data);
    TreeNode servicecmd = new TreeNode("Database");
    servicecmd.appendChild(cmd);
    TreeNode result = getConnection().send(servicecmd);
    if (log.isDebugEnabled()) {
      if (log.isFullDebugEnabled())
        log.full("\n===== DB UPDATE =====\ncmd="+servicecmd.toString2()+"\n=====");
      else  
        log.debug("UPDATE: cmd="+servicecmd.toString());
      if (result == null) 
        log.debug("UPDATE: res=null!");
      else {
        if (log.isFullDebugEnabled())
          log.full("\n===== DB UPDATE =====\nres="+result.toString2()+"\n=====");
        else  
          log.debug("UPDATE: res="+result.toString());
      }
    }        
    int errorcode = getErrorCode(result);
    if (errorcode != 0) {
      throwRdmException(String.valueOf(errorcode));
    }
    return extractIntResult(CMD_UPDATE, result);
  }
  
  /**
   * Aktualisere die Bauemme welche mittels xpathSelect ausgewaehlt wurden.
   *
   * @param xpathSelect
   *        String mit dem XPath Ausdruck der die zu aktualisierenden Daten
   *        auswaehlt.
   * @param multidata
   *        TreeIter mit den neuen Ergebnisbaeumen 
   * @return int mit Anzahl der aktualisierten Datensaetze.
   */
  public int update(String xpathSelect, TreeIter multidata) throws IOException, RdmException
  {
    if (this.isInTrans())
      throwRdmTransactionException("RT005");
    TreeNode cmd = createUpdateCommand(xpathSelect, multidata);
    TreeNode servicecmd = new TreeNode("Database");
    servicecmd.appendChild(cmd);
    TreeNode result = getConnection().send(servicecmd);
    if (log.isDebugEnabled()) {
      if (log.isFullDebugEnabled())
        log.full("\n===== DB UPDATE =====\ncmd="+servicecmd+"\n=====");
      else  
        log.debug("UPDATE: cmd="+servicecmd);
      if (result == null) 
        log.debug("UPDATE: res=null!");
      else {
        if (log.isFullDebugEnabled())
          log.full("\n===== DB UPDATE =====\nres="+result+"\n=====");
        else  
          log.debug("UPDATE: res="+result);
      }
    }        
    int errorcode = getErrorCode(result);
    if (errorcode != 0) {
      throwRdmException(String.valueOf(errorcode));
    }
    return extractIntResult(CMD_UPDATE, result);
  }
 
  /**
   * Liefert die neue DB-Id bspw. nach einem Port-Update.
   * @param oldId
   *        String mit der DB-Id vor dem Update
   * @return String die neue DB-Id oder null, wenn die alte noch gueltig ist.
   */    
  public String getUpdatedPortId(String oldId) throws IOException, RdmException
  {
    if (this.isInTrans())
      throwRdmTransactionException("RT005");
    TreeNode cmd = createGetUpdatedPortIdCommand(oldId);
    TreeNode servicecmd = new TreeNode("Database");
    servicecmd.appendChild(cmd);
    TreeNode result = getConnection().send(servicecmd);
    if (log.isDebugEnabled()) {
      if (log.isFullDebugEnabled())
        log.full("\n===== DB GET =====\ncmd="+servicecmd.toString2()+"\n=====");
      else  
        log.debug("GET: cmd="+servicecmd.toString());
      if (result == null) 
        log.debug("GET: res=null!");
      else {
        if (log.isFullDebugEnabled())
          log.full("\n===== DB GET =====\nres="+result.toString2()+"\n=====");
        else  
          log.debug("GET: res="+result.toString());
      }
    }        
    int errorcode = getErrorCode(result);
    if (errorcode != 0) {
      throwRdmException(String.valueOf(errorcode));
    }
    return extractNewId(result);
  }
  
  /**
   * Erzeugt ein GetUpdatedPortId Kommando.
   *
   * @param oldId
   *        String mit der Port ID vor dem Update
   * @return Eine TreeNode mit dem Kommando.
   */
  protected TreeNode createGetUpdatedPortIdCommand(String oldId) {
    TreeNode cmd = new TreeNode(CMD_GET_UPDATED_ID);
    // OldID is always appended, even when oldId is null. What the device does with that is up to
    // the device.
    cmd.appendChild(new TreeNode(CMD_OldId, (String) null, oldId));
    return cmd;
  }

  /**
   * Extrahiert die neue DB-Id aus GetUpdatedID-Antwort
   *
   * @param result
   *        TreeNode mit dem Ergebnisbaum
   * @return String mit der neuen DB-Id, null wenn die alte DB-Id noch gueltig ist.
   */  
  protected String extractNewId(TreeNode result) throws RdmException
  {    
    // The reply is expected as Database > GetUpdatedID > OldID [, NewID], with OldID first. Any
    // other order or name is reported as R0000.
    TreeNode GetUpdatedIDNode = result.getFirstChild();    
    if (!CMD_GET_UPDATED_ID.equalsIgnoreCase(GetUpdatedIDNode.getName())) 
      throwRdmException("R0000");
    
    // The first child must exist and be OldID. A missing first child is not checked before its
    // name is read.
    TreeIter GeUpdatedIdSubNodes = GetUpdatedIDNode.getChilds();
    TreeNode oldIDNode = GeUpdatedIdSubNodes.next(); 
    if (!CMD_OldId.equalsIgnoreCase(oldIDNode.getName()))
       throwRdmException("R0000");
      
    // OldID with no following NewID means the old id is still valid. In that case the method
    // returns null rather than the old id.
    if (!GeUpdatedIdSubNodes.hasNext()) {
        // old id is valid, no new id 
        return null; 
    }       
    
    TreeNode newIdNode = GeUpdatedIdSubNodes.next(); 
    if (!CMD_NewId.equalsIgnoreCase(newIdNode.getName()))
      throwRdmException("R0000");
    
    // The new id is trimmed, so whitespace around the text in the reply never becomes part of the
    // id.
    return newIdNode.getText().trim();
  }
    
    
  

  //--- implements DatabaseService --------------------------------------------
  //============================================================================
  /**
   * Prueft ob mir einem Datenbanktransaction geplant wurde.
   *
   * @return boolean true wenn Transaction auf Commit wartet, false sonst.
   */
  public synchronized boolean isInTrans()
  {
    // A transaction counts as open from the first trans* call until transCancel or a successful
    // commit clears the buffer.
    return (transaction != null);
  }

  /**
   * Fuehrt eine geplante Datenbanktransaction NICHT aus.
   */
  public synchronized void transCancel()
  {
    // Drops every queued command. Nothing has been sent to the device at this point, so nothing
    // needs undoing there.
    transaction = null;
  }

  /**
   * Fuehrt eine geplante Datenbanktransaction aus.
   *
   * @return Enumeration mit den Ergebnissen der einzelnen Operationen.
   */
  public synchronized Enumeration transCommit() throws IOException, RdmException
  {
    if (transaction == null)
      throwRdmTransactionException("RT006");
    TreeNode servicecmd = new TreeNode("Database");
    // Queued commands are sent as siblings under one Database node, in the order they were
    // scheduled. Results are read back in that same order.
    for(int i=0;i<transaction.size();i++) 
      servicecmd.appendChild((TreeNode)transaction.get(i));
    TreeNode result = getConnection().send(servicecmd);
    // An empty reply to a commit is reported as RT000 before any logging happens.
    if (result==null)throwRdmTransactionException("RT000");
    if (log.isDebugEnabled()) {
      if (log.isFullDebugEnabled())
        log.full("\n===== DB COMMIT =====\ncmd="+servicecmd.toString2()+"\n=====");
      else  
        log.debug("COMMIT: cmd="+servicecmd.toString());
      if (result == null) 
        log.debug("COMMIT: res=null!");
      else {
        if (log.isFullDebugEnabled())
          log.full("\n===== DB COMMIT =====\nres="+result.toString2()+"\n=====");
        else  
          log.debug("COMMIT: res="+result.toString());
      }
    }        
    // Results line up with the queued commands. Get yields a TreeNode and the other commands yield
    // an Integer. The first non-zero error code aborts the commit with that code, and the
    // collected list is then dropped.
    Vector processedResult = new Vector();
    TreeNode cur;
    // Each child of the commit reply is checked for its own error code, so a single failing
    // command stops the processing of every result after it.
    TreeIter iter = result.getChilds();
    while (iter.hasNext()) {
      cur = iter.next();
      int errorcode = getErrorCode(cur);
      if (errorcode != 0) {
        processedResult.add(new Integer(errorcode));
        throwRdmException(String.valueOf(errorcode));
      }
      if (CMD_GET.equalsIgnoreCase(cur.getName())) 
        processedResult.add(extractResult(CMD_GET, "Data", cur));
      else if (CMD_APPEND.equalsIgnoreCase(cur.getName())) 
        processedResult.add(new Integer(extractIntResult(CMD_APPEND, cur)));
      else if (CMD_COUNT.equalsIgnoreCase(cur.getName())) 
        processedResult.add(new Integer(extractIntResult(CMD_COUNT, cur)));
      else if (CMD_DELETE.equalsIgnoreCase(cur.getName())) 
        processedResult.add(new Integer(extractIntResult(CMD_DELETE, cur)));
      else if (CMD_UPDATE.equalsIgnoreCase(cur.getName())) 
        processedResult.add(new Integer(extractIntResult(CMD_UPDATE, cur)));
      else throwRdmTransactionException("RT000");
    }
    // The transaction buffer is cleared after a successful commit, so isInTrans returns false
    // again.
    transaction = null;
    return processedResult.elements();
  }

  /**
   * Plane eine Append Datenbankoperation ein.
   *
   * @param xpathSelect
   *        String mit dem XPath Ausdruck der den Elternknoten auswaehlen soll
   *        unter welchem die Daten einzufuegen sind.
   * @param data
   *        TreeNode mit dem einzufuegenden Ergebnisbaum 
   */
  public synchronized void transAppend(String xpathSelect, TreeNode data)
  {
    // The buffer is created lazily on the first scheduled command. That first call is what opens
    // the transaction.
    if (transaction == null) {
      log.debug("TRANSACTION: Create New TRANSACTION Buffer!");
      transaction=new Vector();
    }
    // The command is only built and queued here. No I/O happens until transCommit.
    TreeNode command = createAppendCommand(xpathSelect, data);
    if (log.isDebugEnabled()) {
      log.debug("TRANSACTION: Shedule APPEND cmd="+command.toString());
    }  
    transaction.add(command);
  }
   
  /**
   * Plane mehrere Append Datenbankoperationen ein.
   *
   * @param xpathSelect
   *        String mit dem XPath Ausdruck der den Elternknoten auswaehlen soll
   *        unter welchem die Daten einzufuegen sind.
   * @param multidata
   *        TreeIter mit den einzufuegenden Ergebnisbaeumen 
   */
  public void transAppend(String xpathSelect, TreeIter multidata)
  {
    if (transaction == null) {
      log.debug("TRANSACTION: Create New TRANSACTION Buffer!");
      transaction=new Vector();
    }
    // The multidata iterator is consumed now, at scheduling time, not when the transaction is
    // committed.
    TreeNode command = createAppendCommand(xpathSelect, multidata);
    if (log.isDebugEnabled()) {
      log.debug("TRANSACTION: Shedule APPEND cmd="+command.toString());
    }  
    transaction.add(command);
  }


  /**
   * Plane eine Count Datenbankoperation ein.
   *
   * @param xpathSelect
   *        String mit dem XPath Ausdruck 
   */
  public synchronized void transCount(String xpathSelect)
  {
    if (transaction == null) {
      log.debug("TRANSACTION: Create New TRANSACTION Buffer!");
      transaction=new Vector();
    }
    TreeNode command = createCountCommand(xpathSelect);
    if (log.isDebugEnabled()) {
      log.debug("TRANSACTION: Shedule COUNT cmd="+command.toString());
    }  
    transaction.add(command);
  }

  /**
   * Plane eine Delete Datenbankoperation ein.
   *
   * @param xpathSelect
   *        String mit dem XPath Ausdruck 
   */
  public synchronized void transDelete(String xpathSelect)
  {
    if (transaction == null) {
      log.debug("TRANSACTION: Create New TRANSACTION Buffer!");
      transaction=new Vector();
    }
    TreeNode command = createDeleteCommand(xpathSelect);
    if (log.isDebugEnabled()) {
      log.debug("TRANSACTION: Shedule DELETE cmd="+command.toString());
    }  
    transaction.add(command);
  }

  /**
   * Plane eine Get Datenbankoperation ein.
   *
   * @param xpathSelect
   *        String mit dem XPath Ausdruck
   * @param nodes
   *        String mit der Liste der abzufragenden Untergruben (siehe RDM Protokoll Spec)
   * @param subNodes
   *        String mit dem Praefix von Untergruben (siehe RDM Protokoll Spec)
   * @param depth
   *        int mit der maximalen Knotentiefe der Ergebnisbaeume (siehe RDM
   *        Protokoll Spec)
   */
  public synchronized void transGet(String xpathSelect, String nodes, String subNodes, int depth)
  {
    if (transaction == null) {
      log.debug("TRANSACTION: Create New TRANSACTION Buffer!");
      transaction=new Vector();
    }
    TreeNode command = createGetCommand(xpathSelect, nodes, subNodes, depth);
    if (log.isDebugEnabled()) {
      log.debug("TRANSACTION: Shedule GET cmd="+command.toString());
    }  
    transaction.add(command);
  }

  /**
   * Plane eine Update Datenbankoperation ein.
   *
   * @param xpathSelect
   *        String mit dem XPath Ausdruck der die zu aktualisierenden Daten
   *        auswaehlt.
   * @param data
   *        TreeNode mit dem neuen Ergebnisbaum 
   */
  public synchronized void transUpdate(String xpathSelect, TreeNode data)
  {
    if (transaction == null) {
      log.debug("TRANSACTION: Create New TRANSACTION Buffer!");
      transaction=new Vector();
    }
    TreeNode command = createUpdateCommand(xpathSelect, data);
    if (log.isDebugEnabled()) {
      log.debug("TRANSACTION: Shedule UPDATE cmd="+command.toString());
    }  
    transaction.add(command);
  }

  /**
   * Plane eine Update Datenbankoperation ein.
   *
   * @param xpathSelect
   *        String mit dem XPath Ausdruck der die zu aktualisierenden Daten
   *        auswaehlt.
   * @param multidata
   *        TreeIter mit den neuen Ergebnisbaeumen 
   */
  public synchronized void transUpdate(String xpathSelect, TreeIter multidata)
  {
    if (transaction == null) {
      log.debug("TRANSACTION: Create New TRANSACTION Buffer!");
      transaction=new Vector();
    }
    TreeNode command = createUpdateCommand(xpathSelect, multidata);
    if (log.isDebugEnabled()) {
      log.debug("TRANSACTION: Shedule UPDATE cmd="+command.toString());
    }  
    transaction.add(command);
  }

  /**
   * Liest die Service Versions Informationen und die Connection Infos aus.
   *
   * @param connection
   *        Connection mit einer bestehenden Verbindung
   * @return ServiceInfo mit den Service Versions Informationen und
   *         den Connection Infos.
   */
  protected ServiceInfo getInfo(Connection connection)
  {
    ServiceInfo info = null;
	
    // Any failure while asking the connection for service info is swallowed. It is treated the
    // same as having no info, and a fixed one is built instead.
    try {	
      info = (ServiceInfo)connection.getServiceInfo(SERVICE_NAME);
    } catch (Exception e) {}	
    if (info != null) return info;
	
    // create static ServiceInfo -> no ServiceVersion Support
    info = new ServiceInfo(SERVICE_NAME, SERVICE_DESC, SERVICE_MAJVER,
                           SERVICE_MINVER);
    info.setServerVersion(SERVICE_MAJVER, SERVICE_MINVER);
    info.setClass(this.getClass());                       
    return info;      
  }
  
  /**
   * throw RDM Exception with error code.
   *
   * @param errorCode
   */    
  protected void throwRdmTransactionException(String errorCode) throws RdmException
  {
    // Passes null params on to the two-argument overload. That overload builds the exception from
    // the connection's device info.
    throwRdmException(errorCode, null);
  }  
    
  /**
   * throw RDM Exception with error code and data array.
   *
   * @param errorCode
   * @param params
   */
  protected void throwRdmTransactionException(String errorCode, Object[] params) throws RdmException
  {
    // m_Connection must already be set when this is called. The error text depends on both the
    // code and the device info.
    throw RdmException.createRDMException(errorCode, m_Connection.m_DeviceInfo, params);
  }
}
//-- class definition end ------------------------------------------------------
