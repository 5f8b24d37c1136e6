/*
 * Stand-in for the echomine Muse library's ParseException (not available).
 */
package com.echomine.common;

/**
 * Thrown when a Jabber stanza cannot be turned into a message.
 */
public class ParseException extends Exception
{
  public ParseException(String message)
  {
    super(message);
  }
}
