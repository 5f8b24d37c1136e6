/*
 * Stand-in for the service's account store (not available).
 */
package standin;

import com.privimex.messenger.util.HushUsername;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * The mail accounts (address=passphrase in accounts.properties) and the addresses that have used
 * the messenger (messenger-users.txt), read from the stand-in's data folder. Accounts are looked
 * up by address or by their server form, HushUsername.fromEmail(address).
 */
public class Accounts
{
  private Properties passphrases = new Properties();
  private Set messengerUsers = Collections.synchronizedSet(new HashSet());

  public Accounts(File dataDir) throws IOException
  {
    FileInputStream in = new FileInputStream(new File(dataDir, "accounts.properties"));
    passphrases.load(in);
    in.close();

    BufferedReader reader = new BufferedReader(new FileReader(new File(dataDir, "messenger-users.txt")));
    String line;
    while ((line = reader.readLine()) != null)
    {
      if (line.trim().length() > 0)
        messengerUsers.add(line.trim());
    }
    reader.close();
  }

  /**
   * The address of a mail account, given its address or its server form; null when there is no
   * such account.
   */
  public String emailOf(String user)
  {
    if (user == null)
      return null;
    Enumeration addresses = passphrases.propertyNames();
    while (addresses.hasMoreElements())
    {
      String address = (String) addresses.nextElement();
      if (address.equalsIgnoreCase(user) || HushUsername.fromEmail(address).equals(user.toLowerCase()))
        return address;
    }
    return null;
  }

  public String passphrase(String user)
  {
    String address = emailOf(user);
    return address == null ? null : passphrases.getProperty(address);
  }

  public boolean checkPassword(String user, String password)
  {
    String passphrase = passphrase(user);
    return passphrase != null && passphrase.equals(password);
  }

  /**
   * Whether the account is known to the messenger's Jabber server: it has signed in once, or was
   * registered by a contact.
   */
  public boolean isMessengerUser(String user)
  {
    String address = emailOf(user);
    return address != null && messengerUsers.contains(address);
  }

  public void addMessengerUser(String user)
  {
    String address = emailOf(user);
    if (address != null)
      messengerUsers.add(address);
  }
}
