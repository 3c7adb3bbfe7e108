/*
 * Shows the remote video of a session in a Swing panel and sends the panel's keyboard and mouse
 * events to it. connect opens a VideoComm through a Connection and registers this panel as its
 * event handler. After that, onNewVideoMode records the source size and turns drawing on, and
 * onVideoUpdate schedules repaints. paintComponent asks the VideoComm to draw itself centered at
 * the current zoom. The menu calls, the input listeners and these callbacks all share the
 * videoComm, mustDraw, zoom and size fields, and each call into videoComm first checks that it is
 * non-null and connected.
 */
package com.cydavik.protocol.tinyrrc;

import com.cydavik.protocol.trsp.Connection;
import com.cydavik.protocol.trsp.VideoComm;
import com.cydavik.protocol.trsp.VideoEventHandler;
import com.cydavik.protocol.trsp.spi.payload.struct.CctMode;
import com.cydavik.protocol.trsp.spi.payload.struct.NewVideoMode;

import java.awt.Graphics;
import java.awt.Rectangle;

public class KVMPanel extends javax.swing.JPanel implements VideoEventHandler {
    private static final long serialVersionUID = 3760848947794622519L;
    
    /**
     * When either flag is true, initComponents does not register the matching listeners, so no
     * input of that kind is sent; both are false, so every listener is added.
     */
    private static final boolean DISABLE_KEYBOARD = false;
    private static final boolean DISABLE_MOUSE = false;
    
    /**
     * Null while no session is open; connect sets it and disconnect clears it.
     */
    VideoComm videoComm = null;
    /**
     * Only onNewVideoMode sets this, so nothing is drawn between connect and the first video mode
     * report; disconnect and onDisconnect clear it.
     */
    boolean mustDraw = false;
    /**
     * Percent of the source size; starts at 100, and zoomIn and zoomOut move it in steps of 25
     * within 25 to 325.
     */
    int zoomFactor = 100;
    /**
     * Source video size in pixels, 640 by 480 until onNewVideoMode reports the real size.
     */
    int videoDX = 640;
    int videoDY = 480;
    
    /**
    * @see javax.swing.JPanel#JPanel()
    */
    public KVMPanel() {
        super();
        initComponents();
        
        // Opaque, so paintComponent clears the whole panel to the background before it draws.
        this.setOpaque(true);
    }
    
    public boolean connect(Connection conn, String portalId, String targetId, CctMode.Mode cctMode, int smoothing) {
        // Closes any earlier session first, so the panel holds at most one VideoComm.
        disconnect();
        try {
            videoComm = conn.connectVideo(portalId, targetId, this, null, cctMode, smoothing);
            return true;
        } catch (Exception e) {
        }
        
        // If connectVideo throws, the exception is dropped and false is returned, and videoComm
        // stays null from the disconnect above.
        return false;
    }
    
    public void disconnect() {
        // Cleared before closing, so any repaint from here on shows only the background.
        mustDraw = false;
    	try {
    		if (videoComm!=null && videoComm.isConnected())
                videoComm.close();
		} catch (Exception e) {
		}
        videoComm = null;
        
        this.repaint();
    }
    
    public void zoomIn() {
        // The check runs before the add, so from 300 the factor reaches 325 and stops there; from
        // 100 it goes 125, 150, up to 325. Zoom out likewise stops at 25.
        if (this.zoomFactor<=300) {
            this.zoomFactor+=25;
            revalidateView();
        }
    }
    
    public void zoomOut() {
        if (this.zoomFactor>=50) {
            this.zoomFactor-=25;
            revalidateView();
        }
    }
    
    public void zoomOriginal() {
        this.zoomFactor = 100;
        revalidateView();
    }
    
    public void doAutoSense() {
        if (videoComm!=null && videoComm.isConnected()) {
            try {
                videoComm.doAutoSense();
            } catch (Exception e) {
            }
        }
    }
    
    public void doColorCalibrate() {
        if (videoComm!=null && videoComm.isConnected()) {
            try {
                videoComm.doColorCalibrate();
            } catch (Exception e) {
            }
        }
    }

    public void doRefresh() {
        if (videoComm!=null && videoComm.isConnected()) {
            try {
                videoComm.doRefresh();
            } catch (Exception e) {
            }
        }
    }
    
    private void initComponents() {
        this.setLayout(new java.awt.BorderLayout());
        this.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                formFocusLost(evt);
            }
        });
        
        if (!DISABLE_KEYBOARD) {
            this.addKeyListener(new java.awt.event.KeyAdapter() {
                public void keyPressed(java.awt.event.KeyEvent evt) {
                    formKeyPressed(evt);
                }
                public void keyReleased(java.awt.event.KeyEvent evt) {
                    formKeyReleased(evt);
                }
            });
        }
        
        if (!DISABLE_MOUSE) {
            this.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mousePressed(java.awt.event.MouseEvent evt) {
                    formMousePressed(evt);
                }
                public void mouseReleased(java.awt.event.MouseEvent evt) {
                    formMouseReleased(evt);
                }
            });
            this.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
                public void mouseDragged(java.awt.event.MouseEvent evt) {
                    formMouseDragged(evt);
                }
                public void mouseMoved(java.awt.event.MouseEvent evt) {
                    formMouseMoved(evt);
                }
            });
            this.addMouseWheelListener(new java.awt.event.MouseWheelListener() {
                public void mouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
                    formMouseWheelMoved(evt);
                }
            });
        }
    }
    
    /**
     * Each mouse and key handler passes the raw event on only while connected; events that arrive
     * with no session are dropped.
     */
    private void formMouseDragged(java.awt.event.MouseEvent evt) {
        if (videoComm!=null && videoComm.isConnected())
            videoComm.sendMouse(evt);
    }
    
    private void formMouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
        if (videoComm!=null && videoComm.isConnected())
            videoComm.sendMouse(evt);
    }
    
    private void formMouseMoved(java.awt.event.MouseEvent evt) {
        if (videoComm!=null && videoComm.isConnected())
            videoComm.sendMouse(evt);
    }
    
    private void formMouseReleased(java.awt.event.MouseEvent evt) {
        if (videoComm!=null && videoComm.isConnected())
            videoComm.sendMouse(evt);
    }
    
    private void formMousePressed(java.awt.event.MouseEvent evt) {
        if (videoComm!=null && videoComm.isConnected())
            videoComm.sendMouse(evt);
    }
    
    private void formKeyReleased(java.awt.event.KeyEvent evt) {
        if (videoComm!=null && videoComm.isConnected())
            videoComm.sendKey(evt);
    }
    
    private void formKeyPressed(java.awt.event.KeyEvent evt) {
        if (videoComm!=null && videoComm.isConnected())
            videoComm.sendKey(evt);
    }
    
    private void formFocusLost(java.awt.event.FocusEvent evt) {
    }
    
    private void formFocusGained(java.awt.event.FocusEvent evt) {
    }
    
    public void onAutoSense(VideoComm kvm, Object context, int mode) {
    }
    
    public void onColorCalibrate(VideoComm kvm, Object context, int mode) {
    }
    
    public void onConnect(VideoComm kvm, Object context) {
    }
    
    /**
     * Stops drawing but keeps videoComm until disconnect clears it.
     */
    public void onDisconnect(VideoComm kvm, Object context) {
        mustDraw = false;
    }
    
    public void onFgReset(VideoComm kvm, Object context,
                          int resetDeltaInMs)
    {
    }
    
    public void onKvmPort(VideoComm kvm, Object context, int kvmPortNumber) {
    }
    
    public void onNewTarget(VideoComm kvm, Object context, String newTarget) {
    }

    public void onNoVideo(VideoComm kvm, Object context) {
    }
    
    public void onPublicView(VideoComm kvm, Object context,
                             int noOfTotalUsers)
    {
    }
    
    public void onVideoOutOfRange(VideoComm kvm, Object context) {
    }
    
    public void onVideoPause(VideoComm kvm, Object context) {
    }
    
    /**
     * Scales the source size by zoomFactor, so 640 by 480 at 125 percent gives 800 by 600. The
     * result becomes the preferred size, so an enclosing scroll pane resizes its view, and reshape
     * applies the same bounds at once.
     */
    private void revalidateView() {
        int dx = (int)(videoDX*zoomFactor/100.0);
        int dy = (int)(videoDY*zoomFactor/100.0);
        this.setPreferredSize(new java.awt.Dimension(dx, dy));
        this.revalidate();
        this.reshape(0,0,dx,dy);
    }
    
    public void onNewVideoMode(VideoComm kvm, Object context,
    		NewVideoMode videoMode)
    {
        // The size is stored before revalidateView so the new preferred size uses it; drawing is
        // turned on only after that.
        videoDX = videoMode.actualHSize;
        videoDY = videoMode.actualVSize;
        revalidateView();
        mustDraw = true;
    }
    
    public void onVideoUpdate(VideoComm kvm, Object context,
                              Rectangle updateRegion)
    {
        // Repaints the whole panel; updateRegion is not used.
        this.repaint();
    }
    
    protected void paintComponent(Graphics g) {
        if (this.isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0,0,getWidth(),getHeight());
        }
        
        // Draws only when a session exists, a video mode has arrived and the VideoComm is not
        // closed.
        if (videoComm!=null && mustDraw && !videoComm.isClosed()) {
            int dx = (int)(videoDX*zoomFactor/100.0);
            int dy = (int)(videoDY*zoomFactor/100.0);
            // Centers the scaled image: a panel 1000 wide with dx 800 gives an x offset of 100,
            // and a panel narrower than dx gives a negative offset.
            videoComm.setDrawPlace((getWidth()-dx)/2, (getHeight()-dy)/2, dx, dy);
            videoComm.draw(this, g);
        }
    }
}
