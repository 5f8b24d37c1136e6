package com.privimex.messenger.util;

import com.echomine.util.HexDec;

public class HushUsername {

   /**
    * Converts a server representation username to an email that
    * looks nice to an end user
    */
   public static String toEmail(String rv){
		int indexOfOne=0;
		StringBuffer sb = new StringBuffer();

		//loop though
		while ((indexOfOne = rv.indexOf("_",indexOfOne)) >= 0){
			sb.setLength(0);
			if ((indexOfOne+3)<=rv.length()){//valid format so far
				sb.append(rv.substring(0,indexOfOne));
				sb.append(new String(HexDec.convertHexStringToBytes(rv.substring(
							indexOfOne+1,indexOfOne+3))));
				sb.append(rv.substring((indexOfOne+3),rv.length()));
				rv = sb.toString();
				// Step past the decoded character so that a decoded "_" is not read as a new
				// escape.
				if ((indexOfOne+1)<rv.length())indexOfOne++;
			} else {
				break;
			}
		}
		return rv;
	}

	/**
	 * Changes an email (or any string) to a representation which can be
	 * used for the server
	 * First, loop through the username, moving letters which are
	 * alphanumeric to the stringbuffer as they are.
	 * Any other character is converted to hex
	 * string and appended to the stringbuffer with a '_' preceding it.
	 * Then, method simply returns the string representation.
	 */
	public static String fromEmail(String rv){
		StringBuffer sb = new StringBuffer();
		char currentChar;

		for (int j=0;j<rv.length();j++){
			currentChar = rv.charAt(j);
			if ((currentChar >= 'a' && currentChar <= 'z')||
				(currentChar >= 'A' && currentChar <= 'Z')||
				(currentChar >= '0' && currentChar <= '9')){
				sb.append(currentChar);
			}
			else{//needs to be converted to a char plus hex string
				// "_" is escaped here too, so every "_" in the result starts an escape. getBytes
				// uses the platform charset.
				sb.append("_"+HexDec.convertBytesToHexString(
					rv.substring(j,j+1).getBytes()));
			}
		}
		// Letters are folded to lower case as well, so toEmail cannot restore the original case.
		return sb.toString().toLowerCase();
	}
}
