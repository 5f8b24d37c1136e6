/*
 * Stand-in for the echomine Muse Jabber library's JabberMessage (not available).
 */
package com.echomine.jabber;

/**
 * A message made from an incoming stanza (or a part of one); its type number tells what kind it is
 * (2 presence, 3 chat, 12 roster).
 */
public interface JabberMessage
{
  int getMessageType();
}
