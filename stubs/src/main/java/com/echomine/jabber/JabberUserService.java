/*
 * Stand-in for the echomine Muse Jabber library's JabberUserService (not available).
 */
package com.echomine.jabber;

import java.io.IOException;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Signs in with legacy jabber:iq:auth.
 */
public class JabberUserService
{
  private JabberSession session;

  JabberUserService(JabberSession session)
  {
    this.session = session;
  }

  /**
   * Logs in with the context's username and password (plain text, resource "Messenger") and
   * waits for the answer; throws when the server refuses.
   */
  public void login() throws IOException
  {
    Namespace auth = Namespace.getNamespace("jabber:iq:auth");
    Element query = new Element("query", auth);
    query.addContent(new Element("username", auth).setText(session.getContext().getUsername()));
    query.addContent(new Element("password", auth).setText(session.getContext().getPassword()));
    query.addContent(new Element("resource", auth).setText("Messenger"));
    session.query("set", query, true);
  }
}
