/*
 * Loads images from classpath resources, with each name taken from the classpath root, and reads
 * their size without an image observer.
 */
package jclient.utility;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import javax.imageio.ImageIO;

/**
 * Images shipped in the jar, under its root.
 */
public class ImageUtility
{
  public static BufferedImage getJARBufferedImage(String name)
  {
    // A missing resource gives a null stream, and ImageIO.read rejects that with
    // IllegalArgumentException. That case and any read error are logged, and the method returns
    // null.
    try (InputStream in = ImageUtility.class.getResourceAsStream("/" + name))
    {
      return ImageIO.read(in);
    }
    catch(IOException | IllegalArgumentException e)
    {
      MyLogger.log(ImageUtility.class.getName(), Level.SEVERE, "Immagine " + name, e);
      return null;
    }
  }

  public static Image getJARImage(String name)
  {
    return getJARBufferedImage(name);
  }

  /**
   * getWidth(null) gives -1 while the width is not yet known.
   */
  public static int getWidth(Image image)
  {
    return image.getWidth(null);
  }

  public static int getHeight(Image image)
  {
    return image.getHeight(null);
  }
}
