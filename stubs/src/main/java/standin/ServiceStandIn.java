/*
 * Stand-in for the service's own servers, which can't be had: the master settings, the update
 * lists and files, the key service, the registration, notification and mail check services (HTTP
 * on localhost:8180), and the Jabber server (JabberServer, over SSL on localhost:5223). All of it
 * works from the data folder (stubs/data).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

/**
 * The service stand-in. HTTP services:
 * <ul>
 * <li>GET /updates/&lt;customerID&gt;/messenger.properties: the master settings file.</li>
 * <li>GET /updates/crc.txt and /updates/&lt;customerID&gt;/crc.txt: "path=crc32,size" for each
 * file below the sibling files/ folder; GET .../files/&lt;path&gt; serves such a file.</li>
 * <li>GET /keys/&lt;address&gt;.pub.asc and /keys/&lt;address&gt;.sec.asc: the account's keys.</li>
 * <li>POST /register, /notify, /checkmail: registration, notification mail, mail check.</li>
 * <li>GET / and /webmail: a plain page.</li>
 * </ul>
 * Anything else is answered with 404.
 */
public class ServiceStandIn implements HttpHandler
{
  public static final int HTTP_PORT = 8180;
  public static final int JABBER_PORT = 5223;

  private File dataDir;
  private Accounts accounts;

  public ServiceStandIn(File dataDir, Accounts accounts)
  {
    this.dataDir = dataDir;
    this.accounts = accounts;
  }

  /**
   * Starts the HTTP server and the Jabber server on localhost, both on daemon threads, and
   * returns once they listen.
   */
  public static void start(File dataDir) throws IOException
  {
    Accounts accounts = new Accounts(dataDir);

    final HttpServer server = HttpServer.create(
        new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTP_PORT), 0);
    server.createContext("/", new ServiceStandIn(dataDir, accounts));
    server.setExecutor(Executors.newCachedThreadPool(runnable -> {
      Thread thread = new Thread(runnable, "standin-http");
      thread.setDaemon(true);
      return thread;
    }));
    // The server's dispatcher thread takes the daemon state of the thread that starts it.
    Thread starter = new Thread(server::start);
    starter.setDaemon(true);
    starter.start();
    try
    {
      starter.join();
    }
    catch (InterruptedException e)
    {
      throw new IOException("interrupted while starting", e);
    }

    new JabberServer(accounts).start(JABBER_PORT, new File(dataDir, "jabber.p12"), "standin");
  }

  /**
   * Starts the stand-in with the data folder args[0] (default "data") and keeps running.
   */
  public static void main(String[] args) throws Exception
  {
    File dataDir = new File(args.length > 0 ? args[0] : "data");
    start(dataDir);
    System.out.println("Service stand-in: HTTP on localhost:" + HTTP_PORT + ", Jabber (SSL) on localhost:"
                       + JABBER_PORT + ", data in " + dataDir.getAbsolutePath());
    Thread.currentThread().join();
  }

  //-------------------------------------------------------------------
  // Dispatch
  //-------------------------------------------------------------------

  public void handle(HttpExchange exchange) throws IOException
  {
    try
    {
      String method = exchange.getRequestMethod();
      String path = exchange.getRequestURI().getPath();

      if (method.equals("GET") && path.startsWith("/updates/"))
        updates(exchange, path.substring("/updates/".length()));
      else if (method.equals("GET") && path.startsWith("/keys/"))
        key(exchange, path.substring("/keys/".length()));
      else if (method.equals("GET") && (path.equals("/") || path.equals("/webmail")))
        reply(exchange, 200, "Webmail stand-in: each account's mail is a folder of message files in "
              + new File(dataDir, "mail").getAbsolutePath() + ".\n");
      else if (method.equals("POST") && path.equals("/register"))
        register(exchange, readForm(exchange));
      else if (method.equals("POST") && path.equals("/notify"))
        notify(exchange, readForm(exchange));
      else if (method.equals("POST") && path.equals("/checkmail"))
        checkMail(exchange, readForm(exchange));
      else
        reply(exchange, 404, "Not found\n");
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      reply(exchange, 500, "Internal error\n");
    }
    finally
    {
      exchange.close();
    }
  }

  //-------------------------------------------------------------------
  // Settings and updates
  //-------------------------------------------------------------------

  /**
   * "crc.txt", "files/&lt;path&gt;", "&lt;customerID&gt;/crc.txt",
   * "&lt;customerID&gt;/messenger.properties" and "&lt;customerID&gt;/files/&lt;path&gt;", all
   * below data/updates/.
   */
  private void updates(HttpExchange exchange, String rest) throws IOException
  {
    File updates = new File(dataDir, "updates");
    String[] parts = rest.split("/", 3);

    if (rest.equals("crc.txt"))
      reply(exchange, 200, crcList(new File(updates, "files")));
    else if (parts[0].equals("files") && parts.length > 1)
      sendFile(exchange, below(updates, rest));
    else if (parts.length == 2 && parts[1].equals("crc.txt"))
    {
      File customer = below(updates, parts[0]);
      if (customer == null || !customer.isDirectory())
        reply(exchange, 404, "Not found\n");
      else
        reply(exchange, 200, crcList(new File(customer, "files")));
    }
    else if (parts.length == 2 && parts[1].equals("messenger.properties"))
      sendFile(exchange, below(updates, rest));
    else if (parts.length == 3 && parts[1].equals("files"))
      sendFile(exchange, below(updates, rest));
    else
      reply(exchange, 404, "Not found\n");
  }

  /**
   * One line "path=crc32,size" for each file below the folder, the path relative to it with "/",
   * in the form Properties.load reads back. Empty when the folder is missing.
   */
  private String crcList(File folder) throws IOException
  {
    StringBuffer list = new StringBuffer();
    addCrcLines(list, folder, "");
    return list.toString();
  }

  private void addCrcLines(StringBuffer list, File folder, String prefix) throws IOException
  {
    File[] files = folder.listFiles();
    if (files == null)
      return;
    Arrays.sort(files);
    for (int i = 0; i < files.length; i++)
    {
      String path = prefix + files[i].getName();
      if (files[i].isDirectory())
        addCrcLines(list, files[i], path + "/");
      else if (files[i].isFile())
        list.append(escapeKey(path)).append('=').append(crc32(files[i])).append(',')
            .append(files[i].length()).append('\n');
    }
  }

  private static String crc32(File file) throws IOException
  {
    CRC32 check = new CRC32();
    InputStream in = new FileInputStream(file);
    try
    {
      byte[] b = new byte[8192];
      int len;
      while ((len = in.read(b)) > 0)
        check.update(b, 0, len);
    }
    finally
    {
      in.close();
    }
    return Long.toString(check.getValue());
  }

  /** Escapes a properties key: the characters that would end it, and non-ASCII characters. */
  private static String escapeKey(String key)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < key.length(); i++)
    {
      char c = key.charAt(i);
      if (c == '\\' || c == ' ' || c == '=' || c == ':' || c == '#' || c == '!')
        sb.append('\\').append(c);
      else if (c < 0x20 || c > 0x7e)
        sb.append(String.format("\\u%04x", (int) c));
      else
        sb.append(c);
    }
    return sb.toString();
  }

  //-------------------------------------------------------------------
  // Key service
  //-------------------------------------------------------------------

  private void key(HttpExchange exchange, String name) throws IOException
  {
    if (name.indexOf('/') >= 0 || !(name.endsWith(".pub.asc") || name.endsWith(".sec.asc")))
      reply(exchange, 404, "Not found\n");
    else
      sendFile(exchange, below(new File(dataDir, "keys"), name));
  }

  //-------------------------------------------------------------------
  // Registration, notification, mail check
  //-------------------------------------------------------------------

  /**
   * OK when the username is a mail account, which the Jabber server knows from then on; else
   * "NOK &lt;code&gt; &lt;text&gt;" (codes explained by install/errorcodes.properties).
   */
  private void register(HttpExchange exchange, Hashtable form) throws IOException
  {
    String username = (String) form.get("username");
    if (username == null || username.trim().length() == 0)
      reply(exchange, 200, "NOK 102 username missing");
    else if (accounts.emailOf(username.trim()) == null)
      reply(exchange, 200, "NOK 101 no such account");
    else
    {
      accounts.addMessengerUser(username.trim());
      reply(exchange, 200, "OK");
    }
  }

  /**
   * Checks the sender's name and password, then writes a notification mail into the mailbox of
   * userto.
   */
  private void notify(HttpExchange exchange, Hashtable form) throws IOException
  {
    String username = (String) form.get("username");
    if (!accounts.checkPassword(username, (String) form.get("password")))
    {
      reply(exchange, 403, "Forbidden\n");
      return;
    }
    String to = accounts.emailOf((String) form.get("userto"));
    if (to == null)
    {
      reply(exchange, 404, "NOK 101 no such account");
      return;
    }

    String from = accounts.emailOf(username);
    File mailbox = new File(new File(dataDir, "mail"), to);
    mailbox.mkdirs();
    long millis = System.currentTimeMillis();
    File mail;
    while (!(mail = new File(mailbox, "notification-" + millis + ".txt")).createNewFile())
      millis++;

    Writer out = new OutputStreamWriter(new FileOutputStream(mail), "UTF-8");
    out.write("From: " + from + "\n"
              + "Subject: " + from + " has added you to their contacts\n"
              + "\n"
              + from + " has added you to their contacts in the Messenger.\n"
              + "Sign in to the Messenger to accept or deny the request.\n");
    out.close();
    reply(exchange, 200, "OK");
  }

  /**
   * Checks name and password, then answers the sender and subject of the newest message in the
   * account's mailbox folder and the number of messages in it.
   */
  private void checkMail(HttpExchange exchange, Hashtable form) throws IOException
  {
    String username = (String) form.get("imapusername");
    if (!accounts.checkPassword(username, (String) form.get("imappassword")))
    {
      reply(exchange, 403, "Forbidden\n");
      return;
    }

    File mailbox = new File(new File(dataDir, "mail"), accounts.emailOf(username));
    File[] files = mailbox.listFiles();
    int count = 0;
    File newest = null;
    for (int i = 0; files != null && i < files.length; i++)
    {
      if (!files[i].isFile())
        continue;
      count++;
      if (newest == null || files[i].lastModified() > newest.lastModified()
          || (files[i].lastModified() == newest.lastModified()
              && files[i].getName().compareTo(newest.getName()) > 0))
        newest = files[i];
    }

    String from = "";
    String subject = "";
    if (newest != null)
    {
      BufferedReader reader = new BufferedReader(
          new InputStreamReader(new FileInputStream(newest), "UTF-8"));
      String line;
      while ((line = reader.readLine()) != null && line.length() > 0)
      {
        if (line.regionMatches(true, 0, "From:", 0, 5))
          from = line.substring(5).trim();
        else if (line.regionMatches(true, 0, "Subject:", 0, 8))
          subject = line.substring(8).trim();
      }
      reader.close();
    }

    reply(exchange, 200, "<from>" + escapeHtml(from) + "</from>"
          + "<subject>" + escapeHtml(subject) + "</subject>"
          + "<unseenMessageCount>" + count + "</unseenMessageCount>");
  }

  private static String escapeHtml(String s)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '&') sb.append("&amp;");
      else if (c == '<') sb.append("&lt;");
      else if (c == '>') sb.append("&gt;");
      else if (c == '"') sb.append("&quot;");
      else if (c == '\'') sb.append("&#39;");
      else sb.append(c);
    }
    return sb.toString();
  }

  //-------------------------------------------------------------------
  // HTTP helpers
  //-------------------------------------------------------------------

  /** The form of an application/x-www-form-urlencoded request body, UTF-8. */
  private static Hashtable readForm(HttpExchange exchange) throws IOException
  {
    InputStream in = exchange.getRequestBody();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    byte[] b = new byte[4096];
    int len;
    while ((len = in.read(b)) != -1)
      body.write(b, 0, len);

    Hashtable form = new Hashtable();
    String[] pairs = body.toString("UTF-8").split("&");
    for (int i = 0; i < pairs.length; i++)
    {
      if (pairs[i].length() == 0)
        continue;
      int eq = pairs[i].indexOf('=');
      String name = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
      String value = eq < 0 ? "" : pairs[i].substring(eq + 1);
      form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
    }
    return form;
  }

  /** The file at the relative path below the folder; null when the path leads out of it. */
  private static File below(File folder, String relative) throws IOException
  {
    File file = new File(folder, relative);
    String base = folder.getCanonicalPath() + File.separator;
    return file.getCanonicalPath().startsWith(base) ? file : null;
  }

  private static void sendFile(HttpExchange exchange, File file) throws IOException
  {
    if (file == null || !file.isFile())
    {
      reply(exchange, 404, "Not found\n");
      return;
    }
    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
    exchange.sendResponseHeaders(200, file.length());
    OutputStream out = exchange.getResponseBody();
    InputStream in = new FileInputStream(file);
    try
    {
      byte[] b = new byte[8192];
      int len;
      while ((len = in.read(b)) != -1)
        out.write(b, 0, len);
    }
    finally
    {
      in.close();
    }
  }

  private static void reply(HttpExchange exchange, int status, String text) throws IOException
  {
    byte[] body = text.getBytes("UTF-8");
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
    // -1 sends an empty body with Content-length 0 (a length of 0 would mean chunked).
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    if (body.length > 0)
      exchange.getResponseBody().write(body);
  }
}
