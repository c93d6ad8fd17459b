/*
 * IOException subtype carrying only a message; TextMessage throws it on failed replies.
 */
package org.calnomex.mail;

import java.io.IOException;

public class MailException extends IOException
{
  public MailException(String message)
  {
    super(message);
  }
}
