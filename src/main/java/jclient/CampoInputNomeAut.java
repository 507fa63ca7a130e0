/*
 * A user-name text field for the authentication dialog paints one of two background images,
 * depending on whether it holds non-blank text, and limits input through a
 * LengthRestrictedDocument of 60. Its key listener moves focus to the component given by
 * setNextComponent on Enter. On End it records "Fine" on the owning dialog and wakes every thread
 * waiting on the shared notifier.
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

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import jclient.utility.ImageUtility;

class CampoInputNomeAut extends JTextField
{
  private static final long serialVersionUID = 1L;
    
  private Image imgEmpty;
  private Image imgNotEmpty;
  /**
   * Must be set before the user presses Enter, since the Enter handler uses it without a null
   * check.
   */
  private JComponent nextComponent;
  private SharedObjects context =null;
  private AutenticationDialog ad=null;
  private final Object notifier;
  
  public void setNextComponent(JComponent nextComponent)
  {
    this.nextComponent = nextComponent;
  }
  
  public CampoInputNomeAut(final SharedObjects context, final AutenticationDialog ad, final Object notifier)
  {
    this.context  = context;
    this.ad       = ad;
    this.notifier = notifier;
    
    imgNotEmpty = ImageUtility.getJARImage("field_nome_ne.png");
    imgEmpty = ImageUtility.getJARImage("field_nome_e.png");
    
    setBorder(new EmptyBorder(new Insets(5,10,2,10)));
    // A fully transparent background lets the image drawn in paintComponent show behind the text.
    setBackground(new Color(255,255,255,0));
    setFont(new Font("Arial",Font.BOLD,16));

    setDocument(new LengthRestrictedDocument(60));

    addKeyListener(new MyKeyListener());
    
  }
  @Override
  public void paintComponent(Graphics g)
  {    
    // The image is drawn before super.paintComponent so the text lands on top of it;
    // whitespace-only text counts as empty.
    if(getText().trim().length()>0) g.drawImage(imgNotEmpty,0,0,this); else g.drawImage(imgEmpty,0,0,this);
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
      if(evt.getKeyCode() ==KeyEvent.VK_END )
      {
        // The action is stored before the notify, so a woken waiter already sees isCompleted true.
        ad.setAction("Fine");
        synchronized(notifier)
        {
          // notifyAll needs the notifier's monitor held, otherwise it throws
          // IllegalMonitorStateException.
          notifier.notifyAll();
        }        
      }      
      if(evt.getKeyCode() ==KeyEvent.VK_ENTER )
      {
        nextComponent.requestFocus();
      }
    }

    @Override
    public void keyReleased(final KeyEvent e)
    {
    }
  }   
}
