/*
 * Stand-in for the echomine Muse Jabber library's JabberRosterService (not available).
 */
package com.echomine.jabber;

import java.io.IOException;

import org.jdom.Element;

/**
 * Jabber:iq:roster requests. The roster itself reaches the message listeners as a RosterIQMessage.
 */
public class JabberRosterService
{
  private JabberSession session;

  JabberRosterService(JabberSession session)
  {
    this.session = session;
  }

  /**
   * Asks for the roster; with wait, returns once the answer has arrived.
   */
  public void requestRosterList(boolean wait) throws IOException
  {
    session.query("get", new Element("query", "jabber:iq:roster"), wait);
  }

  /**
   * Removes the contact from the roster (which also ends the subscriptions both ways); with wait,
   * returns once the server has answered.
   */
  public void removeFromRoster(JID jid, boolean wait) throws IOException
  {
    Element item = new Element("item", "jabber:iq:roster");
    item.setAttribute("jid", jid.toString());
    item.setAttribute("subscription", "remove");
    session.query("set", new Element("query", "jabber:iq:roster").addContent(item), wait);
  }
}
