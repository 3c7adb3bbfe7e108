/*
 * Enumerates the qualified names of a SAX Attributes list in index order; null attributes give an
 * empty enumeration, and nextElement returns null once exhausted instead of throwing.
 */
package com.cydavik.protocol.util.spi;

import com.cydavik.protocol.util.StringEnumeration;

import org.xml.sax.Attributes;

public class StringEnumerationAttsImpl implements StringEnumeration {
   protected Attributes m_Atts = null;
   protected int m_Index = 0;
   
   public StringEnumerationAttsImpl(Attributes atts) {
      super();
      m_Atts = atts;
      m_Index = 0;
   }
   
   public boolean hasMoreElements() {
      if (m_Atts != null) return m_Atts.getLength() > m_Index;
      return false;
   }
   
   public String nextElement() {
      if (hasMoreElements()) return m_Atts.getQName(m_Index++);
      return null;
   }
}
