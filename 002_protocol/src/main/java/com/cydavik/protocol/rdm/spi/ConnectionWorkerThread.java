/*
 * Serves as the reader thread of one Connection, and also formats outgoing requests. Each incoming
 * packet is parsed with SAX, with this object as the content handler. The handler builds a
 * TreeNode tree in m_Node and passes the root to Connection._receive at endDocument. Outgoing
 * TreeNodes are serialized to XML text on the caller's thread and written as packets that carry a
 * length prefix and end in a zero byte. End of stream and I/O errors are reported as fatal and end
 * the thread. A parse error is reported as non-fatal, and the thread goes on with the next packet.
 */
package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.rdm.RdmException;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.StringEnumeration;
import com.cydavik.protocol.util.TreeIter;
import com.cydavik.protocol.util.TreeNode;
import com.cydavik.protocol.util.spi.PacketXmlInputStream;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Connection worker thread
 */
public class ConnectionWorkerThread extends Thread implements ContentHandler
{
    private static final Logger log = Logger.getLogger (ConnectionWorkerThread.class.getName());

    // Connection which is handle by worker thread
    protected Connection m_Connection = null;

    /**
     * Wraps the socket input so that each nextPacket call exposes one packet to the parser as its
     * own XML document.
     */
    protected PacketXmlInputStream m_Input = null;
    protected DataOutputStream m_Output = null;
    protected XMLReader m_XmlReader = null;
    /**
     * The element currently being built while parsing. After the last endElement it stays on the
     * root, which endDocument then delivers.
     */
    protected TreeNode m_Node = null;

    protected RdmSAXErrorHandler m_SAXErrorHandler = null;

    /**
     * Shared by the workers of all connections and used only in the start and end log messages.
     */
    protected static int m_RefCnt = 0;

    public ConnectionWorkerThread (Connection connection)
            throws IOException, RdmException
    {
        super ("ConnectionWorkerThread");
        m_Connection = connection;

        // Both streams are taken from the connection's socket here, so the socket must be set on
        // the Connection before this constructor runs.
        m_Input = new PacketXmlInputStream (m_Connection.getSocket ().getInputStream ());
        m_Output = new DataOutputStream (m_Connection.getSocket ().getOutputStream ());
        m_SAXErrorHandler = new RdmSAXErrorHandler (System.err);

        SAXParserFactory spf = SAXParserFactory.newInstance ();
        spf.setValidating (false);
        spf.setNamespaceAware (false);

        // Don't resolve external entities in data received from the device
        try
        {
            spf.setFeature ("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e)
        {
            // Features not supported by this parser
        }

        try
        {
            SAXParser parser = spf.newSAXParser ();
            m_XmlReader = parser.getXMLReader ();
            m_XmlReader.setContentHandler (this);
            m_XmlReader.setErrorHandler (m_SAXErrorHandler);
        } catch (Exception e)
        {
            log.error ("Unable to initialize!", e);
            // Any failure to build the parser is turned into R0004, which makes the Connection
            // constructor fail.
            throw RdmException.createRDMException ("R0004", m_Connection.m_DeviceInfo, new Object[]{e.getMessage ()});
        }
    }

    protected void receive (TreeNode data)
    {
        if (log.isFullDebugEnabled ())
        {
            StringBuffer buf = new StringBuffer ();
            buf.append ("========== Receive ==========\n");
            buf = convertToStringBuffer (data, buf);
            buf.append ("\n=============================");

            log.full (buf);
        }

        m_Connection._receive (data);
    }

    protected void sendText (String text)
            throws IOException
    {
        if (text == null) return;

        if (log.isFullDebugEnabled ())
        {
            StringBuffer buf = new StringBuffer ();
            buf.append ("=========== Send ============\n");
            buf.append (text);
            buf.append ("\n=============================");

            log.full (buf);
        }

        // Uses the platform default charset. Example: the text "<a/>\n" is 5 bytes, so 5 + 4 + 1 =
        // 10 is written as the length, followed by the 5 bytes and a zero byte.
        byte[] bytes = text.getBytes ();
        // Packet: total length (length field + data + terminating zero), data, zero byte
        m_Output.writeInt (bytes.length + 4 + 1);
        m_Output.write (bytes, 0, bytes.length);
        m_Output.writeByte (0);
    }

    public void send (TreeNode data)
            throws IOException
    {
        // A null node sends nothing. Otherwise the whole tree is formatted before any byte is
        // written.
        if (data == null) return;

        StringBuffer strData = convertToStringBuffer (data, new StringBuffer ());
        sendText (strData.toString ());
    }

    /**
     * The ampersand is replaced first, so the entities added later are not escaped again. After
     * each replacement the search moves past the new '&' and continues inside "amp;", which holds
     * none. Example: "a&b<" becomes "a&amp;b&lt;". The other loops search from the start again
     * each time, which ends because no replacement contains the character being searched.
     */
    protected static String escapeXmlAttribute (String str)
    {
        StringBuffer buffer = new StringBuffer (str);

        int pos = -1;
        while ((pos = buffer.indexOf ("&", pos)) >= 0)
        {
            buffer.replace (pos, pos + 1, "&amp;");
            pos++;
            if (pos >= buffer.length () - 1) break;
        }

        while ((pos = buffer.indexOf ("<")) >= 0) buffer.replace (pos, pos + 1, "&lt;");
        while ((pos = buffer.indexOf (">")) >= 0) buffer.replace (pos, pos + 1, "&gt;");
        while ((pos = buffer.indexOf ("\"")) >= 0) buffer.replace (pos, pos + 1, "&quot;");
        while ((pos = buffer.indexOf ("'")) >= 0) buffer.replace (pos, pos + 1, "&apos;");
        return buffer.toString ();
    }

    /**
     * Uses the same replacement steps as escapeXmlAttribute, applied to element text.
     */
    protected static String escapeXmlCDATA (String str)
    {
        StringBuffer buffer = new StringBuffer (str);

        int pos = -1;
        while ((pos = buffer.indexOf ("&", pos)) >= 0)
        {
            buffer.replace (pos, pos + 1, "&amp;");
            pos++;
            if (pos >= buffer.length () - 1) break;
        }

        while ((pos = buffer.indexOf ("<")) >= 0) buffer.replace (pos, pos + 1, "&lt;");
        while ((pos = buffer.indexOf (">")) >= 0) buffer.replace (pos, pos + 1, "&gt;");
        while ((pos = buffer.indexOf ("\"")) >= 0) buffer.replace (pos, pos + 1, "&quot;");
        while ((pos = buffer.indexOf ("'")) >= 0) buffer.replace (pos, pos + 1, "&apos;");
        return buffer.toString ();
    }


    /**
     * Writes the element recursively, with the id attribute first. An element with neither text
     * nor children is written self-closing. Element and attribute names are copied unescaped, and
     * only values and text are escaped. Example: a node "x" with text "1<2" becomes
     * "<x>1&lt;2</x>" followed by a newline.
     */
    protected StringBuffer convertToStringBuffer (TreeNode node, StringBuffer buffer)
    {
        buffer.append ('<');
        buffer.append (node.getName ());
        if (node.getId () != null)
        {
            buffer.append (" id=\"");
            buffer.append (escapeXmlAttribute (node.getId ()));
            buffer.append ('"');
        }
        StringEnumeration eiter = node.getAttributeNames ();
        while (eiter != null && eiter.hasMoreElements ())
        {
            String attName = eiter.nextElement ();
            buffer.append (' ');
            buffer.append (attName);
            buffer.append ("=\"");
            buffer.append (escapeXmlAttribute (node.getAttribute (attName)));
            buffer.append ('"');
        }

        if (node.getText () == null && !node.hasChilds ())
        {
            buffer.append ("/>\n");
            return buffer;
        }
        else
        {
            buffer.append ('>');
        }

        if (node.getText () != null) buffer.append (escapeXmlCDATA (node.getText ()));

        if (!node.hasChilds ())
        {
            buffer.append ("</");
            buffer.append (node.getName ());
            buffer.append (">\n");
            return buffer;
        }
        else
        {
            buffer.append ('\n');
        }

        TreeIter iter = node.getChilds ();
        while (iter != null && iter.hasNext ())
        {
            TreeNode subNode = iter.next ();
            buffer = convertToStringBuffer (subNode, buffer);
        }

        buffer.append ("</");
        buffer.append (node.getName ());
        buffer.append (">\n");
        return buffer;
    }


    public void startWorker ()
    {
        // Start Thread
        super.start ();
    }

    /**
     * Only sets the interrupt flag, which run checks between packets. A read that is already
     * blocked ends on a socket timeout or when the socket is closed.
     */
    public void stopWorker ()
    {
        interrupt ();
    }

    public void run ()
    {
        m_RefCnt++;
        if (log.isFullDebugEnabled ())
            log.full ("\nStart ConnectionWorker(#" + m_RefCnt + "), Input=" + m_Input.toString () + " Connection=" + m_Connection.toString ());
        while (!isInterrupted ())
        {
            try
            {
                // Moves the input on to the next packet, so that parse reads one packet as one
                // document.
                m_Input.nextPacket ();
                m_XmlReader.parse (new InputSource (m_Input));
            } catch (SocketTimeoutException ioe)
            {
                // nothing to do
            } catch (EOFException eofe) {
                // End of stream is reported as fatal, which fails every pending request, and then
                // the thread ends.
                log.debug (eofe);
                // Notify our parents that connection has failed.
                m_Connection._receiveExceptionOccured (eofe, true, m_Node, m_Input.getRootNodeName());
                log.full ("End ConnectionWorker(#" + m_RefCnt + ")");
                m_RefCnt--;
                return;
            } catch (IOException ioe)
            {
                log.debug (ioe);

                // Notify our parents that connection has failed.
                m_Connection._receiveExceptionOccured (ioe, true, m_Node, m_Input.getRootNodeName());
                log.full ("End ConnectionWorker(#" + m_RefCnt + ")");
                m_RefCnt--;
                return;
            } catch (SAXException saxe)
            {
                // Notify our parents that the response could not be parsed.
                log.debug ("[ConnectionWorkerThread][run]: SAXException was caught and delegated to the exception handlers as IOException");
                // Non-fatal: only the request whose name matches the packet's root node is failed,
                // and the loop goes on.
                m_Connection._receiveExceptionOccured (saxe, false, m_Node, m_Input.getRootNodeName());
            } 
        }
        
        log.full ("End ConnectionWorker(#" + m_RefCnt + ")");
        m_RefCnt--;
    }

    /**
     * SAX may deliver one text node in several chunks, so each chunk is appended to the current
     * node's text.
     */
    public void characters (char[] ch, int start, int length)
            throws SAXException
    {
        if (m_Node.getText () == null)
        {
            m_Node.setText (new String (ch, start, length));
        }
        else
        {
            m_Node.setText (m_Node.getText () + new String (ch, start, length));
        }
    }

    /**
     * Collapses ignorable whitespace into a single space, and only after some text has been seen.
     */
    public void ignorableWhitespace (char[] ch, int start, int length)
            throws SAXException
    {
        if (m_Node.getText () != null)
            m_Node.setText (m_Node.getText () + " ");
    }

    public void setDocumentLocator (Locator locator)
    {
    }

    /**
     * A new node becomes the current element and is attached under the previous one. With no
     * previous node it is the root.
     */
    public void startElement (String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException
    {
        TreeNode parent = m_Node;
        m_Node = new TreeNode (qName, atts);

        if (parent != null)
            parent.appendChild (m_Node);
    }

    public void endElement (String namespaceURI, String localName, String qName)
            throws SAXException
    {
        // Trims leading and trailing whitespace from the finished element's text. It steps up to
        // the parent but never above the root, so m_Node still holds the tree when endDocument
        // runs.
        if (m_Node.getText () != null) m_Node.setText (m_Node.getText ().trim ());

        if (m_Node.hasParent ())
        {
            m_Node = m_Node.getParent ();
        }
    }

    public void skippedEntity (String name)
            throws SAXException
    {
    }

    public void startPrefixMapping (String prefix, String uri)
            throws SAXException
    {
    }

    public void startDocument ()
            throws SAXException
    {
        // Clears the previous packet's tree so the new document starts a new root.
        m_Node = null;
    }

    public void processingInstruction (String target, String data)
            throws SAXException
    {
    }

    public void endPrefixMapping (String prefix)
            throws SAXException
    {
    }

    public void endDocument ()
            throws SAXException
    {
        // Hands the finished root to the connection on this thread, so a slow handler delays the
        // reading of the next packet.
        receive (m_Node);
    }
}
