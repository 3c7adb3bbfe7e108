/*
 * Performs the port-selection handshake over an already open socket: writeSXPInit sends a
 * length-prefixed XML request naming the port index, then getInitForPort parses the reply into a
 * TreeNode tree and turns it into an SXPInit or an SXPException. A SAX parser drives
 * TreeNodeContentHandler, which builds the tree and leaves the root element in m_Node when parsing
 * ends. parseSXPInit walks the root's children, and fillRC4Keys collects the per-byte values of
 * the RC4 element. All methods are static and the class holds no state beyond constants and the
 * logger.
 */
package com.cydavik.protocol.sxp.spi;

import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.sxp.SXPException;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.TreeIter;
import com.cydavik.protocol.util.TreeNode;
import com.cydavik.protocol.util.spi.PacketXmlInputStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

class SXPInitHelper {

	private static final Logger log = Logger.getLogger(Driver.class.getName());

	/**
	 * Root element names are compared case-insensitively against these two to decide success or
	 * failure.
	 */
	private static final String ACCESS_GRANTED = "SXPInit";
	private static final String ACCESS_DENIED = "SXPFailed";
	
    /**
     * Blocks until a whole reply is parsed. Root SXPInit yields a parsed SXPInit; root SXPFailed
     * with numeric text throws the exception built from that code; SXPFailed with non-numeric text
     * throws SX004; any other root, or none, throws SX005; SAX or parser setup errors throw SX003;
     * I/O errors pass through unchanged.
     */
    static SXPInit getInitForPort(int portIndex, Socket socket, DeviceInfo deviceInfo) throws SXPException, IOException {
        writeSXPInit(portIndex, socket, deviceInfo);
        TreeNode response = null;
        try {
            // The reply is parsed with UTF-8 set as the InputSource encoding.
            response = parseEncodedInput(socket.getInputStream(), "UTF-8");
		} catch (IOException e) {
			throw e;
		} catch (SAXException e) {
			throw SXPException.createSXPException("SX003", deviceInfo);
		} catch (ParserConfigurationException e) {
			throw SXPException.createSXPException("SX003", deviceInfo);
		}

        if (response != null) 
            if (ACCESS_GRANTED.equalsIgnoreCase(response.getName())) {
            	log.debug("Recieved sxp init: "+response.toString2());
				return parseSXPInit(response);
        	} else if (ACCESS_DENIED.equalsIgnoreCase(response.getName())) {
        		try {
					// The code is printed in hexadecimal, so text 255 prints Error Code: ff;
					// non-numeric text already fails here and becomes SX004.
					System.out.println("Error Code: "+Integer.toHexString(Integer.parseInt(response.getText())));
        			Integer.parseInt(response.getText());
        		} catch (NumberFormatException nfe) {
        			throw SXPException.createSXPException("SX004", deviceInfo);
        		}
        		// Reached only with text the check above parsed successfully, so this parse cannot
        		// fail.
        		throw SXPException.createSXPException(Integer.parseInt(response.getText()), deviceInfo);
        	} else 
        		throw SXPException.createSXPException("SX005", deviceInfo);
		else 
            throw SXPException.createSXPException("SX005", deviceInfo);
    }


	static void writeSXPInit(int portIndex, Socket socket, DeviceInfo deviceInfo) throws SXPException, IOException {
		DataOutputStream dataOut = new DataOutputStream(socket.getOutputStream());
		// The request text is encoded with the platform default charset, because getBytes is
		// called without an argument.
		byte[] bytes = ("<SXPSelectPort> <Port> <Index>"+portIndex+"</Index> </Port> </SXPSelectPort>").getBytes();
		// The length prefix counts its own 4 bytes and the trailing zero byte: for a 60-byte XML
		// body it writes 65, followed by the 60 bytes and one 0.
		dataOut.writeInt(bytes.length+4+1);
		dataOut.write(bytes);
		dataOut.writeByte(0);
		// Flushing sends the whole frame before getInitForPort starts waiting for the reply.
		dataOut.flush();
		log.debug("Sent sxpInit request for port"+portIndex);
	}

	/**
	 * Children are matched by name case-insensitively and unknown names are skipped; when a name
	 * repeats, the later element overwrites the earlier values. A Port Index that Integer.parseInt
	 * cannot read throws NumberFormatException, which getInitForPort does not convert to an
	 * SXPException.
	 */
	private static SXPInit parseSXPInit(TreeNode node) {
		SXPInit init = new SXPInit();
		TreeNode next = null;
		TreeIter iter = node.getChilds();
        while (iter.hasNext()) {
            next = iter.next();
            if ("Session".equalsIgnoreCase(next.getName()))
            	init.setSession(next.getText());
            else if ("Key".equalsIgnoreCase(next.getName()))
            	init.setKey(next.getText());
            else if ("Port".equalsIgnoreCase(next.getName())) {
            	init.setPortIndex(Integer.parseInt(next.getText("Index", null)));
            	init.setPortId(next.getText("ID", null));
            	init.setPortName(next.getText("Name", null));
            	init.setPortEmulatioType(next.getText("TerminalEmulation", null));
            } else if ("User".equalsIgnoreCase(next.getName())) {
            	init.setUserLogin(next.getText("Login", null));
            	init.setUserFullName(next.getText("FullName", null));
            	init.setUserType(next.getText("Type", null));
            } else if ("EncryptionMethod".equalsIgnoreCase(next.getName())) {
            	init.setEncryptionMethod(next.getText());
            } else if ("RC4".equalsIgnoreCase(next.getName())) {
                fillRC4Keys(next, init);
            } else if ("Banner".equalsIgnoreCase(next.getName()) && next.hasChilds()) 
            	init.setBanner(new Banner("1".equals(next.getText("Audit", null)), next.getText("Data", null)));
        }
        // A Banner element without children is ignored like a missing one, so every returned
        // SXPInit carries a banner; the first Banner argument is true only when the Audit text is
        // exactly 1.
        if (init.getBanner() == null) init.setBanner(new Banner());
		return init;
	}

	/**
	 * Each of the four child names contributes one byte per occurrence, in document order, to its
	 * own 16-byte array; unfilled slots stay 0 and a 17th occurrence of one name throws
	 * ArrayIndexOutOfBoundsException. Values are parsed as decimal ints and narrowed to a byte, so
	 * 200 is stored as -56 and 256 as 0.
	 */
	private static void fillRC4Keys(TreeNode node, SXPInit init) {
	    byte[] consoleEncr = new byte[16];
	    byte[] consoleDecr = new byte[16];
	    byte[] commandEncr = new byte[16];
	    byte[] commandDecr = new byte[16];
	    
	    int consoleEncrCounter = 0;
	    int consoleDecrCounter = 0;
	    int commandEncCounter = 0;
	    int commandDecrCounter = 0;
	    
		TreeNode next = null;
		TreeIter iter = node.getChilds();
        while (iter.hasNext()) {
            next = iter.next();
            if ("ConsoleEncryptSource".equalsIgnoreCase(next.getName()))
                consoleEncr[consoleEncrCounter++] = (byte) Integer.parseInt(next.getText());
            else if ("ConsoleDecryptSource".equalsIgnoreCase(next.getName()))
                consoleDecr[consoleDecrCounter++] = (byte) Integer.parseInt(next.getText());
            else if ("CommandEncryptSource".equalsIgnoreCase(next.getName()))
                commandEncr[commandEncCounter++] = (byte) Integer.parseInt(next.getText());
            else if ("CommandDecryptSource".equalsIgnoreCase(next.getName()))
                commandDecr[commandDecrCounter++] = (byte) Integer.parseInt(next.getText());
        }
        // All four arrays are set, however many children filled them.
        init.setConsoleEncryptSource(consoleEncr);
        init.setConsoleDecryptSource(consoleDecr);
		init.setCommandEncryptSource(commandEncr);
		init.setCommandDecryptSource(commandDecr);
	}

	/**
	 * Same parser setup as parseEncodedInput but without an explicit encoding, leaving the parser
	 * to detect it from the bytes.
	 */
	private static TreeNode parseInput(InputStream is) throws IOException,SAXException,ParserConfigurationException {
        TreeNodeContentHandler handler = new TreeNodeContentHandler();

        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setValidating(false);
        spf.setNamespaceAware(false);
        // Do not resolve external entities from the network input
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Setting a feature the parser does not recognise throws SAXNotRecognizedException, a
        // SAXException, which getInitForPort reports as SX003.
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        SAXParser parser = spf.newSAXParser();

        XMLReader xmlReader = parser.getXMLReader();
        xmlReader.setContentHandler(handler);
        xmlReader.parse(new InputSource(new PacketXmlInputStream(is)));

        // The root element's node, or null when the stream held no element.
        return handler.m_Node;

	}

	private static TreeNode parseEncodedInput(InputStream is, String encoding) throws IOException,SAXException,ParserConfigurationException {
        TreeNodeContentHandler handler = new TreeNodeContentHandler();

        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setValidating(false);
        spf.setNamespaceAware(false);
        // Do not resolve external entities from the network input
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        SAXParser parser = spf.newSAXParser();

        XMLReader xmlReader = parser.getXMLReader();
        xmlReader.setContentHandler(handler);
        InputSource inputSource = new InputSource(new PacketXmlInputStream(is));
        // For a byte stream the parser uses this declared encoding instead of detecting one from
        // the bytes.
        inputSource.setEncoding(encoding);
        xmlReader.parse(inputSource);

        return handler.m_Node;
		
	}
	
	/**
	 * SAX callbacks arrive in document order, so m_Node is always the innermost open element;
	 * endElement stops climbing at the root, which is why m_Node holds the root once parsing ends.
	 */
	private static class TreeNodeContentHandler implements ContentHandler {
		TreeNode		m_Node = null;

	    /** Write a chunk of characters in the current node. */
	    public void characters(char[] ch, int start, int length) throws SAXException {
	    	// One element's characters may arrive in several chunks, so they are concatenated
	    	// rather than replaced; text after a child element is appended to the parent's text as
	    	// well.
	    	if (m_Node.getText() == null)
	    		m_Node.setText(new String(ch, start, length)); 
	    	else 
	    		m_Node.setText(m_Node.getText()+new String(ch, start, length)); 
	    }

	    /** Append a single space for ignorable whitespace. */
	    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	    	// A space is added only after some text exists, so whitespace before an element's
	    	// first characters is dropped.
	    	if (m_Node.getText() != null)
	    		m_Node.setText(m_Node.getText()+" "); 
	    }

	    /** Create a new node. */
	    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
	    	TreeNode parent = m_Node;
	    	// Each element gets a new node that becomes current; the first one has no parent and
	    	// stays the root.
	    	m_Node = new TreeNode(qName, atts);
	    	if (parent != null) parent.appendChild(m_Node);
	    }

	    /** Trim the node text and return to the parent node. */
	    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
	    	// Trimming removes the whitespace around the concatenated chunks, so an indented 42 on
	    	// its own line becomes 42.
	    	if (m_Node.getText() != null)
	    		m_Node.setText(m_Node.getText().trim()); 
	    	if (m_Node.hasParent()) m_Node = m_Node.getParent();
	    }

	    /** Reset the current node. */
	    public void startDocument() throws SAXException {
	    	// Clearing at document start lets the first startElement create a fresh root.
	    	m_Node = null;
	    }


		/**
		 * The remaining callbacks are required by ContentHandler and do nothing, so processing
		 * instructions, skipped entities and prefix mappings leave no trace in the tree.
		 */
		public void endDocument() throws SAXException {
		}


		public void processingInstruction(String target, String data)
				throws SAXException {
		}


		public void setDocumentLocator(Locator locator) {
		}


		public void skippedEntity(String name) throws SAXException {
		}


		public void startPrefixMapping(String prefix, String uri)
				throws SAXException {
		}


		public void endPrefixMapping(String prefix) throws SAXException {
		}

	}	
	
}
