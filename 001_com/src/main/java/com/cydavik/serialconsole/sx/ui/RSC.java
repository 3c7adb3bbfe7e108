package com.cydavik.serialconsole.sx.ui;

import javax.swing.SwingUtilities;

/**
 * Standalone start of the serial console: opens the login window.
 */
public class RSC {

    public static void main(String[] args) {
        // Swing components must be created on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new StartupDialog();
            }
        });
    }
}
