/*
 * Built once in main from the settings and passed to the classes that need it. Its fields fill in
 * as the client advances: the socket at each login attempt, frame and Sessione when the main
 * window opens, the printer on a PRINTER line. Getters return null until the matching setter has
 * run. The download record is loaded from the client folder on first request and written back by
 * saveInfoDownloadedFiles. The record and the MP3 player are created lazily under this object's
 * lock, so all threads share one instance of each.
 */
package jclient;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;

import jclient.media.MP3Player;
import jclient.utility.MyLogger;

/**
 * The context of the client, handed to every part: settings, connection, windows and the state
 * that the server's requests leave for the next ones.
 */
public class SharedObjects
{
  private static final String INFO_DOWNLOADED_FILES = "downloaded.properties";

  private final ClientParameter clientParameter;
  private Frame frameInterfaccia;
  private CommunicationSocket communicationSocket;
  private Sessione sessione;
  private Programma programmaAttivo;
  /**
   * Starts at the user's home folder until a caller stores another path.
   */
  private String lastPath = System.getProperty("user.home");
  private Properties infoDownloadedFiles;
  private String u_winprtPath;
  private String localPrinter;
  private boolean preview;
  private MP3Player mp3Player;

  public SharedObjects(ClientParameter clientParameter)
  {
    this.clientParameter = clientParameter;
  }

  /**
   * The client's folder, jclient in the user's home, made on first use.
   */
  public static String getDefaultDirectory()
  {
    File dir = new File(System.getProperty("user.home"), "jclient");
    // mkdirs does nothing when the folder already exists, so every call can run it.
    dir.mkdirs();
    return dir.getAbsolutePath();
  }

  public ClientParameter getClientParameter()
  {
    return clientParameter;
  }

  public Frame getFrameInterfaccia()
  {
    return frameInterfaccia;
  }

  public void setFrameInterfaccia(Frame frameInterfaccia)
  {
    this.frameInterfaccia = frameInterfaccia;
  }

  public CommunicationSocket getCommunicationSocket()
  {
    return communicationSocket;
  }

  public void setCommunicationSocket(CommunicationSocket communicationSocket)
  {
    this.communicationSocket = communicationSocket;
  }

  public Sessione getSessione()
  {
    return sessione;
  }

  public void setSessione(Sessione sessione)
  {
    this.sessione = sessione;
  }

  public Programma getProgrammaAttivo()
  {
    return programmaAttivo;
  }

  public void setProgrammaAttivo(Programma programmaAttivo)
  {
    this.programmaAttivo = programmaAttivo;
  }

  public String getLastPath()
  {
    return lastPath;
  }

  public void setLastPath(String lastPath)
  {
    this.lastPath = lastPath;
  }

  /**
   * When each file of the cache was downloaded (name=server's millis), kept in the client's
   * folder across runs.
   */
  public synchronized Properties getInfoDownloadedFiles()
  {
    // Loaded once. A missing file leaves an empty record. A read error is logged, and the record
    // in memory is used from then on.
    if(infoDownloadedFiles == null)
    {
      infoDownloadedFiles = new Properties();
      File f = new File(getDefaultDirectory(), INFO_DOWNLOADED_FILES);
      if(f.exists())
      {
        try (InputStream in = new FileInputStream(f))
        {
          infoDownloadedFiles.load(in);
        }
        catch(IOException e)
        {
          MyLogger.log(getClass().getName(), Level.SEVERE, null, e);
        }
      }
    }
    return infoDownloadedFiles;
  }

  /**
   * Rewrites the whole file from memory. It shares the getter's lock, so a save never overlaps the
   * first load.
   */
  public synchronized void saveInfoDownloadedFiles() throws IOException
  {
    try (OutputStream out = new FileOutputStream(new File(getDefaultDirectory(), INFO_DOWNLOADED_FILES)))
    {
      // The getter loads the file first if needed, so saving before any read keeps the entries
      // already stored.
      getInfoDownloadedFiles().store(out, null);
    }
  }

  public void setU_winprtPath(String u_winprtPath)
  {
    this.u_winprtPath = u_winprtPath;
  }

  public String getLocalPrinter()
  {
    return localPrinter;
  }

  /**
   * Printer and preview are set together from one PRINTER line; an empty printer field arrives as
   * null.
   */
  public void setLocalPrinter(String localPrinter, boolean preview)
  {
    this.localPrinter = localPrinter;
    this.preview = preview;
  }

  public boolean isPreview()
  {
    return preview;
  }

  public synchronized MP3Player getMP3Player()
  {
    if(mp3Player == null)
    {
      // Created on first request only, so sessions that play nothing never build a player.
      mp3Player = new MP3Player(this);
    }
    return mp3Player;
  }
}
