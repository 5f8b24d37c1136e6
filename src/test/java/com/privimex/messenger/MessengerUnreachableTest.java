package com.privimex.messenger;

import static com.privimex.messenger.Running.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A start with no server to fetch the master settings from says so instead of signing in.
 */
public class MessengerUnreachableTest
{
  @Test
  public void startWithoutTheServerSaysSo() throws Exception
  {
    startMessenger();
    assertTrue(labels(shell("Error")).contains("Could not retrieve properties from remote server"));
    assertNull(Messenger.getInstance().hushEngine);
  }
}
