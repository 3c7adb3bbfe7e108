package com.cydavik.protocol.util.spi;

import com.cydavik.protocol.util.StringEnumeration;

import org.xml.sax.Attributes;

/**
 * Enumerates the qualified names of the attributes, not their values, in index order. A null
 * Attributes behaves as empty.
 */
public class StringEnumerationAttsImpl
    implements StringEnumeration
{

  protected Attributes m_Atts = null;
  /**
   * The Attributes object is held, not copied. SAX parsers may reuse it after startElement
   * returns, so enumerate within that callback.
   */
  protected int m_Index     = 0;

  /**
   * Constructs a StringEnumerationAttsImpl with given Attributes.
   *
   * @param atts a Attributes object.
   */
  public StringEnumerationAttsImpl(Attributes atts)
  {
    super();

    m_Atts = atts;
    m_Index = 0;
  }

  /**
   * Tests if this enumeration contains more elements.
   *
   * @return <code>true</code> if and only if this enumeration object
   *           contains at least one more element to provide;
   *         <code>false</code> otherwise.
   */
  public boolean hasMoreElements()
  {
    if (m_Atts != null)
    {
      return (m_Atts.getLength() > m_Index);
    }

    return false;
  }

  /**
   * Returns the next element of this enumeration if this enumeration
   * object has at least one more element to provide.
   *
   * @return the next element of this enumeration, or <code>null</code>
   *         if no more elements exist.
   */
  public String nextElement()
  {
    if (hasMoreElements())
    {
      return (m_Atts.getQName(m_Index++));
    }

    return null;
  }

}
