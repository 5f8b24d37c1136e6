/*
 * Stand-in for the echomine Muse Jabber library's JabberChatMessage (not available).
 */
package com.echomine.jabber;

import com.echomine.jabber.msg.DelayXMessage;

import org.jdom.Element;

/**
 * A message stanza (message type 3).
 */
public class JabberChatMessage extends JabberJDOMMessage
{
  public JabberChatMessage()
  {
    super(new Element("message", "jabber:client"));
  }

  public int getMessageType()
  {
    return 3;
  }

  /**
   * chat, normal, error, ...; "normal" when the stanza has no type.
   */
  public String getType()
  {
    String type = getDOM().getAttributeValue("type");
    return type == null ? "normal" : type;
  }

  public JID getFrom()
  {
    return getJID("from");
  }

  public String getBody()
  {
    return getDOM().getChildText("body", getDOM().getNamespace());
  }

  /**
   * The message made from the x child in the namespace, or null.
   */
  public JabberMessage getXMessage(String namespace)
  {
    return (JabberMessage) xMessages.get(namespace);
  }

  public DelayXMessage getDelayMessage()
  {
    return (DelayXMessage) xMessages.get("jabber:x:delay");
  }
}
