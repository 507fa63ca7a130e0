/*
 * Name field of the login frame that paints one of two images behind its text, chosen by whether
 * the trimmed text is empty, holds at most 60 characters and moves focus on Enter to the component
 * given to setNextComponent. setNextComponent must be called before the user can press Enter,
 * since the key listener uses the field without a check.
 */
package jclient;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import jclient.utility.ImageUtility;

/**
 * Name field of the login frame; Enter moves focus to the next component.
 */
class CampoInputNome extends JTextField
{
  private static final long serialVersionUID = 1L;

  private Image imgEmpty;
  private Image imgNotEmpty;
  private JComponent nextComponent;
  private SharedObjects context;

  public void setNextComponent(JComponent nextComponent)
  {
    this.nextComponent = nextComponent;
  }

  public CampoInputNome(final SharedObjects context)
  {
    this.context = context;

    imgNotEmpty = ImageUtility.getJARImage("field_nome_ne.png");
    imgEmpty = ImageUtility.getJARImage("field_nome_e.png");

    setBorder(new EmptyBorder(new Insets(5,10,2,10)));
    // Alpha 0 makes the background fully transparent, so the image drawn in paintComponent shows
    // behind the text.
    setBackground(new Color(255,255,255,0));
    setFont(new Font("Arial",Font.BOLD,16));

    // Longer pasted text is cut to the room left, so the field never holds more than 60
    // characters.
    setDocument(new LengthRestrictedDocument(60));

    addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyPressed(final KeyEvent evt)
      {
        if(evt.getKeyCode() == KeyEvent.VK_ENTER)
        {
          nextComponent.requestFocus();
        }
      }
    });
  }

  @Override
  public void paintComponent(Graphics g)
  {
    // Text of only spaces counts as empty: "  " shows imgEmpty. The image is drawn before
    // super.paintComponent, so the text is painted over it with antialiasing on.
    g.drawImage(getText().trim().length() > 0 ? imgNotEmpty : imgEmpty, 0, 0, this);
    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

    super.paintComponent(g);
  }
}
