/*
 * Discovers devices over UDP by repeatedly sending an identity query, in both little- and
 * big-endian form, to hint addresses, to pending ping targets and to the local broadcast address,
 * then decoding identity replies. A single worker thread owns the socket and, in each pass,
 * expires silent devices, sends any queries that are due and waits briefly for one reply. Each
 * reply goes to _onReceivePing, which wakes matching pingHintAddress callers, records the device
 * in activeDevices keyed by its socket address and fires a discovered or updated event;
 * _checkForExpiration fires removed events. The maps are shared between the worker and callers, so
 * each is locked on itself, and handlers are called on snapshots taken outside those locks.
 */
package com.cydavik.protocol.browser.spi;

import com.cydavik.protocol.browser.BrowserEvent;
import com.cydavik.protocol.browser.BrowserEventHandler;
import com.cydavik.protocol.browser.HintAddress;
import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdQueryId;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspId;
import com.cydavik.protocol.trsp.spi.payload.struct.ServerId;
import com.cydavik.protocol.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class Browser implements com.cydavik.protocol.browser.Browser {
  private static final Logger log = Logger.getLogger(Browser.class.getName());

  /**
   * Registered handlers in insertion order; the list is also the lock for every access to it.
   */
  private List listeners = new LinkedList();

  /**
   * Known devices keyed by the InetSocketAddress a reply came from; the value is the DeviceInfoEx
   * first stored for that address, guarded by synchronizing on the map.
   */
  private Map activeDevices = new HashMap();
  /**
   * Addresses queried every queryInterval; each HintAddressEx maps to itself, so a lookup with an
   * equal hint finds the stored, already resolved instance.
   */
  private Map hintAddresses = new HashMap();
  /**
   * Targets of pending pingHintAddress calls; the worker queries each at most once per
   * SEND_PING_INTERVAL until the caller removes it.
   */
  private Map pingHintAddresses = new HashMap();

  // Ask all nodes to send TrRspId packet:
  private WorkerThread worker = null;
  //managed properties
  private boolean browseLocalNetwork = true;
  /**
   * Seconds between broadcasts to hint addresses and the local network; 0 means a broadcast on
   * every worker pass.
   */
  private int queryInterval = 10; // default to every 10 seconds
  /**
   * Seconds without a reply after which a device is removed and a removed event fired.
   */
  private int removeInterval = 30; // default to 30 seconds
  /**
   * UDP port for the local-network broadcast; hint and ping sends override it with their own port.
   */
  private int defaultDiscoveryPort = 5000; // default to PORT 5000


  protected class WorkerThread extends Thread {
    protected final static boolean debug = true;
    /**
     * Milliseconds receive blocks; this bounds each pass, so expiry, ping queries and the
     * interrupt check keep running when no device answers.
     */
    protected final static int RECEIVE_TIMEOUT = 250;
    /**
     * Minimum milliseconds between repeated queries to the same pending ping target.
     */
    protected final static int SEND_PING_INTERVAL = 1000;

    /**
     * Bytes beyond this in a datagram are discarded by the socket on receive.
     */
    protected final static int RECEIVE_BUFFER_SIZE = 8096;

    protected Browser browser = null;

    /**
     * Set only by run itself, true while the loop is executing and false again once run returns,
     * including the early return after a socket failure.
     */
    protected boolean isRunning = false;

    /**
     * Volatile because refresh writes it from a caller thread; -1 makes now - last_ping_time
     * exceed any interval, so the next pass broadcasts at once.
     */
    protected volatile long last_ping_time = -1; // Send out a ping if last_ping_time is -1

    protected WorkerThread(Browser owner) {
      super("Cydavik.Protocol.Browser.WorkerThread");
      log.debug("WorkerThread() is constructed!");
      browser = owner;
    }


    protected void startWorker() {
      log.debug("WorkerThread.startWorker() is called!");

      if (isRunning()) return;

      log.debug("WorkerThread.startWorker() start()!");
      start();
    }


    /**
     * The interrupt ends the loop at its next interrupted() check, at most about one receive
     * timeout later; join then blocks the caller until the socket is closed and run has returned.
     */
    protected void stopWorker() throws InterruptedException {
      log.debug("WorkerThread.stopWorker() is called!");

      if (!isAlive()) return;

      interrupt();
      join();
    }


    protected boolean isRunning() {
      return isRunning;
    }


    public void run() {
      isRunning = true;

      log.debug("WorkerThread.run() Enter!");

      // The query is encoded once in each byte order; the two packets are re-addressed before
      // every send, which works because only this thread touches them.
      TrCmdQueryId cmdQueryId = new TrCmdQueryId();
      ServerId serverId = null;
      ServerId allocatedServerId = new ServerId();

      PacketHeader beHeader = new PacketHeader();
      PacketHeader leHeader = new PacketHeader();

      DatagramSocket objDatagramSocket = null;
      DatagramPacket objSendDatagramPacket = null;
      DatagramPacket objSendBigEnDataPacket = null;
      DatagramPacket objRecvDatagramPacket = null;

      InetAddress objHintAddress = null;

      int iCnt = 0;

      byte[] sendBuf = cmdQueryId.toLittleEndianByteArray();
      objSendDatagramPacket =
          new DatagramPacket(sendBuf, sendBuf.length);
      objSendDatagramPacket.setPort(browser.defaultDiscoveryPort);

      byte[] sendBufBigEndian = cmdQueryId.toBigEndianByteArray();
      objSendBigEnDataPacket =
          new DatagramPacket(sendBufBigEndian, sendBufBigEndian.length);
      objSendBigEnDataPacket.setPort(browser.defaultDiscoveryPort);

      // One receive buffer is reused on every pass.
      byte[] byReceiveData = new byte[RECEIVE_BUFFER_SIZE];
      objRecvDatagramPacket = new DatagramPacket(byReceiveData,
                                                 byReceiveData.length);

      try {
        // Listen on a system assigned port.
        objDatagramSocket = new DatagramSocket();
      }
      catch (SocketException se) {
        log.fatal("WorkerThread.run() Exception! Stop Worker Thread!", se);
        isRunning = false;
        return;
      }


      // Each pass runs in a fixed order: expire silent devices, query due ping targets, broadcast
      // if the interval has elapsed, then wait up to RECEIVE_TIMEOUT for one reply.
      do {
        // remove the expired devices
        browser._checkForExpiration();

        // broadcast ping hint addresses
        long now = System.currentTimeMillis();

        // Holding the map lock while sending keeps pingHintAddress from adding or removing targets
        // during iteration.
        synchronized (browser.pingHintAddresses) {
          Iterator iter = browser.pingHintAddresses.values().iterator();
          while (iter.hasNext()) {
            HintAddressEx pingEx = (HintAddressEx) iter.next();
            // pingTime starts at -1, so a new target is queried on the first pass; after that it
            // is queried again once more than 1000 ms have passed since the last send.
            if (now - pingEx.getPingTime() > SEND_PING_INTERVAL) {
              pingEx.setPingTime(now);

              try {
                objSendDatagramPacket.setAddress(pingEx.inetAddress);
                objSendDatagramPacket.setPort(pingEx.port);
                objDatagramSocket.send(objSendDatagramPacket);
                objSendBigEnDataPacket.setAddress(pingEx.inetAddress);
                objSendBigEnDataPacket.setPort(pingEx.port);
                objDatagramSocket.send(objSendBigEnDataPacket);
              }
              catch (UnknownHostException uhe) {
                log.error("Waiting Ping Requests", uhe);
              }
              catch (IOException ioe) {
                log.error("Waiting Ping Requests", ioe);
              }
            }
          }
        }

        // broadcast to hint addresses and local network
        if (now - last_ping_time >= (browser.queryInterval * 1000)) {
          last_ping_time = now;


          // send packet to hint addresses
          Enumeration iter = browser.getAllHintAddresses();
          while (iter.hasMoreElements()) {
            HintAddressEx hintAddrs = (HintAddressEx)iter.nextElement();

            try {
              if (debug)
                log.debug("broadcast to specified ip "
                          + hintAddrs.inetAddress.getHostAddress() + ":" +
                          hintAddrs.port);
              objSendDatagramPacket.setAddress(hintAddrs.inetAddress);
              objSendDatagramPacket.setPort(hintAddrs.port);
              objDatagramSocket.send(objSendDatagramPacket);
              objSendBigEnDataPacket.setAddress(hintAddrs.inetAddress);
              objSendBigEnDataPacket.setPort(hintAddrs.port);
              objDatagramSocket.send(objSendBigEnDataPacket);

            }
            catch (UnknownHostException uhe) {
              log.error("Broadcast Hint Addresses", uhe);
            }
            catch (IOException ioe) {
              log.error("Broadcast Hint Addresses", ioe);
            }
          }

          // send packets to local network
          if (browser.browseLocalNetwork) {
            if (debug)
              log.debug("Broadcast to Local Network");
            try {
               InetAddress objInetAddress = InetAddress.getByName(
                   "255.255.255.255");
               objSendDatagramPacket.setAddress(objInetAddress);
               objSendDatagramPacket.setPort(browser.defaultDiscoveryPort);
               objDatagramSocket.send(objSendDatagramPacket);
               objSendBigEnDataPacket.setAddress(objInetAddress);
               objSendBigEnDataPacket.setPort(browser.defaultDiscoveryPort);
               objDatagramSocket.send(objSendBigEnDataPacket);
             }
             catch (UnknownHostException uhe) {
               log.error("Broadcast to Local Network", uhe);
             }
             catch (IOException ioe) {
               log.error("Broadcast to Local Network", ioe);
             }
           }
         }

         // Monitor device responses.
         try {
           objDatagramSocket.setSoTimeout(RECEIVE_TIMEOUT);
           objDatagramSocket.receive(objRecvDatagramPacket);

           // A reply needs at least the 4-byte header, since the body is read from offset 4.
           if (objRecvDatagramPacket.getLength() < 4) {
             if (debug)
             log.debug("Received very small packet! Skip Data!");
           }
           else {
             byte[] bByteReceived = objRecvDatagramPacket.getData();
             // The reply's byte order is unknown, so the header is decoded both ways; big endian
             // is tried first, and a header counts only if its command is 6, its declared size
             // equals the TrRspId static size and the datagram is at least that long.
             beHeader = PacketHeader.readBigEndian(bByteReceived, 0, beHeader);
             leHeader = PacketHeader.readLittleEndian(bByteReceived, 0, leHeader);

             if (debug && log.isDebugEnabled()) {
               log.debug("Received beHeader=" + beHeader.toString() + " leHeader=" + leHeader.  toString());
             }

             if ( (beHeader.getPacketCommand() == 6
                   && beHeader.getPacketSize() ==
                   TrRspId.def.getStaticSize() &&
                   objRecvDatagramPacket.getLength() >=
                   TrRspId.def.getStaticSize())) {
               // network data in big endian format
               serverId = (ServerId)ServerId.def.readBigEndian(bByteReceived,
                   4, beHeader, allocatedServerId);
             }
             else if ( (leHeader.getPacketCommand() == 6 &&
                        leHeader.getPacketSize() ==
                        TrRspId.def.getStaticSize() &&
                        objRecvDatagramPacket.getLength() >=
                        TrRspId.def.getStaticSize())) {
              // network data in little endian format
              serverId = (ServerId)ServerId.def.readLittleEndian(bByteReceived,
                 4, leHeader, allocatedServerId);
            }
            else {
              // not an id response, skip it
              continue;
            }

            if (serverId != null) {
              if (debug)
              log.debug("Received ServerId: " + serverId.toString());
              // A new record is built for each reply with lastPingTime -1; _onReceivePing either
              // stores it or swaps in the record already stored and sets the time.
              DeviceInfoEx
                deviceInfo = new DeviceInfoEx( (InetSocketAddress)
                                              objRecvDatagramPacket.
                                              getSocketAddress(), -1);
              deviceInfo.setName(serverId.getServerName());
              deviceInfo.setVersion("Hw:" + serverId.getHwVersion() + " Sw:" +
                                    serverId.getSwVersion());
              deviceInfo.setModel("FIXME! N/A"); //FIXME!
              deviceInfo.setType("FIXME! N/A");
              deviceInfo.setClusterId(null); //FIXME!
              deviceInfo.setProductName("FIXME! N/A"); //FIXME!
              deviceInfo
                  .
                  setHost(objRecvDatagramPacket.getAddress().getHostAddress(),
                          objRecvDatagramPacket.getPort()); //FIXME!

              // Report the event back:
              browser._onReceivePing(deviceInfo);
            }
          }
        }
        catch (SocketTimeoutException ste) {
          // no response within the receive timeout
        }
        catch (SocketException se) {
          log.error("Process Responce Error", se);
        }
        catch (IOException ioe) {
          log.error("Process Responce Error", ioe);
        }

        // Leave the thread when interrupted
      } while (!interrupted());


      // Closing releases the system-assigned port.
      objDatagramSocket.disconnect();
      objDatagramSocket.close();
      objDatagramSocket = null;
      log.debug("WorkerThread.run() Leave!");

      isRunning = false;
    }

  }


  /**
   * A worker is created only when none exists; since stop clears it, a stopped browser can be
   * started again with a new thread.
   */
  public synchronized void start() {
    if (worker == null) {
      worker = new WorkerThread(this);
      worker.startWorker();
    }
  }


  /**
   * Blocks until the worker thread has exited.
   */
  public synchronized void stop() {
    if (worker != null) {
      try {
        worker.stopWorker();
      }
      catch (InterruptedException ie) {}
      worker = null;
    }
  }


  /**
   * Reports whether start has created a worker that stop has not yet cleared; the thread itself is
   * not checked.
   */
  public synchronized boolean isRunning() {
    if (worker != null) return true;
    return false;
  }


  /**
   * Returns false when not started; otherwise the next pass sends to hints and the local network
   * regardless of queryInterval.
   */
  public synchronized boolean refresh() {
    if (!isRunning()) return false;

    worker.last_ping_time = -1;

    return true;
  }


  /**
   * Null and already registered handlers are ignored; registering before the replay means the new
   * handler also gets events fired while the replay runs.
   */
  public void addHandler(BrowserEventHandler handler) {
    if (handler == null) return;

    synchronized (listeners) {
      if (!listeners.contains(handler)) {
        listeners.add(handler);
      }
    }

    // Replay events:
    Enumeration iter = getActiveDevices();
    while (iter != null && iter.hasMoreElements()) {
      DeviceInfoEx deviceInfo = (DeviceInfoEx)iter.nextElement();

      BrowserEventImpl event = new BrowserEventImpl(BrowserEvent.DEVICE_DISCOVERED,
          deviceInfo, deviceInfo.getContext());

      // Notify only new handler!
      _notifyListener(handler, event);

      // A handler may replace the event's context; writing it back keeps it on the device for the
      // next event about that device.
      deviceInfo.setContext(event.getContext());
    }

  }


  public void removeHandler(BrowserEventHandler handler) {
    if (handler == null) return;

    synchronized (listeners) {
      listeners.remove(handler);
    }

  }


  public void removeAllHandlers() {
    synchronized (listeners) {
      listeners.clear();
    }
  }


  /**
   * The membership check skips a handler removed after a snapshot was taken; any Throwable it
   * raises is printed and swallowed, so one handler cannot stop delivery to the rest or end the
   * worker thread.
   */
  private void _notifyListener(BrowserEventHandler listener,
                               BrowserEvent event) {
    synchronized (listeners) {
      if (!listeners.contains(listener)) return;
    }

    if (listener != null) {
      try {
        listener.notify(this, event);
      }
      catch (Throwable rte) {
        rte.printStackTrace(System.err);
      }
    }
  }


  /**
   * Notifying a copy lets handlers add or remove handlers during delivery, and no lock is held
   * while they run.
   */
  private void _notifyListeners(BrowserEvent event) {
    List tempListeners = null;

    synchronized (listeners) {
      tempListeners = new LinkedList(listeners);
    }

    ListIterator iter = tempListeners.listIterator();
    while (iter.hasNext()) {
      BrowserEventHandler listener = (BrowserEventHandler)iter.next();
      _notifyListener(listener, event);
    }
  }




  /**
   * Returns a snapshot, so callers iterate without holding the map lock and later changes are not
   * seen.
   */
  public Enumeration getActiveDevices() {
    List tempActiveDevices = null;
    synchronized (activeDevices) {
      tempActiveDevices = new LinkedList(activeDevices.values());
    }

    return Collections.enumeration(tempActiveDevices);
  }


  /**
   * A null or blank name yields an empty enumeration; names are matched ignoring case.
   */
  public Enumeration getActiveDevicesByName(String name) {
    if (name == null || name.trim().length() == 0) {
      return Collections.enumeration(Collections.EMPTY_LIST);
    }

    List tempActiveDevices = new LinkedList();
    synchronized (activeDevices) {
      Iterator iter = activeDevices.values().iterator();
      while (iter.hasNext()) {
        DeviceInfo dev = (DeviceInfo)iter.next();
        if (dev.getName().equalsIgnoreCase(name)) {
          tempActiveDevices.add(dev);
        }
      }
    }

    return Collections.enumeration(tempActiveDevices);
  }


  /**
   * Resolves host before taking the lock, so a slow lookup does not block the worker; throws
   * UnknownHostException if it cannot be resolved.
   */
  public Enumeration getActiveDevicesByHost(String host) throws
      UnknownHostException {
    InetAddress[] hosts = InetAddress.getAllByName(host);

    List tempActiveDevices = new LinkedList();

    synchronized (activeDevices) {
      Iterator iter = activeDevices.values().iterator();
      while (iter.hasNext()) {
        DeviceInfoEx dev = (DeviceInfoEx)iter.next();
        if (host.equalsIgnoreCase(dev.getHost())) {
          tempActiveDevices.add(dev);
          break; // break out the current while() loop;
        }

        // hosts was resolved before taking the lock
        for (int i = 0; i < hosts.length; i++) {
          if (hosts[i].equals(dev.getInetAddress())) {
            tempActiveDevices.add(dev);
            break; // break out the current for() loop;
          }
        }
      }
    }

    return Collections.enumeration(tempActiveDevices);
  }


  // Fired Event:
  // 1 (discovered)   data = new device
  // 3 (updated)      data = updated device
  private void _onReceivePing(DeviceInfoEx device) {
    // Every pending ping whose resolved address and port equal the reply's sender gets this record
    // as its result, and its waiters are woken.
    synchronized (pingHintAddresses) {
      Iterator iter = pingHintAddresses.values().iterator();
      while (iter.hasNext()) {
        HintAddressEx pingEx = (HintAddressEx)iter.next();
        if (pingEx.equalAddress(device)) {
          synchronized (pingEx) {
            // Update DeviceInfoEx
            pingEx.setPingResult(device);
            pingEx.notifyAll();
          }
        }
      }
    }

    boolean isNew = false;

    // The stored record wins over the argument, so handlers keep seeing the same object, with its
    // context, across updated events.
    synchronized (activeDevices) {
      // Testing the order will prefer the existing DeviceInfoEx
      // We want to keep the original view
      if (activeDevices.containsKey(device.deviceAddress)) { // should call equals

        device = (DeviceInfoEx)activeDevices.get(device.deviceAddress);
      }
      else {
        isNew = true;
        activeDevices.put(device.deviceAddress, device); // should call equals
      }
    }

    // This is the timestamp _checkForExpiration measures from.
    device.lastPingTime = System.currentTimeMillis();

    BrowserEvent event = null;
    if (isNew) {
      event = new BrowserEventImpl(BrowserEvent.DEVICE_DISCOVERED, device,
                                   device.getContext());
    }
    else {
      event = new BrowserEventImpl(BrowserEvent.DEVICE_UPDATED, device,
                                   device.getContext());
    }

    _notifyListeners(event);

    // Keeps any context a handler placed on the event for the device's next event.
    device.setContext(event.getContext());
  }


  // Fired Event:
  // 2 (removed)      data = removed device
  private void _removeDevice(DeviceInfoEx device) {
    synchronized (activeDevices) {
      // remove returns null when the device is already gone, so no removed event fires twice for
      // one device.
      device = (DeviceInfoEx)activeDevices.remove(device.deviceAddress);
    }

    if (device != null) {
      BrowserEvent event = new BrowserEventImpl(BrowserEvent.DEVICE_REMOVED, device,
          device.getContext());

      _notifyListeners(event);
    }
  }


  /**
   * Runs at the start of each worker pass; with removeInterval 30, a device last heard at time t
   * is removed on the first pass where now is at least t + 30000. With 0, every device is removed
   * on the pass after each reply and rediscovered on its next reply.
   */
  private void _checkForExpiration() {

    long now = System.currentTimeMillis();
    Enumeration iter = getActiveDevices();
    while (iter.hasMoreElements()) {
      DeviceInfoEx device = (DeviceInfoEx)iter.nextElement();
      if (now - device.lastPingTime >= (removeInterval * 1000)) {
        _removeDevice(device);
      }
    }
  }


  /**
   * Throws UnknownHostException without adding anything if the host cannot be resolved; resolving
   * here means the worker never blocks on a lookup when sending.
   */
  public void addHintAddress(HintAddress hint) throws UnknownHostException {
    HintAddressEx hintEx = new HintAddressEx(hint);

    synchronized (hintAddresses) {
      if (hintAddresses.containsKey(hintEx)) return; // avoid slow getAddress
    }

    // The lookup runs outside the lock, so concurrent callers and the worker are not held up by
    // it.
    hintEx.getAddress(); // Do it outside any lock

    synchronized (hintAddresses) {
      hintAddresses.put(hintEx, hintEx); // May override with new entry
    }
  }


  public void removeHintAddress(HintAddress hint) {
    synchronized (hintAddresses) {
      hintAddresses.remove(hint);
    }
  }


  public void removeAllHintAddresses() {
    synchronized (hintAddresses) {
      hintAddresses.clear();
    }
  }


  /**
   * Returns a snapshot of the hints, taken under the lock.
   */
  public Enumeration getAllHintAddresses() {
    List tempHintAddresses = null;
    synchronized (hintAddresses) {
      tempHintAddresses = new LinkedList(hintAddresses.values());
    }

    return Collections.enumeration(tempHintAddresses);
  }


  /**
   * Resolution happens before registration, so an unresolvable host throws before anything is
   * sent; once registered, the worker queries the target on its next pass and then every
   * SEND_PING_INTERVAL.
   */
  public DeviceInfo pingHintAddress(HintAddress pingAddress,
                                    long waitForMillis) throws
      UnknownHostException, InterruptedException {

    HintAddressEx pingEx = new HintAddressEx(pingAddress);
    pingEx.getAddress();

    synchronized (pingHintAddresses) {
      // An equal pending target is shared, so both callers wait on the same monitor and see the
      // same result.
      HintAddressEx duplicate = (HintAddressEx)pingHintAddresses.get(pingEx);
      if (duplicate != null) {
        pingEx = duplicate;
      }
      else {
        pingHintAddresses.put(pingEx, pingEx);
      }
    }

    // Enforces a 500 ms minimum: a request for 100 waits 500, while 2000 stays 2000.
    if (waitForMillis <= 500) waitForMillis = 500;

    InterruptedException intEx = null;

    // Wait for the result:
    synchronized (pingEx) {
      try {
        pingEx.wait(waitForMillis);
      }
      catch (InterruptedException e) {
        intEx = e;
      }
    }

    // The target is removed even after an interrupt, so the worker stops querying it; the
    // interrupt is rethrown only after this cleanup.
    synchronized (pingHintAddresses) {
      pingHintAddresses.remove(pingEx);
    }

    if (intEx != null) throw intEx;

    // Null when no matching reply arrived in time.
    return pingEx.getPingResult();
  }


  public void browseLocalNetwork(boolean flag) {
    // Takes effect at the worker's next broadcast.
    browseLocalNetwork = flag;
  }


  public boolean isBrowseLocalNetwork() {
    return browseLocalNetwork;
  }


  /**
   * Negative values are ignored; 0 is accepted and means a broadcast on every pass.
   */
  public void setQueryInterval(int seconds) {
    if (seconds >= 0) {
      queryInterval = seconds;
    }
  }


  public int getQueryInterval() {
    return queryInterval;
  }


  /**
   * Negative values are ignored.
   */
  public void setRemoveInterval(int seconds) {
    if (seconds >= 0) {
      removeInterval = seconds;
    }
  }


  public int getRemoveInterval() {
    return removeInterval;
  }


  public int getDefaultDiscoveryPort() {
    return defaultDiscoveryPort;
  }


  /**
   * Zero and negative ports are ignored; the worker reads the field at each local broadcast, so a
   * change applies from the next one.
   */
  public void setDefaultDiscoveryPort(int port) {
    if (port > 0) {
      defaultDiscoveryPort = port;
    }
  }

}
