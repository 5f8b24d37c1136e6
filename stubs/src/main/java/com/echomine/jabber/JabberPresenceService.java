/*
 * Stand-in for the echomine Muse Jabber library's JabberPresenceService (not available).
 */
package com.echomine.jabber;

import java.io.IOException;

import org.jdom.Element;

/**
 * Sends the session's own presence and the subscription requests and answers.
 */
public class JabberPresenceService
{
  private JabberSession session;

  JabberPresenceService(JabberSession session)
  {
    this.session = session;
  }

  /**
   * Announces the session as available; null show or status are left out. Presence gets no
   * answer, so wait has nothing to wait for.
   */
  public void setToAvailable(String show, String status, boolean wait) throws IOException
  {
    Element presence = new Element("presence");
    if (show != null)
      presence.addContent(new Element("show").setText(show));
    if (status != null)
      presence.addContent(new Element("status").setText(status));
    session.send(presence);
  }

  /**
   * Asks to see the contact's presence.
   */
  public void subscribe(JID jid) throws IOException
  {
    send("subscribe", jid);
  }

  /**
   * Stops seeing the contact's presence.
   */
  public void unsubscribe(JID jid) throws IOException
  {
    send("unsubscribe", jid);
  }

  /**
   * Accepts the contact's request to see this account's presence.
   */
  public void acceptSubscription(JID jid) throws IOException
  {
    send("subscribed", jid);
  }

  /**
   * Refuses the contact's request, or ends its subscription.
   */
  public void denySubscription(JID jid) throws IOException
  {
    send("unsubscribed", jid);
  }

  private void send(String type, JID to) throws IOException
  {
    Element presence = new Element("presence");
    presence.setAttribute("type", type);
    presence.setAttribute("to", to.toString());
    session.send(presence);
  }
}
