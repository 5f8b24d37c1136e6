/*
 * Stand-in for the echomine Muse Jabber library's RosterIQMessage (not available).
 */
package com.echomine.jabber.msg;

import com.echomine.common.ParseException;
import com.echomine.jabber.JID;
import com.echomine.jabber.JabberJDOMMessage;
import com.echomine.jabber.JabberMessage;
import com.echomine.jabber.JabberMessageParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * An iq with a jabber:iq:roster query, the whole roster or a push of changed items (message type
 * 12).
 */
public class RosterIQMessage extends JabberJDOMMessage
{
  private List rosterItems = new ArrayList();

  public RosterIQMessage()
  {
    super(new Element("iq", "jabber:client"));
  }

  public JabberMessage parse(JabberMessageParser parser, Element dom) throws ParseException
  {
    super.parse(parser, dom);
    Namespace roster = Namespace.getNamespace("jabber:iq:roster");
    Iterator items = dom.getChild("query", roster).getChildren("item", roster).iterator();
    while (items.hasNext())
    {
      Element item = (Element) items.next();
      if (item.getAttributeValue("jid") == null)
        throw new ParseException("roster item without jid");
      rosterItems.add(new RosterItem(new JID(item.getAttributeValue("jid")),
          item.getAttributeValue("subscription", "none"), item.getAttributeValue("ask")));
    }
    return this;
  }

  /**
   * The RosterItems.
   */
  public List getRosterItems()
  {
    return rosterItems;
  }

  public int getMessageType()
  {
    return 12;
  }
}
