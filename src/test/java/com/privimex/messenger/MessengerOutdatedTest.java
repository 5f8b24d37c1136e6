package com.privimex.messenger;

import static com.privimex.messenger.Running.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * A start against master settings of a newer version asks for the update instead of signing in.
 */
public class MessengerOutdatedTest
{
  @Test
  public void startWithAnOutdatedVersionAsksForTheUpdate() throws Exception
  {
    Path settings = new File(startStandIn(), "updates/demo/messenger.properties").toPath();
    Files.write(settings, new String(Files.readAllBytes(settings)).replace("version=1.2.0310", "version=1.2.0400").getBytes());
    startMessenger();
    String message = labels(shell("Error"));
    assertTrue(message.contains("not currently running the\nlatest version"));
    assertTrue(message.contains("Latest Version\t: 1.2.0400"));
    assertNull(Messenger.getInstance().hushEngine);
  }
}
