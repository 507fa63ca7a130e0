package jclient;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that takes no more than maxLength characters; what is typed past it is dropped.
 */
public class LengthRestrictedDocument extends PlainDocument
{
  private static final long serialVersionUID = 1L;
  private final int maxLength;

  public LengthRestrictedDocument(int maxLength)
  {
    this.maxLength = maxLength;
  }

  @Override
  public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
  {
    if(str == null)
    {
      return;
    }
    int spazio = maxLength - getLength();
    if(spazio <= 0)
    {
      return;
    }
    super.insertString(offs, str.length() > spazio ? str.substring(0, spazio) : str, a);
  }
}
