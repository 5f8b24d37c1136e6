/*
 * The error-code test depends on errorcodes.properties in the working folder, since ErrorCodes
 * loads it from there on first use.
 */
package com.privimex.messenger;

import static org.junit.Assert.*;

import com.privimex.messenger.mail.ThreadCheckMail;
import com.privimex.messenger.util.HushHTML;
import com.privimex.messenger.util.HushURL;
import com.privimex.messenger.util.HushUsername;

import org.junit.Test;

/**
 * The rules the jobs rest on that need no display: Jabber names, the mail check's answer, error
 * codes and links.
 */
public class HushRulesTest
{
  @Test
  public void jabberNamesRoundTrip()
  {
    assertEquals("alice_2eb_40example_2ecom", HushUsername.fromEmail("Alice.B@example.com"));
    assertEquals("alice.b@example.com", HushUsername.toEmail("alice_2eb_40example_2ecom"));
    // An underscore in the address survives the round trip: "_" is itself escaped (as "_5f"), so
    // "a_5fb@x" comes back unchanged.
    assertEquals("a_5fb@x", HushUsername.toEmail(HushUsername.fromEmail("a_5fb@x")));
  }

  @Test
  public void mailCheckAnswerIsParsedAndUnescaped()
  {
    String answer = "<from>Bob &lt;bob@example.com&gt;</from><subject>Fish &amp; chips &#39;n&#39; &#xE9;t&eacute;</subject>";
    assertEquals("Bob <bob@example.com>", HushHTML.fromSpecialCharacters(new ThreadCheckMail().parse("from", answer)));
    // &eacute; is not one of the four names fromSpecialCharacters knows, so it stays as written,
    // while the numeric &#39; and &#xE9; become characters.
    assertEquals("Fish & chips 'n' \u00e9t&eacute;", HushHTML.fromSpecialCharacters(new ThreadCheckMail().parse("subject", answer)));
    // A tag missing from the answer gives an empty string, not null.
    assertEquals("", new ThreadCheckMail().parse("unseenMessageCount", answer));
  }

  @Test
  public void errorCodesKnownAndUnknown() throws Exception
  {
    assertTrue(new ErrorCodes().getError("101").startsWith("This email address does not belong"));
    try
    {
      new ErrorCodes().getError("999");
      fail("an unknown code must throw");
    }
    catch (Exception expected)
    {
    }
  }

  @Test
  public void linksAreQuotedForTheCommandLine()
  {
    // Quotes inside the link become %22 and the part after the scheme is wrapped in quotes; text
    // with no link gives an empty string.
    assertEquals("http://\"x/a?b=%22c%22&d\"", HushURL.toUrl("http://x/a?b=\"c\"&d"));
    assertEquals("", HushURL.toUrl("no link"));
  }
}
