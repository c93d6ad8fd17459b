package org.calnomex.mail;

import org.calnomex.util.SysEnv;

/**
 * Simple text mail to/from a user to another.
 */
public class Message implements java.io.Serializable, Cloneable
{
  public String from = null;
  public String to = null;

  public String subject = null;

  public String body = null;

  // Mail server to send through; defaulted by DeliveryServer when null.
  public String mailServer = null;

  // Date of construction
  public java.util.Date initiated = new java.util.Date();

  public Message()
  {
  }

  /**
   * Parameterized constructor. 
   * @param to Well formed address of final recipient.
   * @param from Actual sender of data.
   * @param subject Tiny piece of data identifying the body.
   * @param body Message body.
   */
  public Message(String to, String from, String subject, String body)
  {
    this.to = to;
    this.from = from;
    this.subject = subject;
    this.body = body;
  }

  /**
   * Body and initiated are not printed, only the envelope fields and the server.
   */
  public String toString()
  {
    return new StringBuffer().append("From=").append(from).append(SysEnv.lineSeparator).append(
      "To=").append(to).append(SysEnv.lineSeparator).append("Subject=").append(
      subject).append(SysEnv.lineSeparator).append("MailServer=").append(
      mailServer).append(SysEnv.lineSeparator).toString();
  }

  /**
   * Builds a fresh Message, so initiated becomes the time of cloning and is not copied from this
   * one.
   */
  public Object clone()
  {
    Message m = new Message();
    m.from = from;
    m.to = to;
    m.subject = subject;
    m.body = body;
    m.mailServer = mailServer;
    return m;
  }
}
