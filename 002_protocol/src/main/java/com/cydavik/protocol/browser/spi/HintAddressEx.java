/*
 * Adds to a hint address the resolved InetAddress the worker sends to, plus the result and last
 * query time of a pending ping. Equality and hashing defer to HintAddress, so Browser can use an
 * instance as the map key for itself.
 */
package com.cydavik.protocol.browser.spi;

import com.cydavik.protocol.browser.HintAddress;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public class HintAddressEx extends HintAddress implements Comparable {
  protected InetAddress inetAddress = null;

  protected DeviceInfoEx pingResult = null;
  /**
   * -1 makes the first query go out on the worker's first pass.
   */
  protected long pingTime = -1;


  public HintAddressEx(HintAddress hintAddress) {
    super(hintAddress.host, hintAddress.port);
  }


  public HintAddressEx(String host) {
    super(host);

  }


  public HintAddressEx(String host, int port) {
    super(host, port);
  }


  /**
   * Resolves once and caches the result; a failure throws and leaves the field null, so a later
   * call tries again.
   */
  public InetAddress getAddress() throws UnknownHostException {
    if (inetAddress == null) {
      inetAddress = InetAddress.getByName(this.host);
    }
    return inetAddress;
  }


  public int compareTo(Object o) {
    return super.compareTo(o);
  }


  /**
   * Equal exactly when compareTo returns 0.
   */
  public boolean equals(Object obj) {
    return (this.compareTo(obj) == 0);
  }


  public int hashCode() {
    return super.hashCode();
  }


  protected DeviceInfoEx getPingResult() {
    return pingResult;
  }


  protected long getPingTime() {
    return pingTime;
  }


  protected void setPingResult(DeviceInfoEx pingResult) {
    this.pingResult = pingResult;
  }


  protected void setPingTime(long time) {
    this.pingTime = time;
  }


  /**
   * True when the device's address equals this hint's resolved address and its port equals the
   * hint's port; a null device, a missing address or any error while resolving gives false instead
   * of an exception.
   */
  protected boolean equalAddress(DeviceInfoEx device) {
    if (device == null) return false;

    InetSocketAddress a = device.deviceAddress;
    if (a == null) return false;

    try {
      if ( (a.getAddress().equals(this.getAddress()))
          && (a.getPort() == this.port)) {
        return true;
      }

      return false;
    }
    catch (Throwable dummyE) {
      return false;
    }
  }


}
