/*
 * Dispatches each incoming Jabber message by type. Roster updates fill or prune Messenger's
 * roster. Presence messages update contact states or start the authorize and registration flows.
 * Chat messages are handed to a ThreadProcessMessage. Everything is ignored while Messenger's
 * connected flag is false; ListenerMessengerConnection sets that flag once the connection is
 * established. Slow or UI work leaves this callback: subscribe requests open a dialog via
 * syncExec, "not found" unsubscriptions start a ThreadRegistration, and each chat message is
 * decrypted on its own thread. Any exception is logged and swallowed, so one bad message cannot
 * stop the listener.
 */
package com.privimex.messenger;

import com.echomine.jabber.JabberChatMessage;
import com.echomine.jabber.JabberMessageEvent;
import com.echomine.jabber.JabberMessageListener;
import com.echomine.jabber.JabberPresenceMessage;
import com.echomine.jabber.msg.DelayXMessage;
import com.echomine.jabber.msg.RosterIQMessage;
import com.echomine.jabber.msg.RosterItem;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ListenerMessengerMessage implements JabberMessageListener
{
  public void messageReceived(JabberMessageEvent p_messageEvent)
  {
    try
    {
      Messenger.getInstance().debug("message received");

      Messenger messenger = Messenger.getInstance();

      if (!messenger.getConnected())
      {
        messenger.debug(
            "Error: receiving messages from server, but connected flag is not set");
        return;
      }

      // 12: roster IQ message
      if (p_messageEvent.getMessageType() == 12)
      {
        RosterIQMessage roster = (RosterIQMessage) p_messageEvent.getMessage();

        List rosterItems = roster.getRosterItems();

        Iterator items = rosterItems.iterator();
        while (items.hasNext())
        {
          RosterItem item = (RosterItem) items.next();
          Messenger.getInstance().debug("[Roster Contact] " + item);

          // Holds the username and the host of the item's JID; only the username is used below.
          String[] username =
              {
              item.getJID().getUsername(),
              item.getJID().getHost()};
          // Items whose JID has no username part, such as a host-only JID, are skipped entirely.
          if (username[0] != null)
          {
            // With no pending ask, the subscription state is settled and maps straight to a roster
            // entry. With an ask pending, the item is recorded only when the subscription is
            // "none" and the ask is "subscribe", which is a request not yet answered.
            if (item.getAsk() == null)
            {
              /*
               * Process data about the items.
               *
               * If subscription type = "from" then the other user
               * is subscribed to my presence, but I am not subscribed
               * to theirs.
               */

              if (item.getSubscription().equals("from"))
              {
                messenger.addRoster(username[0], "from");
              }
              else if (item.getSubscription().equals("both"))
              {
                messenger.addRoster(username[0], "both");
              }
              else if (item.getSubscription().equals("to"))
              {
                messenger.addRoster(username[0], "to");
              }
              else if (item.getSubscription().equals("remove"))
              {
                // "remove" drops the user from both the roster and the contact list. Any other
                // settled value, such as "none", leaves them unchanged.
                messenger.removeRoster(username[0]);
                messenger.removeContact(username[0]);
              }
            }
            else
            {
              if (item.getSubscription().equals("none")
                  && item.getAsk().equals("subscribe"))
              {
                messenger.addRoster(username[0], "subscribe");
              }
            }
          }
        }
      }
      // 2: presence message
      else if (p_messageEvent.getMessageType() == 2)
      {
        final JabberPresenceMessage message = (JabberPresenceMessage)
                                              p_messageEvent.getMessage();

        DelayXMessage delayMessage = message.getDelayMessage();
        Date messageTime = null;
        String timestamp = null;

        // A delay element marks stored presence and supplies its own local time; without it, the
        // arrival time is used. The time only feeds the debug log.
        if (delayMessage == null || delayMessage.getTimeInLocal() == null)
          messageTime = new Date();
        else
          messageTime = delayMessage.getTimeInLocal();

        timestamp = messageTime.toString();

        Messenger.getInstance().debug(
            "[Presence Listener (" + timestamp + ")] " +
            " from: " + message.getFrom() +
            " to: " + message.getTo() +
            " type: " + message.getType() +
            " state: " + message.getShowState() +
            " status: " + message.getStatus());

        String user = message.getFrom().getUsername();

        // A missing type counts as available. Show states map as follows: none gives online,
        // "away" gives idle, "xa" gives away and "dnd" gives busy. Any other value, for example
        // "chat", keeps the default "online".
        if (message.getType() == null || message.getType().equals("available"))
        {
          if (user != null)
          {
            String state = "online"; //by default

            if (message.getShowState() == null)
              state = "online";
            else if (message.getShowState().equals("away"))
              state = "idle";
            else if (message.getShowState().equals("xa"))
              state = "away";
            else if (message.getShowState().equals("dnd"))
              state = "busy";

            messenger.addContact(user, state);
          }
        }
        else if (message.getType().equals("unavailable"))
        {
          if (user != null)
          {
            messenger.addContact(user, "offline");
          }
        }
        else if (message.getType().equals("subscribe"))
        {
          // syncExec makes this listener wait until the authorize dialog has been built on the UI
          // thread.
          Messenger.getInstance().getDisplay().syncExec(
              new Runnable()
              {
                public void run()
                {
                  new WindowAuthorizeContact(message);
                }
              });
        }
        else if (message.getType().equals("unsubscribed"))
        {
          // The comparison lower-cases the status, so "Not Found" also starts the registration
          // thread.
          if (message.getStatus() != null
              && message.getStatus().toLowerCase().equals("not found"))
          {
            (new ThreadRegistration(message)).start();
          }
          else
          {
            try
            {
              Messenger.getInstance().debug(
                  "session.getPresenceService().unsubscribe(" +
                  message.getFrom() + ");");
              // If unsubscribe throws, the local roster and contact removal below is skipped and
              // only the stack trace is logged.
              messenger.getJabberSession().getPresenceService().unsubscribe(
                  message.getFrom());
              messenger.removeRoster(user);
              messenger.removeContact(user);
            }
            catch (Exception ex)
            {
              Messenger.logStackTrace(ex);
            }
          }
        }
      }
      // 3: chat message
      else if (p_messageEvent.getMessageType() == 3)
      {
        JabberChatMessage chatMessage = (JabberChatMessage) p_messageEvent.getMessage();

        // Only "chat" and "normal" types are processed; others such as "groupchat" or "error" are
        // dropped. Each message gets its own thread so decryption cannot block this listener.
        if (chatMessage.getType().equals("chat") || chatMessage.getType().equals("normal") )
          (new ThreadProcessMessage(chatMessage)).start();
      }
    }
    catch (Exception ex)
    {
      Messenger.logStackTrace(ex);
      ex.printStackTrace();
    }
  }

}
