/*
 * Extends the shared device record with the time of its last reply, a context object carried
 * between handler events and the sender's socket address, which Browser uses as its map key.
 */
package com.cydavik.protocol.browser.spi;

import com.cydavik.protocol.csc.spi.DeviceInfo;

import java.net.InetSocketAddress;

public class DeviceInfoEx extends DeviceInfo {
  protected long lastPingTime = -1;
  protected Object context = null;
  protected InetSocketAddress deviceAddress = null;

  private DeviceInfoEx() {
  }


  /**
   * Copies the address parts into the inherited fields, so the host is the numeric address string,
   * not a name.
   */
  public DeviceInfoEx(InetSocketAddress deviceAddress, long lastPingTime) {
    this.lastPingTime = lastPingTime;
    this.deviceAddress = deviceAddress;
    m_InetAddress = deviceAddress.getAddress();
    m_Host = deviceAddress.getAddress().getHostAddress();
    m_Port = deviceAddress.getPort();
  }


  /**
   * Matches equals, which depends only on address and port.
   */
  public int hashCode() {
    return (m_InetAddress.hashCode() | (m_Port));
  }


  public boolean equals(Object obj) {
    if (! (obj instanceof DeviceInfoEx)) return false;

    if (this.m_Port != ( ( (DeviceInfoEx)obj).m_Port)) return false;
    return (this.m_InetAddress.equals(( (DeviceInfoEx)obj).m_InetAddress));
  }


  /**
   * Opaque value handlers set through events; Browser copies it between a device's successive
   * events.
   */
  protected Object getContext() {
    return context;
  }


  protected void setContext(Object context) {
    this.context = context;
  }


}
