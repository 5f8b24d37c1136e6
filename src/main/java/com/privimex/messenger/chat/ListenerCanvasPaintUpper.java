package com.privimex.messenger.chat;

import com.privimex.messenger.Messenger;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;

/**
 * Paints corner areas in the background colour. The bottom-right corner and right edge are not
 * drawn, so they keep what the canvas shows there.
 */
public class ListenerCanvasPaintUpper implements PaintListener {
   private Canvas canvas;
   private GC painter;
   private int chatX;
   private int chatY;

   ListenerCanvasPaintUpper(Canvas canvas, int chatX, int chatY) {
      this.canvas = canvas;
      this.chatX = chatX;
      this.chatY = chatY;
   }

   public void paintControl(PaintEvent pe) {
      // each paint event draws through its own GC
      painter = pe.gc;
      painter.setBackground(Messenger.LIGHTBACKGROUND);// used only to paint rounded corner areas
      // top left curve
      painter.fillArc(0,0,  chatX*2, chatY*2,  90, 90);
      // left vertical line
      painter.fillRectangle(0, chatY,  chatX, canvas.getBounds().height-chatY*2);
      // bottom left curve
      painter.fillArc(0, canvas.getBounds().height-(chatY*2), chatX*2, chatY*2, 180, 90);
      // bottom horizontal line
      painter.fillRectangle(chatX, canvas.getBounds().height-chatY, (canvas.getBounds().width)-(chatX*2), canvas.getBounds().height);
      // top right arc
      painter.fillArc((canvas.getBounds().width)-(chatX*2),0, chatX*2,chatY*2, 0, 90);
      // top horizontal
      painter.fillRectangle(chatX, 0, (canvas.getBounds().width)-(chatX*2), chatY);
   }

}
