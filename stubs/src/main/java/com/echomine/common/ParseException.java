package com.echomine.common;

/**
 * Stand-in for the echomine Muse library: thrown when a Jabber stanza cannot be turned into a
 * message.
 */
public class ParseException extends Exception
{
  public ParseException(String message)
  {
    super(message);
  }
}
