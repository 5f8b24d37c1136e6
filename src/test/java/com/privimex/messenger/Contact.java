/*
 * Signs one extra account into the Jabber server on localhost, so tests can act as a contact of
 * the user under test and check what reaches that account. The session's listener collects
 * incoming messages into a list, and test threads poll that list through waitFor.
 */
package com.privimex.messenger;

import com.echomine.jabber.DefaultMessageParser;
import com.echomine.jabber.JID;
import com.echomine.jabber.Jabber;
import com.echomine.jabber.JabberContext;
import com.echomine.jabber.JabberMessage;
import com.echomine.jabber.JabberSession;
import com.privimex.messenger.util.HushUsername;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Test helper: another account on the Jabber server, signed in through the Jabber library, that
 * keeps what it receives.
 */
public class Contact
{
  public final JabberSession session;
  /**
   * A copy-on-write list lets the listener add messages while waitFor iterates, with no
   * ConcurrentModificationException.
   */
  public final List<JabberMessage> received = new CopyOnWriteArrayList<>();

  public Contact(String address, String passphrase) throws Exception
  {
    session = new Jabber().createSession(
        new JabberContext(HushUsername.fromEmail(address), passphrase, "localhost"),
        new DefaultMessageParser());
    // The listener is added before connecting, so messages that arrive right after login are kept
    // too.
    session.addMessageListener(event -> received.add(event.getMessage()));
    session.getContext().setSSL(true);
    session.connect("localhost", 5223);
    session.getUserService().login();
    session.getRosterService().requestRosterList(true);
    session.getPresenceService().setToAvailable(null, null, false);
  }

  public static JID jid(String address)
  {
    return new JID(HushUsername.fromEmail(address) + "@localhost");
  }

  /**
   * Waits up to 20 seconds for a received message of the class that passes the check.
   */
  public <T extends JabberMessage> T waitFor(Class<T> type, Predicate<T> check) throws Exception
  {
    // Polls every 100 ms until a deadline 20000 ms ahead. A matching message seen by an earlier
    // call is returned again unless the list was cleared.
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end)
    {
      for (JabberMessage message : received)
        if (type.isInstance(message) && check.test((T) message))
          return (T) message;
      Thread.sleep(100);
    }
    throw new AssertionError("nothing received");
  }
}
