/*
 * Encrypts and decrypts strings with AES and turns the ciphertext into Base64 text and back. Both
 * methods build a 16-byte key from the key string in the same way, and both report any failure by
 * returning an empty string rather than throwing.
 */
package com.pritabex.lima.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES128 {

  /**
   *
   * @param str 평문
   * @param key 암호키
   * @return String 암호화한 문자열
   */
  public static String Encrypt(String str, String key) {
    byte[] byteSecretKey = null;
    byte[] byteStr = null;

    try {

      // The key's UTF-8 bytes are cut or zero-padded to exactly 16, an AES-128 key size: a 20-byte
      // key keeps its first 16 bytes, and a 10-byte key gets six zero bytes appended.
      byteSecretKey = Arrays.copyOf(key.getBytes("UTF-8"), 16);

      byteStr = str.getBytes("UTF-8");

      Cipher pbeCipher = Cipher.getInstance("AES/ECB/PKCS5Padding"); //algorithm/mode/padding
      final GCMParameterSpec pbeSpec = new GCMParameterSpec(32, byteSecretKey);
      pbeCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(byteSecretKey, "AES"), pbeSpec);

      byteStr = pbeCipher.doFinal(byteStr);
    } catch (Exception e) {
      // Any failure, from key setup through the cipher itself, lands here and leads to the
      // empty-string result.
      e.printStackTrace();
      byteStr = null;
    }

    if (byteStr != null) {
      try {
        return new String(Base64.encode(byteStr, Base64.DEFAULT), "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    return "";
  }

  /**
   *
   * @param str 암호화한 문자열
   * @param key 암호키
   * @return String 복호화한 문자열
   */
  public static String Decrypt(String str, String key) {
    byte[] byteSecretKey = null;
    byte[] byteStr = null;

    try {
      byteSecretKey = key.getBytes("UTF-8");
      byteStr = str.getBytes("UTF-8");

      byteSecretKey = Arrays.copyOf(byteSecretKey, 16);

      Cipher pbeCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      final GCMParameterSpec pbeSpec = new GCMParameterSpec(32, byteSecretKey);
      pbeCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(byteSecretKey, "AES"), pbeSpec);

      // The input is treated as Base64 text, which is decoded before decryption to mirror the
      // encoding done in Encrypt.
      byteStr = pbeCipher.doFinal(Base64.decode(byteStr, Base64.DEFAULT));
    } catch (Exception e) {
      e.printStackTrace();
      byteStr = null;
    }

    // A failed decryption, such as a wrong key or malformed Base64, also returns an empty string,
    // the same result as decrypting an empty plaintext.
    if (byteStr != null) {
      try {
        return new String(byteStr, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    return "";
  }
}
