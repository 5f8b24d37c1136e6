/*
 * Stand-in for the echomine Muse Jabber library's JabberPresenceMessage (not available).
 */
package com.echomine.jabber;

import com.echomine.jabber.msg.DelayXMessage;

import org.jdom.Element;

/**
 * A presence stanza (message type 2).
 */
public class JabberPresenceMessage extends JabberJDOMMessage
{
  public JabberPresenceMessage()
  {
    super(new Element("presence", "jabber:client"));
  }

  public int getMessageType()
  {
    return 2;
  }

  public JID getFrom()
  {
    return getJID("from");
  }

  public JID getTo()
  {
    return getJID("to");
  }

  /**
   * The presence type (unavailable, subscribe, ...), null for an available presence.
   */
  public String getType()
  {
    return getDOM().getAttributeValue("type");
  }

  /**
   * away, xa, dnd, chat, or null.
   */
  public String getShowState()
  {
    return getDOM().getChildText("show", getDOM().getNamespace());
  }

  public String getStatus()
  {
    return getDOM().getChildText("status", getDOM().getNamespace());
  }

  public DelayXMessage getDelayMessage()
  {
    return (DelayXMessage) xMessages.get("jabber:x:delay");
  }
}
