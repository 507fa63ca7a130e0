/*
 * The constructor builds the opener command for the platform code from Constants.getCurrentOS. run
 * starts it with the client's standard streams and, when attendi is set, blocks until it ends.
 */
package jclient;

import java.io.IOException;

/**
 * Opens a file with the desktop's opener: xdg-open on Linux, open on macOS, start on Windows.
 */
public class Starter
{
  private final String[] comandoExec;
  private final boolean attendi;

  public Starter(SharedObjects context, String file, boolean attendi)
  {
    this.attendi = attendi;
    switch(Constants.getCurrentOS())
    {
      case 0:
        // start reads its first quoted argument as a window title, so an empty "" comes before the
        // file.
        comandoExec = new String[] {"cmd", "/c", "start", "\"\"", file};
        break;
      case 2:
        comandoExec = new String[] {"open", file};
        break;
      default:
        comandoExec = new String[] {"xdg-open", file};
    }
  }

  public void run() throws IOException
  {
    Process p = new ProcessBuilder(comandoExec).inheritIO().start();
    if(attendi)
    {
      try
      {
        p.waitFor();
      }
      catch(InterruptedException e)
      {
        // Restores the interrupt flag so callers can still see it.
        Thread.currentThread().interrupt();
      }
    }
  }

  public String getComandoExec()
  {
    // Joined with spaces for display only; arguments are not quoted.
    return String.join(" ", comandoExec);
  }
}
