package com.privimex.messenger.mail;

import com.privimex.messenger.Messenger;
import com.privimex.messenger.util.HushHTML;
import com.privimex.messenger.util.HushURL;
import com.privimex.messenger.util.HushUsername;

import java.util.Hashtable;

/**
 * Polls the mail check URL while the user is connected and keeps the latest sender, subject and
 * unread count. The loop ends when finished() is called or the sleep is interrupted.
 */
public class ThreadCheckMail extends Thread
{
	private volatile boolean finished = false; 

	private String lastFrom = "";
	private String lastSubject = "";
	private int lastUnread = 0;
	private int unreadMessages = 0;

	public void run()
	{
		Messenger parent = Messenger.getInstance(); 

		// Build the post parameters
		Hashtable httpParameters = new Hashtable();
		// Built once before the loop, so the same parameter values are sent on every check.
		httpParameters.put("imapusername", parent.getJabberUsername());
		httpParameters.put("imappassword", parent.getJabberPassword());
		httpParameters.put("imaphostname", parent.getImapServer());
		httpParameters.put("alias", HushUsername.toEmail(parent.getJabberUsername()));

		boolean firstCheck = true; 
		while (!this.finished)
		{
			try
			{
				Messenger.getInstance().debug("At start of check mail loop");

				// If the user is currently signed in, check their mail
				if (Messenger.getInstance().getConnected())
				{
					// Post the request and read the response
					String response = HushURL.httpPostRequest(Messenger.getInstance().getParameter("checkmail_url"), httpParameters);

					// Parse out the response.
					this.lastFrom = HushHTML.fromSpecialCharacters(parse("from", response));
					this.lastSubject = HushHTML.fromSpecialCharacters(parse("subject", response));

					// Get whether there are new messages
					this.lastUnread = this.unreadMessages;
					// A missing or non-numeric count makes parseInt throw. The catch below logs
					// it, and unreadMessages keeps its previous value, so no change is seen.
					this.unreadMessages = Integer.parseInt(parse("unseenMessageCount", response));
					Messenger.getInstance().debug("unread: " + this.unreadMessages);

					// If the unread count changed, update the contact list
					if (this.lastUnread != this.unreadMessages)
					{
						Messenger.getInstance().buildContacts();
						Messenger.getInstance().updateToolTip();
					}
					
					// The first check only sets the baseline, so mail already unread at start-up
					// does not beep. A falling count never beeps.
					if (!firstCheck && this.lastUnread < this.unreadMessages)
					{
						Messenger.getInstance().getAudio().beep();
					}
					firstCheck = false; 
				}
			} catch (Throwable t)
			{
				// Catching Throwable keeps polling alive after any failed check.
				Messenger.logStackTrace(t);
			}

			// Wait the configured interval in milliseconds, or five minutes by default
			long millisToWait = 300000;
			try
			{
				if (Messenger.getInstance().getConnected())
				{
					// The interval is in milliseconds, e.g. 60000 checks once a minute. It is only
					// read while connected, so otherwise the five minute default applies.
					millisToWait = Long.parseLong(Messenger.getInstance().getParameter("checkmail_interval"));
				}
			} catch (NumberFormatException e)
			{
				// On error keep the default and check the email every 5 minutes
				Messenger.logStackTrace(e);
			}
			
			try
			{
				Thread.sleep(millisToWait);
			} catch (InterruptedException e)
			{
				// Didn't finish waiting, stop the thread
				Messenger.logStackTrace(e);
				break;
			}
		}
	}

	public void finished()
	{
		// Set the variable that is checked to terminate the thread 
		this.finished = true;
	}

	/**
	 * Returns the text between the first <tag> and the next </tag>, or "" if either is missing.
	 * For example, tag "from" in "<from>a</from>" gives "a". Attributes and nesting are not
	 * handled.
	 */
	public String parse(String tagName, String string)
	{
		int beginningOfChildElement = -1;
		int endOfChildElement= -1;

		beginningOfChildElement = string.indexOf("<" + tagName + ">", 0);
		if (beginningOfChildElement > -1)
		{
			// Searching starts after the opening tag, which is the name's length plus two for the
			// angle brackets.
			endOfChildElement = string.indexOf("</" + tagName + ">", beginningOfChildElement + (tagName.length() + 2));
		}

		if (beginningOfChildElement > -1 && 
				endOfChildElement > beginningOfChildElement)
		{
			return string.substring(beginningOfChildElement + (tagName.length() + 2), endOfChildElement);
		}

		return "";
	}

	public int getUnread()
	{
		return this.unreadMessages;
	}

	public String getLastFrom()
	{
		return this.lastFrom;
	}

	public String getLastSubject()
	{
		return this.lastSubject;
	}

	/**
	 * The next check then sees a change from zero, rebuilds the contacts, and beeps if any mail is
	 * unread.
	 */
	public void reset()
	{
		this.unreadMessages = 0;
		this.lastFrom = "";
		this.lastSubject = "";
	}

	public boolean isFinished()
	{
		return this.finished;	
	}
}
