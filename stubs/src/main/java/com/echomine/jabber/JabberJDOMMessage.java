/*
 * Stand-in for the echomine Muse Jabber library's JabberJDOMMessage (not available).
 */
package com.echomine.jabber;

import com.echomine.common.ParseException;

import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Element;

/**
 * A message that keeps its stanza as a JDOM element. Parsing also turns the x children the parser
 * knows into messages.
 */
public abstract class JabberJDOMMessage implements JabberMessage
{
  private Element dom;
  /**
   * The parsed x children, by namespace URI.
   */
  Hashtable xMessages = new Hashtable();

  public JabberJDOMMessage(Element dom)
  {
    this.dom = dom;
  }

  public Element getDOM()
  {
    return dom;
  }

  public JabberMessage parse(JabberMessageParser parser, Element dom) throws ParseException
  {
    this.dom = dom;
    Iterator children = dom.getChildren().iterator();
    while (children.hasNext())
    {
      Element child = (Element) children.next();
      if (child.getName().equals("x"))
      {
        JabberMessage x = parser.parse(child);
        if (x != null)
          xMessages.put(child.getNamespaceURI(), x);
      }
    }
    return this;
  }

  /**
   * The JID in an attribute of the stanza, or null when it has none.
   */
  JID getJID(String attribute)
  {
    String value = dom.getAttributeValue(attribute);
    return value == null ? null : new JID(value);
  }
}
