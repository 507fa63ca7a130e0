/*
 * A password field for the authentication dialog paints a background image chosen by emptiness and
 * caps input at 60 characters. Its key listener reports the outcome to the owning dialog: End
 * records "Fine" and Enter records "Inv". Either key then wakes all threads waiting on the
 * notifier shared with the name field.
 */
package jclient;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

import jclient.utility.ImageUtility;

class CampoInputPasswordAuth extends JPasswordField
{
  
  private static final long serialVersionUID = 1L;
  private Image imgEmpty;
  private Image imgNotEmpty;
  private SharedObjects context =null;
  private AutenticationDialog ad=null;
  /**
   * The same monitor is shared with the name field and the code waiting for the dialog; notifyAll
   * below must hold it.
   */
  private final Object notifier;
  
  public CampoInputPasswordAuth(final SharedObjects context, final AutenticationDialog ad, final Object notifier)
  {
    this.context  = context;
    this.ad       = ad;
    this.notifier = notifier;
    
    imgNotEmpty = ImageUtility.getJARImage("field_password_ne.png");
    imgEmpty = ImageUtility.getJARImage("field_password_e.png");
    
    setBorder(new EmptyBorder(new Insets(5,10,2,10)));
    setBackground(new Color(255,255,255,0));
    setFont(new Font("Arial",Font.BOLD,16));

    setDocument(new LengthRestrictedDocument(60));

    addKeyListener(new MyKeyListener());
    
  }
  
  @Override
  public void paintComponent(Graphics g)
  {
    // getText is used here only to choose the empty or non-empty image; blank input shows the
    // empty one.
    if(getText().trim().length()>0) 
    {
      g.drawImage(imgNotEmpty,0,0,this);
    }
    else 
    {
      g.drawImage(imgEmpty,0,0,this);
    }
    
    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

    super.paintComponent(g);
  }
  
  private class MyKeyListener implements KeyListener
  {
    @Override
    public void keyTyped(final KeyEvent e)
    { 
    }

    @Override
    public void keyPressed(final KeyEvent evt)
    { 
      // Gives the same "Fine" result as End in the name field, so a waiter cannot tell which field
      // ended input.
      if(evt.getKeyCode() == KeyEvent.VK_END )
      {
        ad.setAction("Fine");
        synchronized(notifier)
        {
          notifier.notifyAll();
        }        
      }
      if(evt.getKeyCode()==KeyEvent.VK_ENTER )
      {
        // Enter submits even with an empty password and overwrites any action recorded earlier.
        ad.setAction("Inv");
        synchronized(notifier)
        {
          notifier.notifyAll();
        }        
      }      
    }

    @Override
    public void keyReleased(final KeyEvent e)
    {
    }
  }  
}
