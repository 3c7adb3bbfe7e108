package com.sshtools.terminal;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Thread that reads from the clipboard and writes data to the terminal
 * connection.
 */
public class SendClipboardDataThread implements Runnable {

	private OutputStream bufferOut;

	private ISendDataListener listener;

	private String name;

	private long count;

	/**
	 * Block size for clipboard sends. For example, 10000 bytes go out as 4096, 4096 and 1808.
	 */
	private final int BUFF_LENGTH = 4096;

	private String charSet;

	/**
	 * Constructor SendClipboardDataThread.
	 * 
	 * @param name
	 * @param bufferOut
	 * @param listener
	 * @param charSet
	 */
	public SendClipboardDataThread(String name, OutputStream bufferOut, ISendDataListener listener, String charSet) {
		this.bufferOut = bufferOut;
		this.listener = listener;
		this.name = name;
		this.charSet = charSet;
	}

	/**
	 * Start transferring data from the clipboard to the terminal.
	 */
	public void sendClipboard() {
		Thread th = new Thread(this);
		th.setName(name);
		// Daemon thread, so a paste still in progress does not keep the JVM running.
		th.setDaemon(true);
		th.start();
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		Toolkit kit = Toolkit.getDefaultToolkit();
		Clipboard clip = kit.getSystemClipboard();
		Transferable clipData = clip.getContents(this);

		if (clipData == null) {
			return;
		}

		// Clipboard content with no string form is skipped silently, and the listener is not told.
		if (clipData.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			try {
				String pastedText = (String) clipData.getTransferData(DataFlavor.stringFlavor);
				if (pastedText != null) {
					// An unknown charSet name throws UnsupportedEncodingException, which is an
					// IOException, so it reaches dataSendFailed below.
					byte[] data = pastedText.getBytes(charSet);

					int pos = 0;
					synchronized (bufferOut) {
						// Send in blocks, waiting to be notified after each one
						while (pos < data.length) {
							int len = Math.min(BUFF_LENGTH, data.length - pos);
							bufferOut.write(data, pos, len);
							bufferOut.flush();
							// Releases the bufferOut monitor until some code calls notify on this
							// same stream object. With no notify the loop stops after the first
							// block.
							bufferOut.wait();
							pos += len;
						}
					}
				}
			} catch (UnsupportedFlavorException e) {
				if (listener != null) {
					listener.dataSendFailed(e);
				}
			} catch (IOException e) {
				if (listener != null) {
					listener.dataSendFailed(e);
				}
			} catch (InterruptedException e) {
				if (listener != null) {
					listener.dataSendFailed(e);
				}
			}
		}
	}

	/**
	 * @param data
	 * @param pos
	 * @param count
	 */
	@SuppressWarnings("unused")
	private void showDebugData(byte[] data, int pos, int count) {
		int check = 0;

		for (int i = pos; i < pos + count; i++) {
			System.out.print(Integer.toHexString(data[i]) + ", ");
		}
		System.out.println();

		for (int i = 0; i < count; i++) {
			System.out.print(Integer.toBinaryString(data[i]) + ", ");
		}
		System.out.println();

	}

}
