package jclient.download;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import jclient.CommunicationSocket;
import jclient.JTrasferDialog;
import jclient.SharedObjects;
import jclient.utility.FileUtility;

/**
 * Fetches a file from the server over a connection of its own (GET key|name|deleteAfter), in its
 * own thread, showing the progress; a failed transfer is tried again up to 5 times, then the
 * listeners are called.
 */
public class Downloader
{
  private static final int N_TENTATIVI = 5;

  private final SharedObjects context;
  private final ArrayList<DownloaderListener> listeners = new ArrayList<DownloaderListener>();
  private boolean deleteServerFileAfterDownload = false;
  private volatile String destinationFile;
  private volatile boolean swError = false;
  private volatile String msgError;

  public Downloader(SharedObjects context)
  {
    this.context = context;
  }

  public void setDeleteServerFileAfterDownload(boolean status)
  {
    deleteServerFileAfterDownload = status;
  }

  public void addDownloaderListener(DownloaderListener listener)
  {
    listeners.add(listener);
  }

  /**
   * A destination without a folder goes to the temp folder; none means the origin's name there.
   */
  public void download(String nomeOrigine, String key, String fileDestinationName, JTrasferDialog dialog, boolean deleteOnExit, int numeroTentativo)
  {
    File f = new File(fileDestinationName != null ? fileDestinationName : nomeOrigine);
    if(f.getParentFile() == null)
    {
      f = new File(FileUtility.getAbsoluteTmpPath(f.getName()));
    }
    if(deleteOnExit)
    {
      f.deleteOnExit();
    }
    avvia(nomeOrigine, key, f, dialog);
  }

  public void download(String nomeOrigine, String key, String pathDestination, String fileDestinationName, JTrasferDialog dialog)
  {
    avvia(nomeOrigine, key, new File(pathDestination, fileDestinationName), dialog);
  }

  public void download(String nomeOrigine, String key, JTrasferDialog dialog, boolean deleteOnExit, int numeroTentativo)
  {
    download(nomeOrigine, key, null, dialog, deleteOnExit, numeroTentativo);
  }

  private void avvia(final String nomeOrigine, final String key, final File destinazione, final JTrasferDialog dialog)
  {
    destinationFile = destinazione.getAbsolutePath();
    new Thread(() ->
    {
      trasferisci(nomeOrigine, key, destinazione, dialog);
      for(DownloaderListener listener : listeners)
      {
        listener.onDownloadTerminated();
      }
    }, "Downloader").start();
  }

  /**
   * Up to 5 tries; a refusal from the server is final.
   */
  void trasferisci(String nomeOrigine, String key, File destinazione, JTrasferDialog dialog)
  {
    swError = true;
    for(int tentativo = 1; tentativo <= N_TENTATIVI; tentativo++)
    {
      if(dialog != null)
      {
        dialog.setNTries(tentativo);
      }
      try
      {
        riceviFile(nomeOrigine, key, destinazione, dialog);
        swError = false;
        return;
      }
      catch(DownloadException e)
      {
        msgError = "Errore download " + nomeOrigine + ":\n" + e.getMessage();
        return;
      }
      catch(IOException | RuntimeException e)
      {
        msgError = "Errore download " + nomeOrigine + ":\n" + e.getMessage();
      }
    }
  }

  private void riceviFile(String nomeOrigine, String key, File destinazione, JTrasferDialog dialog) throws IOException, DownloadException
  {
    CommunicationSocket socket = new CommunicationSocket(context.getCommunicationSocket().getCommunicationParameter());
    try
    {
      socket.sendString("\u0001GET " + (key != null ? key : "") + "|" + nomeOrigine + "|" + deleteServerFileAfterDownload + "\n");
      String risposta = socket.riceviComando();
      if(risposta == null)
      {
        throw new EOFException("connessione chiusa dal server");
      }
      if(risposta.startsWith("\u0001ERROR"))
      {
        throw new DownloadException(risposta.substring(6).trim());
      }
      long size = Long.parseLong(risposta.substring(risposta.indexOf(' ') + 1).trim());
      if(dialog != null)
      {
        dialog.setTotalByte(size);
      }
      destinazione.getAbsoluteFile().getParentFile().mkdirs();
      InputStream in = socket.getInputStream();
      try (OutputStream out = new FileOutputStream(destinazione))
      {
        byte[] buffer = new byte[8192];
        long ricevuti = 0;
        while(ricevuti < size)
        {
          int n = in.read(buffer, 0, (int) Math.min(buffer.length, size - ricevuti));
          if(n < 0)
          {
            throw new EOFException("ricevuti " + ricevuti + " byte di " + size);
          }
          out.write(buffer, 0, n);
          ricevuti += n;
          if(dialog != null)
          {
            dialog.update(ricevuti);
          }
        }
      }
    }
    finally
    {
      socket.close();
    }
  }

  public String getDestinationFile()
  {
    return destinationFile;
  }

  public boolean getSwError()
  {
    return swError;
  }

  public String getMsgError()
  {
    return msgError;
  }
}
