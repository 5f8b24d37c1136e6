/*
 * Stand-in for the echomine Muse Jabber library's DefaultMessageParser (not available).
 */
package com.echomine.jabber;

import com.echomine.common.ParseException;

import java.util.Hashtable;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Finds the message class for an element by its name and namespace (an iq by the name and namespace
 * of its query child), creates it by name and lets it parse the element. Presence, message, roster
 * query and delay x are known from the start; setParser adds more.
 */
public class DefaultMessageParser implements JabberMessageParser
{
  private Hashtable classNames = new Hashtable();

  public DefaultMessageParser()
  {
    Namespace client = Namespace.getNamespace("jabber:client");
    setParser("presence", client, "com.echomine.jabber.JabberPresenceMessage");
    setParser("message", client, "com.echomine.jabber.JabberChatMessage");
    setParser("query", Namespace.getNamespace("jabber:iq:roster"),
        "com.echomine.jabber.msg.RosterIQMessage");
    setParser("x", Namespace.getNamespace("jabber:x:delay"),
        "com.echomine.jabber.msg.DelayXMessage");
  }

  /**
   * Elements with this name and namespace become instances of the named class, a
   * JabberJDOMMessage with a public no-argument constructor.
   */
  public void setParser(String name, Namespace namespace, String className)
  {
    classNames.put(name + " " + namespace.getURI(), className);
  }

  public JabberMessage parse(Element element) throws ParseException
  {
    Element key = element;
    if (element.getName().equals("iq"))
    {
      List children = element.getChildren();
      if (children.isEmpty())
        return null;
      key = (Element) children.get(0);
    }
    String className = (String) classNames.get(key.getName() + " " + key.getNamespaceURI());
    if (className == null)
      return null;
    try
    {
      JabberJDOMMessage message = (JabberJDOMMessage)
          Class.forName(className).getDeclaredConstructor().newInstance();
      return message.parse(this, element);
    }
    catch (ReflectiveOperationException ex)
    {
      throw new ParseException("cannot create " + className + ": " + ex);
    }
  }
}
