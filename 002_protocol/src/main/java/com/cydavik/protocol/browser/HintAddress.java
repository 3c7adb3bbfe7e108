package com.cydavik.protocol.browser;

/**
 * HintAddress, defines a hint address that will be send TrCmdQueryId packet to.
 * This address can be host name or IP address.
 * 
 */
public class HintAddress implements Comparable {
   /**
    * host name, can be host name or IP address.
    */
   public String host = null;
   /**
    * port number, default is 5000; a non-positive port given to the constructor is replaced by 5000.
    */
   public int port = 5000;
   
   /**
    * Leading and trailing blanks and letter case are dropped, so "Host " and "host" name the same
    * hint; the empty check runs on the original argument, so a host of only blanks is still
    * accepted.
    */
   public HintAddress(String host) {
      this.host = host.trim().toLowerCase();
      if (host.length() == 0) throw new NullPointerException();
   }
   
   public HintAddress(String host, int port) {
      this.host = host.trim().toLowerCase();
      this.port = (port > 0)? port : 5000;
   }
   

   /**
    * Comparable
    */
   public int compareTo(Object o) {
      // Order is by host string first, then port; an object of another type orders by class name.
      if (o == null) return 1;
      if (o instanceof HintAddress) {
         int res = this.host.compareTo(((HintAddress) o).host);
         if (res != 0) return res;
         if (this.port > ((HintAddress) o).port) return 1;
         if (this.port < ((HintAddress) o).port) return -1;
         return 0;
      }
      return this.getClass().getName().compareTo(o.getClass().getName());
   }
   
   public boolean equals(Object obj) {
      return (this.compareTo(obj) == 0);
   }
   
   /**
    * Built from the same host and port that compareTo tests, so equal hints give equal hash codes
    * and work as map keys.
    */
   public int hashCode() {
      return this.host.hashCode() ^ this.port;
   }
}
