/*
 * Keeps a chat session's encrypted key, decrypted key and text. It has only setters, so this class
 * never returns these values.
 */
package com.privimex.messenger.chat;

public class ChatSession {
   private String encryptedKey;
   private String decryptedKey;
   private String sessionText;

   public void setEncryptedKey(String key) {
      encryptedKey = key;
   }
   public void setDecryptedKey(String key) {
      decryptedKey = key;
   }
   public void setSessionText(String text) {
      sessionText = text;
   }

}
