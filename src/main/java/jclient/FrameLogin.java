/*
 * An undecorated login window sized to a background image holds name and password fields in a
 * panel placed absolutely over that image. Enter in the name field moves focus to the password
 * field. Enter in the password field marks submission and notifies the caller's object, which
 * isCompleted exposes. If the screen device supports all three window translucency kinds, a nearly
 * transparent background is used; otherwise the screen behind the window is captured beforehand
 * and painted under the image. The window is shown through invokeLater.
 */
package jclient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.logging.Level;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jclient.utility.ImageUtility;
import jclient.utility.MyLogger;

public class FrameLogin extends MyJFrame
{
  private SharedObjects context;
  private Image  immagine;
  private CampoInputNome  nameField;
  private CampoInputPassword  passwordField;
  private JPanel  pannelloInput = new JPanel();
  private static final long serialVersionUID=1L;

  private BufferedImage screenCapture = null;

  public FrameLogin(SharedObjects context, Object notifier)
  {
    this.context = context;
    Image immagineIcona = ImageUtility.getJARBufferedImage("jlogoAJ6small.png");
    setIconImage(immagineIcona);
    
    nameField = new CampoInputNome(context);
    passwordField = new CampoInputPassword(context);

    nameField.setNextComponent(passwordField);
    
    // The caller's notifier is woken when Enter is pressed in the password field.
    passwordField.setObjectNotify(notifier);
    
    immagine = ImageUtility.getJARBufferedImage("login_iniziale.png");
    
    
    setUndecorated(true);

    // The window takes its size from the background image.
    int width = ImageUtility.getWidth(immagine);
    int height= ImageUtility.getHeight(immagine);
    
    Rectangle r = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
    // Centres on the screen, e.g. a 1920x1080 screen and a 600x400 image give (660, 340).
    setBounds((r.width-width)/2,(r.height-height)/2,width,height);
    setSize(new Dimension(width, height));
   
    pannelloInput.setLayout(new BoxLayout(pannelloInput,BoxLayout.PAGE_AXIS));
    pannelloInput.add(nameField);
    pannelloInput.add(Box.createVerticalStrut(15));
    pannelloInput.add(passwordField);
    
    pannelloInput.setOpaque(false);

    getContentPane().setLayout(null);
    getContentPane().add(pannelloInput);
    
    int prefW = 160;
    int prefH = 75;

    // Puts the inputs 100 px from the right edge and 80 px from the bottom edge of the image.
    pannelloInput.setBounds(width-(prefW+100),height-(prefH+80),prefW,prefH);
    pannelloInput.setSize(new Dimension(prefW,prefH));

    // Matches the frame's bounds, so a capture covers exactly what lies behind the window.
    Rectangle rettangoloScreenShot = new Rectangle((r.width-width)/2,(r.height-height)/2,width,height);
    boolean okTrasparenza = false;
    try
    {
      //Determine if the GraphicsDevice supports translucency.
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice gd = ge.getDefaultScreenDevice();
      
      boolean isUniformTranslucencySupported = gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT);
      boolean isPerPixelTranslucencySupported = gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT);
      boolean isShapedWindowSupported = gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSPARENT);
      // Translucency is used only when all three kinds are supported.
      okTrasparenza = isUniformTranslucencySupported&&isPerPixelTranslucencySupported&&isShapedWindowSupported;
    }
    catch(NoClassDefFoundError ncdfe)
    {
      //translucency API not available
    }
    
    // A NoClassDefFoundError above leaves okTrasparenza false, which leads to the screen-capture
    // path.
    if(okTrasparenza)
    {
      try
      {
        // An alpha of 1 makes the undecorated frame almost fully transparent; if setting it
        // throws, the code falls back to a screen capture.
        this.setBackground(new Color(1,1,1,1));
      }
      catch (Exception ex)
      {
        //fallback plan
        try
        {
          // The capture runs before the deferred setVisible, so it records the desktop rather than
          // this window.
          screenCapture = new Robot().createScreenCapture(rettangoloScreenShot);
        }
        catch (Exception ex1)
        {
          MyLogger.log(this.getClass().getName(), Level.SEVERE, null, ex1);
        }        
      }
    }
    else
    {
      try
      {
        screenCapture = new Robot().createScreenCapture(rettangoloScreenShot);
      }
      catch (Exception ex)
      {
        MyLogger.log(this.getClass().getName(), Level.SEVERE, null, ex);
      }
    }    
    
    // Deferred so the screen capture above is taken before the window covers that area.
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        setVisible(true);
      }
    });
  }

  public boolean isCompleted()
  {
    return passwordField.isSubmitted();
  }

  /**
   * @return the user
   */
  public String getUser()
  {
    return nameField.getText().trim();
  }

  /**
   * @return the password
   */
  public String getPassword()
  {
    return passwordField.getText().trim();
  }

  @Override
  public void paint(Graphics g)
  {
    // Paint order matters: the children first, then the capture, then the image, which covers
    // them, so the fields are repainted afterwards.
    super.paint(g);
        
    if(screenCapture!=null)
    {
      try
      {
        g.drawImage(screenCapture,0,0,this);
      }
      catch(Exception ex)
      {
        MyLogger.log(getClass().getName(), Level.SEVERE, null, ex);
      }
    }
    try
    {
      g.drawImage(immagine,0,0,this);

      // Repainting the fields restores them after the image is drawn over them.
      nameField.repaint();
      passwordField.repaint();
    }
    catch(Exception ex)
    {
      MyLogger.log(getClass().getName(), Level.SEVERE, null, ex);
    }
  }

}
