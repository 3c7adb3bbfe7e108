/*
 * Terminal drawing surface: redraw calls, keyboard focus, its AWT component, font and line
 * spacing.
 */
package com.sshtools.terminal;

import java.awt.Component;
import java.awt.Font;

public interface IVDUDisplay {

  public void redisplay();

  public void focusTerminal();

  public void redraw();

  public Component getComponent();

  public void setTerminalFont(Font terminalFont);

  public void setLineSpaceDelta(int lineSpaceDelta);
}
