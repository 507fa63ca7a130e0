/*
 * A password field for the login frame paints an empty or non-empty background image and caps
 * input at 60 characters. Enter sets the submitted flag and wakes threads waiting on the object
 * given through setObjectNotify. End sends a "Fine" command to the server over the shared
 * communication socket, closes the socket, pauses one second and ends the JVM.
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
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

import jclient.utility.ImageUtility;

class CampoInputPassword extends JPasswordField implements KeyListener
{
  
  private static final long serialVersionUID = 1L;
  
  private Image imgEmpty;
  private Image imgNotEmpty;
  /**
   * Must be supplied through setObjectNotify before Enter is pressed, because the Enter handler
   * synchronizes on it.
   */
  private Object  objectNotify;
  /**
   * Volatile because FrameLogin.isCompleted reads it from another thread; nothing shown here
   * resets it once it is true.
   */
  private volatile boolean submitted;
  private SharedObjects context;
  
  public boolean isSubmitted()
  {
    return submitted;
  }

  public void setObjectNotify(Object objectNotify)
  {
    this.objectNotify = objectNotify;
  }

  
  public CampoInputPassword(SharedObjects context)
  {
    this.context = context;
    
    imgNotEmpty = ImageUtility.getJARImage("field_password_ne.png");
    imgEmpty = ImageUtility.getJARImage("field_password_e.png");
    
    setBorder(new EmptyBorder(new Insets(5,10,2,10)));
    setBackground(new Color(255,255,255,0));
    setFont(new Font("Arial",Font.BOLD,16));

    setDocument(new LengthRestrictedDocument(60));

    addKeyListener(this);
  }
  
  @Override
  public void paintComponent(Graphics g)
  {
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
  
  @Override
  public void keyTyped(final KeyEvent e) {}

  @Override
  public void keyPressed(KeyEvent evt)
  {
    if(evt.getKeyCode()==KeyEvent.VK_END )
    {
      // send the end command to the server and quit
      Comando cmd = new Comando(context,"Fine","|",KeyStroke.getKeyStroke(KeyEvent.VK_END,0));
      // The command is sent before the socket is closed; the one-second pause comes before
      // System.exit, which ends the whole JVM, including every open window.
      context.getCommunicationSocket().sendString(cmd.toString());
      context.getCommunicationSocket().close();
      
      try
      {
        Thread.sleep(1000);
      }
      catch(Exception e){}
      System.exit(0);
    }

    if(evt.getKeyCode()==KeyEvent.VK_ENTER )
    {
      synchronized(objectNotify)
      {
        // The flag is set inside the same monitor that is notified, so a waiter that checks
        // isSubmitted under that lock before waiting cannot miss it.
        submitted = true;
        objectNotify.notifyAll();
      }
    }
  }
  
  @Override
  public void keyReleased(final KeyEvent e) {}
}
