package com.privimex.messenger.util;

import com.privimex.messenger.Messenger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * This class plays audio of different types
 */
public class HushAudio {
   /**
    * Null when the sound could not be loaded; keystroke() then returns null without playing
    * anything.
    */
   private SoundWithInfo keystroke;
   private SoundWithInfo beep;
   
   /**
    * Pools of open clips. play() reuses any clip that is not running.
    */
   private Set beeps = Collections.synchronizedSet(new HashSet());
   private Set keystrokes = Collections.synchronizedSet(new HashSet());

   public HushAudio(){
      // Three clips are opened up front so quick keystrokes can overlap without opening a line per
      // key. Each sound has its own try, so one failure loses only that sound.
      try {//create keystroke sound
         keystroke = initSound("typekey.wav");
         keystrokes.add(createLine(keystroke));
         keystrokes.add(createLine(keystroke));
         keystrokes.add(createLine(keystroke));
      }catch (Throwable e){
         Messenger.logStackTrace(e);
      }

      try {//create beep sound
         beep = initSound("beep.wav");
         beeps.add(createLine(beep));
      }catch (Throwable e){
         Messenger.logStackTrace(e);
      }
   }

   /**
    * Reads the whole file from "sounds/", relative to the working directory, into memory, so later
    * clips are opened from these bytes without touching the file again.
    */
   private SoundWithInfo initSound (String name)
         throws UnsupportedAudioFileException, LineUnavailableException,
                IOException {
      SoundWithInfo s = new SoundWithInfo();

      //get audio stream from a file
      AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(
            new File("sounds/"+name));

      //get the format
      s.format = audioInputStream.getFormat();

      //convert the stream into a byte array
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      byte buffer [] = new byte [1024];
      int read = 0;
      try {
         while (-1 != (read = audioInputStream.read(buffer))){
            stream.write(buffer,0,read);
         }
      } finally {
         audioInputStream.close();
      }
      s.sound = stream.toByteArray();

      //return it
      return s;
   }

   //play an object that has been created with initsound,
   //into a clipset
   private synchronized Clip play (SoundWithInfo s,Set clips){
      Clip c = null;
      try {
         //find an available clip for our sound
         Iterator iter = clips.iterator();
         while (iter.hasNext()){
            Clip possible = (Clip)iter.next();
            if (!possible.isRunning()){
               c = possible;
               break;
            }
         }
         //if it is null, create line
         if (c == null){
            // When every pooled clip is busy, a new clip is opened. It joins the pool only while
            // the pool holds fewer than 5; otherwise it is closed once it has played.
            c = createLine(s);
            //only add if there are less than 5
            if (clips.size() < 5){
               clips.add(c);
            } else {
               c.addLineListener(new LineListener(){
                  public void update(LineEvent event){
                     if (event.getType() == LineEvent.Type.STOP) event.getLine().close();
                  }
               });
            }
         }
         //reset to 0 and play
         c.setFramePosition(0);
         // A reused clip is left at its end after playing, so without the rewind above start()
         // would play nothing.
         c.start();
      }catch(Throwable t){
         // Any failure, including no free audio line, is logged and reported to the caller as
         // null.
         Messenger.logStackTrace(t);
         return null;
      }
      return c;
   }

   public Clip beep(){
      if (beep == null)return null;
      return play(beep,beeps);
   }

   public Clip keystroke(){
      if (keystroke == null)return null;
      return play(keystroke,keystrokes);
   }

   public Clip createLine (SoundWithInfo s)
         throws LineUnavailableException {
      //create the clip
      Clip c = (Clip) AudioSystem.getLine(new DataLine.Info(Clip.class, s.format));
      //open it
      c.open(s.format,s.sound,0,s.sound.length);
      return c;
   }

   /**
    * This class just keeps a sound saved as a byte array,
    * along with any info about it
    */
   private class SoundWithInfo {
      public byte[] sound;
      public AudioFormat format;
   }
}
