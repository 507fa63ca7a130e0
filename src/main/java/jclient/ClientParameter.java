package jclient;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import jclient.temi.Tema;

/**
 * The client's settings, read from a plain properties file: the one given at start, or the
 * jclient.properties shipped with the code.
 */
public class ClientParameter
{
  private final Properties p;
  private final Tema temaCorrente = new Tema(new Color(70, 110, 160), new Color(90, 130, 90),
      new Color(40, 70, 120), Color.WHITE, new Color(250, 200, 60));

  public ClientParameter(Properties p)
  {
    this.p = p;
  }

  public static ClientParameter load(String file) throws IOException
  {
    Properties p = new Properties();
    try (InputStream in = file != null ? new FileInputStream(file) : ClientParameter.class.getResourceAsStream("/jclient.properties"))
    {
      p.load(in);
    }
    return new ClientParameter(p);
  }

  public String getHost()
  {
    return p.getProperty("host", "localhost").trim();
  }

  public int getPort()
  {
    return Integer.parseInt(p.getProperty("port", "0").trim());
  }

  private boolean flag(String name)
  {
    return Boolean.parseBoolean(p.getProperty(name, "false").trim());
  }

  public boolean isCloud()
  {
    return flag("cloud");
  }

  public boolean isPalmareDevice()
  {
    return flag("palmare");
  }

  public boolean isAudioEnabled()
  {
    return flag("audio");
  }

  public boolean isNoOutputWinPrint()
  {
    return flag("noOutputWinPrint");
  }

  public String getInputRequestFile()
  {
    return p.getProperty("inputRequestFile");
  }

  public Tema getTemaCorrente()
  {
    return temaCorrente;
  }

  /**
   * The external player's command line set as comando.SUFFIX for the suffix of path, %f standing
   * for the file; null when none is set.
   */
  public String getSuffixCommandTemplate(String path)
  {
    int ind = path.lastIndexOf('.');
    if(ind < 0 || ind < path.lastIndexOf('/') || ind < path.lastIndexOf('\\'))
    {
      return null;
    }
    return p.getProperty("comando." + path.substring(ind + 1).toLowerCase());
  }
}
