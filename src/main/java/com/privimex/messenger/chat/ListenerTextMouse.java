package com.privimex.messenger.chat;

import com.privimex.messenger.Messenger;
import com.privimex.messenger.util.HushURL;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ListenerTextMouse implements Listener {

   private WindowChat chatWindow;

   public ListenerTextMouse(WindowChat chatWindow) {
      this.chatWindow = chatWindow;
   }

   public void handleEvent(Event e) {

      try {
         Point p = new Point(e.x, e.y);

         StyledText text = chatWindow.getChatText();
         if (text == null) return;
         String s = text.getText();
         int offset = -1;
         int position = 0;
         int start = 0;
         int end = 0;
         boolean found = false;

         // set offset to location of mouse cursor
         try {
            // This throws when the point is not over a character, and then nothing is opened.
            offset = text.getOffsetAtLocation(p);
            // remember where the search for the end of the url begins
            position = offset;
         } catch (IllegalArgumentException iae) {
            return;
         }

         // move backwards through all characters on the line until we
         // hit the start of a url.
         while (offset > -1) {
            char c = '\0';
            try {
               c = s.charAt(offset);
            } catch (Exception ex) {
               return;
            }
            if ( (c >= '!') && (c <= '~')) {
               if (s.regionMatches(true, offset, "http://", 0, 7)) {
                  start = offset;
                  offset = -1; // stop!
                  found = true;
               } else if (s.regionMatches(true, offset, "https://", 0, 8)) {
                  start = offset;
                  offset = -1; // stop!
                  found = true;
               } else {
                  // if we're not at a space, decrement offset to move back
                  offset--;
               }
            } else {
               offset = -1;
            }
         }

         // we hit the start of a url
         if (found) {
            int epos = -1;
            int rpos = -1;
            int npos = -1;
            try {
               // The end is searched from the clicked offset, not from the start of the URL.
               epos = s.indexOf(" ", position);
               rpos = s.indexOf("\r", position);
               npos = s.indexOf("\n", position);
            } catch (Exception ex) {
               // do nothing
            }
            Messenger.getInstance().debug("epos: " +epos);
            Messenger.getInstance().debug("rpos: " +rpos);
            Messenger.getInstance().debug("npos: " +npos);
            // if there's a space in the string before a return, get the end of that word
            if ( (epos > -1) && ((npos == -1) || (epos < npos)) ) {
               if ((rpos>-1) && (epos < rpos) && ((npos==-1) || (epos < npos)) ) {
                  end = epos;
               }
               if ( (npos>-1) && (epos < npos) ) {
                  end = epos;
               }
            } else {
               if ( (rpos > -1) && (rpos < npos) ) {
                  end = rpos;
               } else if (npos > -1) {
                  end = npos;
               } else {
                  end = text.getCharCount();
               }
            }
            // start and end now surround the url
            try {
               Messenger.getInstance().debug("start: "+start+" end: " + end);
               // Opening needs a non-empty range after start.
               if (start < end) {
                  String command = s.substring(start, end);
                  if (!command.equals("")) {
                     HushURL.openUrl(command);
                  }
               }
            } catch (IllegalArgumentException iae) {
               // do nothing
            }
         }
      } catch (Exception ex) {
         // Any other failure is logged and kept out of the SWT event loop.
         Messenger.logStackTrace(ex);
      }
   }
}
