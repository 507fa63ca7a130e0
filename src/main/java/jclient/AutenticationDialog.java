/*
 * A modal, undecorated dialog centred on the main interface frame collects a user name and
 * password and records which key ended input. Both fields share the caller's notifier. End in
 * either field sets the action "Fine", and Enter in the password field sets "Inv". Each then calls
 * notifyAll, so a thread waiting on that notifier can check isCompleted and read getUser,
 * getPassword and getAction. The dialog is shown through invokeLater, so the constructor returns
 * before it appears.
 */
package jclient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class AutenticationDialog extends MyJDialog
{
  private final SharedObjects context;
  private final CampoInputNomeAut  nameField;
  private final CampoInputPasswordAuth  passwordField;
  private final JPanel  pannelloInput = new JPanel();
  
  
  private static final long serialVersionUID=1L;
  
  /**
   * Volatile because the key listeners write it on the event thread while a waiting thread reads
   * it; it stays null until End or Enter picks an action, which is exactly what isCompleted tests.
   */
  private volatile String action;

  public AutenticationDialog(final SharedObjects context, final Object notifier, final String user, final boolean fixed)
  {
    super(context.getFrameInterfaccia(),true);
    
    this.context = context;
    
    nameField = new CampoInputNomeAut(context, this,notifier);
    passwordField = new CampoInputPasswordAuth(context,this, notifier);

    nameField.setNextComponent(passwordField);

    // The user argument must be non-null; a blank or whitespace-only name leaves the field empty.
    if(user.trim().length() > 0)
    {
      nameField.setText(user);
    }
    
    // When fixed, the name can be neither edited nor focused, so typing goes straight to the
    // password field.
    if(fixed)
    {
      nameField.setEditable(false);
      nameField.setFocusable(false);
    }    
    
    setUndecorated(true);

    int width = 220;
    int height= 135;
    Rectangle r = context.getFrameInterfaccia().getBounds();
    // Centres on the interface frame, e.g. a frame at x=100 with width 800 gives x =
    // (800-220)/2+100 = 390.
    setBounds((r.width-width)/2+r.x,(r.height-height)/2+r.y,width,height);
    setSize(new Dimension(width, height));
   
    pannelloInput.setLayout(new BoxLayout(pannelloInput,BoxLayout.PAGE_AXIS));
    pannelloInput.add(nameField);
    pannelloInput.add(Box.createVerticalStrut(15));
    pannelloInput.add(passwordField);
    
    pannelloInput.setOpaque(false);

    // With a null layout the explicit bounds below decide where each panel sits.
    getContentPane().setLayout(null);
    
    //bordo bianco
    JPanel pannelloBordo = new JPanel();
    pannelloBordo.setBounds(0,0,width,height);
    pannelloBordo.setSize(new Dimension(width,height));
    pannelloBordo.setBorder(BorderFactory.createLineBorder(Color.WHITE,4,true));
    pannelloBordo.setLayout(null);
    pannelloBordo.add(pannelloInput);
    getContentPane().add(pannelloBordo);
    
    int prefW = 160;
    int prefH = 75;

    // Places the inputs 30 px from the right and bottom edges: 220-(160+30)=30 and 135-(75+30)=30.
    pannelloInput.setBounds(width-(prefW+30),height-(prefH+30),prefW,prefH);
    pannelloInput.setSize(new Dimension(prefW,prefH));

    // On a modal dialog setVisible(true) does not return until the dialog is hidden, so deferring
    // it lets the constructor return first.
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        setVisible(true);
      }
    });
  }
  public void setAction( final String action)
  {
    this.action =action;
  }  
  
  public boolean isCompleted()
  {
    return action != null;
  }

  /**
   * @return the user
   */
  public String getUser()
  {
    return nameField.getText().trim();
  }

  public String getAction()
  {
    return this.action;
  }  
  
  /**
   * @return the password
   */
  public String getPassword()
  {
    return passwordField.getText().trim();
  }



}
