/*
 * Stand-in for the echomine Muse Jabber library's JabberMessageEvent (not available).
 */
package com.echomine.jabber;

import java.util.EventObject;

/**
 * An incoming message.
 */
public class JabberMessageEvent extends EventObject
{
  private JabberMessage message;

  public JabberMessageEvent(Object source, JabberMessage message)
  {
    super(source);
    this.message = message;
  }

  public int getMessageType()
  {
    return message.getMessageType();
  }

  public JabberMessage getMessage()
  {
    return message;
  }
}
