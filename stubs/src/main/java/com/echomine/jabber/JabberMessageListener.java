package com.echomine.jabber;

/**
 * Stand-in for the echomine Muse Jabber library: told of every incoming message, on the
 * session's reader thread.
 */
public interface JabberMessageListener
{
  void messageReceived(JabberMessageEvent event);
}
