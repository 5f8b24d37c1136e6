/*
 * Stand-in for the echomine Muse library's ConnectionListener (not available).
 */
package com.echomine.net;

/**
 * Told when a connection is about to be made (and may veto it), when it is made, and when it is
 * closed.
 */
public interface ConnectionListener
{
  void connectionStarting(ConnectionEvent event) throws ConnectionVetoException;

  void connectionEstablished(ConnectionEvent event);

  void connectionClosed(ConnectionEvent event);
}
