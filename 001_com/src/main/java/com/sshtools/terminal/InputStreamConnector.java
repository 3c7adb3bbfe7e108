/*
 * Pumps bytes from an InputStream to an OutputStream on two threads. A daemon reader thread reads
 * chunks, uses CharsetProcessor to carry any incomplete multibyte tail over to the next read, and
 * appends complete bytes to the shared output buffer. A TerminalOutputThread waits on that buffer,
 * drains it, writes to out and informs listeners. output serves as both lock and hand-off queue,
 * and running ends both loops. When the reader stops it closes the streams as the flags say, sets
 * closed and calls connectorClosed on each listener.
 */
package com.sshtools.terminal;

import com.sshtools.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class InputStreamConnector {

  private InputStream in = null;
  private OutputStream out = null;

  private Thread thread;
  private long bytes;
  private boolean closeInput = true;
  private boolean closeOutput = true;
  boolean running = false;
  boolean closed = false;
  IOException lastError;
  public static final int DEFAULT_BUFFER_SIZE = 512;
  /**
   * Read when the reader thread starts, so a change made after that does not resize its buffers;
   * the two-argument constructor connects at once.
   */
  int BUFFER_SIZE = DEFAULT_BUFFER_SIZE;

  /**
   * Carries an unfinished multibyte tail between reads; sized from the default 512 when the object
   * is built.
   */
  private byte[] stored = new byte[BUFFER_SIZE];
  private int storedBytes = 0;

  static final String ENCODING_EUC_JP = "EUC-JP";
  static final String ENCODING_UTF_8 = "UTF-8";
  private String charset = ENCODING_UTF_8;
  /**
   * Created in run, which starts tot only afterwards, since tot locks and waits on it.
   */
  private ByteArrayOutputStream output;
  private TerminalOutputThread tot = new TerminalOutputThread();

  public InputStreamConnector() {}

  public InputStreamConnector(InputStream in, OutputStream out) {
    connect(in, out);
  }

  public void close() {
    running = false;
    if (thread != null) {
      Util.interruptThread(thread);
    }
    if (tot != null) {
      tot.interrupt();
      tot = null;
    }
  }

  public IOException getLastError() {
    return lastError;
  }

  public void setCloseInput(boolean closeInput) {
    this.closeInput = closeInput;
  }

  public void setCloseOutput(boolean closeOutput) {
    this.closeOutput = closeOutput;
  }

  public void setBufferSize(int bufferSize) {

    // Any value of zero or less throws an exception, so only positive sizes are stored.
    if (bufferSize <= 0) {
      throw new IllegalArgumentException(
          "Buffer size must be greater than zero!");
    }
    else {
      BUFFER_SIZE = bufferSize;
    }
  }

  /**
   * Calls toString on both streams, so a null stream throws before the thread starts.
   */
  public void connect(InputStream in, OutputStream out) {
    this.in = in;
    this.out = out;
    thread = new Thread(new IOStreamConnectorThread());
    thread.setDaemon(true);
    thread.setName("InputStreamConnector "
                   + in.toString() + ">>" + out.toString());
    thread.start();
  }

  public long getBytes() {
    return bytes;
  }

  public boolean isClosed() {
    return closed;
  }

  public void addListener(InputStreamConnectorListener l) {
    listenerList.addElement(l);
  }

  public void removeListener(InputStreamConnectorListener l) {
    listenerList.removeElement(l);
  }

  protected Vector listenerList = new Vector();

  /**
   * Runs on the output thread: writes buf[0..len), counts and flushes, then passes the same array
   * to each listener.
   */
  private void writeData(byte[] buf, int off, int len) throws IOException {
    out.write(buf, 0, len);
    bytes += len;
    out.flush();
    for (int i = 0; i < listenerList.size(); i++) {
      ( (InputStreamConnectorListener) listenerList.elementAt(i)).
          dataTransfered(buf, len);
    }
  }

  class IOStreamConnectorThread implements Runnable {

    public void run() {
      byte[] buf = new byte[BUFFER_SIZE];
      byte[] b = new byte[BUFFER_SIZE];
      int len = 0;
      CharsetProcessor cp = new CharsetProcessor();

      output = new ByteArrayOutputStream(0x8000);

      int ret = CharsetProcessor.DATA_OK;
      running = true;

      tot.start();

      while (running) {
        try {
          // Reads at most buf.length - storedBytes so that carried bytes plus new ones fit: with
          // 512 and 1 carried, up to 511 are read.
          len = in.read(buf, 0, buf.length - storedBytes);
          // Joins carried bytes ahead of new ones in b, then copies the result back into buf.
          if (storedBytes > 0 && len >= 0) {
            System.arraycopy(stored, 0, b, 0, storedBytes);
            System.arraycopy(buf, 0, b, storedBytes, len);
            System.arraycopy(b, 0, buf, 0, len + storedBytes);
          }

          if (len >= 0 && len + storedBytes > 0) {

            cp.setData(buf, len + storedBytes);
            cp.setCharset(charset);
            ret = cp.processData();

            if (ret == CharsetProcessor.DATA_OK) { // OK
              synchronized (output) {
                output.write(buf, 0, len + storedBytes);
                output.notifyAll();
              }
              storedBytes = 0;
              continue;
            }
            if (ret > 1) {
              synchronized (output) {
                output.write(buf, 0, ret);
                output.notifyAll();
              }

              // keep the incomplete tail for the next read
              System.arraycopy(buf, ret, stored, 0,
                               storedBytes + len - ret);
              // Updated after the copy, which needs the old value: with 0 carried, len 5 and ret
              // 3, bytes 3 and 4 are kept and storedBytes becomes 2.
              storedBytes = storedBytes + len - ret;
            }
            else {
              // A ret of 1 or less writes nothing and carries the whole chunk.
              System.arraycopy(buf, 0, stored, 0, storedBytes + len);
              storedBytes = storedBytes + len;
            }
          }
          else if (len < 0) { // EOF.
            // Cleared under the lock so a waiting output thread wakes and leaves its loop.
            synchronized (output) {
              running = false;
              output.notifyAll();
            }
          }
        }
        catch (IOException e) {
          // Only a failure while running is recorded; one after close is ignored.
          if (running) {
            lastError = e;
            running = false;
            Util.interruptThread(tot);
            tot = null;
          }
        }
      }
      if (closeInput
          && in != null) {
        try {
          in.close();
        }
        catch (Throwable t) {}
      }
      if (closeOutput
          && out != null) {
        try {
          out.close();
        }
        catch (Throwable t) {}
      }
      // Set before the callbacks, so connectorClosed sees isClosed true.
      closed = true;
      for (int i = 0; i < listenerList.size(); i++) {
        ( (InputStreamConnectorListener) listenerList.elementAt(i)).
            connectorClosed(InputStreamConnector.this);
      }
      thread = null;
    }
  }

  class TerminalOutputThread extends Thread {

    public TerminalOutputThread() {
      super("TerminalOutputThread");
    }

    public void run() {
      try {
        while (running) {
          byte[] buff;
          synchronized (output) {
            // A single wait, only when the buffer is empty; afterwards whatever is there, possibly
            // nothing, is taken.
            if (output.size() <= 0 && running) {
              output.wait();
            }
            // Copy and reset under the lock, then write outside it, so the reader keeps appending
            // while out is slow.
            buff = output.toByteArray();
            output.reset();
          }
          writeData(buff, 0, buff.length);

        }
      } catch (InterruptedException ex) {
        // ignore
      } catch (IOException ex) {
        // A write failure ends only this thread; running is not changed.
        ex.printStackTrace();
      }
    }
  }

  /**
   * The reader reads this for each chunk, so a change applies from the next read.
   */
  public void setCharset(String charset) {
    this.charset = charset;
  }

  public interface InputStreamConnectorListener {

    public void dataTransfered(byte[] buf, int len);

    public void connectorClosed(InputStreamConnector connector);
  }
}
