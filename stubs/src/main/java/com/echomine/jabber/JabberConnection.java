/*
 * Stand-in for the echomine Muse Jabber library's JabberConnection (not available).
 */
package com.echomine.jabber;

import com.echomine.net.ConnectionEvent;
import com.echomine.net.ConnectionListener;
import com.echomine.net.ConnectionVetoException;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The connection listeners of a session.
 */
public class JabberConnection
{
  private List listeners = new Vector();

  public void addConnectionListener(ConnectionListener listener)
  {
    listeners.add(listener);
  }

  void fireStarting(ConnectionEvent event) throws ConnectionVetoException
  {
    Iterator i = new Vector(listeners).iterator();
    while (i.hasNext())
      ((ConnectionListener) i.next()).connectionStarting(event);
  }

  void fireEstablished(ConnectionEvent event)
  {
    Iterator i = new Vector(listeners).iterator();
    while (i.hasNext())
      ((ConnectionListener) i.next()).connectionEstablished(event);
  }

  void fireClosed(ConnectionEvent event)
  {
    Iterator i = new Vector(listeners).iterator();
    while (i.hasNext())
      ((ConnectionListener) i.next()).connectionClosed(event);
  }
}
