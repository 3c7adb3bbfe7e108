/*
 * Main window of a small remote video client. It holds a scroll pane around a KVMPanel, a File
 * menu to connect and disconnect, a Video menu for zoom and video commands, and a Help menu. To
 * connect, it reads host, credentials, portal, target and video options from a ConnectDlg, opens a
 * Connection through the protocol driver, and passes that connection to the panel, which opens the
 * video stream on it. Every handler shares the conn field, and each teardown path (Disconnect,
 * Exit, window close, reconnect) disconnects the panel first and closes the connection after. The
 * Video menu items only call the panel, which does nothing when no session is open.
 */
package com.cydavik.protocol.tinyrrc;

import com.cydavik.protocol.ProtocolDriverFactory;
import com.cydavik.protocol.trsp.Connection;
import com.cydavik.protocol.trsp.Driver;

import javax.swing.JFrame;

public class TinyRrc extends JFrame {
	private static final long serialVersionUID = 3256441412957582901L;
	
    /**
     * Null until the first connect, and reassigned only when the driver's connect returns; the
     * teardown handlers close it but do not clear it.
     */
    protected Connection conn = null;
    protected KVMPanel kvmPanel = null;
    /**
     * Created once and shown again for each Connect; its fields are read after show returns.
     */
    protected ConnectDlg connectDlg = null;
    
    public TinyRrc() {
        setTitle("Tiny java@RRC");
        
        kvmPanel = new KVMPanel();
        connectDlg = new ConnectDlg(this, "Connect...", true);
        initComponents();
        
        // Asks for focus on the panel so that its key listeners receive keystrokes.
        kvmPanel.grabFocus();
    }
    
    /**
     * Builds the component tree, wires each menu item to a handler method and packs the window. It
     * runs once from the constructor after kvmPanel and connectDlg exist, because the scroll pane
     * wraps kvmPanel.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // The panel is the scroll pane's view, so the preferred size it takes from its zoom sets
        // the scrollable area.
        jKVMScrollPane = new javax.swing.JScrollPane(kvmPanel);
        menuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        connectMenuItem = new javax.swing.JMenuItem();
        disconnectMenuItem = new javax.swing.JMenuItem();
        exitMenuItem = new javax.swing.JMenuItem();
        videoMenu = new javax.swing.JMenu();
        zoomInMenuItem = new javax.swing.JMenuItem();
        zoomOutMenuItem = new javax.swing.JMenuItem();
        zoomOriginalMenuItem = new javax.swing.JMenuItem();
        videoAutoSenseMenuItem = new javax.swing.JMenuItem();
        videoColorCalibrateMenuItem = new javax.swing.JMenuItem();
        videoRefreshMenuItem = new javax.swing.JMenuItem();
        helpMenu = new javax.swing.JMenu();
        contentsMenuItem = new javax.swing.JMenuItem();
        aboutMenuItem = new javax.swing.JMenuItem();

        // JFrame runs the windowClosing listener below before its exit-on-close action, so the
        // panel and connection are closed first.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // With pack at the end, this gives the window a 320 by 240 video area at first.
        jKVMScrollPane.setPreferredSize(new java.awt.Dimension(320, 240));
        jKVMScrollPane.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jKVMScrollPaneFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                jKVMScrollPaneFocusLost(evt);
            }
        });

        getContentPane().add(jKVMScrollPane, java.awt.BorderLayout.CENTER);

        fileMenu.setText("File");
        connectMenuItem.setText("Connect...");
        connectMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connectMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(connectMenuItem);

        disconnectMenuItem.setText("Disconnect");
        // Stays disabled until a connect returns an open connection.
        disconnectMenuItem.setEnabled(false);
        disconnectMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                disconnectMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(disconnectMenuItem);

        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        videoMenu.setText("Video");
        zoomInMenuItem.setText("Zoom In");
        zoomInMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomInMenuItemActionPerformed(evt);
            }
        });

        videoMenu.add(zoomInMenuItem);

        zoomOutMenuItem.setText("Zoom Out");
        zoomOutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomOutMenuItemActionPerformed(evt);
            }
        });

        videoMenu.add(zoomOutMenuItem);

        zoomOriginalMenuItem.setText("Original Size");
        zoomOriginalMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomOriginalMenuItemActionPerformed(evt);
            }
        });

        videoMenu.add(zoomOriginalMenuItem);

        videoMenu.addSeparator();

        videoAutoSenseMenuItem.setText("Auto Sense");
        videoAutoSenseMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                videoAutoSenseMenuItemPerformed(evt);
            }
        });

        videoMenu.add(videoAutoSenseMenuItem);

        videoColorCalibrateMenuItem.setText("Color Calibrate");
        videoColorCalibrateMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                videoColorCalibrateMenuItemPerformed(evt);
            }
        });

        videoMenu.add(videoColorCalibrateMenuItem);

        videoRefreshMenuItem.setText("Refresh");
        videoRefreshMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                videoRefreshMenuItemPerformed(evt);
            }
        });

        videoMenu.add(videoRefreshMenuItem);

        menuBar.add(videoMenu);

        // Contents and About have no action listeners, so choosing them does nothing.
        helpMenu.setText("Help");
        contentsMenuItem.setText("Contents");
        helpMenu.add(contentsMenuItem);

        aboutMenuItem.setText("About");
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        pack();
    }//GEN-END:initComponents

    private void jKVMScrollPaneFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jKVMScrollPaneFocusLost
        System.out.println("blah blah! Focus in ScrollPane!");
    }//GEN-LAST:event_jKVMScrollPaneFocusLost

    private void jKVMScrollPaneFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jKVMScrollPaneFocusGained
    }//GEN-LAST:event_jKVMScrollPaneFocusGained

    private void zoomOriginalMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_zoomOriginalMenuItemActionPerformed
        kvmPanel.zoomOriginal();
    }//GEN-LAST:event_zoomOriginalMenuItemActionPerformed

    private void zoomOutMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_zoomOutMenuItemActionPerformed
        kvmPanel.zoomOut();
    }//GEN-LAST:event_zoomOutMenuItemActionPerformed

    private void zoomInMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_zoomInMenuItemActionPerformed
        kvmPanel.zoomIn();
    }//GEN-LAST:event_zoomInMenuItemActionPerformed

    private void videoAutoSenseMenuItemPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_videoAutoSenseMenuItemPerformed
        kvmPanel.doAutoSense();
    }//GEN-LAST:event_videoAutoSenseMenuItemPerformed

    private void videoColorCalibrateMenuItemPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_videoColorCalibrateMenuItemPerformed
        kvmPanel.doColorCalibrate();
    }//GEN-LAST:event_videoColorCalibrateMenuItemPerformed

    private void videoRefreshMenuItemPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_videoRefreshMenuItemPerformed
        kvmPanel.doRefresh();
    }//GEN-LAST:event_videoRefreshMenuItemPerformed

    /**
     * Tears down in order: first the panel's VideoComm, then the Connection it was opened on.
     */
    private void disconnectMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_disconnectMenuItemActionPerformed
        kvmPanel.disconnect();
        try {
            if(conn!=null && !conn.isClosed())
                conn.close();
            // This sits inside the try, so if close throws, the item stays enabled and the
            // exception is dropped.
            disconnectMenuItem.setEnabled(false);
        } catch (Exception e) {
        }
    }//GEN-LAST:event_disconnectMenuItemActionPerformed

    /**
     * Same teardown as Disconnect but leaves the menu alone; the exit itself comes from the
     * default close operation.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        kvmPanel.disconnect();
        try {
            if(conn!=null && !conn.isClosed())
                conn.close();
        } catch (Exception e) {
        }
    }//GEN-LAST:event_formWindowClosing

    private void connectMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_connectMenuItemActionPerformed
        // Centers the dialog over this window.
        connectDlg.setLocationRelativeTo(this);
        connectDlg.show();
        
        // If the dialog was not confirmed, this returns before any teardown, so the current
        // session keeps running.
        if (!connectDlg.isOk)
            return;
        
        // Any open session is closed before a new one is opened, so at most one connection is held
        // at a time.
        kvmPanel.disconnect();
        try {
            if(conn!=null && !conn.isClosed())
                conn.close();
        } catch (Exception e) {
        }
            
        try {
            // Port 5000 and the two 12000 values are passed to the driver as they are. Connection
            // failures are shown in a message dialog and leave the window disconnected.
            conn = ((Driver)(ProtocolDriverFactory.getTrspDriver())).connect(connectDlg.host, 5000, connectDlg.user, connectDlg.pass, 12000, 12000);
            // Disconnect is enabled only for a non-null, open connection.
            if(conn!=null && !conn.isClosed())
                disconnectMenuItem.setEnabled(true);
            // The boolean result of kvmPanel.connect is not read. If the video fails to open, the
            // connection stays open with Disconnect enabled; only exceptions from the driver or
            // the steps above reach the catch.
            kvmPanel.connect(conn, connectDlg.portal, connectDlg.target, connectDlg.cctMode, connectDlg.smoothing);
        } catch (Exception e) {
            javax.swing.JOptionPane.showMessageDialog(this, "Connection failed: " + e.toString(),
                    "Connect...", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_connectMenuItemActionPerformed

    private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exitMenuItemActionPerformed
        // Same teardown as closing the window, then the process ends with status 0.
        kvmPanel.disconnect();
        try {
            if(conn!=null && !conn.isClosed())
                conn.close();
        } catch (Exception e) {
        }
        System.exit(0);
    }//GEN-LAST:event_exitMenuItemActionPerformed
    
    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // Builds the window and makes it visible; show on a Window matches setVisible(true).
        new TinyRrc().show();
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuItem aboutMenuItem;
    private javax.swing.JMenuItem connectMenuItem;
    private javax.swing.JMenuItem contentsMenuItem;
    /**
     * Its enabled state is the only sign in the menus of whether a connection is open.
     */
    private javax.swing.JMenuItem disconnectMenuItem;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JScrollPane jKVMScrollPane;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenu videoMenu;
    private javax.swing.JMenuItem zoomInMenuItem;
    private javax.swing.JMenuItem zoomOriginalMenuItem;
    private javax.swing.JMenuItem zoomOutMenuItem;
    private javax.swing.JMenuItem videoAutoSenseMenuItem;
    private javax.swing.JMenuItem videoColorCalibrateMenuItem;
    private javax.swing.JMenuItem videoRefreshMenuItem;
    // End of variables declaration//GEN-END:variables
    
}
