/*
 * Stand-in for the echomine Muse Jabber library's RosterItem (not available).
 */
package com.echomine.jabber.msg;

import com.echomine.jabber.JID;

/**
 * One item of a roster: the contact, the subscription (none, to, from, both, or remove in a push)
 * and a pending request ("subscribe", or null).
 */
public class RosterItem
{
  private JID jid;
  private String subscription;
  private String ask;

  RosterItem(JID jid, String subscription, String ask)
  {
    this.jid = jid;
    this.subscription = subscription;
    this.ask = ask;
  }

  public JID getJID()
  {
    return jid;
  }

  public String getSubscription()
  {
    return subscription;
  }

  public String getAsk()
  {
    return ask;
  }

  public String toString()
  {
    return jid + " subscription=" + subscription + (ask == null ? "" : " ask=" + ask);
  }
}
