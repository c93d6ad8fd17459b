package org.calnomex.mail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Date;

/**
 * Formats data sent from one client to another
 */
public class TextMessage
{
  /**
   * Standard SMTP port, used by send(String).
   */
  public final int DEFAULTPORT = 25;

  private final int COMMAND = 0;

  private final int REPLY = 1;

  private String[][] steps;
  
  public TextMessage(Message mail) throws java.net.UnknownHostException
  {
    this(mail.from, mail.to, mail.subject, mail.body);
  }
  
  /**
   * Each step pairs the text to write with the prefix its reply must start with. The first command
   * is empty, so that step only reads the server's greeting. DATA expects 354; the others accept
   * any 2xx.
   */
  public TextMessage(String from, String to, String subject, String body)
    throws java.net.UnknownHostException
  {
    // SMTP Protocol
    steps = new String[][]
    { 
      /*
	 * No connection command is necessary because it is implied with the
	 * TCP/IP connection
	 */
      {
        "",
        "2" },
      {
        "HELO " + java.net.InetAddress.getLocalHost().getHostName() + "\r\n",
        "2" }, { "MAIL FROM: <" + from + ">\r\n", "2" },
      { "RCPT TO: <" + to + ">\r\n", "2" }, { "DATA\r\n", "354" },
      // a line starting with "." gets a second one, so it can't end the data
      { format(from, to, subject, body).replace("\n.", "\n..") + "\r\n.\r\n", "2" },
      { "QUIT\r\n", "2" } };
  }

  /**
   * Overridable. Defaults to offer a simple RFC822 formatter.
   */
  protected String format(String from, String to, String subject, String body)
  {
    // The extra 256 characters leave room for the headers. A null body throws here.
    StringBuffer data = new StringBuffer(body.length() + 256);
    data.append("Date: ");
    data.append(new Date().toString());
    data.append("\r\nFrom: ");
    data.append(from);
    data.append("\r\nSubject: ");
    data.append(subject);
    data.append("\r\nTo: ");
    data.append(to);

    data.append("\r\n\r\n");
    data.append(body);
    return data.toString();
  }

  public void send(String mailhost) throws MailException,
    java.net.UnknownHostException, java.io.IOException
  {
    send(mailhost, DEFAULTPORT);
  }

  /**
   * Connects via Socket object to a mail transfer agent
   * Currently no message queueing. No attempt is made for redundancy
   * if failure.
   */
  public void send(String mailhost, int port) throws MailException,
      java.net.UnknownHostException, java.io.IOException
  {
    Socket socket = new Socket(java.net.InetAddress.getByName(mailhost), port);
    try
    {
      DataOutputStream out = new DataOutputStream(socket.getOutputStream());
      DataInputStream in = new DataInputStream(socket.getInputStream());
      // Index into steps. It advances only while replies match.
      int state = 0;
      String reply;
      String error = null;

      while (state < steps.length)
      {
        out.writeBytes(steps[state][COMMAND]);
        out.flush();
        // Skip continuation lines of multi-line replies
        do
        {
          reply = in.readLine();
          if (reply == null)
            throw new MailException("Connection closed by " + mailhost);
        } while (reply.length() > 3 && reply.charAt(3) != ' ');

        if (!reply.startsWith(steps[state][REPLY]))
        {
          error = reply;
          // On a mismatch it jumps to the QUIT step so the session is closed. If QUIT itself
          // mismatched, it ends the loop. error keeps the last reply that did not match.
          state = state < steps.length - 1 ? steps.length - 1 : steps.length;
        }
        else
        {
          state++;
        }
      }

      if (null != error)
      {
        throw new MailException(error);
      }
    }
    finally
    {
      // The socket is closed on every path, including a dropped connection.
      socket.close();
    }
  }

  /**
   * Demo method for class. args[0] - From Address args[1] - To Address args[2] -
   * Subject args[3] - Body args[4] - Mail Server
   */
  public static void main(String[] args) throws Exception
  {
    // Throws ArrayIndexOutOfBoundsException when fewer than five arguments are given.
    new org.calnomex.mail.TextMessage(args[0], args[1], args[2], args[3])
        .send(args[4]);
  }
}
