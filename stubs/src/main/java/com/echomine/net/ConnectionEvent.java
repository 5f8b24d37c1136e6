/*
 * Stand-in for the echomine Muse library's ConnectionEvent (not available).
 */
package com.echomine.net;

import java.util.EventObject;

/**
 * A connection event; its connection model names the host and port.
 */
public class ConnectionEvent extends EventObject
{
  private String connectionModel;

  public ConnectionEvent(Object source, String connectionModel)
  {
    super(source);
    this.connectionModel = connectionModel;
  }

  /**
   * "host:port" of the connection.
   */
  public String getConnectionModel()
  {
    return connectionModel;
  }
}
