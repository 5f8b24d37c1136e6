/*
 * Stand-in for the messenger service's Jabber server (not available), started by
 * ServiceStandIn.
 */
package standin;

import com.echomine.jabber.JabberSession;
import com.privimex.messenger.util.HushUsername;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;

/**
 * Serves jabber:client streams over SSL: legacy jabber:iq:auth against the accounts, rosters with
 * subscriptions none / to / from / both and ask="subscribe", presence to subscribers,
 * subscription requests and answers, and chat messages, kept with a jabber:x:delay stamp while
 * the contact is offline. Every JID is user@localhost. All state is in memory and changes under
 * the server's lock.
 */
public class JabberServer
{
  private static final String DOMAIN = "localhost";
  private static final Namespace AUTH = Namespace.getNamespace("jabber:iq:auth");
  private static final Namespace ROSTER = Namespace.getNamespace("jabber:iq:roster");

  private Accounts accounts;
  /**
   * user -> (contact -> Item).
   */
  private Hashtable rosters = new Hashtable();
  /**
   * user -> Vector of the users whose requests to subscribe to user have no answer yet.
   */
  private Hashtable requests = new Hashtable();
  /**
   * user -> Vector of messages kept while user was offline.
   */
  private Hashtable stored = new Hashtable();
  /**
   * user -> Vector of the signed-in Clients of user.
   */
  private Hashtable sessions = new Hashtable();
  private int lastId;

  /**
   * A roster item: whether the user sees the contact's presence (to), the contact sees the
   * user's (from), and whether the user's request waits for an answer (ask).
   */
  private static class Item
  {
    boolean to;
    boolean from;
    boolean ask;

    String subscription()
    {
      return to ? (from ? "both" : "to") : (from ? "from" : "none");
    }
  }

  public JabberServer(Accounts accounts)
  {
    this.accounts = accounts;
  }

  /**
   * Listens on localhost with the key and certificate of the PKCS12 keystore; the accept thread
   * is a daemon.
   */
  public void start(int port, File keystore, String keystorePassword) throws IOException
  {
    final ServerSocket server;
    try
    {
      KeyStore keys = KeyStore.getInstance("PKCS12");
      FileInputStream in = new FileInputStream(keystore);
      keys.load(in, keystorePassword.toCharArray());
      in.close();
      KeyManagerFactory factory = KeyManagerFactory.getInstance(
          KeyManagerFactory.getDefaultAlgorithm());
      factory.init(keys, keystorePassword.toCharArray());
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(factory.getKeyManagers(), null, null);
      server = ssl.getServerSocketFactory().createServerSocket(port, 50,
          InetAddress.getLoopbackAddress());
    }
    catch (GeneralSecurityException ex)
    {
      throw new IOException("cannot use keystore " + keystore + ": " + ex);
    }
    Thread accept = new Thread("JabberServer accept")
    {
      public void run()
      {
        try
        {
          while (true)
            new Client(server.accept()).start();
        }
        catch (IOException ex)
        {
          ex.printStackTrace();
        }
      }
    };
    accept.setDaemon(true);
    accept.start();
  }

  /**
   * One client connection, on a thread of its own.
   */
  private class Client extends Thread
  {
    private Socket socket;
    private Writer out;
    /**
     * Username and full JID once signed in.
     */
    private String user;
    private String jid;
    /**
     * The last available presence, null while not available.
     */
    private Element presence;

    Client(Socket socket)
    {
      this.socket = socket;
      setDaemon(true);
    }

    public void run()
    {
      try
      {
        XMLStreamReader in = XMLInputFactory.newInstance().createXMLStreamReader(
            socket.getInputStream());
        in.nextTag();
        out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        write("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
            + " xmlns:stream='http://etherx.jabber.org/streams' id='" + getName() + "' from='"
            + DOMAIN + "'>");
        Element stanza;
        while ((stanza = JabberSession.readStanza(in)) != null)
        {
          synchronized (JabberServer.this)
          {
            handle(stanza);
          }
        }
        write("</stream:stream>");
      }
      catch (IOException | XMLStreamException ex)
      {
        // the client went away
      }
      finally
      {
        synchronized (JabberServer.this)
        {
          signOff();
        }
        try
        {
          socket.close();
        }
        catch (IOException ex)
        {
          // closing anyway
        }
      }
    }

    synchronized void write(String xml) throws IOException
    {
      out.write(xml);
      out.flush();
    }

    void send(Element stanza)
    {
      try
      {
        write(new XMLOutputter().outputString(stanza));
      }
      catch (IOException ex)
      {
        // the reader of this connection notices the end
      }
    }

    private void handle(Element stanza)
    {
      String type = stanza.getAttributeValue("type");
      if (stanza.getName().equals("iq"))
        iq(stanza, type);
      else if (user == null)
        return;
      else if (stanza.getName().equals("presence") && stanza.getAttribute("to") == null
          && (type == null || type.equals("unavailable")))
        available(stanza, type == null);
      else if (stanza.getName().equals("presence") && type != null)
        subscription(type, node(stanza.getAttributeValue("to")));
      else if (stanza.getName().equals("message"))
        message(stanza);
    }

    private void iq(Element iq, String type)
    {
      if (!"get".equals(type) && !"set".equals(type))
        return;
      List children = iq.getChildren();
      Element query = children.isEmpty() ? null : (Element) children.get(0);
      Namespace namespace = query == null ? Namespace.NO_NAMESPACE : query.getNamespace();
      Element reply = new Element("iq");
      reply.setAttribute("id", iq.getAttributeValue("id", ""));
      reply.setAttribute("type", "result");

      if (namespace.equals(AUTH) && type.equals("set") && user == null)
      {
        String username = query.getChildText("username", AUTH);
        if (accounts.checkPassword(username, query.getChildText("password", AUTH)))
        {
          String resource = query.getChildText("resource", AUTH);
          user = HushUsername.fromEmail(accounts.emailOf(username));
          jid = user + "@" + DOMAIN + "/" + (resource == null ? "" : resource);
          accounts.addMessengerUser(user);
          list(sessions, user).add(this);
        }
        else
          reply = error(reply, "401", "Unauthorized");
      }
      else if (namespace.equals(ROSTER) && type.equals("get") && user != null)
      {
        Element result = new Element("query", ROSTER);
        Hashtable roster = roster(user);
        Enumeration contacts = roster.keys();
        while (contacts.hasMoreElements())
        {
          String contact = (String) contacts.nextElement();
          result.addContent(item(contact, (Item) roster.get(contact)));
        }
        reply.addContent(result);
      }
      else if (namespace.equals(ROSTER) && type.equals("set") && user != null)
      {
        Iterator items = query.getChildren("item", ROSTER).iterator();
        while (items.hasNext())
        {
          Element item = (Element) items.next();
          String contact = node(item.getAttributeValue("jid"));
          if (contact != null && "remove".equals(item.getAttributeValue("subscription")))
          {
            // removing a contact ends the subscriptions both ways
            unsubscribe(user, contact);
            unsubscribed(user, contact);
            roster(user).remove(contact);
            push(user, contact, null);
          }
        }
      }
      else
        reply = error(reply, user == null ? "401" : "501",
            user == null ? "Unauthorized" : "Not Implemented");
      send(reply);
    }

    /**
     * Stores and sends the presence to the subscribers; the first available presence also
     * brings the contacts' presences, the waiting requests and the kept messages.
     */
    private void available(Element stanza, boolean available)
    {
      boolean initial = presence == null && available;
      presence = available ? (Element) stanza.clone() : null;
      broadcast(stanza);
      if (!initial)
        return;

      Hashtable roster = roster(user);
      Enumeration contacts = roster.keys();
      while (contacts.hasMoreElements())
      {
        String contact = (String) contacts.nextElement();
        if (((Item) roster.get(contact)).to)
          sendPresences(contact, user);
      }
      Iterator requesters = list(requests, user).iterator();
      while (requesters.hasNext())
        send(presence("subscribe", (String) requesters.next()));
      Iterator messages = list(stored, user).iterator();
      while (messages.hasNext())
        send((Element) messages.next());
      stored.remove(user);
    }

    /**
     * Sends a presence of this client to the users subscribed to its user.
     */
    private void broadcast(Element stanza)
    {
      Hashtable roster = roster(user);
      Enumeration contacts = roster.keys();
      while (contacts.hasMoreElements())
      {
        String contact = (String) contacts.nextElement();
        if (((Item) roster.get(contact)).from)
        {
          Element copy = (Element) stanza.clone();
          copy.setAttribute("from", jid);
          copy.setAttribute("to", contact + "@" + DOMAIN);
          sendTo(contact, copy);
        }
      }
    }

    private void subscription(String type, String contact)
    {
      if (contact == null)
        return;
      if (type.equals("subscribe") && !accounts.isMessengerUser(contact))
      {
        // the request is kept as a pending item, as for a messenger user, before the answer
        Item item = item(user, contact);
        item.ask = true;
        push(user, contact, item);
        Element notFound = presence("unsubscribed", contact);
        notFound.addContent(new Element("status").setText("not found"));
        send(notFound);
      }
      else if (type.equals("subscribe"))
        subscribe(user, contact);
      else if (type.equals("subscribed"))
        subscribed(user, contact);
      else if (type.equals("unsubscribe"))
        unsubscribe(user, contact);
      else if (type.equals("unsubscribed"))
        unsubscribed(user, contact);
    }

    private void message(Element stanza)
    {
      String contact = node(stanza.getAttributeValue("to"));
      if (contact == null)
        return;
      Element message = (Element) stanza.clone();
      message.setAttribute("from", jid);
      if (!list(sessions, contact).isEmpty())
        sendTo(contact, message);
      else if (accounts.isMessengerUser(contact))
      {
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
        stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
        Element delay = new Element("x", "jabber:x:delay");
        delay.setAttribute("stamp", stamp.format(new Date()));
        list(stored, contact).add(message.addContent(delay));
      }
    }

    private void signOff()
    {
      if (user == null)
        return;
      list(sessions, user).remove(this);
      if (presence != null)
        broadcast(new Element("presence").setAttribute("type", "unavailable"));
      presence = null;
    }
  }

  /**
   * user asks to see contact's presence; the request waits for contact's answer, and goes to the
   * available clients of contact now, and to every new one until answered.
   */
  private void subscribe(String user, String contact)
  {
    Item item = item(user, contact);
    if (!item.to)
    {
      item.ask = true;
      if (!list(requests, contact).contains(user))
        list(requests, contact).add(user);
      Iterator clients = list(sessions, contact).iterator();
      while (clients.hasNext())
      {
        Client client = (Client) clients.next();
        if (client.presence != null)
          client.send(presence("subscribe", user));
      }
    }
    push(user, contact, item);
  }

  /**
   * user accepts contact's request.
   */
  private void subscribed(String user, String contact)
  {
    if (!list(requests, user).remove(contact))
      return;
    Item mine = item(user, contact);
    mine.from = true;
    push(user, contact, mine);
    Item theirs = item(contact, user);
    theirs.to = true;
    theirs.ask = false;
    push(contact, user, theirs);
    sendTo(contact, presence("subscribed", user));
    sendPresences(user, contact);
  }

  /**
   * user stops seeing contact's presence, or takes back the request.
   */
  private void unsubscribe(String user, String contact)
  {
    Item mine = (Item) roster(user).get(contact);
    boolean requested = list(requests, contact).remove(user);
    if (!requested && (mine == null || !mine.to && !mine.ask))
      return;
    if (mine != null)
    {
      mine.to = false;
      mine.ask = false;
      push(user, contact, mine);
    }
    Item theirs = (Item) roster(contact).get(user);
    if (theirs != null && theirs.from)
    {
      theirs.from = false;
      push(contact, user, theirs);
    }
    sendTo(contact, presence("unsubscribe", user));
    sendUnavailable(contact, user);
  }

  /**
   * user refuses contact's request, or ends contact's subscription.
   */
  private void unsubscribed(String user, String contact)
  {
    Item mine = (Item) roster(user).get(contact);
    boolean requested = list(requests, user).remove(contact);
    boolean subscribed = mine != null && mine.from;
    if (!requested && !subscribed)
      return;
    if (subscribed)
    {
      mine.from = false;
      push(user, contact, mine);
    }
    Item theirs = (Item) roster(contact).get(user);
    if (theirs != null)
    {
      theirs.to = false;
      theirs.ask = false;
      push(contact, user, theirs);
    }
    sendTo(contact, presence("unsubscribed", user));
    // only a subscription that existed ends with user's unavailable presence; a refused request
    // gets the answer alone
    if (subscribed)
      sendUnavailable(user, contact);
  }

  /**
   * Sends the presence of each available client of from to the clients of to; when from has
   * none, its last presence: unavailable.
   */
  private void sendPresences(String from, String to)
  {
    boolean sent = false;
    Iterator clients = list(sessions, from).iterator();
    while (clients.hasNext())
    {
      Client client = (Client) clients.next();
      if (client.presence != null)
      {
        Element copy = (Element) client.presence.clone();
        copy.setAttribute("from", client.jid);
        copy.setAttribute("to", to + "@" + DOMAIN);
        sendTo(to, copy);
        sent = true;
      }
    }
    if (!sent)
      sendTo(to, new Element("presence").setAttribute("type", "unavailable")
          .setAttribute("from", from + "@" + DOMAIN));
  }

  /**
   * Tells the clients of to that from's available clients are gone for them.
   */
  private void sendUnavailable(String from, String to)
  {
    Iterator clients = list(sessions, from).iterator();
    while (clients.hasNext())
    {
      Client client = (Client) clients.next();
      if (client.presence != null)
      {
        Element unavailable = new Element("presence").setAttribute("type", "unavailable");
        unavailable.setAttribute("from", client.jid);
        sendTo(to, unavailable);
      }
    }
  }

  /**
   * A roster push of contact's item (null: removed) to the clients of user.
   */
  private void push(String user, String contact, Item item)
  {
    Element iq = new Element("iq").setAttribute("type", "set");
    iq.setAttribute("id", "push" + (++lastId));
    iq.addContent(new Element("query", ROSTER).addContent(item(contact, item)));
    sendTo(user, iq);
  }

  private Element item(String contact, Item item)
  {
    Element element = new Element("item", ROSTER);
    element.setAttribute("jid", contact + "@" + DOMAIN);
    element.setAttribute("subscription", item == null ? "remove" : item.subscription());
    if (item != null && item.ask)
      element.setAttribute("ask", "subscribe");
    return element;
  }

  private Element presence(String type, String from)
  {
    Element presence = new Element("presence").setAttribute("type", type);
    return presence.setAttribute("from", from + "@" + DOMAIN);
  }

  private void sendTo(String user, Element stanza)
  {
    Iterator clients = list(sessions, user).iterator();
    while (clients.hasNext())
      ((Client) clients.next()).send(stanza);
  }

  private Hashtable roster(String user)
  {
    Hashtable roster = (Hashtable) rosters.get(user);
    if (roster == null)
      rosters.put(user, roster = new Hashtable());
    return roster;
  }

  private Item item(String user, String contact)
  {
    Item item = (Item) roster(user).get(contact);
    if (item == null)
      roster(user).put(contact, item = new Item());
    return item;
  }

  private static Vector list(Hashtable lists, String user)
  {
    Vector list = (Vector) lists.get(user);
    if (list == null)
      lists.put(user, list = new Vector());
    return list;
  }

  private static Element error(Element reply, String code, String text)
  {
    reply.setAttribute("type", "error");
    return reply.addContent(new Element("error").setAttribute("code", code).setText(text));
  }

  /**
   * The username of a JID, in lower case; null when it has none.
   */
  private static String node(String jid)
  {
    int at = jid == null ? -1 : jid.indexOf('@');
    return at < 0 ? null : jid.substring(0, at).toLowerCase();
  }
}
