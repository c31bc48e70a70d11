/*
 * Hashes a device id into a 40-character lower-case hex string.
 */
package com.brivirel.appmessages;

import java.math.BigInteger;
import java.security.MessageDigest;

final class OpenUdidGenerator {

  /** A stable id made from the device id: its SHA-1 in hex. */
  static String getOpenUdid(String deviceId) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-1").digest(deviceId.getBytes("UTF-8"));
      // Signum 1 keeps the number non-negative and %040x restores leading zeros, so 20 digest
      // bytes always give 40 hex digits.
      return String.format("%040x", new BigInteger(1, digest));
    } catch (Exception e) {
      // Any failure, a null deviceId included, surfaces as UnsupportedOperationException.
      throw new UnsupportedOperationException(e);
    }
  }
}
