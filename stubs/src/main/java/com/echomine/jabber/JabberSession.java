/*
 * Stand-in for the echomine Muse Jabber library's JabberSession (not available).
 */
package com.echomine.jabber;

import com.echomine.common.ParseException;
import com.echomine.net.ConnectionEvent;
import com.echomine.net.ConnectionVetoException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.SSLSocketFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;

/**
 * One client session with a Jabber server. It opens a jabber:client stream over a socket (SSL
 * through the JDK's default factory when the context says so); a reader thread cuts the incoming
 * stanzas out of the stream with StAX, turns them into messages with the parser and gives them to
 * the message listeners. connectionClosed is told once, when the stream ends or on disconnect(),
 * whichever comes first.
 */
public class JabberSession
{
  private JabberContext context;
  private JabberMessageParser parser;
  private JabberConnection connection = new JabberConnection();
  private List messageListeners = new Vector();
  private JabberUserService userService = new JabberUserService(this);
  private JabberRosterService rosterService = new JabberRosterService(this);
  private JabberPresenceService presenceService = new JabberPresenceService(this);
  private JabberChatService chatService = new JabberChatService(this);

  private String connectionModel;
  private Socket socket;
  private Writer out;
  private volatile boolean closed;
  private int lastId;
  /**
   * Replies to the iq requests being waited for, by id; null until the reply has come.
   */
  private HashMap replies = new HashMap();

  JabberSession(JabberContext context, JabberMessageParser parser)
  {
    this.context = context;
    this.parser = parser;
  }

  public JabberContext getContext()
  {
    return context;
  }

  public JabberConnection getConnection()
  {
    return connection;
  }

  public void addMessageListener(JabberMessageListener listener)
  {
    messageListeners.add(listener);
  }

  public JabberUserService getUserService()
  {
    return userService;
  }

  public JabberRosterService getRosterService()
  {
    return rosterService;
  }

  public JabberPresenceService getPresenceService()
  {
    return presenceService;
  }

  public JabberChatService getChatService()
  {
    return chatService;
  }

  /**
   * Connects, opens the stream and waits for the server's stream header, then starts the reader
   * thread.
   */
  public void connect(String host, int port) throws IOException, ConnectionVetoException
  {
    connectionModel = host + ":" + port;
    connection.fireStarting(new ConnectionEvent(this, connectionModel));
    socket = context.isSSL() ? SSLSocketFactory.getDefault().createSocket(host, port)
        : new Socket(host, port);
    final XMLStreamReader in;
    try
    {
      out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
      write("<?xml version='1.0' encoding='UTF-8'?><stream:stream to='" + context.getServer()
          + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>");
      in = XMLInputFactory.newInstance().createXMLStreamReader(socket.getInputStream());
      in.nextTag();
    }
    catch (XMLStreamException ex)
    {
      socket.close();
      throw new IOException("no Jabber stream from " + connectionModel + ": " + ex.getMessage());
    }
    connection.fireEstablished(new ConnectionEvent(this, connectionModel));
    Thread reader = new Thread("Jabber reader " + connectionModel)
    {
      public void run()
      {
        read(in);
      }
    };
    reader.setDaemon(true);
    reader.start();
  }

  /**
   * Ends the stream and closes the socket without waiting for the reader thread; also fine on a
   * session that never connected.
   */
  public void disconnect()
  {
    if (!closed && out != null)
    {
      try
      {
        write("</stream:stream>");
      }
      catch (IOException ex)
      {
        // the stream is gone already
      }
    }
    close();
  }

  void send(Element stanza) throws IOException
  {
    write(new XMLOutputter().outputString(stanza));
  }

  /**
   * Sends an iq of the type with the child; with wait, returns the reply once it has come, and
   * throws when it is an error or the stream ends first.
   */
  Element query(String type, Element child, boolean wait) throws IOException
  {
    Element iq = new Element("iq");
    String id;
    synchronized (replies)
    {
      id = "muse" + (++lastId);
      if (wait)
        replies.put(id, null);
    }
    iq.setAttribute("type", type);
    iq.setAttribute("id", id);
    iq.addContent(child);
    send(iq);
    if (!wait)
      return null;

    Element reply;
    synchronized (replies)
    {
      try
      {
        while (replies.get(id) == null && !closed)
          replies.wait();
      }
      catch (InterruptedException ex)
      {
        throw new InterruptedIOException();
      }
      finally
      {
        reply = (Element) replies.remove(id);
      }
    }
    if (reply == null)
      throw new IOException("connection closed");
    if ("error".equals(reply.getAttributeValue("type")))
    {
      Element error = reply.getChild("error", reply.getNamespace());
      throw new IOException("refused by the server: "
          + (error == null ? "" : error.getAttributeValue("code") + " " + error.getTextTrim()));
    }
    return reply;
  }

  private synchronized void write(String xml) throws IOException
  {
    if (out == null || closed)
      throw new IOException("not connected");
    out.write(xml);
    out.flush();
  }

  private void read(XMLStreamReader in)
  {
    try
    {
      Element stanza;
      while ((stanza = readStanza(in)) != null)
      {
        String id = stanza.getAttributeValue("id");
        if (stanza.getName().equals("iq") && id != null)
        {
          synchronized (replies)
          {
            if (replies.containsKey(id))
            {
              replies.put(id, stanza);
              replies.notifyAll();
            }
          }
        }
        try
        {
          JabberMessage message = parser.parse(stanza);
          if (message != null)
          {
            JabberMessageEvent event = new JabberMessageEvent(this, message);
            Iterator listeners = new Vector(messageListeners).iterator();
            while (listeners.hasNext())
              ((JabberMessageListener) listeners.next()).messageReceived(event);
          }
        }
        catch (ParseException ex)
        {
          System.err.println("Jabber: " + ex.getMessage());
        }
      }
    }
    catch (XMLStreamException ex)
    {
      // the socket was closed or the stream broke
    }
    close();
  }

  private void close()
  {
    synchronized (replies)
    {
      if (closed)
        return;
      closed = true;
      replies.notifyAll();
    }
    try
    {
      if (socket != null)
        socket.close();
    }
    catch (IOException ex)
    {
      // closing anyway
    }
    connection.fireClosed(new ConnectionEvent(this, connectionModel));
  }

  /**
   * The next complete child element of the stream root, or null at the end of the stream; the
   * stand-in's Jabber server reads its clients with it too.
   */
  public static Element readStanza(XMLStreamReader in) throws XMLStreamException
  {
    Element current = null;
    while (in.hasNext())
    {
      int event = in.next();
      if (event == XMLStreamConstants.START_ELEMENT)
      {
        Element element = new Element(in.getLocalName(),
            Namespace.getNamespace(in.getPrefix(), in.getNamespaceURI()));
        for (int i = 0; i < in.getAttributeCount(); i++)
          element.setAttribute(in.getAttributeLocalName(i), in.getAttributeValue(i),
              Namespace.getNamespace(in.getAttributePrefix(i), in.getAttributeNamespace(i)));
        if (current != null)
          current.addContent(element);
        current = element;
      }
      else if (current != null && (event == XMLStreamConstants.CHARACTERS
          || event == XMLStreamConstants.CDATA))
        current.addContent(in.getText());
      else if (event == XMLStreamConstants.END_ELEMENT)
      {
        if (current == null || current.getParentElement() == null)
          return current;
        current = current.getParentElement();
      }
    }
    return null;
  }
}
