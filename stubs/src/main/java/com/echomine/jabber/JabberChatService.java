/*
 * Stand-in for the echomine Muse Jabber library's JabberChatService (not available).
 */
package com.echomine.jabber;

import java.io.IOException;

import org.jdom.Element;

/**
 * Sends chat messages.
 */
public class JabberChatService
{
  private JabberSession session;

  JabberChatService(JabberSession session)
  {
    this.session = session;
  }

  /**
   * Sends a message of type chat. Messages get no answer, so wait has nothing to wait for.
   */
  public void sendPrivateMessage(JID to, String body, boolean wait) throws IOException
  {
    Element message = new Element("message");
    message.setAttribute("type", "chat");
    message.setAttribute("to", to.toString());
    message.addContent(new Element("body").setText(body));
    session.send(message);
  }
}
