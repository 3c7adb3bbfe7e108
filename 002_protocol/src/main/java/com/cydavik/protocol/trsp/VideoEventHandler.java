/*
 * Callback set for a video session: every method takes the VideoComm it concerns plus an Object
 * context, matching the handler-and-context pair given to VideoComm.addEventHandler, while
 * removeEventHandler takes the handler alone.
 */
package com.cydavik.protocol.trsp;

import com.cydavik.protocol.trsp.spi.payload.struct.NewVideoMode;

import java.awt.Rectangle;

public interface VideoEventHandler {
    public void onConnect(VideoComm connection, Object context);
    public void onDisconnect(VideoComm connection, Object context);

    public void onNewVideoMode(VideoComm connection, Object context, NewVideoMode videoMode);
    public void onVideoUpdate(VideoComm connection, Object context, Rectangle damageRect);

    /**
     * These three report an int status whose values this interface does not define; onKvmPort
     * passes a port number and onNewTarget a target name instead.
     */
    public void onAutoSense(VideoComm connection, Object context, int status);
    public void onColorCalibrate(VideoComm connection, Object context, int status);
    public void onFgReset(VideoComm connection, Object context, int status);
    public void onKvmPort(VideoComm connection, Object context, int port);
    public void onNewTarget(VideoComm connection, Object context, String target);
    
    public void onNoVideo(VideoComm connection, Object context);
    public void onVideoPause(VideoComm connection, Object context);

    public void onVideoOutOfRange(VideoComm connection, Object context);
    
    public void onPublicView(VideoComm connection, Object context, int state);
}
