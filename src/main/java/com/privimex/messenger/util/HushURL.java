package com.privimex.messenger.util;

import com.privimex.net.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

public class HushURL {

   /**
    * This method takes a url and returns it with the part after
    * the "//" surrounded by quotes.
    * This is needed, as when invoked at the command line,
    * the part after the question would be dropped
    */
   public static String toUrl(String url){
      try {
         int startSlash = url.indexOf("//");
         if (startSlash <= -1) return "";
         return url.substring(0, startSlash + 2)+
                "\""+
                encodeQuoteBreaking(url.substring(startSlash + 2, url.length()))+
                "\"";
      }catch (Exception e) {
         return "";
      }
   }

   /**
    * Percent-encodes the characters that would end the quoted part
    * of the url on the command line.
    */
   private static String encodeQuoteBreaking(String s){
      // Only '"', CR and LF are escaped. Everything else, spaces included, passes through inside
      // the quotes.
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < s.length(); i++){
         char c = s.charAt(i);
         if (c == '"') sb.append("%22");
         else if (c == '\r') sb.append("%0D");
         else if (c == '\n') sb.append("%0A");
         else sb.append(c);
      }
      return sb.toString();
   }

   /**
    * This method opens up a url in the default browser
    */
   public static void openUrl(String url)throws IOException {
      String urlString = toUrl(url);
	   String osName = System.getProperty("os.name"); //e.g., "Windows 95"

	   // Nothing is opened off Windows, or when toUrl returned "". Windows 98 and ME run start
	   // directly; other Windows versions go through cmd /c.
	   if (!urlString.equals("") && osName.startsWith("Windows")){
		   if((osName.equals("Windows 98"))||
		      (osName.equals("Windows ME"))){
			   //Windows 98 and ME
			   Runtime.getRuntime().exec(new String[] { "start", urlString});
		   }
		   else{
				//open up an html thing to view it
			   Runtime.getRuntime().exec(new String[] { "cmd", "/c","start", urlString});
		   }
      }
   }

   /**
    * This method performs an http get operation and returns the results.
    * It uses the standard hush http approach
    */
   public static String httpGet(String path,Display d,ProgressBar jpb)
         throws IOException {
      HttpRequest req = new HttpRequest(path);
      req.open();
      req.connect();
      ByteArrayOutputStream baos = new ByteArrayOutputStream ();
      finishRequest(req,baos,d,jpb);
      // The body is decoded as UTF-8 whatever charset the server declares.
      return new String(baos.toByteArray(),"UTF-8");
   }

   /** just like httpGet, except writes the response directly to disk */
   public static File httpGetToFile(String path,Display d,ProgressBar jpb)
         throws IOException {
      // The caller owns the temp file and must delete it. Its name starts with "hms" and ends with
      // "tmp", with no dot. It is made in the working folder, so the updater can rename it into place.
      File attach = File.createTempFile("hms","tmp", new File("."));
      FileOutputStream fos = new FileOutputStream(attach);
      HttpRequest req = new HttpRequest(path);
      req.open();
      req.connect();
      try {
         finishRequest(req,fos,d,jpb);
      } catch (IOException e) {
         fos.close();
         attach.delete();
         throw e;
      }
      fos.close();
      return attach;
   }

   /*
    * This method makes an http request to the given path and parameters.
    * This sends a post request, and is not a request to open a web page.
    * It's a back-end server request
    */
   public static String httpPostRequest(String path,Hashtable parameters)
         throws IOException {
      //make the http request
      HttpRequest req = new HttpRequest(path,true,
         "application/x-www-form-urlencoded");
      req.setForm(parameters);
      ByteArrayOutputStream baos = new ByteArrayOutputStream ();
      // No display or progress bar is passed, so the request runs without UI updates.
      finishRequest(req,baos,null,null);
      return new String(baos.toByteArray(),"UTF-8");
   }

   private static void finishRequest(
         HttpRequest req,
         OutputStream outputFile,Display d,final ProgressBar jpb)
         throws IOException {
      req.open();
      req.connect();
      // Any status other than 200, redirects included, fails with the server's reason text.
      if (req.getStatusCode()!=200) {
         throw new IOException("HTTP Response: " +req.getStatusReason());
      } else {
		//Get attachment
		final InputStream in = req.getInputStream();
		int count = 0;
		byte[] b = new byte[4096];
		int numread;

		final int contentlength = req.contentLength();
		//For progressbar
		if (jpb != null && d != null){
		   // syncExec blocks until the UI thread has set the range, so the bar is ready before the
		   // first update.
		   d.syncExec(new Runnable(){
            public void run(){
               jpb.setMinimum(0);
               jpb.setMaximum(contentlength);
            }
         });
		}

		while ((numread = in.read(b)) != -1){
		   // The stream is written but not closed here; closing it is left to the caller.
		   outputFile.write(b,0,numread);
		   count+=numread;
			//update the progress bar
			if (jpb != null && d != null && count <= contentlength){
				// The anonymous Runnable can only read final locals, hence this copy of the
				// changing count.
				final int finalCount = count;
				d.syncExec(new Runnable(){
					public void run(){
						jpb.setSelection(finalCount);
					}
				});
			}
		}
      }
   }
}
