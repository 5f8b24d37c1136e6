/*
 * Stand-in for the echomine Muse Jabber library's JabberMessageParser (not available).
 */
package com.echomine.jabber;

import com.echomine.common.ParseException;

import org.jdom.Element;

/**
 * Turns a stanza, or an element inside one, into a message.
 */
public interface JabberMessageParser
{
  /**
   * The message for the element, or null when the parser knows no message for it.
   */
  JabberMessage parse(Element element) throws ParseException;
}
