package win.utils.fileSystem;

import any.common.CollectorException;

import java.util.ArrayList;

/**
 * IncorrectFileNameException is thrown when the filename received does not
 * comply with the proposed directory path patterns.
 * 
 */
public class IncorrectFileNameException extends CollectorException
{

  /**
   * Constructs an CollectorException with an ArrayList of messages.
   * 
   * @param collectorMessages
   *          ArrayList
   */
  public IncorrectFileNameException (ArrayList collectorMessages)
  {
    // Every constructor passes its arguments unchanged to the matching CollectorException
    // constructor, so a catch of CollectorException also catches this type.
    super (collectorMessages);
  }

  /**
   * Constructs an CollectorException with a message.
   * 
   * @param message
   *          String
   */
  public IncorrectFileNameException (String message)
  {
    super (message);
  }

  /**
   * Constructs an CollectorException whit a number of properties.
   * 
   * @param message
   *          String
   * @param e
   *          Exception
   */
  public IncorrectFileNameException (String message, Exception e)
  {
    super (message, e);
  }

  /**
   * Constructs an CollectorException with a number of properties.
   * 
   * @param messageID
   *          String
   * @param bundle
   *          String
   * @param messageData
   *          Object[]
   */
  public IncorrectFileNameException (String messageID, String bundle,
      Object[] messageData)
  {
    super (messageID, bundle, messageData);
  }

  /**
   * Constructs an CollectorException whit a number of properties.
   * 
   * @param messageID
   *          String
   * @param bundle
   *          String
   * @param messageData
   *          Object[]
   * @param ex
   *          Exception
   */
  public IncorrectFileNameException (String messageID, String bundle,
      Object[] messageData, Exception ex)
  {
    // The cause ex is passed along together with the message ID, bundle and data.
    super (messageID, bundle, messageData, ex);
  }
}
