/*
 * JDialog subclass whose constructors only pass owner, title and modality on to JDialog.
 */
package jclient;

import java.awt.Frame;

import javax.swing.JDialog;

public class MyJDialog extends JDialog
{
  private static final long serialVersionUID = 1L;

  public MyJDialog()
  {
    super();
  }

  public MyJDialog(Frame owner, boolean modal)
  {
    super(owner, modal);
  }

  public MyJDialog(Frame owner, String title, boolean modal)
  {
    super(owner, title, modal);
  }
}
