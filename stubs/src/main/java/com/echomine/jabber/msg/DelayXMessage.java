/*
 * Stand-in for the echomine Muse Jabber library's DelayXMessage (not available).
 */
package com.echomine.jabber.msg;

import com.echomine.jabber.JabberJDOMMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.jdom.Element;

/**
 * A jabber:x:delay element, which tells when a late stanza was first sent; its stamp is UTC,
 * "yyyyMMddTHH:mm:ss".
 */
public class DelayXMessage extends JabberJDOMMessage
{
  public DelayXMessage()
  {
    super(new Element("x", "jabber:x:delay"));
  }

  /**
   * Not dispatched on its own; the number only tells it apart.
   */
  public int getMessageType()
  {
    return 100;
  }

  /**
   * The stamp as a Date, or null when it is missing or unreadable.
   */
  public Date getTimeInLocal()
  {
    String stamp = getDOM().getAttributeValue("stamp");
    if (stamp == null)
      return null;
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    try
    {
      return format.parse(stamp);
    }
    catch (ParseException ex)
    {
      return null;
    }
  }
}
