package org.calnomex.mail;

/**
 * Simple delivery server for mail messages.
 */
public class DeliveryServer
{
  public static String defaultMailServer = null;

  public static String defaultFrom = null;
  
  public static final DeliveryServer ref = new DeliveryServer();

  private DeliveryServer()
  {
  }

  /**
   * Sends the contents of the mail message to the mail server
   * designated within the mail message. If no mail server is designated
   * within the mail message, the defaultMailServer setting is used;
   * a missing sender is likewise replaced by defaultFrom.
   * @param mailMessage Contains the data to mail.
   */
  public void send(Message mailMessage)
  {
    try
    {
      // Defaults are written into the caller's Message, so a later send of the same object keeps
      // them even if the static defaults change.
      if (mailMessage.mailServer == null)
        mailMessage.mailServer = defaultMailServer;

      if (mailMessage.from == null)
        mailMessage.from = defaultFrom;

      new TextMessage(mailMessage).send(mailMessage.mailServer);
    }
    catch (Exception e)
    {
      // Every failure, including a MailException with the server's reply, leaves as an unchecked
      // exception carrying only e.toString().
      throw new IllegalStateException(e.toString());
    }
  }
}
