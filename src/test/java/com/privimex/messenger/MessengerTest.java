/*
 * Drives one running messenger through the user's jobs, signed in as alice, with a Contact session
 * acting as bob to send, accept and deny from the other side. The tests share state and rely on
 * running in name order. job03 signs in, and later jobs assume the contacts window, bob's
 * subscription and the connection left by earlier ones; job14 exercises Exit last. Helpers read
 * the contact tree as text and pick widgets by class and label. Most checks poll with waitFor
 * instead of sleeping a fixed time.
 */
package com.privimex.messenger;

import static com.privimex.messenger.Running.*;
import static org.junit.Assert.*;

import com.echomine.jabber.JabberChatMessage;
import com.echomine.jabber.JabberPresenceMessage;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.TrayItem;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The Messenger's jobs in the order a user meets them, one running program signed in as alice,
 * with bob as a contact on the stand-in's Jabber server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessengerTest
{
  /**
   * Shared across tests: created in job04, replaced in job06 after job05 disconnected it, and used
   * up to job13.
   */
  static Contact bob;

  @BeforeClass
  public static void start() throws Exception
  {
    startStandIn();
    // The login history marks bob as last, so the login combo should preselect his address out of
    // two entries, as job01 checks.
    Files.write(new File("login.properties").toPath(), "alice@example.com=true\nbob@example.com=last\n".getBytes());
    // Pending .new files: extra.txt has an older copy to be replaced and added.txt has none, so
    // the start must create it.
    Files.write(new File("extra.txt").toPath(), "old".getBytes());
    Files.write(new File("extra.txt.new").toPath(), "new".getBytes());
    new File("added.txt").delete();
    Files.write(new File("added.txt.new").toPath(), "added".getBytes());
    // Removing the preferences file means job10 and job14 only see values written in this run.
    new File("preferences.properties").delete();
    startMessenger();
    // The engine existing marks a start that got past the version check; the outdated-version test
    // finds it null instead.
    waitFor(() -> Messenger.getInstance().hushEngine != null);
  }

  static Shell contacts()
  {
    return Messenger.getInstance().getContactsWindow();
  }

  /** The contact tree as lines "group: item, item". */
  static String tree()
  {
    return ui(() -> {
      StringBuilder text = new StringBuilder();
      // Each top-level item is a group and its children follow on the same line. A group with no
      // children still prints as its name, a colon and a newline, which job04 relies on with
      // endsWith.
      for (TreeItem group : Messenger.getInstance().getTree().getItems())
      {
        text.append(group.getText()).append(":");
        for (TreeItem item : group.getItems())
          text.append(" ").append(item.getText()).append(",");
        text.append("\n");
      }
      return text.toString();
    });
  }

  /**
   * Returns the text of the Error dialog the action opens and closes that dialog, so the next step
   * finds no stale one.
   */
  static String errorAfter(Runnable action) throws Exception
  {
    action.run();
    Shell error = shell("Error");
    String text = labels(error);
    ui(() -> { error.close(); return null; });
    return text;
  }

  /** Contacts > Add Contact with this address. */
  static void addContact(String address) throws Exception
  {
    // Goes through the menu rather than building the dialog directly, so the menu listener is
    // covered too.
    click(item(contacts(), "&Contacts", "&Add Contact"));
    Shell add = shell("Add Contact");
    ui(() -> { find(add, Text.class, null).setText(address); return null; });
    // The Add button subscribes to the typed address and closes the dialog, as
    // ListenerAddContactButton does.
    click(find(add, Button.class, "&Add"));
  }

  static Properties load(File file) throws Exception
  {
    Properties properties = new Properties();
    try (FileInputStream in = new FileInputStream(file))
    {
      properties.load(in);
    }
    return properties;
  }

  @Test
  public void job01StartAppliesUpdatesAndRemembersAddress() throws Exception
  {
    // These hold only if the start replaced extra.txt with its .new copy and removed the .new
    // file.
    assertEquals("new", new String(Files.readAllBytes(new File("extra.txt").toPath())));
    assertFalse(new File("extra.txt.new").exists());
    // an update of a file not yet there is put in place too
    assertEquals("added", new String(Files.readAllBytes(new File("added.txt").toPath())));
    Combo alias = find(shell("Login"), Combo.class, null);
    // The entry marked last in login.properties is the one preselected.
    assertEquals("bob@example.com", ui(alias::getText));
    assertEquals(2, (int) ui(alias::getItemCount));
  }

  @Test
  public void job02SignInRefused() throws Exception
  {
    Shell login = shell("Login");
    Combo alias = find(login, Combo.class, null);
    Text passphrase = find(login, Text.class, null);
    Button signIn = find(login, Button.class, "S&ign In");

    // An empty address and an empty passphrase each give their own Error text; the second check
    // goes through the File menu item instead of the button.
    ui(() -> { alias.setText(""); passphrase.setText("x"); return null; });
    assertTrue(errorAfter(() -> click(signIn)).contains("complete email address"));
    ui(() -> { alias.setText("alice@example.com"); passphrase.setText(""); return null; });
    assertTrue(errorAfter(() -> click(item(login, "&File", "S&ign In"))).contains("enter a passphrase"));

    ui(() -> { passphrase.setText("wrong"); return null; });
    // A wrong passphrase fails while the secret key is being unlocked, which HushEngine reports as
    // Wrong passphrase.
    assertTrue(errorAfter(() -> click(signIn)).contains("Wrong passphrase"));
    // HushEngine enables the button again only on failure; waiting for it keeps the next click
    // from landing on a still-disabled button.
    waitFor(signIn::getEnabled);
    ui(() -> { alias.setText("dave@example.com"); passphrase.setText("x"); return null; });
    // fetchKey turns a missing key on the key service into FileNotFoundException, hence the
    // Unknown email address text.
    assertTrue(errorAfter(() -> click(signIn)).contains("Unknown email address"));
    waitFor(signIn::getEnabled);
    // the login window's own signIn does what the button does
    ui(() -> { alias.setText("alice@example.com"); passphrase.setText("wrong"); return null; });
    assertTrue(errorAfter(() -> ui(() -> { Messenger.getInstance().getLoginWindow().signIn(); return null; })).contains("Wrong passphrase"));
    waitFor(signIn::getEnabled);
  }

  @Test
  public void job03SignIn() throws Exception
  {
    Shell login = shell("Login");
    Combo alias = find(login, Combo.class, null);
    Text passphrase = find(login, Text.class, null);
    // Tab in the address field moves on to the passphrase
    ui(() -> { alias.setFocus(); alias.traverse(SWT.TRAVERSE_TAB_NEXT); return null; });
    assertTrue(ui(passphrase::isFocusControl));
    ui(() -> { alias.setText("alice@example.com"); passphrase.setText("alice-passphrase"); return null; });
    click(find(login, Button.class, "S&ign In"));
    // The contacts window is titled with the address in brackets; finding it shows the sign-in
    // reached buildContactsWindow.
    shell("[alice@example.com]");
    waitFor(() -> Messenger.getInstance().getConnected() && "Online".equals(Messenger.getInstance().getStatus()));
    // authenticate closes the login window in the same UI task that builds the contacts window, so
    // it is gone by the time the connection is up.
    assertTrue(login.isDisposed());
    Properties history = load(new File("login.properties"));
    // Signing in as alice makes her the last address and turns bob's earlier mark into true.
    assertEquals("last", history.getProperty("alice@example.com"));
    assertEquals("true", history.getProperty("bob@example.com"));
  }

  @Test
  public void job04AddContactAndAuthorize() throws Exception
  {
    // bob signs in for real on the server, so the requests below travel both ways through it.
    bob = new Contact("bob@example.com", "bob-passphrase");
    // bob denies the first request: alice's list drops him
    addContact("bob@example.com");
    bob.waitFor(JabberPresenceMessage.class, p -> "subscribe".equals(p.getType()));
    // Until bob answers, alice's tree shows him with the (Pending) mark.
    waitFor(() -> tree().contains("(Pending) bob@example.com,"));
    bob.session.getPresenceService().denySubscription(Contact.jid("alice@example.com"));
    // Both presence groups end up empty once the refusal arrives, which the tree helper prints as
    // the final two lines.
    waitFor(() -> tree().endsWith("Online:\nOffline:\n"));

    // he accepts the second
    bob.received.clear();
    // received was cleared just before this, so the next waitFor can only match the second
    // request, not the first one.
    addContact("bob@example.com");
    bob.waitFor(JabberPresenceMessage.class, p -> "subscribe".equals(p.getType()));
    bob.session.getPresenceService().acceptSubscription(Contact.jid("alice@example.com"));
    waitFor(() -> tree().contains("Online: bob@example.com,"));

    // bob asks alice in turn: Deny answers unsubscribed, Accept subscribed
    bob.session.getPresenceService().subscribe(Contact.jid("alice@example.com"));
    // bob's subscribe makes alice's messenger open the Authorize Contact dialog; Deny sends
    // unsubscribed through ListenerAuthorizeContactButton.
    click(find(shell("Authorize Contact"), Button.class, "&Deny"));
    bob.waitFor(JabberPresenceMessage.class, p -> "unsubscribed".equals(p.getType()));
    bob.session.getPresenceService().subscribe(Contact.jid("alice@example.com"));
    // A second request opens the dialog again, and Accept answers it with subscribed.
    click(find(shell("Authorize Contact"), Button.class, "&Accept"));
    bob.waitFor(JabberPresenceMessage.class, p -> "subscribed".equals(p.getType()));
  }

  @Test
  public void job05ContactListStatesAndGroups() throws Exception
  {
    // The dnd and xa show states appear in alice's tree as busy and away, still under Online.
    bob.session.getPresenceService().setToAvailable("dnd", "dnd", false);
    waitFor(() -> tree().contains("Online: (busy) bob@example.com,"));
    bob.session.getPresenceService().setToAvailable("xa", "xa", false);
    waitFor(() -> tree().contains("Online: (away) bob@example.com,"));
    bob.session.disconnect();
    // A disconnect moves bob under Offline with an (offline) mark.
    waitFor(() -> tree().contains("Offline: (offline) bob@example.com,"));

    // a group's state is remembered and kept when the tree is built again
    Tree contactTree = Messenger.getInstance().getTree();
    // Index 2 is the Offline group, after the mail group at 0 and Online at 1; the item is read
    // before the rebuild replaces it.
    TreeItem offline = ui(() -> contactTree.getItem(2));
    ui(() -> {
      Event expand = new Event();
      expand.item = offline;
      // The Expand event is sent by hand because setExpanded notifies no listener, and the tree's
      // Expand listener is what stores contacts_offline_expanded.
      contactTree.notifyListeners(SWT.Expand, expand);
      // buildContacts replaces the tree's items, so the old Offline item is disposed and the new
      // one must take its expanded state from the preference.
      Messenger.getInstance().buildContacts();
      return null;
    });
    assertEquals("true", Messenger.getInstance().getPreference("contacts_offline_expanded"));
    waitFor(offline::isDisposed);
    assertTrue(ui(() -> contactTree.getItem(2).getExpanded()));
  }

  @Test
  public void job06OwnPresence() throws Exception
  {
    // A new session replaces the one bob closed in job05.
    bob = new Contact("bob@example.com", "bob-passphrase");
    Combo presence = Messenger.getInstance().getPresenceCombo();
    // setText alone sends no Selection event, so the listener is notified by hand; Busy reaches
    // bob as the dnd show state.
    ui(() -> { presence.setText("Busy"); presence.notifyListeners(SWT.Selection, new Event()); return null; });
    bob.waitFor(JabberPresenceMessage.class, p -> "dnd".equals(p.getShowState()));

    // The combo must follow the connection: Offline after Disconnect, Online after Connect.
    click(item(contacts(), "&File", "&Disconnect"));
    waitFor(() -> !Messenger.getInstance().getConnected() && "Offline".equals(presence.getText()));
    click(item(contacts(), "&File", "&Connect"));
    waitFor(() -> Messenger.getInstance().getConnected() && "Online".equals(presence.getText()));
  }

  @Test
  public void job07Chat() throws Exception
  {
    // right-click > Send Message opens the chat window, where bob's message arrives
    waitFor(() -> tree().contains("Online: bob@example.com,"));
    Tree contactTree = Messenger.getInstance().getTree();
    // Group 1 is Online, and its first child is bob, the only contact there.
    ui(() -> { contactTree.setSelection(contactTree.getItem(1).getItem(0)); return null; });
    // Send Message reads this selection through getSelectedContact and opens bob's chat window,
    // titled with his address.
    click(item(ui(contactTree::getMenu), "Send Message"));
    Shell chat = shell("bob@example.com");
    // the Send button's label is drawn: the shell holds the upper and lower canvases, the lower one the send canvas
    Canvas send = ui(() -> (Canvas) ((Composite) ((Composite) chat.getChildren()[1]).getChildren()[0]).getChildren()[0]);
    // The canvas is printed into an image; any pixel not in the SENDBUTTON colour shows something
    // was drawn over the background.
    assertTrue(ui(() -> {
      Image shot = new Image(display, send.getSize().x, send.getSize().y);
      GC gc = new GC(shot);
      send.print(gc);
      gc.dispose();
      ImageData pixels = shot.getImageData();
      // The image is disposed before the scan; the ImageData copy stays readable after that.
      shot.dispose();
      for (int x = 0; x < pixels.width; x++)
        for (int y = 0; y < pixels.height; y++)
          if (!pixels.palette.getRGB(pixels.getPixel(x, y)).equals(Messenger.SENDBUTTON.getRGB()))
            return true;
      return false;
    }));
    // the prompt's focus clears the alert that a new window starts with; bob's message raises it
    StyledText input = ui(() -> promptOf(chat));
    ui(() -> { input.notifyListeners(SWT.FocusIn, new Event()); return null; });
    waitFor(() -> chat.getImage() == Messenger.ICON);
    // alice's own engine encrypts to her public key, so the text bob sends is one her secret key
    // can decrypt, and bob needs no PGP code.
    String cipher = Messenger.getInstance().hushEngine.encrypt("alice@example.com", "Hello alice, see http://localhost:8180/");
    bob.session.getChatService().sendPrivateMessage(Contact.jid("alice@example.com"), cipher, false);
    StyledText text = find(chat, StyledText.class, null);
    // The history shows the sender's name, a newline and the decrypted text.
    waitFor(() -> text.getText().contains("bob:\nHello alice, see http://localhost:8180/"));
    int link = ui(() -> text.getText().indexOf("http://"));
    // The link in the message is styled in the URLTEXT colour from its first character.
    assertEquals(Messenger.URLTEXT, ui(() -> text.getStyleRangeAtOffset(link).foreground));
    // The incoming message turns the window image to ICONALERT, the state that the FocusIn above
    // cleared.
    waitFor(() -> chat.getImage() == Messenger.ICONALERT);

    // alice answers with Enter: bob gets it encrypted
    ui(() -> { input.setText("Hi bob"); key(input, SWT.CR); return null; });
    JabberChatMessage answer = bob.waitFor(JabberChatMessage.class, m -> m.getBody() != null);
    // bob sees only the armoured PGP block, never the plain text alice typed.
    assertTrue(answer.getBody().startsWith("-----BEGIN PGP MESSAGE-----"));
    assertFalse(answer.getBody().contains("Hi bob"));
    // alice's own line appears in plain text after sending.
    waitFor(() -> text.getText().contains("alice:\nHi bob"));
    // a letter typed in the history goes to the prompt
    ui(() -> { key(text, 'x'); return null; });
    // The prompt was empty after the Enter send, so it holds exactly the one letter forwarded from
    // the history field.
    assertEquals("x", ui(input::getText));

    // Esc closes; a message kept while alice was away shows its time
    ui(() -> { key(input, SWT.ESC); return null; });
    assertTrue(chat.isDisposed());
    click(item(contacts(), "&File", "&Disconnect"));
    waitFor(() -> !Messenger.getInstance().getConnected());
    bob.session.getChatService().sendPrivateMessage(Contact.jid("alice@example.com"),
        Messenger.getInstance().hushEngine.encrypt("alice@example.com", "Are you there?"), false);
    // The half-second pause lets the server hold the message before alice reconnects.
    Thread.sleep(500);
    click(item(contacts(), "&File", "&Connect"));
    // With the old window closed, the kept message opens a new chat window for bob.
    StyledText late = find(shell("bob@example.com"), StyledText.class, null);
    // (?s) lets .* cross the newlines of the history; the bracketed part is the time that marks a
    // kept message.
    waitFor(() -> late.getText().matches("(?s).*\\[.+\\] bob:\nAre you there\\?.*"));
  }

  @Test
  public void job08AddContactWhoHasNotUsedTheMessenger() throws Exception
  {
    // no account: the error code's message, and the subscription is undone
    addContact("dave@example.com");
    // The registration service's refusal appears in a dialog titled with the address, holding the
    // message ErrorCodes gives for its code.
    Shell refused = shell("Add Contact - dave@example.com");
    assertTrue(labels(refused).contains("does not belong to a secure email account"));
    ui(() -> { refused.close(); return null; });
    waitFor(() -> !tree().contains("dave@example.com"));
    // and on the server: not back after signing in again
    click(item(contacts(), "&File", "&Disconnect"));
    waitFor(() -> !Messenger.getInstance().getConnected());
    click(item(contacts(), "&File", "&Connect"));
    // Waiting for bob under Online makes sure the roster has been rebuilt before dave's absence is
    // checked.
    waitFor(() -> tree().contains("Online: bob@example.com,"));
    assertFalse(tree().contains("dave@example.com"));

    // a mail account: registered, subscribed, and notified on Yes
    addContact("carol@example.com");
    // Yes sends the notice mail; the mailbox folder under the test data directory gets one file
    // per mail.
    click(find(shell("Notify Contact"), Button.class, "&Yes"));
    File mailbox = new File(data, "mail/carol@example.com");
    // mailbox.list() is null until the folder exists, so both conditions are needed.
    waitFor(() -> mailbox.list() != null && mailbox.list().length == 1);
    String mail = new String(Files.readAllBytes(mailbox.listFiles()[0].toPath()));
    assertTrue(mail.contains("alice@example.com has added you to their contacts"));
    // carol has not answered, so she stays Pending.
    waitFor(() -> tree().contains("(Pending) carol@example.com,"));
  }

  @Test
  public void job09NewMail() throws Exception
  {
    // The expected count of 2 assumes one unread mail was already in alice's folder before this
    // file.
    Files.write(new File(data, "mail/alice@example.com/fish.txt").toPath(),
        "From: Bob <bob@example.com>\nSubject: Fish & chips\n\nTonight?\n".getBytes());
    // The mail group comes first in the tree; its title carries the count and its children the
    // sender and subject of the newest mail.
    waitFor(() -> tree().startsWith("You have 2 new email message(s).: Most recent message, From: Bob <bob@example.com>, Subject: Fish & chips,"));
    TrayItem tray = ui(() -> display.getSystemTray().getItem(0));
    // The tray tooltip shows the same unread count.
    waitFor(() -> tray.getToolTipText().contains("Unread Email: 2"));
  }

  @Test
  public void job10Preferences() throws Exception
  {
    click(item(contacts(), "&Options", "&Preferences"));
    Shell preferences = shell("Preferences");
    Tree pages = find(preferences, Tree.class, null);
    ui(() -> {
      Event mouseUp = new Event();
      // The point 2 pixels inside the second page's bounds is what ListenerTreeMouseUp looks up
      // with getItem(Point).
      mouseUp.x = pages.getItem(1).getBounds().x + 2;
      mouseUp.y = pages.getItem(1).getBounds().y + 2;
      pages.notifyListeners(SWT.MouseUp, mouseUp);
      return null;
    });
    Button focus = find(preferences, Button.class, "Focus on new chat");
    // The page holding the checkbox is three parents up; it must be visible after the click.
    assertTrue(ui(() -> focus.getParent().getParent().getParent().isVisible()));
    ui(() -> { focus.setSelection(true); return null; });
    click(find(preferences, Button.class, "Ok"));
    // Ok writes the preferences file at once, before the program exits.
    assertEquals("true", load(new File("preferences.properties")).getProperty("chat_event_message_focus"));

    click(item(contacts(), "&Options", "&Preferences"));
    Shell again = shell("Preferences");
    ui(() -> { find(again, Button.class, "Focus on new chat").setSelection(false); return null; });
    // Cancel keeps the stored true even though the box was cleared.
    click(find(again, Button.class, "Cancel"));
    assertEquals("true", Messenger.getInstance().getPreference("chat_event_message_focus"));
  }

  @Test
  public void job11About() throws Exception
  {
    click(item(contacts(), "&Help", "&About"));
    Shell about = shell("About");
    assertTrue(labels(about).contains("Version: " + Messenger.VERSION));
    click(find(about, Button.class, "&OK"));
    assertTrue(about.isDisposed());
  }

  @Test
  public void job12TrayShowsAndHides() throws Exception
  {
    TrayItem tray = ui(() -> display.getSystemTray().getItem(0));
    // The tooltip starts with the signed-in address and the status.
    assertTrue(ui(tray::getToolTipText).startsWith("alice@example.com: Online"));
    // One click on the tray icon hides the contacts window, and the next shows it again.
    click(tray);
    assertFalse(ui(contacts()::isVisible));
    click(tray);
    assertTrue(ui(contacts()::isVisible));
  }

  @Test
  public void job13RemoveContact() throws Exception
  {
    click(item(contacts(), "&Contacts", "&Remove Contact"));
    Shell remove = shell("Remove Contact");
    ui(() -> { find(remove, Text.class, null).setText("bob@example.com"); return null; });
    // The Remove dialog's button works like the context menu below: it unsubscribes, then drops
    // the contact from the roster.
    click(find(remove, Button.class, "&Remove"));
    waitFor(() -> !tree().contains(" bob@example.com,"));

    // right-click > Remove Contact on the pending one
    Tree contactTree = Messenger.getInstance().getTree();
    ui(() -> {
      // carol is in group 2 with the (Pending) mark before her address, hence the endsWith.
      for (TreeItem item : contactTree.getItem(2).getItems())
        if (item.getText().endsWith("carol@example.com"))
          contactTree.setSelection(item);
      return null;
    });
    // getSelectedContact keeps the text after ") ", so the pending mark does not reach the JID.
    click(item(ui(contactTree::getMenu), "Remove Contact"));
    waitFor(() -> !tree().contains("carol@example.com"));

    // bob removing alice drops him from her list too, though his unavailable presence follows
    bob.received.clear();
    addContact("bob@example.com");
    bob.waitFor(JabberPresenceMessage.class, p -> "subscribe".equals(p.getType()));
    bob.session.getPresenceService().acceptSubscription(Contact.jid("alice@example.com"));
    waitFor(() -> tree().contains("Online: bob@example.com,"));
    bob.session.getRosterService().removeFromRoster(Contact.jid("alice@example.com"), true);
    waitFor(() -> !tree().contains(" bob@example.com,"));
    // The half-second wait gives the late unavailable presence time to arrive before the final
    // check.
    Thread.sleep(500);
    assertFalse(tree().contains(" bob@example.com,"));
  }

  @Test
  public void job14ExitSaves() throws Exception
  {
    // A security manager that allows everything but exit turns System.exit into an exception, so
    // the exit can be checked without ending the test run.
    System.setSecurityManager(new SecurityManager()
    {
      public void checkPermission(Permission permission)
      {
      }

      public void checkExit(int status)
      {
        throw new SecurityException("exit " + status);
      }
    });
    MenuItem exitItem = item(contacts(), "&File", "&Exit");
    boolean[] expanded = new boolean[1];
    try
    {
      // the mail group turned by hand, which no listener sees: exit saves the state it finds
      ui(() -> {
        TreeItem mail = Messenger.getInstance().getTree().getItem(0);
        // The mail group is flipped from whatever state it had, so the saved value is known
        // whichever way earlier jobs left it.
        expanded[0] = !mail.getExpanded();
        mail.setExpanded(expanded[0]);
        // The Exit item fires inside the same UI task, so the exception from exit surfaces out of
        // that task.
        exitItem.notifyListeners(SWT.Selection, new Event());
        return null;
      });
      fail("no exit");
    }
    catch (RuntimeException exit)
    {
      // The exit status must be 0; the SecurityException reaches here as the cause of the
      // RuntimeException caught.
      assertTrue(String.valueOf(exit.getCause()).contains("exit 0"));
    }
    finally
    {
      // Removed in finally so that later code in the same JVM can exit normally.
      System.setSecurityManager(null);
    }
    Properties saved = load(new File("preferences.properties"));
    assertNotNull(saved.getProperty("contactsWindow.width"));
    // The saved group state must equal the one set by hand, which no Expand listener reported.
    assertEquals(String.valueOf(expanded[0]), saved.getProperty("contacts_newmail_expanded"));
  }

  /**
   * collect keeps the first StyledText in slot 0 and the last in slot 1; with the history before
   * the prompt, this returns the prompt.
   */
  static StyledText promptOf(Shell chat)
  {
    StyledText[] texts = new StyledText[2];
    collect(chat, texts);
    return texts[1];
  }

  static void collect(org.eclipse.swt.widgets.Composite parent, StyledText[] texts)
  {
    for (org.eclipse.swt.widgets.Control control : parent.getChildren())
    {
      // Depth-first over the children in order; a third StyledText would overwrite slot 1.
      if (control instanceof StyledText)
        texts[texts[0] == null ? 0 : 1] = (StyledText) control;
      else if (control instanceof org.eclipse.swt.widgets.Composite)
        collect((org.eclipse.swt.widgets.Composite) control, texts);
    }
  }

  static void key(StyledText text, char character)
  {
    Event key = new Event();
    key.character = character;
    // keyCode is set to the character too, so a listener that checks either field sees the key,
    // e.g. SWT.CR for Enter or SWT.ESC for Esc.
    key.keyCode = character;
    // The event goes straight to the listeners with no native key press, so this must run on the
    // display thread.
    text.notifyListeners(SWT.KeyDown, key);
  }
}
