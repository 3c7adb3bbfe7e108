package com.cydavik.protocol.rfp.spi;

import com.cydavik.protocol.branding.BrandingInformationProvider;
import com.cydavik.protocol.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is responsible to parse the file and return the RFP file header
 * information in a collection of String values.
 * keys and values
 *
 */
public class RFPFileHandler implements com.cydavik.protocol.rfp.RFPFileHandler
{
    private static final Logger log = Logger.getLogger( RFPFileHandler.class
            .getName() );
    private InputStream mInputSource;
    private HashMap mResultHash;

    /**
     * Constructor
     * @param aInputStream - the source of input e.g. file stream
     */
    public RFPFileHandler( InputStream aInputStream )
    {
       mInputSource = aInputStream;
    }

    /**
     * get the RFP File Header Contents
     * @return HashMap - the file header contents within a HashMp
     * @throws IOException
     */
    public HashMap getRFPHeaderContents( InputStream aInputStream ) throws IOException
    {
        // The header is parsed once and cached; later calls return the first result even when a
        // different stream is passed.
        if ( mResultHash == null )
        {
            Document doc = getRFPHeader( aInputStream );
            // A stream without a complete header yields an empty map rather than null.
            mResultHash = ( doc == null ) ? new HashMap() : extractHeaderElements( doc );
        }

        return mResultHash;
    }

    /**
     * extract the header elements from the document
     * @param aDocument - the document containing the header information
     * @return HashMap - the hashmap containing the header information
     */
    private static HashMap extractHeaderElements( Document aDocument )
    {
        if ( aDocument == null )
        {
            return null;
        }
        HashMap resultHash = new HashMap();
        // The root tag name comes from branding properties, so it must match the tag written into
        // the file.
        String rfpHeaderTag = BrandingInformationProvider.getProperty("RFP_Header_Tag");
        NodeList mainTagList = aDocument.getElementsByTagName(rfpHeaderTag);

        if ((mainTagList == null) || (mainTagList.getLength() <= 0)
				|| (mainTagList.item(0) == null)) {
			return resultHash;
		}
		// Only the first matching header element is read; any further ones are ignored.
		NodeList mainTagChilds = mainTagList.item(0).getChildNodes();

        // get the node list size
        int size = mainTagChilds.getLength();

        // iterate through the nodes to get the header information
        for( int i = 0; i < size; i++ )
        {
            // get the node
            Node node = mainTagChilds.item( i );

            // get the node type
            if( node.getNodeType() == Node.ELEMENT_NODE )
            {
                NodeList nl = node.getChildNodes();
                // Only leaf elements are kept: an element with no children maps to "", one with a
                // single text child maps to that text, and nested elements are skipped.
                if( nl.getLength() <= 1 )
                {
                    if( ( ( nl.getLength() != 1 )
                            || ( nl.item( 0 ).getNodeType() == Node.TEXT_NODE ) ) )
                    {
                        resultHash.put( node.getNodeName(),
                                ( nl.getLength() == 0 ) ? ""
                                        : nl.item( 0 ).getNodeValue() );
                    }
                }
            }
        }

        return resultHash;
    }

    /**
     * get RFP header
     * @return Document - the document containing the RFP header info
     * @throws IOException - thrown if any input exceptions occur
     */
    private static Document getRFPHeader(InputStream aInputStream) throws IOException {
        // Returns null when the stream holds no complete header, because createDocument passes
        // null through.
        return createDocument( getPseudoRFPHeader( aInputStream ) );
    }


    /**
     * create a document out of the string
     * @param aXML - the String representation of the xml document
     * @return Document - the document of the XML string
     * @throws IOException - thrown if the xml cannot be parsed
     */
    private static Document createDocument( String aXML ) throws IOException
    {
        // if string is null return null
        // A null string means no header was found; that is not a parse error.
        if (aXML == null)             {            return null;        }

        try
        {
            // create the input source
            ByteArrayInputStream input = new ByteArrayInputStream( aXML
                    .getBytes() );

            // get a document factory instance
            DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
            // do not resolve external entities
            df.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            // External entities are switched off so that parsing a header never fetches outside
            // resources.
            df.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            // validate the header
            df.setValidating( true );
            // ignore whitespace
            df.setIgnoringElementContentWhitespace( true );
            // create a document builder and set the error handler
            DocumentBuilder builder = df.newDocumentBuilder();
            // DefaultHandler ignores validation errors and warnings, so validation failures do not
            // stop the parse; only fatal errors raise SAXException.
            builder.setErrorHandler( new DefaultHandler() );
            // parse the input creating a document (i.e. tree) structure
            // of the input.
            return builder.parse( input );
        } catch ( ParserConfigurationException e )
        {
            // Parser failures are wrapped in IOException with the original as cause, so callers
            // handle a single exception type.
            IOException newIO = new IOException( e.getMessage() );
            newIO.initCause( e );
            throw newIO;
        } catch ( SAXException e )
        {
            IOException newIO = new IOException( e.getMessage() );
            newIO.initCause( e );
            throw newIO;
        }
    }

    /**
     * Bytes are read in 8192-byte pages until the closing tag appears.
     */
    private static int SMALL_PAGE_SIZE = 8192;

    /**
     * get the entire Pseudo RFP Header,
     * including the first tag, any inserted dummy tags, and the final tag
     * @return String - the string of the header
     */
    private static String getPseudoRFPHeader(InputStream aInputStream ) {
		byte[] bytePage = new byte[SMALL_PAGE_SIZE];
		int szRead = -1;

		String rfpHeaderTag = BrandingInformationProvider.getProperty("RFP_Header_Tag");
		String FIRST_TAG = "<" + rfpHeaderTag + ">";
		String FINAL_TAG = "</" + rfpHeaderTag + ">";

		boolean hasStartTag = false;
		boolean hasEndTag = false;
		String xmlHeader = null;

        // get the first tag
        try
        {
            // get the first small page
            StringBuffer buffer = new StringBuffer();

            // Each page is decoded with the platform charset, so a multi-byte character split
            // across pages may decode wrongly.
            while( ( szRead = aInputStream.read( bytePage ) ) != -1 )
            {
                // convert this to a string
                  String s = new String(bytePage, 0, szRead);
                  buffer.append( s );

                if (!hasStartTag) {
                	String head = buffer.toString().trim();
                	// Only once more than the tag's length has been buffered is the start tag
                	// checked; if it is missing by then the stream is not treated as a header
                	// file.
                	if (head.length() > FIRST_TAG.length()) {
	                	if (head.indexOf(FIRST_TAG) < 0) {
	                		break;
	                	}
	                	hasStartTag = true;
                	}
                }

                if (!hasStartTag) {
                	continue;
                }

	            // The check is greater than 0, so a closing tag at index 0 does not count;
	            // everything after the closing tag is dropped.
	            if (buffer.indexOf(FINAL_TAG) > 0) {
	            	xmlHeader = buffer.toString().trim();
	            	int index = xmlHeader.indexOf(FINAL_TAG);
	            	xmlHeader = xmlHeader.substring(0, index + FINAL_TAG.length());
	            	hasEndTag = true;
	            	break;
	            }
            }
        } catch ( IOException e )
        {
            e.printStackTrace();
            return null;
        }

        // Read errors, a missing start tag, or end of stream before the closing tag all give null.
        if (hasStartTag && hasEndTag) {
        	return xmlHeader;
        } else {
        	return null;
        }
    }
}
