package jclient.upload;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import jclient.CommunicationSocket;
import jclient.JTrasferDialog;
import jclient.SharedObjects;

/**
 * Sends a file to the server over a connection of its own (PUT path|name|size|multifile and the
 * bytes), in its own thread, showing the progress; a failed transfer is tried again up to 5 times,
 * then the listeners are called.
 */
public class Uploader
{
  private static final int N_TENTATIVI = 5;

  private final SharedObjects context;
  private final boolean multifile;
  private final ArrayList<UploaderListener> listeners = new ArrayList<UploaderListener>();
  private volatile boolean swError = false;
  private volatile String msgError;

  public Uploader(SharedObjects context, boolean multifile)
  {
    this.context = context;
    this.multifile = multifile;
  }

  public void addUploaderListener(UploaderListener listener)
  {
    listeners.add(listener);
  }

  public void upload(final String fileClient, final String pathServer, final String nameServer, final JTrasferDialog dialog)
  {
    new Thread(() ->
    {
      swError = true;
      for(int tentativo = 1; tentativo <= N_TENTATIVI && swError; tentativo++)
      {
        dialog.setNTries(tentativo);
        try
        {
          String risposta = inviaFile(fileClient, pathServer, nameServer, dialog);
          swError = !risposta.startsWith("\u0001DONE");
          if(swError)
          {
            msgError = "Errore upload " + nameServer + ":\n" + risposta.substring(6).trim();
            break;
          }
        }
        catch(IOException | RuntimeException e)
        {
          msgError = "Errore upload " + nameServer + ":\n" + e.getMessage();
        }
      }
      for(UploaderListener listener : listeners)
      {
        listener.onUploadTerminated();
      }
    }, "Uploader").start();
  }

  private String inviaFile(String fileClient, String pathServer, String nameServer, JTrasferDialog dialog) throws IOException
  {
    File file = new File(fileClient);
    long size = file.length();
    CommunicationSocket socket = new CommunicationSocket(context.getCommunicationSocket().getCommunicationParameter());
    try (InputStream in = new FileInputStream(file))
    {
      socket.sendString("\u0001PUT " + pathServer + "|" + nameServer + "|" + size + "|" + multifile + "\n");
      dialog.setTotalByte(size);
      OutputStream out = socket.getOutputStream();
      byte[] buffer = new byte[8192];
      long inviati = 0;
      int n;
      while((n = in.read(buffer)) > 0)
      {
        out.write(buffer, 0, n);
        inviati += n;
        dialog.update(inviati);
      }
      out.flush();
      String risposta = socket.riceviComando();
      if(risposta == null)
      {
        throw new EOFException("connessione chiusa dal server");
      }
      return risposta;
    }
    finally
    {
      socket.close();
    }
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
