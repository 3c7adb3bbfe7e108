/*
 * Array-backed last-in-first-out stack of ints that grows in steps of 32 slots and keeps its array
 * when emptied.
 */
package com.cydavik.protocol.util.spi;

/**
 * Growable stack of primitive ints.
 */
public class IntStack {

  protected static final int	GRANULARITY = 32;
  
  protected int[]		m_Stack = null;
  /**
   * Number of stored values, which is also the index of the next free slot.
   */
  protected int			m_Ptr = 0;

  public IntStack() {
    m_Stack = new int[GRANULARITY];
  }

  public void push(int value) {
    // The array is full; for example, pushing a 33rd value copies 32 entries into a 64-slot array.
    if (m_Ptr >= m_Stack.length) {
      int[]	newStack = new int[m_Stack.length+GRANULARITY];
      System.arraycopy(m_Stack, 0, newStack, 0, m_Stack.length);
      m_Stack = newStack;
    }
    m_Stack[m_Ptr++] = value;
  }

  public int pop() {
    if (isEmpty())
      throw new IndexOutOfBoundsException();
    return m_Stack[--m_Ptr];
  }

  public int peek() {
    if (isEmpty())
      throw new IndexOutOfBoundsException();
    return m_Stack[m_Ptr-1];
  }

  public boolean isEmpty() {
    return (m_Ptr == 0);
  }

  public void empty() {
    m_Ptr = 0; // keep the array for reuse
  }
}
