/*
 * Runs a console walk-through against a device on the CSC port. It connects through the Driver,
 * prints the device and every advertised protocol, starts an RDM session authenticated through
 * this class's fixed callbacks, and scrapes the session ID and key out of the reply text. It then
 * opens a second connection and starts an SXP session, passing that ID and the Base64-decoded key
 * as an RC4 secret. Over that session it sends one port-selection request and parses the reply
 * into a TreeNode tree with the nested SAX handler. The class is both the program and the
 * AuthChallengeHandler passed to the RDM session, so its callbacks print and return USER or PASS.
 */
package com.cydavik.protocol.csc.spi;

import com.cydavik.protocol.csc.AuthChallengeHandler;
import com.cydavik.protocol.util.StringEnumeration;
import com.cydavik.protocol.util.TreeNode;
import com.cydavik.protocol.util.spi.Base64;
import com.cydavik.protocol.util.spi.PacketXmlInputStream;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.security.Key;

import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class TestSXPProtocol implements AuthChallengeHandler
{
	/**
	 * Host and port can be overridden with the device.host and device.port system properties; the
	 * defaults apply otherwise.
	 */
	protected static String DEVICE_HOST = System.getProperty("device.host", "10.0.0.207");
	protected static int DEVICE_PORT = Integer.getInteger("device.port", 5000);
	/**
	 * Fixed credentials returned by the auth callbacks below; every user-name and password prompt
	 * gets these same values.
	 */
	protected static String USER = "admin";
	protected static String PASS = "PASSWORD";


	public TestSXPProtocol(){
	}
	
	
	// ----------------- com.cydavik.protocol.csc.AuthChallengeHandler -----------------
	// Called before authentication begins
    public void authStart(String authType){
   	    System.out.println("AuthStart( '"+authType+"' )");
	}
	 // Called when authentication failed
    public void authFail(int failCode){
   	    System.out.println("AuthFail( "+failCode+" )");
	}
	// Called when authentication successful
    public void authDone(){
   	    System.out.println("AuthDone()");
	}
	 // Called when authentication needs notifying
    public void authStatus(int statusCode){
   	    System.out.println("AuthStatus( "+statusCode+" )");
	}    
	// Called when user name needed(if not already known)
    public String authGetUserName(){
   	    System.out.println("GetUserName() = '"+USER+"'");
   	    return USER;
	}
	// Called when password needed
    public String authGetUserPassword(String userName){
   	    System.out.println("GetUserPassword( '"+userName+"' ) = '"+PASS+"'");
   	    return PASS;
	}
	/**
	 * Answers a new-password prompt with the same PASS used for login, so a change request gets
	 * the current value back.
	 */
	public String authGetUserNewPassword(String userName){
   	    System.out.println("GetUserNewPassword( '"+userName+"' ) = '"+PASS+"'");
   	    return PASS;
	}
	
	
	// Called when session produce key needed
	public Key authGetSessionKey(String sessionId){
		// These three callbacks supply nothing: each returns null.
		return null;
	}
    
    // Called when private key needed
	public Key authGetPrivateKey(){
		return null;
	}
    
    // Called when an answer to a RADIUS question is needed
	public String authGetRadiusAnswer(String radiusQuestion){
		return null;
	}
	
	
	public static void main(String[] args){			

		com.cydavik.protocol.csc.Driver driver = new com.cydavik.protocol.csc.spi.Driver();		
		try{
			// Both timeouts are 120,000 ms, two minutes for connecting and for each blocking read.
			com.cydavik.protocol.csc.Connection connection = driver.connect(DEVICE_HOST, DEVICE_PORT, 120*1000, 120*1000);
			
			com.cydavik.protocol.csc.DeviceInfo devInfo = connection.getDeviceInfo();
			System.out.println(devInfo.toString()); 

			System.out.println("====== SupportedProtocols ======");
			// Each name from getSupportedProtocols is looked up again to print its full
			// ProtocolInfo.
			StringEnumeration eiter = connection.getSupportedProtocols();
			while(eiter.hasMoreElements()){
				String protocolName = (String)eiter.nextElement();
				com.cydavik.protocol.csc.ProtocolInfo protocolInfo = connection.getProtocolInfo(protocolName);			
				System.out.println(protocolInfo.toString()); 
			}

			// Filled character by character by the scanning loop below; they stay empty if the
			// reply lacks the matching tag.
			String session = "";
			String key = "";
			
			
			System.out.println("====== Start 'CSC AND RDM TO GET SESSION ID AND KEY'  ======");
			
			com.cydavik.protocol.csc.ProtocolInfo protocolInfo = connection.getProtocolInfo("RDM");
			System.out.println("====== Start CSC and RDM ======");
			// The new instance serves as the auth handler for this session, and the returned
			// socket carries the RDM command traffic.
			Socket commandSocket = connection.startSession(protocolInfo.getId(), new TestSXPProtocol());

			String selectPortRequest = "<Session><GetSessionID/></Session>";
			DataOutputStream dataOut = new DataOutputStream(commandSocket.getOutputStream());
			byte[] bytes = selectPortRequest.getBytes();
			// The length prefix counts itself (4 bytes) and the trailing zero byte (1) along with
			// the body, so this 34-byte request is sent with length 39.
			dataOut.writeInt(bytes.length + 4 + 1);
			dataOut.write(bytes);
			// Zero byte terminates the packet, the same terminator Driver checks on the greeting.
			dataOut.writeByte(0);
			dataOut.flush();
			
			InputStream in = commandSocket.getInputStream();
			new InputStreamReader(in);
			StringBuffer sb = new StringBuffer();
			int buf;
			boolean acumulateSession=false;
			boolean acumulateKey=false;
			// collect the text of <SessionID> and <SessionKey> from the reply
			while ((buf = in.read()) > -1)
			{
			     // Each byte is widened straight to a char, so the scan assumes single-byte text.
			     sb.append((char) buf);
			     // The '<' test runs before the text is appended, so the '<' opening the closing
			     // tag ends capture without being added; for <SessionID>ab</SessionID> the result
			     // is ab.
			     if(acumulateSession && (""+((char)buf)).equals("<")) acumulateSession=false;
			     if(acumulateKey && (""+((char)buf)).equals("<")) 
			     {
			    	 acumulateKey=false;
			    	 // Breaking here stops reading as soon as the key is complete, leaving the
			    	 // rest of the reply unread; without a SessionKey tag the loop reads until the
			    	 // stream ends or a read fails.
			    	 break;
			     }
			     if(acumulateSession) session+=""+(char)buf;
			     if(acumulateKey) key+=""+(char)buf;
			     // The start-tag test runs after appending, so the '>' completing <SessionID> is
			     // not captured; capture begins with the next byte.
			     if(sb.toString().endsWith("<SessionID>")) acumulateSession=true;
			     if(sb.toString().endsWith("<SessionKey>")) acumulateKey=true;
			}
		    System.out.println(session);
		    System.out.println(key);
			// A second CSC connection is opened for SXP; the first connection and its RDM socket
			// are not used again.
			connection = driver.connect(DEVICE_HOST, DEVICE_PORT, 120*1000, 120*1000);
			devInfo = connection.getDeviceInfo();
			
			protocolInfo = connection.getProtocolInfo("SXP");
			
			System.out.println("====== START SXP ======");
			// Instead of an auth handler, SXP gets the session ID read above and the
			// Base64-decoded key wrapped as an RC4 SecretKeySpec.
			commandSocket = connection.startSession(protocolInfo.getId(),session, new SecretKeySpec(Base64.decode(key),"RC4"));
			
			// Requests port index 5, framed the same way as the session request.
			selectPortRequest = "<SXPSelectPort> <Port> <Index>5</Index> </Port> </SXPSelectPort>";
			dataOut = new DataOutputStream(commandSocket.getOutputStream());
			bytes = selectPortRequest.getBytes();
			dataOut.writeInt(bytes.length + 4 + 1);
			dataOut.write(bytes);
			dataOut.writeByte(0);
			dataOut.flush();
			
			TreeNode response = null;
			try{
				TreeNodeContentHandler handler = new TreeNodeContentHandler();
			
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setValidating(false);
				spf.setNamespaceAware(false);
				// Both features stop the parser from fetching external entities referenced by the
				// device's reply.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
				SAXParser parser = spf.newSAXParser();
			
				XMLReader xmlReader = parser.getXMLReader();
				xmlReader.setContentHandler(handler);
				// The parser reads the socket through PacketXmlInputStream and decodes it as
				// UTF-8.
				InputSource inputSource = new InputSource( new PacketXmlInputStream( commandSocket.getInputStream() ) );
				inputSource.setEncoding( "UTF8" );
				xmlReader.parse(inputSource);
			
				// After parsing, m_Node is back at the root element, because endElement climbs to
				// the parent only while one exists.
				response = handler.m_Node;			
				System.out.println("---------->>>SXP response:"+response.toString2());		
				// Returning here ends main; the inner catch prints parse errors itself, so the
				// outer catch sees only failures from the earlier steps.
				return;
			}catch(Exception e){
				e.printStackTrace();
				return;
			}
    		
		}catch(Exception e){
			e.printStackTrace(System.err);
		}
	}

	 /**
	  * Builds a TreeNode tree from SAX events, with m_Node as a cursor on the element currently
	  * open; text callbacks write to m_Node, so they must arrive inside an element.
	  */
	 private static class TreeNodeContentHandler implements ContentHandler{
		TreeNode m_Node = null;
		
		public void characters(char[] ch, int start, int length) throws SAXException{
			// SAX may split one text run into several calls, so later pieces are appended to the
			// text already stored.
			if(m_Node.getText() == null){
				m_Node.setText(new String(ch, start, length));
			}else{
				m_Node.setText(m_Node.getText()+new String(ch, start, length));
			}
		}
	
		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException{
			// Whitespace becomes one space, and only after some text exists, so leading whitespace
			// is dropped.
			if(m_Node.getText() != null){
				m_Node.setText(m_Node.getText()+" ");
			}
		}
	
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException{
			TreeNode parent = m_Node;
			// The new element becomes the cursor and, unless it is the root, is attached under the
			// element that was open.
			m_Node = new TreeNode(qName, atts);
			if(parent != null){
				parent.appendChild(m_Node);
			}
		}
	
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException{
			// Text is trimmed when the element closes, after all its pieces have been joined; the
			// cursor then moves up.
			if(m_Node.getText() != null) m_Node.setText(m_Node.getText().trim());
			if(m_Node.hasParent()) m_Node = m_Node.getParent();
		}

		public void startDocument() throws SAXException{
			// Clearing the cursor lets one handler parse another document without attaching to an
			// old tree.
			m_Node = null;
		}
	
		public void endDocument() throws SAXException{}
	
		public void processingInstruction(String target, String data) throws SAXException{}
	
		public void setDocumentLocator(Locator locator){}
	
		public void skippedEntity(String name) throws SAXException{}
	
		public void startPrefixMapping(String prefix, String uri) throws SAXException{}
	
		public void endPrefixMapping(String prefix) throws SAXException{}
		
	}

}
