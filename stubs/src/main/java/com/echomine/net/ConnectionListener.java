package com.echomine.net;

/**
 * Stand-in for the echomine Muse library: told when a connection is about to be made (and may
 * veto it), when it is made, and when it is closed.
 */
public interface ConnectionListener
{
  void connectionStarting(ConnectionEvent event) throws ConnectionVetoException;

  void connectionEstablished(ConnectionEvent event);

  void connectionClosed(ConnectionEvent event);
}
