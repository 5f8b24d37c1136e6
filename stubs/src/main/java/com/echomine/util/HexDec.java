/*
 * Stand-in for the echomine Muse library's HexDec (not available).
 */
package com.echomine.util;

/**
 * Converts bytes to hex strings (two lower-case hex digits a byte) and back.
 */
public class HexDec
{
  public static String convertBytesToHexString(byte[] bytes)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < bytes.length; i++)
    {
      sb.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
      sb.append(Character.forDigit(bytes[i] & 0xf, 16));
    }
    return sb.toString();
  }

  /**
   * The bytes of a string of hex digit pairs; an odd last digit is ignored.
   */
  public static byte[] convertHexStringToBytes(String hex)
  {
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++)
      bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    return bytes;
  }
}
