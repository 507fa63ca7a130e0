/*
 * Holds the client's temporary folder name and maps the os.name property to an OS code.
 */
package jclient;

public class Constants
{
  public static final String CARTELLA_TEMP_JCLIENT = "jclient_tmp";

  /**
   * 0 Windows, 1 Linux and other Unix, 2 macOS.
   */
  public static int getCurrentOS()
  {
    String os = System.getProperty("os.name", "").toLowerCase();
    if(os.startsWith("windows"))
    {
      return 0;
    }
    if(os.startsWith("mac"))
    {
      return 2;
    }
    // Anything not Windows or mac, including an empty os.name, gives 1.
    return 1;
  }
}
