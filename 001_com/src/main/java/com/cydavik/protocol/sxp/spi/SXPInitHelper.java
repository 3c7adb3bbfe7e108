/*
 * Selects a port on an open socket and turns the device's XML answer into an SXPInit.
 * getInitForPort first writes a length-prefixed SXPSelectPort request, then reads one XML document
 * from the same socket through a SAX parser whose TreeNodeContentHandler builds a TreeNode tree,
 * and branches on the root element's name. A granted reply is walked by parseSXPInit, which hands
 * any RC4 element to fillRC4Keys; a denied or unexpected reply becomes an SXPException. All
 * methods are static and keep no state between calls.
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

    private static final Logger log = com.cydavik.protocol.util.Logger.getLogger(Driver.class.getName());

    /**
     * Root names are compared ignoring case; any other root counts as an unexpected answer.
     */
    private static final String ACCESS_GRANTED = "SXPInit";
    private static final String ACCESS_DENIED = "SXPFailed";

    /**
     * Writes the request, then parses the reply as UTF-8. I/O errors pass through unchanged, while
     * both malformed XML and parser setup errors become SX003.
     */
    static SXPInit getInitForPort(int portNumber, Socket socket, DeviceInfo deviceInfo) throws SXPException, IOException {
        writeSXPInit(portNumber, socket, deviceInfo);
        TreeNode newNode = null;

        try {
            newNode = parseEncodedInput(socket.getInputStream(), "UTF-8");
        } catch (IOException e) {
            throw e;
        } catch (SAXException e) {
            throw SXPException.createSXPException("SX003", deviceInfo);
        } catch (ParserConfigurationException e) {
            throw SXPException.createSXPException("SX003", deviceInfo);
        }

        // A null tree and an unknown root both end in SX005.
        if (newNode != null) {
            if (ACCESS_GRANTED.equalsIgnoreCase(newNode.getName())) {
                log.debug("Recieved sxp init: " + newNode.toString2());
                return parseSXPInit(newNode);
            } else if (ACCESS_DENIED.equalsIgnoreCase(newNode.getName())) {
                // A denied reply carries a decimal error code as its text: "16" is printed as hex
                // "10" and then thrown as code 16, while text such as "x" fails parseInt and
                // becomes SX004.
                try {
                    String errString = Integer.toHexString(Integer.parseInt(newNode.getText()));
                    System.out.println("Error Code: " + errString);
                    Integer.parseInt(newNode.getText());
                } catch (NumberFormatException e) {
                    throw SXPException.createSXPException("SX004", deviceInfo);
                }
                // Reached only after the same text parsed above, so this parse succeeds.
                throw SXPException.createSXPException(Integer.parseInt(newNode.getText()), deviceInfo);
            } else {
                throw SXPException.createSXPException("SX005", deviceInfo);
            }
        } else {
            throw SXPException.createSXPException("SX005", deviceInfo);
        }
    }

    /**
     * Frames the request as a 4-byte big-endian length, the request bytes and a trailing zero
     * byte, and the length counts all three parts. For port 3 the request is 64 bytes, so 69 is
     * written first.
     */
    static void writeSXPInit(int portNumber, Socket socket, DeviceInfo deviceInfo) throws SXPException, IOException {
        // get the output stream from the socket.
        DataOutputStream dataOutputStream = new DataOutputStream(socket.getOutputStream());
        String request =
            "<SXPSelectPort>" + " <Port> <Index>" + portNumber + "</Index> </Port>" + " </SXPSelectPort>";
        // The request is ASCII apart from the decimal port number, so its byte count equals its
        // character count.
        byte[] data = request.getBytes();
        dataOutputStream.writeInt(1 + 4 + data.length);
        dataOutputStream.write(data);
        dataOutputStream.writeByte(0);
        dataOutputStream.flush();
        log.debug("Sent sxpInit request for port" + portNumber);
    }

    /**
     * Walks only the root's direct children, matching names ignoring case. Unknown children are
     * ignored, and a repeated child overwrites the earlier value. Session, Key and
     * EncryptionMethod take the element's own text, while Port and User read named sub-elements.
     */
    private static SXPInit parseSXPInit(TreeNode source) {
        SXPInit init = new SXPInit();
        TreeNode current = null;
        for (TreeIter iter = source.getChilds(); iter.hasNext(); ) {
            current = iter.next();
            if ("Session".equalsIgnoreCase(current.getName())) {
                init.setSession(current.getText());
            } else if ("Key".equalsIgnoreCase(current.getName())) {
                init.setKey(current.getText());
            } else if ("Port".equalsIgnoreCase(current.getName())) {
                // Index must be decimal text, or parseInt throws NumberFormatException, which
                // propagates out of getInitForPort as it is.
                init.setPortIndex(Integer.parseInt(current.getText("Index", null)));
                init.setPortId(current.getText("ID", null));
                init.setPortName(current.getText("Name", null));
                init.setPortEmulatioType(current.getText("TerminalEmulation", null));
            } else if ("User".equalsIgnoreCase(current.getName())) {
                init.setUserLogin(current.getText("Login", null));
                init.setUserFullName(current.getText("FullName", null));
                init.setUserType(current.getText("Type", null));
            } else if ("EncryptionMethod".equalsIgnoreCase(current.getName())) {
                init.setEncryptionMethod(current.getText());
            } else if ("RC4".equalsIgnoreCase(current.getName())) {
                fillRC4Keys(current, init);
            } else if ("Banner".equalsIgnoreCase(current.getName())) {
                // A Banner with no children falls through to the default below. Audit counts as on
                // only for exactly "1", so "true" or "0" mean off.
                if(current.hasChilds()) {
                    init.setBanner(new Banner("1".equals(current.getText("Audit", null)), current.getText("Data", null)));
                }
            }
        }
        if(init.getBanner() == null) {
            init.setBanner(new Banner());
        }
        return init;
    }

    /**
     * Fills four 16-byte arrays from repeated child elements, one decimal value per element. Each
     * kind has its own write index, so the kinds may be interleaved in any order. Values are
     * narrowed to a byte, so 200 is stored as -56. Fewer than 16 entries leave the rest at 0, a
     * 17th entry of one kind throws ArrayIndexOutOfBoundsException, and non-numeric text throws
     * NumberFormatException.
     */
    private static void fillRC4Keys(TreeNode source, SXPInit init) {
        TreeNode current;
        byte[] consoleEncryptSource = new byte[16];
        byte[] consoleDecryptSource = new byte[16];
        byte[] commandEncryptSource = new byte[16];
        byte[] commandDecryptSource = new byte[16];
        int consoleEncryptIndex = 0;
        int consoleDecryptIndex = 0;
        int commandEncryptIndex = 0;
        int commandDecryptIndex = 0;

        current = null;
        for (TreeIter iter = source.getChilds(); iter.hasNext(); ) {
            current = iter.next();
            if ("ConsoleEncryptSource".equalsIgnoreCase(current.getName())) {
                consoleEncryptSource[consoleEncryptIndex++] = (byte)Integer.parseInt(current.getText());
            } else if ("ConsoleDecryptSource".equalsIgnoreCase(current.getName())) {
                consoleDecryptSource[consoleDecryptIndex++] = (byte)Integer.parseInt(current.getText());
            } else if ("CommandEncryptSource".equalsIgnoreCase(current.getName())) {
                commandEncryptSource[commandEncryptIndex++] = (byte)Integer.parseInt(current.getText());
            } else if ("CommandDecryptSource".equalsIgnoreCase(current.getName())) {
                commandDecryptSource[commandDecryptIndex++] = (byte)Integer.parseInt(current.getText());
            }
        }
        // All four arrays are stored even when the RC4 element had no matching children, in which
        // case they are all zeros.
        init.setConsoleEncryptSource(consoleEncryptSource);
        init.setConsoleDecryptSource(consoleDecryptSource);
        init.setCommandEncryptSource(commandEncryptSource);
        init.setCommandDecryptSource(commandDecryptSource);
    }

    /**
     * Has the same parser setup as parseEncodedInput but leaves the character encoding to the
     * parser's own detection.
     */
    private static TreeNode parseInput(InputStream xmlInputStream) throws IOException, SAXException,
                                                                          ParserConfigurationException {
        TreeNodeContentHandler handler = new TreeNodeContentHandler();

        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setValidating(false);
        parserFactory.setNamespaceAware(false);
        // do not resolve external entities from device data
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser parser = parserFactory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new PacketXmlInputStream(xmlInputStream)));
        // The handler climbs back toward the root on each end tag but never above it, so after a
        // full parse m_Node is the document's root element.
        return handler.m_Node;
    }

    private static TreeNode parseEncodedInput(InputStream xmlInputStream, String encoding) throws IOException,
                                                                                                          SAXException, ParserConfigurationException {
        TreeNodeContentHandler handler = new TreeNodeContentHandler();

        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setValidating(false);
        parserFactory.setNamespaceAware(false);
        // do not resolve external entities from device data
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser parser = parserFactory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        reader.setContentHandler(handler);
       // setEncoding makes the parser decode the bytes with the given charset instead of detecting
       // one.
       InputSource src = new InputSource(new PacketXmlInputStream(xmlInputStream));
       src.setEncoding(encoding);
       reader.parse(src);
        return handler.m_Node;
    }

    /**
     * Builds a TreeNode tree from SAX events, with m_Node as the element currently open: start
     * tags descend into a new child and end tags return to its parent.
     */
    private static class TreeNodeContentHandler implements ContentHandler {

        TreeNode m_Node = null;

        /**
                 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
                 */
        public void characters(char[] cArray,
                               int start,
                               int len) throws SAXException {
            // SAX may deliver one run of text in several calls, so pieces are concatenated. Text
            // after a child's end tag is appended to the parent's text.
            if (m_Node.getText() == null) {
                m_Node.setText(new String(cArray, start, len));
            } else {
                m_Node.setText(m_Node.getText() + new String(cArray, start, len));
            }
        }

        /**
         * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
         */
        public void ignorableWhitespace(char[] cArray,
                                        int start,
                                        int len) throws SAXException {
            // Turns each ignorable whitespace run into a single space, and only once text has
            // begun, so leading whitespace is dropped.
            if (m_Node.getText() != null) {
                m_Node.setText(m_Node.getText() + " ");
            }
        }

        /**
         * @see org.xml.sax.ContentHandler#endDocument()
         */
        public void endDocument() throws SAXException {
            return;
        }

        /**
         * @see org.xml.sax.ContentHandler#startDocument()
         */
        public void startDocument() throws SAXException {
            // Resets the handler so a reused one does not attach a new document to an old tree.
            m_Node = null;
        }

        /**
         * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
         */
        public void skippedEntity(String arg0) throws SAXException {
        }

        /**
         * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String, java.lang.String)
         */
        public void processingInstruction(String arg0,
                                          String arg1) throws SAXException {
        }

        /**
         * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
         */
        public void endElement(String uri,
                               String localName,
                               String name) throws SAXException {
            // Trimming removes surrounding whitespace, so "\n  5\n" becomes "5" before
            // parseSXPInit reads it.
            if (m_Node.getText() != null) {
                m_Node.setText(m_Node.getText().trim());
            }
            if (m_Node.hasParent()) {
                m_Node = m_Node.getParent();
            }
        }

        /**
         * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
         */
        public void startElement(String uri,
                                 String localName,
                                 String name,
                                 Attributes atts) throws SAXException {
            // The first element has no parent and becomes the root; every later element is
            // appended to the one currently open.
            TreeNode parent = m_Node;
            m_Node = new TreeNode(name, atts);

            if (parent != null) {
                parent.appendChild(m_Node);
            }
        }

        /**
         * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String, java.lang.String)
         */
        public void startPrefixMapping(String arg0,
                                       String arg1) throws SAXException {
        }

        /**
         * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
         */
        public void endPrefixMapping(String arg0) throws SAXException {
        }

        /**
         * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
         */
        public void setDocumentLocator(Locator arg0) {
        }
    }
}
