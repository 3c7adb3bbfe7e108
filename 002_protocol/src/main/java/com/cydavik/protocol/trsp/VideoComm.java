package com.cydavik.protocol.trsp;

import com.cydavik.protocol.trsp.spi.payload.struct.CompParams;
import com.cydavik.protocol.trsp.spi.payload.struct.NewVideoMode;
import com.cydavik.protocol.trsp.spi.payload.struct.VideoParams;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;

/**
 * A communication process for active video connection session
 * 
 */
public interface VideoComm {
    /**
     * Declared beside fastDraw, whose second argument is an int hint; its value is -1.
     */
    public static final int REDRAW_ALL_HINT = -1;
    
    public String getPortal();
    public String getTarget();

    public boolean isConnected();
    public boolean isClosed();
    
    /**
     * Gracefully closes connection
     * 
     * @throws IOException
     * @throws TrspException
     */
    public void close() throws IOException, TrspException;

    /**
     * These four declare InterruptedException, unlike the frame-rate calls below, so callers must
     * be ready for an interrupt while they run.
     */
    public VideoParams getVideoParams()  throws InterruptedException, IOException, TrspException;
    /**
     * Unlike getVideoParams, this takes a flag that asks for the public view settings.
     */
    public CompParams getCompParams(boolean getPublicViewParams)  throws InterruptedException, IOException, TrspException;
    public void setVideoParams(VideoParams videoParams)  throws InterruptedException, IOException, TrspException;
    public void setCompParams(CompParams compParams)  throws InterruptedException, IOException, TrspException;
    
    /**
     * Reads current frames per second value from server
     * 
     * @return current FPS value
     * @throws IOException
     * @throws TrspException
     */
    public int getFramesPerSecond() throws IOException, TrspException;
    
    /**
     * Sets current frames per second value on server.
     * 
     * @param fps frames per second limit value
     * @throws IOException
     * @throws TrspException
     */
    public void setFramesPerSecond(int fps) throws IOException, TrspException;

    public NewVideoMode getVideoMode();
    /**
     * Two overloads set the same draw area; getDrawPlace returns it as a Rectangle.
     */
    public void setDrawPlace(int x, int y, int width, int height);
    public void setDrawPlace(Rectangle rectangle);
    public Rectangle getDrawPlace();
    public int fastDraw(Graphics graphics, int hint);
    public void draw(Component component, Graphics graphics);

    public boolean doAutoSense() throws IOException;
    public boolean doColorCalibrate() throws IOException;
    public boolean doRefresh() throws IOException;
    
    public void sendKey(KeyEvent e);
    public void sendKey(Key key);
    public void sendKeys(Key[] keys);
    public void sendKeys(Key[] keys, int pos, int len);
    public void sendMouse(MouseEvent e);
    public void syncMouse();
    
    /**
     * The context given here pairs with the context argument that every VideoEventHandler callback
     * receives.
     */
    public void addEventHandler(VideoEventHandler eventHandler, Object context);
    /**
     * Takes only the handler, so removal does not name the context it was added with.
     */
    public void removeEventHandler(VideoEventHandler eventHandler);
}
