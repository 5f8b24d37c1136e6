package com.privimex.messenger.message;

import com.echomine.common.ParseException;
import com.echomine.jabber.JabberJDOMMessage;
import com.echomine.jabber.JabberMessage;
import com.echomine.jabber.JabberMessageParser;
import com.privimex.messenger.Messenger;

import java.util.List;

import org.jdom.Element;

/**
 * An <x> element in the chat session namespace that carries an optional sessionKey child.
 */
public class HushChatSessionXMessage extends JabberJDOMMessage 
{
	private String sessionKey;

	public HushChatSessionXMessage()
	{
		super(new Element("x", Messenger.XMLNS_X_HUSHCHATSESSION));
	}
	public JabberMessage parse(JabberMessageParser jmparser, Element domelem) throws ParseException
	{
		super.parse(jmparser, domelem);

		List children = domelem.getChildren();
		int childrenCount = children.size();

		for (int i = 0; i < childrenCount; i++)
		{
			Element child = (Element)children.get(i);
			// If there are several sessionKey children, the last one wins.
			if (child.getName().equals("sessionKey"))
			{
				sessionKey = child.getText();
			}
		}

		return this;
	}

	public String getSessionKey() 
	{
		return sessionKey;
	}

	public int getMessageType() 
	{
		return Messenger.MSG_X_HUSHCHATSESSION;
	}

	public void setSessionKey(String sessionKey)
	{
		this.sessionKey = sessionKey;

		Element x = getDOM();
		// Removing the old child first keeps at most one sessionKey, and a null key leaves none.
		x.removeChild("sessionKey", Messenger.XMLNS_X_HUSHCHATSESSION);
		if (sessionKey != null)
		{
			Element sessionKeyElement = new Element("sessionKey", Messenger.XMLNS_X_HUSHCHATSESSION);
			sessionKeyElement.setText(sessionKey);
			getDOM().addContent(sessionKeyElement);
		}
	}
}
