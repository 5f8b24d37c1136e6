/*
 * Stand-in for the echomine Muse Jabber library's JabberMessageListener (not available).
 */
package com.echomine.jabber;

/**
 * Told of every incoming message, on the session's reader thread.
 */
public interface JabberMessageListener
{
  void messageReceived(JabberMessageEvent event);
}
