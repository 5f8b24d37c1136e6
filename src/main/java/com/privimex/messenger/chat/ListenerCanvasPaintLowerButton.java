/*
 * Paints a rounded frame in the send-button colour, with quarter-ellipse corners of radius promptX
 * by promptY. The canvas bounds are read again on every paint, so the shape follows any resize.
 * Only the corner arcs and the four edge bands are filled, and the centre is left to the canvas
 * background. For example, with a 100x30 canvas and promptX = promptY = 5, the top-left arc fills
 * a 10x10 box from 90 to 180 degrees. The left band then fills x 0..5 and y 5..25, and the top
 * band fills x 5..95 and y 0..5.
 */
package com.privimex.messenger.chat;

import com.privimex.messenger.Messenger;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;

public class ListenerCanvasPaintLowerButton implements PaintListener {
   private Canvas canvas;
   private GC painter;
   private int promptX;
   private int promptY;

   ListenerCanvasPaintLowerButton(Canvas canvas, int promptX, int promptY) {
      this.canvas = canvas;
      this.promptX = promptX;
      this.promptY = promptY;
   }

   public void paintControl(PaintEvent pe) {
      // each paint event draws through its own GC
      painter = pe.gc;
      painter.setBackground(Messenger.SENDBUTTON);
      // top left curve
      painter.fillArc(0,0,  promptX*2, promptY*2,  90, 90);
      // left vertical line
      painter.fillRectangle(0, promptY,  promptX, canvas.getBounds().height-promptY*2);
      // bottom left curve
      painter.fillArc(0, canvas.getBounds().height-(promptY*2), promptX*2, promptY*2, 180, 90);
      // bottom horizontal line
      painter.fillRectangle(promptX, canvas.getBounds().height-promptY, (canvas.getBounds().width)-(promptX*2), canvas.getBounds().height);
      // bottom right arc
      painter.fillArc( (canvas.getBounds().width)-(promptX*2), canvas.getBounds().height-(promptY*2), promptX*2, promptY*2, 270, 90);
      // right vertical line
      painter.fillRectangle( (canvas.getBounds().width)-(promptX*2), promptY, (canvas.getBounds().width)-promptX, canvas.getBounds().height-(promptY*2) );
      // top right arc
      painter.fillArc((canvas.getBounds().width)-(promptX*2),0, promptX*2,promptY*2, 0, 90);
      // top horizontal line
      painter.fillRectangle(promptX, 0, (canvas.getBounds().width)-(promptX*2), promptY);
   }

}
