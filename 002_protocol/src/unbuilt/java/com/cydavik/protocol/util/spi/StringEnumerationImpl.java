/*
 * Adapts either an Enumeration or a ListIterator to StringEnumeration; the constructor used sets
 * the only source, the Enumeration is checked first, and an exhausted or absent source makes
 * nextElement return null.
 */
package com.cydavik.protocol.util.spi;

import com.cydavik.protocol.util.StringEnumeration;

import java.util.Enumeration;
import java.util.ListIterator;

public class StringEnumerationImpl implements StringEnumeration {
   protected Enumeration m_Enum = null;
   protected ListIterator m_Iterator = null;
   
   public StringEnumerationImpl(Enumeration eiter) {
      super();
      m_Enum = eiter;
   }
   
   public StringEnumerationImpl(ListIterator iterator) {
      super();
      m_Iterator = iterator;
   }
   
   public boolean hasMoreElements() {
      if (m_Enum != null) return m_Enum.hasMoreElements();
      if (m_Iterator != null) return m_Iterator.hasNext();
      return false;
   }
   
   public String nextElement() {
      if (hasMoreElements()) {
         // Each element is cast to String, so an element of another type throws ClassCastException
         // here.
         if (m_Enum != null) return (String)m_Enum.nextElement();
         return (String)m_Iterator.next(); 
      }
      return null;
   }
}
