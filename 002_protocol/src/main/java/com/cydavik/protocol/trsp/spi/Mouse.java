/*
 * Turns AWT mouse events over the local video image into mouse packets for the remote device, sent
 * through a VideoProcessor. send scales each event from view coordinates into the device's mouse
 * range and tracks three buttons. It then passes the action to sendDelayed, which sends button and
 * wheel actions at once but holds plain moves until 50 ms have passed since the last send. When
 * called, onProcess flushes any held position and resynchronizes after long idle periods via
 * syncMouse, which setMouseArea also calls whenever the geometry changes. mouseX/mouseY hold the
 * latest position and sendMouseX/sendMouseY the last one sent; the synchronized methods keep these
 * pairs consistent with each other.
 */
package com.cydavik.protocol.trsp.spi;

import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdMouse;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdSyncMouse;
import com.cydavik.protocol.trsp.spi.payload.struct.MouseFunction;
import com.cydavik.protocol.trsp.spi.payload.struct.SyncMouse;
import com.cydavik.protocol.trsp.spi.payload.struct.SyncMouseFlags;
import com.cydavik.protocol.util.Logger;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.IOException;

public class Mouse {

    protected static final Logger log = Logger.getLogger(Mouse.class.getName());

    /**
     * Minimum gap in ms between sends of plain moves; moves arriving sooner are only recorded.
     */
    private static final int MOUSE_DELAY_INTERVAL = 50;
    /**
     * Minimum ms between idle resynchronizations started by onProcess.
     */
    private static final int MOUSE_SYNC_INTERVAL = 60000;
    private static final int MOUSE_BUTTONS = 3;

    private VideoProcessor processor = null;
    private boolean disableMouse = false;

    /**
     * Device mouse range; scaled coordinates from 0 up to these values inclusive count as inside.
     */
    protected int mouseMaxX = 640;
    protected int mouseMaxY = 480;

    /**
     * Position and size of the video image in event coordinates, used to scale each event.
     */
    protected int videoX = 0;
    protected int videoY = 0;
    protected int videoDX = 640;
    protected int videoDY = 480;

    /**
     * Latest position in device coordinates, which may not have been sent yet.
     */
    protected int mouseX = 0;
    protected int mouseY = 0;

    /**
     * Down state for left, middle and right at indexes 0, 1 and 2; a repeated press, or a release
     * of a button not down, is ignored and send returns false.
     */
    protected boolean[] buttonStates = new boolean[MOUSE_BUTTONS];

    /**
     * Last position and time handed to the processor; the -1 starts make the first move differ
     * from position 0 and pass the delay check, so it goes out at once.
     */
    protected int sendMouseX = -1;
    protected int sendMouseY = -1;
    protected long sendMouseTime = -1;
    protected long syncMouseTime = -1;
    
    public Mouse(VideoProcessor processor) {
        this.processor = processor;
    }

    // When mouse area or video placement is changed
    // we should synchronize mouse with
    // TR device and this screen 
    public void setMouseArea(int mouseMaxX, int mouseMaxY, 
                             int videoX, int videoY, 
                             int videoDX, int videoDY)
    {
        // Any changed value triggers one sync after all fields are updated; identical values send
        // nothing.
        boolean sync = false;
        if( this.mouseMaxX != mouseMaxX )
        {
            sync = true;
            this.mouseMaxX = mouseMaxX;
        }
        if( this.mouseMaxY != mouseMaxY )
        {
            sync = true;
            this.mouseMaxY = mouseMaxY;
        }

        if( this.videoX != videoX )
        {
            sync = true;
            this.videoX = videoX;
        }
        if( this.videoY != videoY )
        {
            sync = true;
            this.videoY = videoY;
        }

        if( this.videoDX != videoDX )
        {
            sync = true;
            this.videoDX = videoDX;
        }
        if( this.videoDY != videoDY )
        {
            sync = true;
            this.videoDY = videoDY;
        }

        if( sync )
        {
            syncMouse();
        }
    }
    
    /**
     * While disabled no packets go out, but positions and times are still recorded as if they had
     * been sent.
     */
    public void disableMouse(boolean disableMouse)
    {
        this.disableMouse = disableMouse;
    }

    /**
     * Returns true when the event produced a device action and false when it was dropped.
     */
    public boolean send(MouseEvent evt) {
        // Example: videoX 100, videoDX 1280, mouseMaxX 640 and event x 740 give (740-100)*0.5 =
        // 320; the cast truncates toward zero, so event x 99 gives -0.5, becomes 0 and counts as
        // inside.
        int x = (int)((evt.getX() - videoX) * (1.0 * mouseMaxX/videoDX));
        int y = (int)((evt.getY() - videoY) * (1.0 * mouseMaxY/videoDY));
        boolean outside = (x < 0 || x > mouseMaxX || y < 0 || y > mouseMaxY);
        switch ( evt.getID() )
        {
            case MouseEvent.MOUSE_PRESSED:
                // Presses are taken only inside the image, while releases below are always
                // delivered for a button marked down.
                if( outside ) return false;
                switch ( evt.getButton() )
                {
                    case MouseEvent.BUTTON1:
                        if ( !buttonStates[0] ) {
                            buttonStates[0] = true;
                            sendDelayed(MouseFunction.LEFT_DOWN, x, y, true);
                            return true;
                        }
                        break;
                    case MouseEvent.BUTTON2:
                        if ( !buttonStates[1] ) {
                            buttonStates[1] = true;
                            sendDelayed(MouseFunction.MIDDLE_DOWN, x, y, true);
                            return true;
                        }
                        break;
                    case MouseEvent.BUTTON3:
                        if ( !buttonStates[2] ) {
                            buttonStates[2] = true;
                            sendDelayed(MouseFunction.RIGHT_DOWN, x, y, true);
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case MouseEvent.MOUSE_RELEASED:
                switch ( evt.getButton() )
                {
                    case MouseEvent.BUTTON1:
                        if ( buttonStates[0] ) {
                            buttonStates[0] = false;
                            // A release outside the image is sent at the last recorded position so
                            // the button still comes up on the device.
                            if( outside )
                                sendDelayed(MouseFunction.LEFT_UP, mouseX, mouseY, true);
                            else
                                sendDelayed(MouseFunction.LEFT_UP, x, y, true);
                            return true;
                        }
                        break;
                    case MouseEvent.BUTTON2:
                        if ( buttonStates[1] ) {
                            buttonStates[1] = false;
                            if( outside )
                                sendDelayed(MouseFunction.MIDDLE_UP, mouseX, mouseY, true);
                            else
                                sendDelayed(MouseFunction.MIDDLE_UP, x, y, true);
                            return true;
                        }
                        break;
                    case MouseEvent.BUTTON3:
                        if ( buttonStates[2] ) {
                            buttonStates[2] = false;
                            if( outside )
                                sendDelayed(MouseFunction.RIGHT_UP, mouseX, mouseY, true);
                            else
                                sendDelayed(MouseFunction.RIGHT_UP, x, y, true);
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case MouseEvent.MOUSE_MOVED:
            case MouseEvent.MOUSE_DRAGGED:
                if( outside ) return false;
                // Moves and drags are not forced out; sendDelayed may hold them for the delay
                // interval.
                sendDelayed(MouseFunction.MOVE_ABSOLUTE, x, y, false);
                return true;
            case MouseEvent.MOUSE_WHEEL:
                if( outside ) return false;
                // The wheel rotation travels in the x argument, and the recorded position is left
                // unchanged.
                sendDelayed(MouseFunction.WHEEL, ((MouseWheelEvent)evt).getWheelRotation(), 0, true);
                return true;
            default:
                return false;
        }
        return false;
    }

    /**
     * Records the new position and decides whether to send now. When sending, it first moves the
     * device pointer to the pending position if that differs from the last sent one, then issues
     * the button or wheel function itself.
     */
    private synchronized void sendDelayed(MouseFunction.Fn f, int x, int y, boolean flush)
    {
        if( f == null ) return;
        boolean onlyMoving = false;
        // Absolute moves replace the position and relative moves add to it; any other function
        // except the wheel also sets the position and forces a flush, so button changes are never
        // held back.
        if( f.equals(MouseFunction.MOVE_ABSOLUTE) )
        {
            mouseX = x;
            mouseY = y;
            onlyMoving = true;
        }
        else if( f.equals(MouseFunction.MOVE_RELATIVE) )
        {
            mouseX += x;
            mouseY += y;
            onlyMoving = true;
        }
        else if( !f.equals(MouseFunction.WHEEL) )
        {
            mouseX = x;
            mouseY = y;
            flush = true;
        }
        
        long now = System.currentTimeMillis();
        // Example: after a send at t=1000, a move at t=1030 is held and a move at t=1050 is sent.
        if( !flush && (now - sendMouseTime >= MOUSE_DELAY_INTERVAL) )
            flush = true;

        if( flush )
        {
            // The move is skipped when the device already has this position or the processor is
            // disconnected.
            if( (sendMouseX != mouseX || sendMouseY != mouseY) && processor.isConnected() )
            {
                TrCmdMouse cmd = new TrCmdMouse();
                com.cydavik.protocol.trsp.spi.payload.struct.Mouse mouse = (com.cydavik.protocol.trsp.spi.payload.struct.Mouse)(cmd.getPayload());
                mouse.deviceId = processor.deviceId;
                mouse.function.set(MouseFunction.MOVE_ABSOLUTE);
                mouse.x = mouseX;
                mouse.y = mouseY;

                try
                {
                    if (!disableMouse) processor.send(cmd);
                    // Bookkeeping changes only after a send that did not throw; on IOException the
                    // old values remain, so onProcess later finds the difference and tries the
                    // move again.
                    sendMouseX = mouseX;
                    sendMouseY = mouseY;
                    sendMouseTime = now;
                }
                catch (IOException ioe)
                {
                    log.error("Unbale to send Mouse data!", ioe);
                    return;
                }
            }
                
            // The function packet uses the position just sent, or carries the wheel rotation in x
            // with y 0.
            if( !onlyMoving )
            {
                TrCmdMouse cmd = new TrCmdMouse();
                com.cydavik.protocol.trsp.spi.payload.struct.Mouse mouse = (com.cydavik.protocol.trsp.spi.payload.struct.Mouse)(cmd.getPayload());
                mouse.deviceId = processor.deviceId;
                mouse.function.set(f);
                if( f.equals(MouseFunction.WHEEL) )
                {
                    mouse.x = x;
                    mouse.y = 0;
                }
                else
                {
                    mouse.x = mouseX;
                    mouse.y = mouseY;
                }
                
                try
                {
                    if (!disableMouse) processor.send(cmd);
                    sendMouseX = mouseX;
                    sendMouseY = mouseY;
                    sendMouseTime = now;
                }
                catch (IOException ioe)
                {
                    log.error("Unbale to send Mouse data!", ioe);
                    return;
                }
            }
        }
        else if( log.isFullDebugEnabled() )
        {
            MouseFunction mf = new MouseFunction();
            mf.set(f);
            log.full("MouseSend Delayed: " + mf.toString() + " x=" + x + " y=" + y);
        }
    }
    
    /**
     * Sends a sync to the upper-left reference, then an absolute move to one unit past the current
     * position, and records that offset position as sent. Since sendMouseX/Y then differ from
     * mouseX/Y, the next onProcess at least 50 ms later sends the exact position.
     */
    public synchronized void syncMouse() {
        // Does nothing while disconnected, including when setMouseArea calls it.
        if( !processor.isConnected() ) return;

        TrCmdSyncMouse cmdsync = new TrCmdSyncMouse();
        SyncMouse sync = (SyncMouse)(cmdsync.getPayload());
        sync.deviceId = processor.deviceId;
        sync.syncFlags.clear();
        sync.syncFlags.set(SyncMouseFlags.UPPER_LEFT);
        
        try
        {
            if (!disableMouse) processor.send(cmdsync);
        }
        catch (IOException ioe)
        {
            log.error("Unable to send SyncMouse data!", ioe);
            return;
        }

        TrCmdMouse cmd = new TrCmdMouse();
        com.cydavik.protocol.trsp.spi.payload.struct.Mouse mouse = (com.cydavik.protocol.trsp.spi.payload.struct.Mouse)(cmd.getPayload());
        mouse.deviceId = processor.deviceId;
        mouse.function.set(MouseFunction.MOVE_ABSOLUTE);
        mouse.x = mouseX + 1;
        mouse.y = mouseY + 1;

        try
        {
            if (!disableMouse) processor.send(cmd);
            sendMouseX = mouseX + 1;
            sendMouseY = mouseY + 1;
            // Both timers restart, so the next idle resync waits a full sync interval again.
            syncMouseTime = sendMouseTime = System.currentTimeMillis();
        }
        catch (IOException ioe)
        {
            log.error("Unbale to send Mouse data!", ioe);
            return;
        }
    }

    protected synchronized void onProcess() {
        if( !processor.isConnected() ) return;

        long now = System.currentTimeMillis();
        // Keeps the same 50 ms spacing that sendDelayed uses for moves.
        if( now - sendMouseTime < MOUSE_DELAY_INTERVAL )
            return;

        if( sendMouseX == mouseX && sendMouseY == mouseY )
        {
            // Resyncs only when the pointer has been idle for over 10 s and the last sync is more
            // than 60 s old; otherwise an idle pointer sends nothing.
            if( now - sendMouseTime > 10000 && now - syncMouseTime > MOUSE_SYNC_INTERVAL )
                syncMouse();
        }
        else
        {
            // Sends the position held back by sendDelayed.
            TrCmdMouse cmd = new TrCmdMouse();
            com.cydavik.protocol.trsp.spi.payload.struct.Mouse mouse = (com.cydavik.protocol.trsp.spi.payload.struct.Mouse)(cmd.getPayload());
            mouse.deviceId = processor.deviceId;
            mouse.function.set(MouseFunction.MOVE_ABSOLUTE);
            mouse.x = mouseX;
            mouse.y = mouseY;

            try
            {
                if (!disableMouse) processor.send(cmd);
                sendMouseX = mouseX;
                sendMouseY = mouseY;
                sendMouseTime = now;
            }
            catch (IOException ioe)
            {
                log.error("Unbale to send Mouse data!", ioe);
                return;
            }
        }
    }
}
