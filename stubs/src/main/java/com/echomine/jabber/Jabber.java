/*
 * Stand-in for the echomine Muse Jabber library's Jabber (not available).
 */
package com.echomine.jabber;

/**
 * The entry point that makes sessions.
 */
public class Jabber
{
  /**
   * A new, not yet connected session for the given account, whose incoming stanzas are turned
   * into messages by the parser.
   */
  public JabberSession createSession(JabberContext context, JabberMessageParser parser)
  {
    return new JabberSession(context, parser);
  }
}
