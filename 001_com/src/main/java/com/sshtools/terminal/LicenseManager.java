/*
 * Offers one static addLicense method that takes a license string.
 */
package com.sshtools.terminal;

public class LicenseManager {

  public static void addLicense(String license) {
  }
}
