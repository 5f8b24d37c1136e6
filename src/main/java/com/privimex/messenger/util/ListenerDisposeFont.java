package com.privimex.messenger.util;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;

/**
 * Disposes a font made for one widget when that widget is disposed.
 */
public class ListenerDisposeFont implements DisposeListener {

   private Font font;

   public ListenerDisposeFont(Font font) {
      this.font = font;
   }

   public void widgetDisposed(DisposeEvent e) {
      font.dispose();
   }
}
