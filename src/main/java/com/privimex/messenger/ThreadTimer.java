package com.privimex.messenger;

/**
 * A thread that only waits the given number of milliseconds; joining it delays the caller.
 */
public class ThreadTimer extends Thread
{
  private int millis;

  public ThreadTimer(int p_millis)
  {
    millis = p_millis;
  }

  public void run()
  {
    try
    {
      Thread.sleep(millis);
    }
    catch (InterruptedException ie)
    {
    }
  }
}
