package com.cydavik.protocol.util.spi;

import com.cydavik.protocol.util.StringEnumeration;

import java.util.Enumeration;
import java.util.ListIterator;

/**
 * Adapts either an Enumeration or a ListIterator, and each constructor sets only one of them.
 * Enumerating advances the wrapped source itself.
 */
public class StringEnumerationImpl
    implements StringEnumeration
{

  protected Enumeration m_Enum = null;
  protected ListIterator m_Iterator     = null;


  /**
   * Constructs a StringEnumerationImpl with given Java Enumeration.
   *
   * @param en a Java Enumeration object.
   */
  public StringEnumerationImpl(Enumeration en)
  {
    super();

    m_Enum = en;
  }


  /**
   * Constructs a StringEnumerationImpl with given Java ListIterator.
   *
   * @param iterator a Java ListIterator object.
   */
  public StringEnumerationImpl(ListIterator iterator)
  {
    super();

    m_Iterator = iterator;
  }


  /**
   * Tests if this enumeration contains more elements.
   *
   * @return  <code>true</code> if and only if this enumeration object
   *           contains at least one more element to provide;
   *          <code>false</code> otherwise.
   */
  public boolean hasMoreElements()
  {
    if (m_Enum != null)
    {
      // The Enumeration is checked first. When both fields are null, for example because null was
      // passed in, the enumeration is empty.
      return m_Enum.hasMoreElements();
    }

    if (m_Iterator != null)
    {
      return m_Iterator.hasNext();
    }

    return false;
  }


  /**
   * Returns the next element of this enumeration if this enumeration
   * object has at least one more element to provide.
   *
   * @return     the next element of this enumeration, or <code>null</code>
   *             if no more elements exist.
   */
  public String nextElement()
  {
    if (hasMoreElements())
    {
      if (m_Enum != null)
      {
        // Elements are cast to String, so a non-String element throws ClassCastException here or
        // below.
        return (String)m_Enum.nextElement();
      }

      // This is reached only with m_Iterator set, since hasMoreElements returned true while m_Enum
      // is null.
      return (String)m_Iterator.next();
    }

    return null;
  }

}
