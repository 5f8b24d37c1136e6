package com.privimex.messenger.util;

public class HushHTML {

   /**
    * Turns HTML character references back into characters: the named ones
    * amp, lt, gt and quot, and numeric ones such as "&#39;" or "&#xE9;".
    * A reference that is not understood is kept as it is.
    */
   public static String fromSpecialCharacters(String s){
      StringBuffer sb = new StringBuffer();
      int i = 0;
      while (i < s.length()){
         char c = s.charAt(i);
         int end = s.indexOf(';', i);
         if (c != '&' || end < 0){
            sb.append(c);
            i++;
            continue;
         }
         String name = s.substring(i + 1, end);
         String value = null;
         if (name.equals("amp")) value = "&";
         else if (name.equals("lt")) value = "<";
         else if (name.equals("gt")) value = ">";
         else if (name.equals("quot")) value = "\"";
         else if (name.startsWith("#")){
            try {
               int code = (name.startsWith("#x") || name.startsWith("#X"))
                     ? Integer.parseInt(name.substring(2), 16)
                     : Integer.parseInt(name.substring(1));
               value = new String(Character.toChars(code));
            }catch (Exception e){
               // not a number: kept as it is
            }
         }
         if (value == null){
            sb.append(c);
            i++;
         } else {
            sb.append(value);
            i = end + 1;
         }
      }
      return sb.toString();
   }
}
