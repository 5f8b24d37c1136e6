/*
 * Stand-in for the echomine Muse Jabber library's JID (not available).
 */
package com.echomine.jabber;

/**
 * A Jabber ID, "username@host/resource", where the username and the resource may be missing.
 */
public class JID
{
  private String jid;
  private String username;
  private String host;

  public JID(String jid)
  {
    this.jid = jid;
    int slash = jid.indexOf('/');
    String bare = slash < 0 ? jid : jid.substring(0, slash);
    int at = bare.indexOf('@');
    username = at < 0 ? null : bare.substring(0, at);
    host = bare.substring(at + 1);
  }

  /**
   * The part before "@", or null when there is none.
   */
  public String getUsername()
  {
    return username;
  }

  public String getHost()
  {
    return host;
  }

  public String toString()
  {
    return jid;
  }
}
