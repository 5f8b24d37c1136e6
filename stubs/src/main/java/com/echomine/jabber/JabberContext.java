/*
 * Stand-in for the echomine Muse Jabber library's JabberContext (not available).
 */
package com.echomine.jabber;

/**
 * The account a session logs in with, the server (the domain of the JIDs) and whether the
 * connection uses SSL.
 */
public class JabberContext
{
  private String username;
  private String password;
  private String server;
  private boolean ssl;

  public JabberContext(String username, String password, String server)
  {
    this.username = username;
    this.password = password;
    this.server = server;
  }

  public String getUsername()
  {
    return username;
  }

  public String getPassword()
  {
    return password;
  }

  public String getServer()
  {
    return server;
  }

  public boolean isSSL()
  {
    return ssl;
  }

  public void setSSL(boolean ssl)
  {
    this.ssl = ssl;
  }
}
