package com.sshtools.terminal;

import com.sshtools.terminal.mindbright.DisplayView;

import java.awt.Component;
import java.awt.Font;

/**
 * Display backed by a mindbright display view.
 */
public class VDUDisplayImpl implements IVDUDisplay {
    private DisplayView display;

    /**
     * Creates a new VDUDisplayImpl object.
     * 
     * @param display
     */
    public VDUDisplayImpl(DisplayView display) {
        this.display = display;
    }

    /**
     * @see com.sshtools.terminal.IVDUDisplay#redisplay()
     */
    public void redisplay() {
        // Does the same repaint as redraw; the two calls are not distinguished.
        display.repaint();
    }

    /**
     * @see com.sshtools.terminal.IVDUDisplay#focusTerminal()
     */
    public void focusTerminal() {
        display.requestFocus();
    }

    /**
     * @see com.sshtools.terminal.IVDUDisplay#redraw()
     */
    public void redraw() {
        display.repaint();
    }

    /**
     * @see com.sshtools.terminal.IVDUDisplay#getComponent()
     */
    public Component getComponent() {
        // The view's own AWT component, not a wrapper around it.
        return display.getAWTComponent();
    }

    /**
     * @see com.sshtools.terminal.IVDUDisplay#setTerminalFont(java.awt.Font)
     */
    public void setTerminalFont(Font font) {
        // Only the font name and point size are passed on; bold or italic style in font is
        // dropped.
        display.setFont(font.getName(), font.getSize());
    }

    /**
     * @see com.sshtools.terminal.IVDUDisplay#setLineSpaceDelta(int)
     */
    public void setLineSpaceDelta(int delta) {
        display.setLineSpaceDelta(delta);
    }
}
