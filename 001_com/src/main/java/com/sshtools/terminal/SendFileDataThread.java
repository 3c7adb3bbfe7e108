package com.sshtools.terminal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Thread that reads a file line by line and writes it to the terminal
 * connection.
 */
class SendFileDataThread implements Runnable {
    private File pasteFile;

    private OutputStream bufferOut;

    private ISendDataListener listener;

    private ITerminalEmulation terminal;

    /**
     * Creates a new SendFileDataThread object.
     *
     * @param pasteFile
     * @param bufferOut
     * @param listener
     * @param terminal
     */
    public SendFileDataThread(File pasteFile, OutputStream bufferOut,
        ISendDataListener listener, ITerminalEmulation terminal) {
        this.pasteFile = pasteFile;
        this.bufferOut = bufferOut;
        this.listener = listener;
        this.terminal = terminal;
    }

    /**
     * Start transferring the file to the terminal.
     */
    public void sendFile() {
        Thread th = new Thread(this);
        // The time and file name keep the names of concurrent sends apart.
        th.setName("SendFileDataThread_" + System.currentTimeMillis() + "_" +
            pasteFile.getName());
        th.setDaemon(true);
        th.start();
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
        BufferedReader fin = null;

        try {
            fin = new BufferedReader(new FileReader(pasteFile));

            String line;
            // Uses the platform default charset, as FileReader does, not the terminal's encoding
            // name.
            OutputStreamWriter outPaste = new OutputStreamWriter(bufferOut);

            // Send each line, waiting to be notified before the next one
            synchronized (terminal) {
                while ((line = fin.readLine()) != null) {
                    outPaste.write(line);
                    // readLine strips \n, \r or \r\n, so every line is sent with a single \n
                    // whatever the file used.
                    outPaste.write('\n');
                    outPaste.flush();
                    // Releases the terminal's monitor until code calls notify on that same object.
                    // TerminalEmulationImpl passes itself here, so notify must target the
                    // emulation instance, or only the first line is sent.
                    terminal.wait();
                }
            }

            outPaste.flush();
        } catch (IOException e) {
            if (listener != null) {
                listener.dataSendFailed(e);
            }
        } catch (InterruptedException e) {
            if (listener != null) {
                listener.dataSendFailed(e);
            }
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (Throwable ignore) {
            }
        }
    }
}
