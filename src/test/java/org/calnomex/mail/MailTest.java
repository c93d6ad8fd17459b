package org.calnomex.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Sends through a real SMTP server (GreenMail) on 127.0.0.1 port 25.
 */
public class MailTest
{
  private GreenMail server;

  private void startServer(String protocol)
  {
    server = new GreenMail(new ServerSetup(25, "127.0.0.1", protocol));
    server.start();
  }

  @After
  public void stopServer()
  {
    server.stop();
  }

  private void assertReceived(String from, String to, String subject, String body)
    throws Exception
  {
    MimeMessage[] received = server.getReceivedMessages();
    // Exactly one, since each test starts its own server; the body is trimmed so trailing line
    // ends don't count.
    assertEquals(1, received.length);
    assertEquals(from, received[0].getFrom()[0].toString());
    assertEquals(to, received[0].getAllRecipients()[0].toString());
    assertEquals(subject, received[0].getSubject());
    assertEquals(body, ((String) received[0].getContent()).trim());
  }

  @Test
  public void textMessageMainSends() throws Exception
  {
    startServer("smtp");
    // Arguments in order: sender, recipient, subject, body, mail server host.
    TextMessage.main(new String[] { "alice@example.com", "bob@example.com", "Hi",
      "Hello Bob", "127.0.0.1" });
    assertReceived("alice@example.com", "bob@example.com", "Hi", "Hello Bob");
  }

  @Test
  public void dotLineStaysInBody() throws Exception
  {
    startServer("smtp");
    // In SMTP a line holding only a dot ends the message data, so this checks that such a line
    // arrives as part of the body.
    new TextMessage("a@example.com", "b@example.com", "s", "one\r\n.\r\nthree").send("127.0.0.1");
    assertReceived("a@example.com", "b@example.com", "s", "one\r\n.\r\nthree");
  }

  @Test
  public void deliveryServerFillsDefaults() throws Exception
  {
    startServer("smtp");
    // These static defaults stay set for later tests; here the null sender is filled from
    // defaultFrom and the message's mailServer from defaultMailServer.
    DeliveryServer.defaultMailServer = "127.0.0.1";
    DeliveryServer.defaultFrom = "noreply@example.com";
    Message message = new Message("carol@example.com", null, "Report", "All well");
    DeliveryServer.ref.send(message);
    assertReceived("noreply@example.com", "carol@example.com", "Report", "All well");
    assertEquals("127.0.0.1", message.mailServer);
    Message copy = (Message) message.clone();
    assertEquals(message.toString(), copy.toString());
    assertTrue(copy.toString().contains("To=carol@example.com"));
  }

  @Test
  public void unexpectedReplyFails() throws Exception
  {
    // A POP3 server on port 25 greets with "+OK", not the "2.." SMTP expects.
    startServer("pop3");
    try
    {
      new TextMessage("a@example.com", "b@example.com", "s", "b").send("127.0.0.1");
      fail("no MailException");
    }
    catch (MailException expected)
    {
      assertTrue(expected.getMessage().startsWith("+OK"));
    }
    DeliveryServer.defaultMailServer = "127.0.0.1";
    try
    {
      // Through DeliveryServer the same failure arrives as an IllegalStateException whose message
      // names the MailException.
      DeliveryServer.ref.send(new Message("b@example.com", "a@example.com", "s", "b"));
      fail("no IllegalStateException");
    }
    catch (IllegalStateException expected)
    {
      assertTrue(expected.getMessage().contains("MailException"));
    }
  }
}
