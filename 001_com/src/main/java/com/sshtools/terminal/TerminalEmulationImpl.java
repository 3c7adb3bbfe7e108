/*
 * Adapts a mindbright terminal window to the ITerminalEmulation contract. Two byte paths meet
 * here: input the window produces, such as typed characters and pasted bytes, comes back through
 * the TerminalInputListener callbacks and is written into a DynamicBuffer, whose input stream the
 * connection reads through getTerminalInputStream. Bytes written to getTerminalOutputStream go
 * straight to the window for display. Most setters turn a value into a named string property on
 * the window, and file sending pushes lines into the same buffer the keyboard feeds. The
 * constructor creates the window, registers this object as its input listener and wraps its
 * display, so it must finish before anything else is used.
 */
package com.sshtools.terminal;

import com.sshtools.terminal.mindbright.CustomTerminalWin;
import com.sshtools.terminal.mindbright.GlobalClipboard;
import com.sshtools.terminal.mindbright.ITerminal;
import com.sshtools.terminal.mindbright.TerminalInputListener;
import com.sshtools.terminal.mindbright.TerminalWinInternal;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;

/**
 * Terminal emulation backed by a mindbright terminal window.
 */
public class TerminalEmulationImpl implements ITerminalEmulation,
    TerminalInputListener {

    /**
     * Set once in the constructor and used by nearly every method; the concrete window class
     * depends on the container type passed in.
     */
    private ITerminal term;

    /**
     * Wraps the window's display view, so it can only be built after term exists.
     */
    private IVDUDisplay display;

    /**
     * Holds keyboard and file input until the connection reads it: sendBytes, typedChar and
     * sendFile write to its output stream, and getTerminalInputStream hands out its input stream.
     */
    private DynamicBuffer buffer = new DynamicBuffer();

    /**
     * Every call to getTerminalOutputStream returns this same instance.
     */
    private TerminalOutputStream tout = new TerminalOutputStream();

    /**
     * Stream that writes data to the terminal window.
     */
    class TerminalOutputStream extends OutputStream {

        /**
         * @see java.io.OutputStream#write(int)
         */
        public void write(int b) throws IOException {
        }

        /**
         * @see java.io.OutputStream#write(byte[], int, int)
         */
        public void write(byte[] b, int off, int len) throws IOException {
            // Forwards the slice unchanged: with off 4 and len 10, bytes 4 to 13 of b reach the
            // window.
            term.write(b, off, len);
        }
    }

    /**
     * Constructor TerminalEmulationImpl.
     * 
     * @param container
     */
    public TerminalEmulationImpl(Container container) {
        // A JFrame gets a CustomTerminalWin; every other container is cast to JInternalFrame, so
        // passing any other Container type throws ClassCastException here.
        if (container instanceof JFrame) {
            JFrame jFrame = (JFrame) container;
            term = new CustomTerminalWin(jFrame);
        } else {
            JInternalFrame internalFrame = (JInternalFrame) container;
            term = new TerminalWinInternal(internalFrame);
        }
        // Registering this object routes the window's input into the buffer; without it nothing
        // typed would reach getTerminalInputStream.
        term.addInputListener(this);
        term.setClipboard(GlobalClipboard
            .getClipboardHandler(null));
        // Must come after term is created, because it asks the window for its display view.
        display = new VDUDisplayImpl(term.getDisplay());
    }

    /**
     * @see com.sshtools.terminal.ITerminalEmulation#getCharsetName()
     */
    public String getCharsetName() {
        // Reads the same "encoding" property that setCharsetName writes.
        return term.getProperty("encoding");
    }

    /**
     * @see com.sshtools.terminal.ITerminalEmulation#setBackspaceSendsDel(boolean)
     */
    public void setBackspaceSendsDel(boolean bksp) {
        // true sets backspace-send to "del" and false sets it to "bs".
        if (bksp)
            term.setProperty("backspace-send", "del");
        else
            term.setProperty("backspace-send", "bs");
    }

    /** 
	 * @see com.sshtools.terminal.ITerminalEmulation#setDeleteSendsKey(java.lang.String)
	 */
	public void setDeleteSendsKey(String keyname) {
		term.setProperty("delete-send", keyname);
	}
    
    /**
     * @see com.sshtools.terminal.ITerminalEmulation#setBufferSize(int)
     */
    public void setBufferSize(int lines) {
        // The line count is stored as decimal text, so 1000 becomes "1000".
        term.setProperty("save-lines", Integer.toString(lines));
    }

    /**
     * @see com.sshtools.terminal.ITerminalEmulation#setCharsetName(java.lang.String)
     */
    public void setCharsetName(String charset) {
        term.setProperty("encoding", charset);
    }

    /**
     * @see com.sshtools.terminal.ITerminalEmulation#setScreenSize(int, int,
     *      boolean)
     */
    public void setScreenSize(int cols, int rows, boolean userMax) {
        if (term != null) {
            // Columns come first, so 80 columns by 24 rows gives "80x24".
            String size = String.valueOf(cols) + "x" + String.valueOf(rows);
            term.setProperty("geometry", size);
        }
    }

    /**
     * @see com.sshtools.terminal.ITerminalEmulation#writeString(java.lang.String)
     */
    public void writeString(String str) throws IOException {
        term.write(str);
    }

    /**
     * @see com.sshtools.terminal.ITerminalEmulation#getDisplay()
     */
    public IVDUDisplay getDisplay() {
        return display;
    }

    /**
     * @see com.sshtools.terminal.ITerminalEmulation#getPanelWithScrollbar()
     */
    public Container getPanelWithScrollbar() {
        return term.getPanelWithScrollbar();
    }

    /**
     * @see com.sshtools.terminal.ITerminalEmulation#getTerminalOutputStream()
     */
    public OutputStream getTerminalOutputStream() {
        return tout;
    }

    /**
     * @see com.sshtools.terminal.ITerminalEmulation#getTerminalInputStream()
     */
    public InputStream getTerminalInputStream() {
        return buffer.getInputStream();
    }

    /**
     * @see com.sshtools.terminal.mindbright.TerminalInputListener#sendBreak()
     */
    public void sendBreak() {
    }

    /**
     * @see com.sshtools.terminal.mindbright.TerminalInputListener#sendBytes(byte[])
     */
    public void sendBytes(byte[] data) {
        try {
            // An IOException is only printed; the caller is not told and the bytes are not
            // retried.
            buffer.getOutputStream().write(data);
        } catch (IOException e) {
			e.printStackTrace();
        }
    }

    /**
     * @see com.sshtools.terminal.mindbright.TerminalInputListener#signalTermTypeChanged(java.lang.String)
     */
    public void signalTermTypeChanged(String termType) {
    }

    /**
     * @see com.sshtools.terminal.mindbright.TerminalInputListener#signalWindowChanged(int, int,
     *      int, int)
     */
    public void signalWindowChanged(int h, int w, int height, int width) {
    }

    /**
     * @see com.sshtools.terminal.mindbright.TerminalInputListener#typedChar(char)
     */
    public void typedChar(char c) {
        try {
            // Goes through OutputStream.write(int), which by its contract keeps only the char's
            // low byte and applies no charset encoding.
            buffer.getOutputStream().write(c);
        } catch (IOException e) {
			e.printStackTrace();
        }
    }


    /**
     * @see com.sshtools.terminal.mindbright.TerminalInputListener#typedChar(byte[])
     */
    public void typedChar(byte[] data) {
        // Byte input from the window takes the same path as sendBytes.
        sendBytes(data);
    }
    
    /**
     * @see com.sshtools.terminal.ITerminalEmulation#sendBytesDirect(byte[])
     */
    public void sendBytesDirect(byte[] data) {
    	// Puts bytes into the input buffer as if they had been typed, without passing them through
    	// the window.
    	sendBytes( data );
    }

    /**
     * @see com.sshtools.terminal.ITerminalEmulation#sendKeyStrokePressed(java.awt.event.KeyEvent)
     */
    public void sendKeyStrokePressed(KeyEvent keyEvt) {
        term.keyPressed(keyEvt);
    }

    /**
     * @see com.sshtools.terminal.ITerminalEmulation#sendKeyStrokeTyped(java.awt.event.KeyEvent)
     */
    public void sendKeyStrokeTyped(KeyEvent keyEvt) {
        term.keyTyped(keyEvt);
    }

    /**
     * @see com.sshtools.terminal.ITerminalEmulation#getSelection()
     */
    public String getSelection() {
        return term.getSelection();
    }

    /**
     * @see com.sshtools.terminal.ITerminalEmulation#doCopy()
     */
    public void doCopy() {
        term.doCopy();
    }

    /**
     * @see com.sshtools.terminal.ITerminalEmulation#doPaste()
     */
    public void doPaste() {
        term.doPaste();
    }

    /**
     * @see com.sshtools.terminal.ITerminalEmulation#clearSelection()
     */
    public void clearSelection() {
        term.clearSelection();
    }

    /**
     * @see com.sshtools.terminal.ITerminalEmulation#selectAll()
     */
    public void selectAll() {
        term.selectAll();
    }

    /**
     * @see com.sshtools.terminal.ITerminalEmulation#sendFile(java.io.File,
     *      com.sshtools.terminal.ISendDataListener)
     */
    public void sendFile(File fileSrc, ISendDataListener listener) {
        // The file thread writes each line into the input buffer and then waits on this object's
        // monitor, so each next line is sent only after something notifies this emulation object.
        new SendFileDataThread(fileSrc, buffer.getOutputStream(), listener, this).sendFile();
    }

    /**
     * @see com.sshtools.terminal.ITerminalEmulation#setIgnoredKey(int)
     */
    public void setIgnoredKey(int keyCode) {
        term.setIgnoredKey(keyCode);
    }


    /**
     * Sets the backgroundColor.
     * 
     * @param backgroundColor
     *      The backgroundColor to set
     */
    public void setBackgroundColor(Color backgroundColor) {
        // Colors become decimal "r,g,b" text with alpha dropped, so Color(255,128,0) gives
        // "255,128,0".
        term.setProperty("bg-color", backgroundColor.getRed()+","+backgroundColor.getGreen()+","+backgroundColor.getBlue());
    }

    /**
     * Sets the foregroundColor.
     * 
     * @param foregroundColor
     *      The foregroundColor to set
     */
    public void setForegroundColor(Color foregroundColor) {
        // Uses the same "r,g,b" format as the background color.
        term.setProperty("fg-color", foregroundColor.getRed()+","+foregroundColor.getGreen()+","+foregroundColor.getBlue());
    }

    /**
     * Sets the cursorColor.
     * 
     * @param cursorColor
     *      The cursorColor to set
     */
    public void setCursorColor(Color cursorColor) {
        // Uses the same "r,g,b" format as the background color.
        term.setProperty("cursor-color", cursorColor.getRed()+","+cursorColor.getGreen()+","+cursorColor.getBlue());
    }

    /**
     * Sets the cursorType.
     * 
     * @param cursorType
     *      The cursorType to set
     */
    public void setCursorStyle(String cursorType) {
        // The style name is passed to the window unchanged.
        term.setProperty("cursor-style", cursorType);
    }
   

    /**
     * @param termtype
     */
    public void setTerminalType(String termtype) {
        // The terminal type name is stored as given under "term-type".
        term.setProperty("term-type", termtype);
    }

    /**
	 * @param copyCRNL
	 */
	public void setCopyCRNL(String copyCRNL) {
		term.setProperty("copy-crnl", copyCRNL);
	}
   
}
